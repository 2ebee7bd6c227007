/*
 * Enum of capture modes. Each key joins "auto" or "user" with "fun" or "print"; for example,
 * FUN_MODE_MANUAL gives "user_fun".
 */
package app.weldevik.state;

public enum CaptureMode {
    FUN_MODE_AUTO("auto_fun"),
    PRINT_MODE_AUTO("auto_print"),
    FUN_MODE_MANUAL("user_fun"),
    PRINT_MODE_MANUAL("user_print");

    private final String key;
    CaptureMode(String key){
        this.key = key;
    }

    public final String getKey() {
        return this.key;
    }
}
