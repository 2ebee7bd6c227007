package app.event;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import kotlin.jvm.internal.Intrinsics;

/**
 * All posts and observations go through the one static publisher that is created when the class
 * loads.
 */
public final class EventBus {
    public static final EventBus INSTANCE;
    public static final Companion Companion = new Companion();
    public static final PublishSubject<Object> publisher;

    private EventBus() {
    }

    static {
        EventBus eventBus = new EventBus();
        INSTANCE = eventBus;
        PublishSubject<Object> subject = PublishSubject.create();
        Intrinsics.checkNotNullExpressionValue(subject, "create<Any>()");
        publisher = subject;
    }

    public static Observable observeEvents(Class eventType) {
        Intrinsics.checkNotNullParameter(eventType, "eventType");
        Observable events = publisher.ofType(eventType);
        Intrinsics.checkNotNullExpressionValue(events, "publisher.ofType(eventType)");
        return events;
    }

    public static void postEvent(Object event) {
        Intrinsics.checkNotNullParameter(event, "event");
        publisher.onNext(event);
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
