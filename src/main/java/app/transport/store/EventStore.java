/*
 * Defines the persistence contract for transport events. Per-context operations persist, count,
 * load and check for pending events. Store-wide ones delete expired events, load pending events,
 * set the next call time and record failures for, or delete, batches passed as iterables.
 */
package app.transport.store;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent;

import java.io.Closeable;

/**
 * Closeable store keyed by TransportContext; persist returns a PersistedEvent carrying an id,
 * context and event.
 */
public interface EventStore extends Closeable {

  PersistedEvent persist(TransportContext transportContext, EventInternal event);

  int deleteExpiredEvents();

  boolean hasPendingEvents(TransportContext transportContext);

  long countEvents(TransportContext transportContext);

  Iterable loadEvents(TransportContext transportContext);

  Iterable loadPendingEvents();

  void setNextCallTime(TransportContext transportContext, long nextCallTime);

  void recordFailures(Iterable iterable);

  void deleteEvents(Iterable iterable);
}
