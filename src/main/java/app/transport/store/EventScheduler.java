/*
 * Declares three operations: flushing, recording a result from an attempt count, a drop reason and
 * a counters string, and returning ClientMetrics.
 */
package app.transport.store;

import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped.Reason;
import com.google.android.datatransport.runtime.firebase.transport.ClientMetrics;

public interface EventScheduler {
  void flush();
  void recordResult(long attempts, Reason statusCode, String countersJson);
  ClientMetrics getStore();
}
