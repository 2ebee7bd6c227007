/*
 * Enum of print actions on the ZENVAVEL_PRINT screen. Each holds a parent key, a display label, a
 * tracking name and a key, and only the parent key and key have getters.
 */
package app.weldevik.state;

/**
 * Print actions on the ZENVAVEL_PRINT screen. The parent key always comes from
 * Screen.ZENVAVEL_PRINT.getKey().
 */
public enum FontPrintItem {
FONT_PRINT_IMAGE(Screen.ZENVAVEL_PRINT.getKey(),"Print Image", "print_image","print_image"),
    FONT_PRINT_LOGO(Screen.ZENVAVEL_PRINT.getKey(),"Print Logo","print_logo","print_logo"),
    FONT_PRINT(Screen.ZENVAVEL_PRINT.getKey(),"Print","print","print"),
    /**
     * For IMAGE_CORRECTION and IMAGE_FILTER the key differs from the tracking name
     * ("print_correction" against "image_correction"), matching the keys that AirPrintItem and
     * WeldevikCameraItem use. Both constants share the label "Image correction".
     */
    IMAGE_CORRECTION(Screen.ZENVAVEL_PRINT.getKey(),"Image correction","image_correction","print_correction"),
    IMAGE_FILTER(Screen.ZENVAVEL_PRINT.getKey(),"Image correction","image_filter","print_filter"),
    PRINT_TEXT(Screen.ZENVAVEL_PRINT.getKey(),"Print text","print_text","print_text"),
    PRINT_ICON(Screen.ZENVAVEL_PRINT.getKey(),"print_stamp","print_stamp","print_stamp"),
    /**
     * The label ends in a space, while the tracking name and key do not.
     */
    MULTIPLE_PRINT_COUNT(Screen.ZENVAVEL_PRINT.getKey(),"multiple_print_count ","multiple_print_count","multiple_print_count");

    private final String parentKey;
    private final String label;
    private final String trackingName;
    private final String key;
    FontPrintItem(String parentKey,String label,String trackingName,String key){
        this.parentKey = parentKey;
        this.label = label;
        this.trackingName = trackingName;
        this.key = key;
    }

    public final String getParentKey() {
        return this.parentKey;
    }

    public final String getKey() {
        return this.key;
    }
}
