/*
 * Lists the brush styles, each paired with a lowercase string key, and maps a key back to its
 * style through Companion.fromValue.
 */
package app.brush;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public enum BrushType {
    Bubble("bubble"),
    Glitter("glitter"),
    Neon("neon"),
    Petal("petal"),
    Spray("spray");

    /**
     * Single shared holder for fromValue; its private constructor is reached through the public
     * overload that takes an ignored marker argument.
     */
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

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Compares the input against each constant's value in declaration order with exact,
         * case-sensitive equality, so "Neon" or "neon " matches nothing and yields null, while a
         * null argument throws.
         */
        public final BrushType fromValue(String brushType) {
            Intrinsics.checkNotNullParameter(brushType, "brushType");
            if (Intrinsics.areEqual(brushType, BrushType.Bubble.getValue())) {
                return BrushType.Bubble;
            } else if (Intrinsics.areEqual(brushType, BrushType.Glitter.getValue())) {
                return BrushType.Glitter;
            } else if (Intrinsics.areEqual(brushType, BrushType.Neon.getValue())) {
                return BrushType.Neon;
            } else if (Intrinsics.areEqual(brushType, BrushType.Petal.getValue())) {
                return BrushType.Petal;
            } else if (Intrinsics.areEqual(brushType, BrushType.Spray.getValue())) {
                return BrushType.Spray;
            } else {
                return null;
            }
        }
    }
}
