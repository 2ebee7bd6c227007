/*
 * Names the two camera sides, each with a lowercase label, and turns a front-facing flag into one
 * of them: true gives FRONT and false gives REAR, with no other case.
 */
package app.camera.settings;

import kotlin.jvm.internal.DefaultConstructorMarker;

public enum CameraFacing {
    FRONT("front"),
    REAR("rear");

    private final String label;

    CameraFacing(String label) {
        this.label = label;
    }

    public final String getLabel() {
        return label;
    }

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public final CameraFacing fromBoolean(boolean isFront) {
            return isFront ? FRONT : REAR;
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
