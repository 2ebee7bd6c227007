/*
 * isRelease always returns true since it compares fixed literals; isEnabled returns a private flag
 * nothing here sets, so false.
 */
package app.image;

public final class BuildVariant {

    public static final BuildVariant instance;

    public final boolean isRelease() {
        return "release".equals("release") || "release".equals("production");
    }

    private static boolean release;

    public final boolean isEnabled() {
        return release;
    }

    private BuildVariant() {
    }

    static {
        instance = new BuildVariant();
    }
}
