/*
 * Enum of camera-screen actions, each holding its screen, a parent key, a display label, a
 * tracking name and a key. Getters expose the screen, the key and the parent key.
 */
package app.weldevik.state;

public enum WeldevikCameraItem {
/**
 * Tracking names take several forms. FLASH_SETTINGS, TIMER_SETTINGS and CAMERA_MODE add a fixed
 * prefix, and CAMERA_MODE's name also differs from its key "camera_mode". Others, such as
 * DATE_SHOW_SETTINGS and SHOOT, match the key exactly.
 */
FLASH_SETTINGS(Screen.WELDEVIK_CAMERA, "WELDEVIK_CAMERA", "Flash Settings", "INSTAXCAMERA_flash_settings", "flash_settings"),
    TIMER_SETTINGS(Screen.WELDEVIK_CAMERA,"WELDEVIK_CAMERA", "Timer Settings", "INSTAXCAMERA_timer_settings", "timer_settings"),
    DATE_SHOW_SETTINGS(Screen.WELDEVIK_CAMERA,"WELDEVIK_CAMERA", "Date Settings","date" ,"date"),
    SHOOT(Screen.WELDEVIK_CAMERA,"WELDEVIK_CAMERA","","shoot" ,"shoot"),
    CAMERA_MODE(Screen.WELDEVIK_CAMERA,"WELDEVIK_CAMERA", "Camera Mode","INSTAXCAMERA_capture_from_camera", "camera_mode"),
    /**
     * Keys here use "print_correction", "print_filter" and "print", the same strings as
     * AirPrintItem's keys. The tracking names keep "image_correction", "image_filter" and
     * "camera_print".
     */
    IMAGE_CORRECTION(Screen.WELDEVIK_CAMERA,"WELDEVIK_CAMERA", "Image correction","image_correction", "print_correction"),
    IMAGE_FILTER(Screen.WELDEVIK_CAMERA,"WELDEVIK_CAMERA", "Image filter", "image_filter", "print_filter"),
    CAMERA_PRINT(Screen.WELDEVIK_CAMERA,"WELDEVIK_CAMERA", "Print", "camera_print","print"),
    PRINT_TEXT(Screen.WELDEVIK_CAMERA,"WELDEVIK_CAMERA", "Print text","print_text" ,"print_text"),
    /**
     * PRINT_ICON and MULTIPLE_PRINT_COUNT use the parent key "WELDEVIK_CAMERA " with a trailing
     * space. It does not compare equal to the other constants' parent key.
     */
    PRINT_ICON(Screen.WELDEVIK_CAMERA,"WELDEVIK_CAMERA ","print_stamp","print_stamp","print_stamp"),
    MULTIPLE_PRINT_COUNT(Screen.WELDEVIK_CAMERA,"WELDEVIK_CAMERA ","multiple_print_count","multiple_print_count" ,"multiple_print_count");

    private final Screen screen;
    private final String parentKey;
    private final String label;
    private final String trackingName;
    private final String key;

    /**
     * Strings are stored as given, so the trailing space in two parent keys is kept.
     */
    WeldevikCameraItem(Screen screen,String parentKey,String label,String trackingName,String key){
        this.screen = screen;
        this.parentKey = parentKey;
        this.label = label;
        this.trackingName = trackingName;
        this.key = key;
    }

    public final Screen getScreen() {
        return this.screen;
    }

    public final String getKey() {
        return this.key;
    }

    public final String getParentKey() {
        return this.parentKey;
    }
}
