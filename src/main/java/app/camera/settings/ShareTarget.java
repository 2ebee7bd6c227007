/*
 * Names two targets, phone and printer, each with a lowercase label, and picks one from the brush
 * model's input mode.
 */
package app.camera.settings;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.brush.model.InputMode;

public enum ShareTarget {
    PHONE("phone"),
    PRINTER("printer");

    private final String label;

    ShareTarget(String label) {
        this.label = label;
    }

    public final String getLabel() {
        return label;
    }

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public final ShareTarget fromDrawingMethod(InputMode drawingMethod) {
            Intrinsics.checkNotNullParameter(drawingMethod, "drawingMethod");
            // FINGER gives PHONE and the other listed mode gives PRINTER. Any input mode beyond
            // these two reaches the default branch and throws NoWhenBranchMatchedException instead
            // of choosing a target.
            switch (drawingMethod) {
                case FINGER:
                    return PHONE;
                case WELDEVIK_BO23:
                    return PRINTER;
                default:
                    throw new NoWhenBranchMatchedException();
            }
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
