package weldevik.enums

/** Self-timer setting: off, 2 s or 10 s. */
enum class OffOnState(val value: Byte) {
    OFF(0),
    TWO_SECONDS(1),
    TEN_SECONDS(2);

    companion object {
        fun fromByte(value: Byte): OffOnState = values().firstOrNull { it.value == value } ?: OFF
    }
}
