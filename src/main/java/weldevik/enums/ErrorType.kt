package weldevik.enums

/** Error type byte of the printer function info. */
enum class ErrorType(val value: Int) {
    NO_FILM_ERROR(1),
    CAMERA_BACK_DOOR_OPEN(2),
    PRINTER_PROCESSING(3),
    ERROR_FLAG(4);

    companion object {
        fun fromValue(value: Int): ErrorType? = values().firstOrNull { it.value == value }
    }
}
