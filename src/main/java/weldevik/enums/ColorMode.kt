package weldevik.enums

/** CPU type byte of the colour info reply; it picks the firmware file. */
enum class ColorMode(val value: Byte) {
    UNKNOWN(0),
    RENESAS(1),
    ST_MICRO(2);

    companion object {
        fun fromByte(value: Byte): ColorMode = values().firstOrNull { it.value == value } ?: UNKNOWN
    }
}
