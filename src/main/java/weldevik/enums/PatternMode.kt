package weldevik.enums

/** When an LED colour pattern plays; first byte of LED_PATTERN_SETTINGS. */
enum class PatternMode(val value: Byte) {
    NORMAL(0),
    ON_PRINT(1),
    ON_PRINT_COMPLETION(2),
    PATTERN_SWITCH(3)
}
