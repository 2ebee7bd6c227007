package weldevik.task

/** What a task does; BasePrinter logs it when the task completes. */
enum class TaskType {
    WELDEVIK_INFO,
    PRINTER_INFO,
    PRINTER_INFO_ADITIONAL,
    XYZ_AXIS_INFO,
    AR_LED_VIBRATION,
    LED_PATTERN,
    DEVICE_SETTINGS,
    AUTO_SLEEP,
    LED_SETTING,
    FIRMWARE_UPDATE,
    PRINT_IMAGE_TRANSFER,
    PRINT_IMAGE
}
