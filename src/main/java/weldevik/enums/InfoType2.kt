package weldevik.enums

/** Selector byte of a SUPPORT_FUNCTION_INFO request and the first payload byte of its reply. */
enum class InfoType2(val value: Byte) {
    IMAGE_SUPPORT_INFO(0),
    BATTERY_INFO(1),
    PRINTER_FUNCTION_INFO(2),
    PRINT_HISTORY_INFO(3),
    CAMERA_FUNCTION_INFO(4),
    CAMERA_HISTORY_INFO(5);

    companion object {
        fun fromByte(value: Byte): InfoType2? = values().firstOrNull { it.value == value }
    }
}
