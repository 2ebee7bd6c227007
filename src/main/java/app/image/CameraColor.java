/*
 * Maps integer color values to the slug and display strings of CLAY_WHITE, SOFT_PINK and
 * SPACE_BLUE, with UNKNOWN holding -1.
 */
package app.image;

import kotlin.jvm.internal.DefaultConstructorMarker;

public enum CameraColor {
    CLAY_WHITE(0),
    SOFT_PINK(1),
    SPACE_BLUE(2),
    UNKNOWN(-1);

    public static final ColorNames names = new ColorNames(null);
    private final int value;

    CameraColor(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }

    public static final class ColorNames {
        private ColorNames() {
        }

        /**
         * Compares against each constant's value in turn; e.g. toSlug(1) is "soft_pink", and any
         * other number, including UNKNOWN's -1, gives an empty string.
         */
        public final String toSlug(int colorValue) {
            if (colorValue == CLAY_WHITE.value) {
                return "clay_white";
            }
            if (colorValue == SOFT_PINK.value) {
                return "soft_pink";
            }
            return colorValue == SPACE_BLUE.value ? "space_blue" : "";
        }

        /**
         * Same lookup as toSlug, but an unmatched value gives "unknown"; e.g. toLabel(2) is
         * "SpaceBlue".
         */
        public final String toLabel(int colorValue) {
            if (colorValue == CLAY_WHITE.value) {
                return "ClayWhite";
            }
            if (colorValue == SOFT_PINK.value) {
                return "SoftPink";
            }
            return colorValue == SPACE_BLUE.value ? "SpaceBlue" : "unknown";
        }

        public /* synthetic */ ColorNames(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
