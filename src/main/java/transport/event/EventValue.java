/*
 * Implements Event as an immutable value whose payload and priority are required and whose code
 * may be null.
 */
package transport.event;

import com.google.android.datatransport.Priority;

final class EventValue extends Event {
    private final Integer code;
    private final Object payload;
    private final Priority priority;

    /**
     * A null payload or priority throws NullPointerException, with a message naming the field.
     */
    EventValue(Integer code, Object payload, Priority priority) {
        this.code = code;
        if (payload == null) {
            throw new NullPointerException("Null payload");
        }
        this.payload = payload;
        if (priority == null) {
            throw new NullPointerException("Null priority");
        }
        this.priority = priority;
    }

    public String toString() {
        return "Event{code=" + this.code + ", payload=" + this.payload + ", priority=" + this.priority + "}";
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any Event can be equal, not only an EventValue, because the other side is read through
        // its getters; a null code matches only another null code.
        if (o instanceof Event) {
            Event that = (Event) o;
            if (this.code == null ? that.getCode() == null : this.code.equals(that.getCode())) {
                if (this.payload.equals(that.getPayload()) && this.priority.equals(that.getPriority())) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public int hashCode() {
        // Starts from 1 times 1000003 and XORs each field in turn; a null code contributes 0, so h
        // is 1000003 before payload and priority are mixed in.
        int h = (1 * 1000003) ^ (this.code == null ? 0 : this.code.hashCode());
        return (((h * 1000003) ^ this.payload.hashCode()) * 1000003) ^ this.priority.hashCode();
    }

    @Override // transport.event.Event
    public Integer getCode() {
        return this.code;
    }

    @Override // transport.event.Event
    public Object getPayload() {
        return this.payload;
    }

    @Override // transport.event.Event
    public Priority getPriority() {
        return this.priority;
    }
}
