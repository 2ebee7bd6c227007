/*
 * Dagger factory that builds an SQLiteEventStore from two clocks, a config, a store object and a
 * context provider. get resolves the first four providers on each call but passes contextProvider
 * itself through. The context therefore reaches the event store as a Provider rather than as a
 * resolved value. The constructor and create only keep the providers.
 */
package app.transport.store;

import com.google.android.datatransport.runtime.dagger.internal.Factory;

import javax.inject.Provider;

import com.google.android.datatransport.runtime.time.Clock;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore_Factory;

public final class SchedulerFactory implements Factory {
  private final Provider clockProvider;
  private final Provider uptimeClockProvider;
  private final Provider configProvider;
  private final Provider storeProvider;
  private final Provider contextProvider;

  public SchedulerFactory(Provider clockProvider, Provider uptimeClockProvider, Provider configProvider, Provider storeProvider, Provider contextProvider) {
    this.clockProvider = clockProvider;
    this.uptimeClockProvider = uptimeClockProvider;
    this.configProvider = configProvider;
    this.storeProvider = storeProvider;
    this.contextProvider = contextProvider;
  }

  public static SchedulerFactory create(Provider clockProvider, Provider uptimeClockProvider, Provider configProvider, Provider storeProvider, Provider contextProvider) {
    return new SchedulerFactory(clockProvider, uptimeClockProvider, configProvider, storeProvider, contextProvider);
  }

  /**
   * config and store are cast to EventStoreConfig and SchemaManager, so a provider of another type
   * fails with ClassCastException.
   */
  public static SQLiteEventStore newInstance(Clock wallClock, Clock monotonicClock, Object config, Object store, Provider context) {
    return SQLiteEventStore_Factory.newInstance(wallClock, monotonicClock, config, store, context);
  }

  @Override
  public SQLiteEventStore get() {
    // clockProvider fills the wall-clock argument and uptimeClockProvider the monotonic one; both
    // are cast to Clock, so swapping the two providers would still compile and only change the
    // event store's timing behaviour.
    return newInstance((Clock) clockProvider.get(), (Clock) uptimeClockProvider.get(), configProvider.get(), storeProvider.get(), contextProvider);
  }
}
