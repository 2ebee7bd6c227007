package app.transport.store;

import metrics.ResultInfo.ResultCode;
import metrics.SchedulerStore;

/**
 * Contract for a scheduler exposing its SchedulerStore; flush and result semantics belong to
 * implementers.
 */
public interface EventScheduler {
  void flush();
  void recordResult(long attempts, ResultCode statusCode, String countersJson);
  SchedulerStore getStore();
}
