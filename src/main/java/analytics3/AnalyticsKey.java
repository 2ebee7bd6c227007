/*
 * Maps each analytics parameter to the lowercase text key that getLabel returns, so callers can
 * use a typed constant in place of a literal string. Each constant passes its label to the
 * constructor, which stores it in a final field, so a label is fixed once the constant exists.
 * Most labels are the constant's name in lowercase, but several are not, so code that needs the
 * text key must call getLabel rather than name() or toString().
 */
package analytics3;

/**
 * Adding a key means adding a constant with its label to this list; reordering the list changes
 * ordinal() and the order values() returns.
 */
public enum AnalyticsKey {
    START_TYPE("start_type"),
    START_TYPE_DETAIL("start_type_detail"),
    /**
     * The label reads fb_install_id, not fb_installed_id, so the constant name and the label
     * differ.
     */
    FB_INSTALLED_ID("fb_install_id"),
    /**
     * Both the constant name and its label end in an underscore.
     */
    FCM_TOKEN_("fcm_token_"),
    BLUETOOTH("bluetooth"),
    NOTIFICATION("notification"),
    PHOTOS("photos"),
    CAMERA("camera"),
    MICROPHONE("microphone"),
    PRINT_MODE("print_mode"),
    VIBRATION("vibration"),
    SOUND("sound"),
    DATE_FORMAT("date_format"),
    DATE_PRINT("date_print"),
    APP_MODE("app_mode"),
    MODE("mode"),
    DOWNLOAD("download"),
    REGION("region"),
    DEVICE_COUNT("device_count"),
    CONNECT_MODE("connect_mode"),
    DEVICE_ID("device_id"),
    DEVICE_TYPE("device_type"),
    FW_VERSION("fw_version"),
    DEVICE_COLOR("device_color"),
    TOTAL_PRINT_ATTEMPT_COUNT("total_print_attempt_count"),
    TOTAL_PRINT_SUCCESS_COUNT("total_print_success_count"),
    ERROR_CODE("error_code"),
    CAUSE("cause"),
    FUNCTION("function"),
    RETRY_COUNT("retry_count"),
    PRINT_ID("print_id"),
    COPIES("copies"),
    DATE_TIME("date_time"),
    LAYOUT_ID("layout_id"),
    FRAME_COUNT("frame_count"),
    IMAGE_COUNT("image_count"),
    FLASH_SETTING("flash_setting"),
    CAMERA_TYPE("camera_type"),
    TIMER_SETTING("timer_setting"),
    SHOOT_TRIGGER("shoot_trigger"),
    FRAME_ID("frame_id"),
    FRAME_BORDER("frame_border"),
    TEST_METHOD("test_method"),
    PHOTO_COUNT("photo_count"),
    USER_IMAGE_SOURCE("user_image_source"),
    /**
     * USER_IMAGE_SOURCE, USER_IMAGE_SOURCE1 and USER_IMAGE_SOURCE2 are three separate constants
     * with three distinct labels.
     */
    USER_IMAGE_SOURCE1("user_image_source1"),
    USER_IMAGE_SOURCE2("user_image_source2"),
    USER_COUNT("user_count"),
    SURPRISE_MODE("surprise_mode"),
    SHOOT_MODE("shoot_mode"),
    MIRROR_SETTING("mirror_setting"),
    IMAGE_SOURCE("image_source"),
    QR_CODE_COLOR("qr_code_color"),
    EFFECT_PRINTER_COUNT("effect_printer_count"),
    EFFECT_PHONE_COUNT("effect_phone_count"),
    /**
     * EFFECT_TYPE and EFFECT_COLOR have a trailing underscore in their labels that their constant
     * names lack, and LABEL, PHOTO_TEXT and EDIT_TEXT below are the same.
     */
    EFFECT_TYPE("effect_type_"),
    EFFECT_COLOR("effect_color_"),
    DOWNLOAD_PERMISSION("download_permission"),
    CONTENT_ID("content_id"),
    SKETCH_COUNT("sketch_count"),
    SKETCH_IMAGE_SOURCE("sketch_image_source"),
    SKETCH_COLOR("sketch_color"),
    STILL_COUNT("still_count"),
    VIDEO_COUNT("video_count"),
    DOWNLOAD_STILL_COUNT("download_still_count"),
    DOWNLOAD_VIDEO_COUNT("download_video_count"),
    IS_DOWNLOADED("is_downloaded"),
    SAVE_FORMAT("save_format"),
    BG_TYPE("bg_type"),
    BG_COLOR("bg_color"),
    BG_IMAGE_ZOOM("bg_image_zoom"),
    BG_IMAGE_ROTATION("bg_image_rotation"),
    BG_IMAGE_FILTER("bg_image_filter"),
    BG_IMAGE_CORRECTION_BRT("bg_image_correction_brt"),
    BG_IMAGE_CORRECTION_CON("bg_image_correction_con"),
    BG_IMAGE_CORRECTION_SAT("bg_image_correction_sat"),
    BG_IMAGE_CORRECTION_BLUR("bg_image_correction_blur"),
    TEXT_COUNT("text_count"),
    EMOJI_STICKER_COUNT("emoji_sticker_count"),
    SEASON_STICKER_COUNT("season_sticker_count"),
    HEART_STICKER_COUNT("heart_sticker_count"),
    ALPHABET_STICKER_COUNT("alphabet_sticker_count"),
    SKETCH_STICKER_COUNT("sketch_sticker_count"),
    EDIT_ZOOM_COUNT("edit_zoom_count"),
    EDIT_ROTATION_COUNT("edit_rotation_count"),
    FILTER_MONO_COUNT("filter_mono_count"),
    FILTER_SEPIA_COUNT("filter_sepia_count"),
    FILTER_AUTO_COUNT("filter_auto_count"),
    FILTER_NONE_COUNT("filter_none_count"),
    CORRECTION_BRT_COUNT("correction_brt_count"),
    CORRECTION_CON_COUNT("correction_con_count"),
    CORRECTION_SAT_COUNT("correction_sat_count"),
    TEXT_COLOR("text_color"),
    FONT("font"),
    TEXT_ALIGN("text_align"),
    TEXT_SHADOW("text_shadow"),
    STICKER_TYPE("sticker_type"),
    STICKER_ID("sticker_id"),
    FACE_COUNT("face_count"),
    SMILE_FACE_COUNT("smile_face_count"),
    LABEL("label_"),
    PHOTO_TEXT("photo_text_"),
    EDIT_TEXT("edit_text_"),
    AUTO_POWER_OFF("auto_power_off"),
    PATTERN("pattern"),
    FW_VERSION_BEFORE("fw_version_before"),
    FW_VERSION_AFTER("fw_version_after"),
    LOG_COLLECTION("log_collection"),
    CAMPAIGN_ID("campaign_id"),
    URL("url"),
    TYPE("type"),
    RESULT("result"),
    PREVIOUS_SCREEN("previous_screen"),
    SEARCH_COUNT("search_count"),
    SEARCH_FOUND_COUNT("search_found_count"),
    SEARCH_TIMEOUT_COUNT("search_timeout_count"),
    CONNECT_ATTEMPT_COUNT("connect_attempt_count"),
    CONNECT_SUCCESS_COUNT("connect_success_count"),
    CONNECT_FAILURE_COUNT("connect_failure_count"),
    DISCONNECT_COUNT("disconnect_count"),
    VIEW_HELP_COUNT("view_help_count"),
    /**
     * The lone semicolon on the next line ends the constant list, so the field, constructor and
     * method can follow it.
     */
    VIEW_FAQ_COUNT("view_faq_count")
    ;

    /**
     * Set once for each constant by the constructor and never reassigned.
     */
    private final String label;

    /**
     * Enum constructors are implicitly private, so only the constants above can call this one.
     */
    AnalyticsKey(String label){
        this.label = label;
    }

    /**
     * Returns the stored text key unchanged; this, not name(), is the string that holds the
     * lowercase key.
     */
    public final String getLabel(){
        return label;
    }
}
