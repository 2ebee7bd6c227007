/*
 * Pairs each error constant with a fixed integer code that getCode returns. The constants are
 * grouped by area: server and network, video, checksum, region, upload, QR code and file access.
 * Callers compare or report the number, so changing a value changes what getCode reports.
 */
package app.image;

public enum ErrorCode {
    SERVER_COMMUNICATION_ERROR(1012),
    APP_NO_INTERNET_ERROR(1013),
    APP_DUPLICATE_DATA_SERVER(1014),
    SERVER_RESPONSE_NULL(1015),
    SERVER_RESPONSE_PARSING_FAILED(1016),
    NOT_AUTHORISED_ERROR(1017),

    CONNECTION_TIMEOUT(1030),

    VIDEO_IMAGE_URL_NUL(1034),

    MEDIA_STORE_URI_NULL(1039),
    DATABASE_UPDATE_EXCEPTION(1040),

    VIDEO_SAVING_FAILED(1043),

    VIDEO_REGION_NULL(1044),

    VIDEO_DOWNLOAD_URL_NULL(1045),
    VIDEO_DOWNLOAD_CANCELLED_BY_USER(1046),
    VIDEO_DOWNLOAD_EXCEPTION(1047),
    VIDEO_UID_NULL(1048),

    CHECKSUM_CREATION_FAILED(1061),

    DATA_REGION_NOT_MATCHED_WITH_APP_REGION(1071),


    FILE_DOWNLOAD_FAILED(1081),

    DATA_UPLOAD_URL_NULL(1091),
    DATA_UPLOAD_INFO_NULL(1092),
    INVALID_TABLE_REF_ID(1093),

    QR_CODE_UID_CREATION_FAILED(1101),
    QR_CODE_BITMAP_CREATION_FAILED(1102),
    QR_CODE_VIEW_NOT_AVAILABLE(1103),
    QR_CODE_URL_IS_DUMMY(1104),

    FILE_NOT_EXIST(1201),
    EXTERNAL_CACHE_DIR_NOT_AVAILABLE(1204),

    /**
     * UNKNOWN is the only negative code. The declaration order does not follow the numbers, so
     * ordinal() and getCode() sort differently.
     */
    UNKNOWN(-111),
    BLUR_VIEWS_FAILED(1202),
    LINK2_PRINTER_CPU_TYPE_NOT_AVAILABLE(1203);

    private final int code;
    ErrorCode(int code) {
        this.code = code;
    }

    public final int getCode() {
        return code;
    }
}
