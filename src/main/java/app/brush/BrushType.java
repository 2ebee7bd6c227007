package app.brush;

import app.lanvoro.g_2;
import app.lanvoro.i_2;

/**
 * Each constant holds the lowercase string that Companion.fromValue matches against.
 */
public enum BrushType {
    Bubble("bubble"),
    Glitter("glitter"),
    Neon("neon"),
    Petal("petal"),
    Spray("spray");

    public static final Companion Companion = new Companion(null);
    private final String value;

    BrushType(String value) {
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The argument is ignored; this only delegates to the private constructor.
         */
        public Companion(g_2 defaultConstructorMarker) {
            this();
        }

        /**
         * Returns null when brushType equals none of the five values, so callers must handle null.
         */
        public final BrushType fromValue(String brushType) {
            i_2.f(brushType, "brushType");
            if (i_2.a(brushType, BrushType.Bubble.getValue())) {
                return BrushType.Bubble;
            } else if (i_2.a(brushType, BrushType.Glitter.getValue())) {
                return BrushType.Glitter;
            } else if (i_2.a(brushType, BrushType.Neon.getValue())) {
                return BrushType.Neon;
            } else if (i_2.a(brushType, BrushType.Petal.getValue())) {
                return BrushType.Petal;
            } else if (i_2.a(brushType, BrushType.Spray.getValue())) {
                return BrushType.Spray;
            } else {
                return null;
            }
        }
    }
}
