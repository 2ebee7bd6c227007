package common;

/**
 * State shared by the drawing camera screens: the permissions they need and whether the app is
 * in that mode.
 */
public final class AppHelper {
    /** The camera (and storage below API 31), as the intro asks; the microphone is asked for on recording. */
    public static final java.util.ArrayList<String> requiredPermissions = app.image.AppUtils.INSTANCE.getRequiredPermissions();
    private static boolean airModeEnabled;

    private AppHelper() {
    }

    public static void setAirModeEnabled(boolean enabled) {
        airModeEnabled = enabled;
    }
}
