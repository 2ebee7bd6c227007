/*
 * Enum constants pairing each air-print action with its screen, a shared parent key and an action
 * key. getKey and getParentKey expose the two strings, while the screen is held but has no getter.
 */
package app.weldevik.state;

/**
 * Air-print actions. Each parent key is "WELDEVIK_AIR", not Screen.WELDEVIK_AIR_PRINT's key
 * "WELDEVIK_AIR_PRINT", so the two strings cannot be swapped.
 */
public enum AirPrintItem {

    PRINT(Screen.WELDEVIK_AIR_PRINT,"WELDEVIK_AIR", "print"),
    PRINT_CORRECTION(Screen.WELDEVIK_AIR_PRINT,"WELDEVIK_AIR" ,"print_correction"),
    PRINT_FILTER(Screen.WELDEVIK_AIR_PRINT,"WELDEVIK_AIR" ,"print_filter"),
    PRINT_TEXT(Screen.WELDEVIK_AIR_PRINT,"WELDEVIK_AIR" ,"print_text"),
    PRINT_STAMP(Screen.WELDEVIK_AIR_PRINT,"WELDEVIK_AIR" ,"print_stamp");

    private final Screen screen;
    private final String parentKey;
    private final String key;
    /**
     * Companion has no members and a private constructor, so this static field holds the only
     * instance created here.
     */
    public static final AirPrintItem.Companion companion = new AirPrintItem.Companion();

    AirPrintItem(Screen screen,String parentKey,String key){
        this.screen = screen;
        this.parentKey = parentKey;
        this.key = key;
    }

    public final String getKey() {
        return this.key;
    }

    public final String getParentKey() {
        return this.parentKey;
    }
    public static final class Companion {

        private Companion() {
        }

    }
}
