package org.opencv.android;

/**
 * Stand-in for OpenCV's Android loader (the OpenCV Android SDK, not served here): loads the
 * desktop native library that the served org.openpnp:opencv jar carries, for this host.
 */
public final class OpenCVLoader {
    private static Boolean loaded;

    private OpenCVLoader() {
    }

    /** Loads the native library once; false when it cannot be loaded on this host. */
    public static synchronized boolean initDebug() {
        if (loaded == null) {
            try {
                nu.pattern.OpenCV.loadLocally();
                loaded = true;
            } catch (Throwable e) {
                loaded = false;
            }
        }
        return loaded;
    }
}
