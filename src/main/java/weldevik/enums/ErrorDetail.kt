/*
 * Names every status code a reply's status byte can carry. ResponsePacket reads that byte through
 * fromCode and treats any status other than OK as a printer error.
 */
package weldevik.enums

/**
 * Status a printer reply carries in its status byte (see ResponsePacket); code is that byte.
 */
enum class ErrorDetail(val code: Int) {
    /**
     * These codes are not ErrorCode's numbers: code 2 here is CAMERA_BUSY, while ErrorCode 2 is
     * COVER_OPEN.
     */
    OK(0),
    PRINTER_BUSY(1),
    CAMERA_BUSY(2),
    PENDING_RESPONSE(3),
    SID_NOT_SUPPORTED(4),
    PARAMETER_ERROR(5),
    SEQUENCE_ERROR(6),
    OTHER_USED_ERROR(7),
    SECURITY_CODE_ERROR(8),
    TIME_OUT_ERROR(9),
    LOW_POWER_ERROR(10),
    BATTERY_NO_MOUNT_ERROR(11),
    BATTERY_OVERHEAT_ERROR(12),
    BATTERY_CHARGE_FAULT_ERROR(13),
    FIRMWARE_NO_UPDATE_DATA_ERROR(14),
    FIRMWARE_UPDATE_DATA_ERROR(15),
    FIRMWARE_UPDATE_DATA_FAILURE_ERROR(16),
    CAMERA_NO_FILM_ERROR(17),
    CAMERA_NO_PAPER_ERROR(18),
    CAMERA_IMAGE_ERROR(19),
    CAMERA_JAMMED_ERROR(20),
    CAMERA_PRINT_FAULT_ERROR(21),
    MEMORY_FULL_ERROR(22),
    CAMERA_COVER_OPEN_ERROR(23),
    NOW_PRINTING_ERROR(24),
    POST_VIEW_PRINT_ERROR(25),
    SW_ABNORMALITY_ERROR(26),
    HW_ABNORMALITY_ERROR(27),
    MECHA_ABNORMALITY_ERROR(28),
    UNKNOWN(127);

    companion object {
        /**
         * Unlisted codes give UNKNOWN. ResponsePacket passes the signed byte, so 0x80..0xFF arrive
         * negative and also give UNKNOWN.
         */
        fun fromCode(code: Int): ErrorDetail = values().firstOrNull { it.code == code } ?: UNKNOWN
    }
}
