/*
 * Enum constants describing analytics events, each grouping an event name, a category, a tracking
 * key and a key. Events of the same kind share an event name, and the last two strings tell them
 * apart. For example, every print kind uses "print_success" and the image options use "print_end".
 * The constructor takes a screen argument but does not store it, so callers see only the four
 * strings through the getters.
 */
package app.weldevik.state;

public enum AnalyticsEvent {
    /**
     * The tracking key and key are the same string for each constant except PRINTER_IMAGE_QUALITY,
     * whose tracking key is empty while its key is "image_quality". A non-empty category is set
     * only for MOVIE_PRINT ("video"), CUSTOM_STAMP, PRINTER_IMAGE_QUALITY and PRINT_MODE.
     */
    SIMPLE_PRINT(Screen.HOME_SCREEN, "print_success", "","simple_print","simple_print"),
    MOVIE_PRINT(Screen.HOME_SCREEN, "print_success", "video","movie_print","movie_print"),
    WELDEVIK_CAMERA(Screen.HOME_SCREEN, "print_success", "","weldevik_camera","weldevik_camera"),
    FRAME_PRINT(Screen.HOME_SCREEN, "print_success", "","frame_print","frame_print"),
    COLLAGE_PRINT(Screen.HOME_SCREEN, "print_success", "","collage_split","collage_split"),
    /**
     * Print keys mostly match PrintType keys for the same kind, e.g. "simple_print" and
     * "collage_split". Air print differs: "air_print" here, "weldevik_air" there.
     */
    COMPATIBILITY_TEST( Screen.HOME_SCREEN, "print_success", "","compatibility_test","compatibility_test"),
    COLLABORATIVE_PRINT(Screen.HOME_SCREEN, "print_success","", "collaborative_print","collaborative_print"),
    ZENVAVEL_PRINT(Screen.HOME_SCREEN, "print_success","", "zenvavel_print","zenvavel_print"),
    PRINT_HISTORY(Screen.HOME_SCREEN, "print_success","", "print_history","print_history"),
    WELDEVIK_AIR_PRINT(Screen.HOME_SCREEN, "print_success","", "air_print","air_print"),
    ACCELERATION_ON(Screen.HOME_SCREEN, "weldevik_camera_shoot","", "acceleration_on","acceleration_on"),
    ACCELERATION_OFF(Screen.HOME_SCREEN, "weldevik_camera_shoot", "","acceleration_off","acceleration_off"),
    PHONE_SHOOT(Screen.HOME_SCREEN, "weldevik_camera_shoot","", "phone_shoot","phone_shoot"),
    PRINTER_TAP_SHOOT(Screen.HOME_SCREEN, "weldevik_camera_shoot","", "printer_tap_shoot","printer_tap_shoot"),
    PRINT_FILTER(Screen.HOME_SCREEN, "print_end", "","print_filter","print_filter"),
    PRINT_CORRECTION(Screen.HOME_SCREEN, "print_end","", "print_correction","print_correction"),
    PRINT_EDIT(Screen.HOME_SCREEN, "print_end", "","print_edit","print_edit"),
    CUSTOM_STAMP(Screen.HOME_SCREEN, "print_end", "custom_stamp","custom_stamp","custom_stamp"),
    PRINTER_MODEL(Screen.HOME_SCREEN, "print_end", "","printer_model","printer_model"),
    PRINTER_IMAGE_QUALITY(Screen.HOME_SCREEN, "print_end", "image_quality","","image_quality"),
    PRINT_MODE(Screen.HOME_SCREEN, "print_end", "print_mode","print_mode","print_mode"),
    /**
     * Event names are compared as exact strings. "START_SETTING " here has one trailing space
     * while PRINTER_COLOR's has two, and the AppCollaboration names carry one, so the two setting
     * spellings are not equal to each other or to the bare word.
     */
    ACCELERATION_LINAKGE(Screen.HOME_SCREEN, "START_SETTING ", "","settings_acceleration_linkage","settings_acceleration_linkage"),
    SETTINGS_SOUND(Screen.HOME_SCREEN,"START_SETTING ", "","settings_sound","settings_sound"),
    OPEN_FROM_camera_remote_app(Screen.HOME_SCREEN, "AppCollaboration ","", "CameraRemote","CameraRemote"),
    OPEN_FROM_default_photo_app(Screen.HOME_SCREEN, "AppCollaboration ","", "DefaultApp","DefaultApp"),
    OPEN_FROM_BO26_app(Screen.HOME_SCREEN, "AppCollaboration ","","bo26" ,"bo26"),
    PRINTER_COLOR(Screen.HOME_SCREEN, "START_SETTING  ","","printer_color","printer_color"),
    DOWNLOAD_COMPLETED(Screen.HOME_SCREEN, "video_download_success","", "",""),
    /**
     * These three event names are the same strings as the keys of Screen.COMPATIBILITY_PRECISE,
     * Screen.COMPATIBILITY_QUICK and Screen.COMPATIBILITY_COLOR.
     */
    PRECISE_DIAGNOSIS(Screen.HOME_SCREEN, "compatibility_precise_print","", "compatibility_precise_print","compatibility_precise_print"),
    QUICK_DIAGNOSIS(Screen.HOME_SCREEN, "compatibility_quick_print","", "compatibility_quick_print","compatibility_quick_print"),
    COLOR_DIAGNOSIS(Screen.HOME_SCREEN, "compatibility_color_print","", "compatibility_color_print","compatibility_color_print"),
    APP_MODE_CHANGE(Screen.HOME_SCREEN, "START_SETTING ","", "app_mode_change","app_mode_change");

    private final String eventName;
    private final String category;
    private final String trackingKey;
    private final String key;

    /**
     * The strings are copied as given with no trimming, so trailing spaces in event names stay
     * part of the value that getEventName returns.
     */
    AnalyticsEvent(Screen screen, String eventName, String category,
                           String trackingKey, String key) {
        this.eventName = eventName;
        this.category = category;
        this.trackingKey = trackingKey;
        this.key = key;
    }

    public final String getCategory() {
        return this.category;
    }

    public final String getEventName() {
        return this.eventName;
    }

    public final String getTrackingKey() {
        return this.trackingKey;
    }

    public final String getKey() {
        return this.key;
    }
}
