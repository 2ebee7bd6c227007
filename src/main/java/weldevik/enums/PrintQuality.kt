package weldevik.enums

/** Print quality byte of the camera function info. */
enum class PrintQuality(val value: Byte) {
    AUTO(0),
    QUICK(1),
    PRECISE(2),
    COLOR(3);

    companion object {
        fun fromValue(value: Byte): PrintQuality = values().firstOrNull { it.value == value } ?: AUTO
    }
}
