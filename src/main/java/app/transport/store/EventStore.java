package app.transport.store;

import transport.Event;
import transport.TransportContext;

import java.io.Closeable;

/**
 * Closeable store keyed by TransportContext; persist returns a CommandListener carrying an id,
 * context and event.
 */
public interface EventStore extends Closeable {

  CommandListener persist(TransportContext transportContext, Event event);

  int deleteExpiredEvents();

  boolean hasPendingEvents(TransportContext transportContext);

  long countEvents(TransportContext transportContext);

  Iterable loadEvents(TransportContext transportContext);

  Iterable loadPendingEvents();

  void setNextCallTime(TransportContext transportContext, long nextCallTime);

  void recordFailures(Iterable iterable);

  void deleteEvents(Iterable iterable);
}
