package weldevik.enums

/** Print-head vendor, the first byte of a head-light correction info reply. */
enum class FilterType(val value: Byte) {
    UNKNOWN(-1),
    FUTABA(1);

    companion object {
        fun fromByte(value: Byte): FilterType = values().firstOrNull { it.value == value } ?: UNKNOWN
    }
}
