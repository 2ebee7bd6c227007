/*
 * Three timer settings, off, two seconds and ten seconds, each with a key string; the Companion
 * maps an OffOnState value onto them.
 */
package app.weldevik.state;

import weldevik.enums.OffOnState;
import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public enum TimerMode {
    TIMER_0("timer_0"),
    TIMER_2("timer_2"),
    TIMER_10("timer_10");

    public static final Companion Companion = new Companion(null);
    private final String key;

    TimerMode(String key) {
        this.key = key;
    }

    public final String getKey() {
        return key;
    }

    public static final class Companion {

        /**
         * Maps OFF to TIMER_0, TWO_SECONDS to TIMER_2 and TEN_SECONDS to TIMER_10. Null fails the
         * parameter check, and any other OffOnState value throws NoWhenBranchMatchedException.
         */
        public final TimerMode fromTimerValue(OffOnState value) {
            Intrinsics.checkNotNullParameter(value, "value");
            switch (value) {
                case OFF:
                    return TIMER_0;
                case TWO_SECONDS:
                    return TIMER_2;
                case TEN_SECONDS:
                    return TIMER_10;
                default:
                    throw new NoWhenBranchMatchedException();
            }
        }

        private Companion() {
        }

        /**
         * The public constructor ignores the marker and delegates to the private one, which is how
         * the static Companion field is built with null.
         */
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
