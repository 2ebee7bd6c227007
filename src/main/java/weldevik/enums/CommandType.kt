/*
 * fromByte maps a sub-command byte back to its entry and returns null for any byte outside 0..2.
 */
package weldevik.enums

/** Sub-command byte of an AUTO_SLEEP_SETTINGS request. */
enum class CommandType(val value: Byte) {
    GET_CURRENT_SLEEP_SETTING(0),
    GET_DEFAULT_SLEEP_SETTING(1),
    SET_DEFAULT_SLEEP_SETTING(2);

    companion object {
        fun fromByte(value: Byte): CommandType? = values().firstOrNull { it.value == value }
    }
}
