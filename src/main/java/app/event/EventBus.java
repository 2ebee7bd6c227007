package app.event;

import kg.b_2;
import mf.o_2;
import app.lanvoro.i_2;

/**
 * All posts and observations go through the one static publisher that is created when the class
 * loads.
 */
public final class EventBus {
    public static final EventBus INSTANCE;
    private static final b_2 publisher;

    private EventBus() {
    }

    static {
        EventBus eventBus = new EventBus();
        INSTANCE = eventBus;
        b_2 subject = b_2.D();
        i_2.e(subject, "create<Any>()");
        publisher = subject;
    }

    public final o_2 observeEvents(Class eventType) {
        i_2.f(eventType, "eventType");
        o_2 events = publisher.s(eventType);
        i_2.e(events, "publisher.ofType(eventType)");
        return events;
    }

    public final void postEvent(Object event) {
        i_2.f(event, "event");
        publisher.e(event);
    }
}
