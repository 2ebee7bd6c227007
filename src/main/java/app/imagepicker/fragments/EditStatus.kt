package app.imagepicker.fragments

/** Layout style of the picker; [key] is handed on to the photo loader. */
enum class EditStatus(val key: String) {
    BASIC("basic"),
    BASIC2("basic2")
}
