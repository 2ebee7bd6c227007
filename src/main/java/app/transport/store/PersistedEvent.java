/*
 * Immutable value holding an event id, its TransportContext and its EventInternal, extending the
 * library PersistedEvent so it can be returned wherever that type is expected. The constructor
 * rejects a null context or event. This lets equals, hashCode and toString dereference both fields
 * without further checks.
 */
package app.transport.store;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;

final class PersistedEvent extends com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent {
  private final long id;
  private final TransportContext transportContext;
  private final EventInternal event;

  PersistedEvent(long id, TransportContext transportContext, EventInternal event) {
    this.id = id;
      if (transportContext == null) {
          throw new NullPointerException("Null transportContext");
      }
    this.transportContext = transportContext;
      if (event == null) {
          throw new NullPointerException("Null event");
      }
    this.event = event;
  }

  @Override
  public boolean equals(Object o) {
      if (o == this) {
          return true;
      }
    // Equality accepts any library PersistedEvent, comparing through its getters, not only
    // PersistedEvent.
    if (o instanceof com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent) {
      com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent that = (com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent) o;
      return this.id == that.getId()
          && this.transportContext.equals(that.getTransportContext())
          && this.event.equals(that.getEvent());
    }
    return false;
  }

  @Override
  public int hashCode() {
    long h = 1;
    h *= 1000003;
    // Folds the 64-bit id into the hash by xoring its high and low halves, and the running value
    // is multiplied by the same constant before each field is mixed in.
    h ^= (this.id >>> 32) ^ this.id;
    h *= 1000003;
    h ^= this.transportContext.hashCode();
    h *= 1000003;
    h ^= this.event.hashCode();
    // The long accumulator wraps silently on overflow during the multiplications and is then
    // truncated to its low 32 bits.
    return (int) h;
  }

  @Override
  public EventInternal getEvent() {
    return event;
  }

  @Override
  public long getId() {
    return id;
  }

  @Override
  public TransportContext getTransportContext() {
    return transportContext;
  }

  @Override
  public String toString() {
    return "PersistedEvent{"
        + "id=" + id
        + ", "
        + "transportContext=" + transportContext
        + ", "
        + "event=" + event
        + "}";
  }
}
