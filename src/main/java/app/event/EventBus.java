/*
 * Process-wide publish/subscribe channel: events posted from anywhere pass through one serialized
 * wrapper into a shared PublishSubject, and subscribers filter that stream by class. Subscribers
 * see only events posted after they subscribe; nothing is replayed.
 */
package app.event;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;
import kotlin.jvm.internal.Intrinsics;

public final class EventBus {
    public static final EventBus INSTANCE;
    public static final Companion Companion = new Companion();
    public static final PublishSubject<Object> publisher;
    /** Posts come from any thread; this wrapper lets only one reach the subject at a time. */
    private static final Subject<Object> serialized;

    private EventBus() {
    }

    static {
        EventBus eventBus = new EventBus();
        INSTANCE = eventBus;
        PublishSubject<Object> subject = PublishSubject.create();
        Intrinsics.checkNotNullExpressionValue(subject, "create<Any>()");
        publisher = subject;
        serialized = subject.toSerialized();
    }

    public static Observable observeEvents(Class eventType) {
        Intrinsics.checkNotNullParameter(eventType, "eventType");
        // ofType keeps events that are instances of the given class, subclasses included, and
        // casts them, so a subscriber for Object receives every event.
        Observable events = publisher.ofType(eventType);
        Intrinsics.checkNotNullExpressionValue(events, "publisher.ofType(eventType)");
        return events;
    }

    public static void postEvent(Object event) {
        // A null event throws here before reaching the subject, whose stream may not carry nulls.
        Intrinsics.checkNotNullParameter(event, "event");
        serialized.onNext(event);
    }

    public static Observable observe(Class eventType) {
        return observeEvents(eventType);
    }

    public static void post(Object event) {
        postEvent(event);
    }

    public static final class Companion {
        public final PublishSubject<Object> getPublisher() {
            return publisher;
        }
    }
}
