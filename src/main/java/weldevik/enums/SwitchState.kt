package weldevik.enums

/** AR/LED/vibration switch, bits 1-2 of the mode byte. */
enum class SwitchState(val value: Int) {
    SW_OFF(0),
    SW_ON_WEAK(1),
    SW_ON_STRONG(2);

    companion object {
        fun fromValue(value: Int): SwitchState? = values().firstOrNull { it.value == value }
    }
}
