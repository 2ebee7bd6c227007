package app.image;

/**
 * Debug switches of this build: off, so crash reporting and the normal log level apply.
 */
public final class DebugFlags {
    public static boolean debug = false;

    private DebugFlags() {
    }

    public static boolean isDebugLoggingEnabled() {
        return debug;
    }
}
