package printer;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * The printer family the app works with. The value is what the preferences store and what the
 * intents carry: -1 unknown (not chosen yet), 0 Link, 1 Link 2.
 */
public enum PrinterType {
    UNKNOWN(-1),
    WELDEVIK_MINI_LINK(0),
    WELDEVIK_MINI_LINK2(1);

    public static final Companion Companion = new Companion(null);
    private final int value;

    PrinterType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Values that match no printer give UNKNOWN.
         */
        public final PrinterType fromValue(int value) {
            for (PrinterType type : PrinterType.values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }
}
