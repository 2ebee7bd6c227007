package common;

/**
 * State shared by the drawing camera screens: the permissions they need and whether the app is
 * in that mode.
 */
public final class AppHelper {
    public static final java.util.ArrayList<String> requiredPermissions = new java.util.ArrayList<>(java.util.Arrays.asList(
            "android.permission.CAMERA",
            "android.permission.RECORD_AUDIO"
    ));
    private static boolean airModeEnabled;

    private AppHelper() {
    }

    public static void setAirModeEnabled(boolean enabled) {
        airModeEnabled = enabled;
    }
}
