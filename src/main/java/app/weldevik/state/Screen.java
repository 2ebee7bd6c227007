/*
 * Enum of screens, each with a string key that other enums reuse as a parent key or screen name.
 * For example, FontPrintItem and CollectionMenuItem call getKey() while their own constants
 * initialize.
 */
package app.weldevik.state;

public enum Screen {
    HOME_SCREEN("HOME_SCREEN"),
    SIMPLE_PRINT("SIMPLE_PRINT"),
    MOVIE_PRINT("MOVIE_PRINT"),
    WELDEVIK_CAMERA("WELDEVIK_CAMERA"),
    PRINT_HISTORY("PRINT_HISTORY"),
    /**
     * Most keys equal the constant name. SAVE_TO_GALLERY, the three COMPATIBILITY_ variants and
     * INSTALL_USER use other text, so a key cannot be derived from name().
     */
    SAVE_TO_GALLERY("save_to_gallery"),
    TEMPLATE_PRINT("TEMPLATE_PRINT"),
    COLLAGE_AND_SPLIT_PRINT("COLLAGE_AND_SPLIT_PRINT"),
    COMPATIBILITY_TEST("COMPATIBILITY_TEST"),
    COMPATIBILITY_PRECISE("compatibility_precise_print"),
    COMPATIBILITY_QUICK("compatibility_quick_print"),
    COMPATIBILITY_COLOR("compatibility_color_print"),
    COLLABORATIVE_PRINT("COLLABORATIVE_PRINT"),
    SETTINGS("SETTINGS"),
    GENERAL_EVENTS("GENERAL_EVENTS"),
    INSTALL_USER("Install_User"),
    ZENVAVEL("ZENVAVEL"),
    ZENVAVEL_PRINT("ZENVAVEL_PRINT"),
    MY_COLLECTION("MY_COLLECTION"),
    IMAGE_PICKER("IMAGE_PICKER"),
    TEXT_EDIT_Print("TEXT_EDIT_Print"),
    WELDEVIK_AIR_PRINT("WELDEVIK_AIR_PRINT"),
    INITIAL_SCREEN("INITIAL_SCREEN"),
    BT_CONNECTION("BT_CONNECTION");

    private final String key;

    Screen(String key){
        this.key = key;
    }

    public final String getKey() {
        return this.key;
    }
}
