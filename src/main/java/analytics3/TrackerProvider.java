/*
 * A zero-argument Kotlin function object whose invoke returns whatever
 * AnalyticsLogger.SingletonHolder.INSTANCE.get() yields; INSTANCE is the one shared copy of this
 * function.
 */
package analytics3;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * AnalyticsLoggerのインスタンスを返す関数。
 */
final class TrackerProvider extends Lambda implements Function0 {
    public static final TrackerProvider INSTANCE = new TrackerProvider();

    TrackerProvider() {
        super(0);
    }

    @Override
    public final AnalyticsLogger invoke() {
        return AnalyticsLogger.SingletonHolder.INSTANCE.get();
    }
}
