package weldevik.enums

/** Selector byte of an ADDITIONAL_PRINTER_INFO request and the first payload byte of its reply. */
enum class DeviceInfoType(val value: Byte) {
    VOLTAGE_INFO(0),
    COLOR_INFO(1);

    companion object {
        fun fromByte(value: Byte): DeviceInfoType? = values().firstOrNull { it.value == value }
    }
}
