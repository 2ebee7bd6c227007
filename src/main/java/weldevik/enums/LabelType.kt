package weldevik.enums

/** Kind byte of a DEVICE_INFO request and reply: which identity string is asked for. */
enum class LabelType(val value: Byte) {
    UNKNOWN(-1),
    MANUFACTURER_NAME(0),
    MODEL_NUMBER(1),
    SERIAL_NUMBER(2),
    HW_REVISION(3),
    FW_REVISION(4),
    SW_REVISION(5);

    companion object {
        fun fromByte(value: Byte): LabelType = values().firstOrNull { it.value == value } ?: UNKNOWN
    }
}
