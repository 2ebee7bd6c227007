package events

/** What a match-test print reports to analytics. */
class PrintEventParams {
    var printed = false
    var completed = false
    var deviceId = ""
    var model = ""
    var serialNumber = ""
    var category = "print_success"
    var label = ""
}
