/*
 * Defines an event as a payload, a Priority and an optional integer code; each factory builds an
 * EventValue with a null code and one fixed priority.
 */
package transport.event;

import com.google.android.datatransport.Priority;

public abstract class Event {
    public static Event ofDefaultPriority(Object payload) {
        return new EventValue(null, payload, Priority.DEFAULT);
    }

    public static Event ofVeryLowPriority(Object payload) {
        return new EventValue(null, payload, Priority.VERY_LOW);
    }

    public static Event ofHighestPriority(Object payload) {
        return new EventValue(null, payload, Priority.HIGHEST);
    }

    public abstract Integer getCode();

    public abstract Object getPayload();

    public abstract Priority getPriority();
}
