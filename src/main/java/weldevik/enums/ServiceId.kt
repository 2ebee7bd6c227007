package weldevik.enums

/**
 * The printer's services. id is the 16-bit number in bytes 4-5 of every packet, sent and answered
 * under the same id; the app and the stand-in printer both read this one numbering.
 */
enum class ServiceId(val id: Int) {
    DEVICE_INFO(0x0001),
    SUPPORT_FUNCTION_AND_VERSION_INFO(0x0002),
    SUPPORT_FUNCTION_INFO(0x0003),
    ADDITIONAL_PRINTER_INFO(0x0004),
    XYZ_AXIS_INFO(0x0005),
    PRINT_IMAGE_DOWNLOAD_START(0x1000),
    PRINT_IMAGE_DOWNLOAD_DATA(0x1001),
    PRINT_IMAGE_DOWNLOAD_END(0x1002),
    PRINT_IMAGE_DOWNLOAD_CANCEL(0x1003),
    PRINT_IMAGE(0x1080),
    PRINTER_HEAD_LIGHT_CORRECT_INFO(0x1100),
    PRINTER_HEAD_LIGHT_CORRECT_SETTINGS(0x1101),
    FIRMWARE_DOWNLOAD_START(0x2000),
    FIRMWARE_DOWNLOAD_DATA(0x2001),
    FIRMWARE_DOWNLOAD_END(0x2002),
    FIRMWARE_UPGRADE(0x2003),
    LED_PATTERN_SETTINGS(0x3000),
    AR_LED_VIBRATION_SETTINGS(0x3001),
    DEVICE_SETTINGS(0x3002),
    AUTO_SLEEP_SETTINGS(0x3003),
    LED_SETTING(0x3004),
    UNKNOWN(0xFFFF);

    companion object {
        fun fromId(id: Int): ServiceId = values().firstOrNull { it.id == id } ?: UNKNOWN
    }
}
