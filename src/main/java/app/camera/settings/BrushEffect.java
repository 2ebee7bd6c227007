/*
 * Maps each brush style from the brush model to an effect value, matching name for name. Each
 * value's label carries the text form of that effect.
 */
package app.camera.settings;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public enum BrushEffect {
    SPRAY("brush"),
    /**
     * This label's spelling differs from the constant name, so code that stores or compares labels
     * must use the text exactly as written here.
     */
    BLOSSOM("pettals"),
    LIGHT("light"),
    GLITTER("glitter"),
    BUBBLE("bubble");

    private final String label;

    BrushEffect(String label) {
        this.label = label;
    }

    public final String getLabel() {
        return label;
    }

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public final BrushEffect fromBrushType(app.brush.model.BrushStyle brushType) {
            Intrinsics.checkNotNullParameter(brushType, "brushType");
            switch (brushType) {
                case SPRAY:
                    return SPRAY;
                case BLOSSOM:
                    return BLOSSOM;
                case LIGHT:
                    return LIGHT;
                case GLITTER:
                    return GLITTER;
                case BUBBLE:
                    return BUBBLE;
                // Any style other than the five matched above falls back to SPRAY instead of
                // throwing.
                default:
                    return SPRAY;
            }
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
