package app.scheduler;

import com.google.android.datatransport.runtime.time.Clock;

import java.util.Map;

/**
 * Scheduling settings: the clock and the per-priority values.
 */
abstract class SchedulerConfig {
    abstract Clock getClock();

    abstract Map getValues();
}
