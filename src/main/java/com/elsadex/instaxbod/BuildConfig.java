package com.elsadex.instaxbod;

/**
 * Build switches the old splash reads. This is not a test build, so analytics follows the stored
 * consent there.
 */
public final class BuildConfig {
    public static final boolean analyticsDisabledForTesting = false;

    private BuildConfig() {
    }
}
