/*
 * Names the three self-timer settings, with labels that carry the delay number, and converts the
 * main screen's timer mode into one of them.
 */
package app.camera.settings;

import com.elsadex.instaxair.ui.MainActivity;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public enum TimerDuration {
    TIMER_0("timer_0"),
    TIMER_2("timer_2"),
    TIMER_10("timer_10");

    private final String label;

    TimerDuration(String label) {
        this.label = label;
    }

    public final String getLabel() {
        return label;
    }

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public final TimerDuration fromTimerOption(MainActivity.TimerMode timerOption) {
            Intrinsics.checkNotNullParameter(timerOption, "timerOption");
            // OFF gives TIMER_0, TWO_SECONDS gives TIMER_2 and TEN_SECONDS gives TIMER_10, so the
            // number in each label is the delay in seconds. A timer mode outside these three
            // throws NoWhenBranchMatchedException rather than falling back to TIMER_0.
            switch (timerOption) {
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

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
