/*
 * Numbered event and error identifiers; each constant carries a fixed integer code that getCode
 * returns.
 */
package app.image;

public enum AnalyticsEvent {
    ERROR_READING_JSON_FILE_IO_EXCEPTION(2001),
    ERROR_READING_JSON_FILE_EXCEPTION(2002),
    ERROR_PARSING_JSON_FILE_EXCEPTION(2003),
    UID_ENCRYPTION_FAILED(2108),
    IMAGE_WITHOUT_QR_CODE_IS_NULL(2109),
    QR_CODE_CREATION_FAILED(2110),
    JSON_LOAD_ERROR(2135),
    ZENVAVEL_ICON_PATH_NULL_ERROR(2136),
    GA_RELATED_ERROR(2141),
    UCROP_CROP_ERROR(2142),
    SMART_PHONE_AUTH_FAILED(2100),
    SERVER_MAXIMUM_RETRY_REACHED(2101),
    EXTERNAL_CACHE_DIR_NOT_AVAILABLE(2201),
    WELDEVIK_AIR_VIDEO_TABLE_REF_ID_NULL(2501),
    LUT3D_LICENSE_ERROR(2502),
    LUT3D_PROCESS_ERROR_EXCEPTION(2503),
    EDITED_IMAGE_URI_NULL(2504),
    VIDEO_SAVING_FAILED(2505),
    PRINT_HISTORY_DELETE_EXCEPTION(2506);

    /**
     * Codes are not in declaration order, e.g. 2100 follows 2142, so ordinal() cannot stand in for
     * the code.
     */
    private final int code;

    public final int getCode() {
        return code;
    }
    private AnalyticsEvent(int code) {
        this.code = code;
    }

}
