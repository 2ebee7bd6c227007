/*
 * Immutable value holder behind SchedulerConfig, pairing a clock with a map of values and giving
 * them value equality.
 */
package app.scheduler;

import com.google.android.datatransport.runtime.time.Clock;

import java.util.Map;

final class AutoValue_SchedulerConfig extends SchedulerConfig {
    private final Clock clock;
    private final Map values;

    AutoValue_SchedulerConfig(Clock clock, Map values) {
        // Null for either argument throws NullPointerException naming the field, clock being
        // checked first, so both getters never return null.
        if (clock != null) {
            this.clock = clock;
            if (values != null) {
                this.values = values;
                return;
            }
            throw new NullPointerException("Null values");
        }
        throw new NullPointerException("Null clock");
    }

    @Override
    Clock getClock() {
        return this.clock;
    }

    @Override
    Map getValues() {
        return this.values;
    }

    public String toString() {
        return "SchedulerConfig{clock=" + this.clock + ", values=" + this.values + "}";
    }

    public boolean equals(Object obj) {
        boolean z = true;
        if (obj == this) {
            return true;
        }
        // Any SchedulerConfig, not only this class, can compare equal, since the other side is
        // read through its getters.
        if (!(obj instanceof SchedulerConfig)) {
            return false;
        }
        SchedulerConfig schedulerConfig = (SchedulerConfig) obj;
        if (!this.clock.equals(schedulerConfig.getClock()) || !this.values.equals(schedulerConfig.getValues())) {
            z = false;
        }
        return z;
    }

    public int hashCode() {
        // Combines the clock and values hashes with XOR and a multiply, so any two instances equal
        // under equals produce the same value.
        return ((this.clock.hashCode() ^ 1000003) * 1000003) ^ this.values.hashCode();
    }
}
