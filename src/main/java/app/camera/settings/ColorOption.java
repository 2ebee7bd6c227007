/*
 * Lists ten colour choices, each with a lowercase label, and maps a numeric index to one of them.
 */
package app.camera.settings;

import kotlin.jvm.internal.DefaultConstructorMarker;

public enum ColorOption {
    WHITE("white"),
    BLACK("black"),
    PINK("pink"),
    RED("red"),
    ORANGE("orange"),
    YELLOW("yellow"),
    GREEN("green"),
    CYAN("cyan"),
    BLUE("blue"),
    VIOLET("violet");

    private final String label;

    ColorOption(String label) {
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
         * The index follows declaration order, 0 for WHITE through 9 for VIOLET, so fromIndex(3)
         * gives RED. Each case is written out, so reordering the constants would not change this
         * mapping.
         */
        public final ColorOption fromIndex(int index) {
            switch (index) {
                case 0:
                    return WHITE;
                case 1:
                    return BLACK;
                case 2:
                    return PINK;
                case 3:
                    return RED;
                case 4:
                    return ORANGE;
                case 5:
                    return YELLOW;
                case 6:
                    return GREEN;
                case 7:
                    return CYAN;
                case 8:
                    return BLUE;
                case 9:
                    return VIOLET;
                // A negative index or one above 9 yields WHITE, the same as 0, rather than an
                // error.
                default:
                    return WHITE;
            }
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
