/*
 * Lists two video modes, NONE and WELDEVIK_AIR_VIDEO, each tagged with a fixed integer code held
 * in a private field; the static Companion singleton has no members.
 */
package app.share;

import kotlin.jvm.internal.DefaultConstructorMarker;

public enum VideoMode {
    NONE(0),
    WELDEVIK_AIR_VIDEO(1);

    private final int code;

    VideoMode(int code) {
        this.code = code;
    }

    public static final Companion companion = new Companion(null);

    public static final class Companion {

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

    }
}
