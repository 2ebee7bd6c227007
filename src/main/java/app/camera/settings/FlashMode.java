/*
 * Names three flash settings, each with a label, and turns a stored index into one of them.
 */
package app.camera.settings;

import kotlin.jvm.internal.DefaultConstructorMarker;

public enum FlashMode {
    OFF("flash_off"),
    ON("flash_on"),
    AUTO("flash_auto");

    private final String label;

    FlashMode(String label) {
        this.label = label;
    }

    public final String getLabel() {
        return label;
    }

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        /**
         * The index order differs from the declaration order: 0 gives AUTO, 1 gives ON and 2 gives
         * OFF. So fromIndex(0) is AUTO even though AUTO's ordinal is 2, and any other index also
         * gives OFF.
         */
        public final FlashMode fromIndex(int index) {
            switch (index) {
                case 0:
                    return AUTO;
                case 1:
                    return ON;
                case 2:
                    return OFF;
                default:
                    return OFF;
            }
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
