package app.transport.store;

import inject.Factory;

import provider.Provider;

import clock.Clock;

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
   * config and store are cast to SchedulerConfig and DatabaseHelper, so a provider of another type
   * fails with ClassCastException.
   */
  public static DefaultEventScheduler newInstance(Clock wallClock, Clock monotonicClock, Object config, Object store, Provider context) {
    return new DefaultEventScheduler(wallClock, monotonicClock, (SchedulerConfig) config, (DatabaseHelper) store, context);
  }

  @Override
  public DefaultEventScheduler get() {
    // Clocks, config and store are resolved now, but the context provider is passed unresolved so
    // the scheduler looks it up later.
    return newInstance((Clock) clockProvider.get(), (Clock) uptimeClockProvider.get(), configProvider.get(), storeProvider.get(), contextProvider);
  }
}
