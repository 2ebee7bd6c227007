/*
 * Turns the error number of a flagged status into the ErrorDetail shown for it.
 */
package weldevik.enums

/** Error number a printer reports with a flagged status, and the detail shown for it. */
enum class ErrorCode(val value: Int, private val detail: ErrorDetail) {
    NO_FILM(1, ErrorDetail.CAMERA_NO_FILM_ERROR),
    COVER_OPEN(2, ErrorDetail.CAMERA_COVER_OPEN_ERROR),
    JAMMED(3, ErrorDetail.CAMERA_JAMMED_ERROR),
    LOW_POWER(4, ErrorDetail.LOW_POWER_ERROR),
    BUSY(5, ErrorDetail.PRINTER_BUSY),
    NOW_PRINTING(6, ErrorDetail.NOW_PRINTING_ERROR),
    PRINT_FAULT(7, ErrorDetail.CAMERA_PRINT_FAULT_ERROR),
    HW_ABNORMALITY(8, ErrorDetail.HW_ABNORMALITY_ERROR),
    MECHA_ABNORMALITY(9, ErrorDetail.MECHA_ABNORMALITY_ERROR),
    UNKNOWN(-1, ErrorDetail.UNKNOWN);

    fun toErrorDetail(): ErrorDetail = detail

    companion object {
        /**
         * The first entry with that number is returned, and unlisted numbers give UNKNOWN: 3 gives
         * JAMMED, whose detail is CAMERA_JAMMED_ERROR (code 20), and 0 gives UNKNOWN.
         */
        fun fromValue(value: Int): ErrorCode = values().firstOrNull { it.value == value } ?: UNKNOWN
    }
}
