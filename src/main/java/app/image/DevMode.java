package app.image;

/**
 * Switch for developer-only behaviour, such as the short remote-config fetch interval. Off in
 * this build.
 */
public final class DevMode {
    public static boolean isEnabled = false;

    private DevMode() {
    }
}
