/*
 * RxJava predicate, shared through INSTANCE, that lets only ConnectionEvent objects through, so
 * that ConnectionEventMapper can then cast each remaining item.
 */
package com.elsadex.instaxbod.ui.printhistory;

import app.event.ConnectionEvent;

import io.reactivex.functions.Predicate;

public final class ConnectionEventFilter implements Predicate {
    public static final ConnectionEventFilter INSTANCE = new ConnectionEventFilter();

    @Override
    public final boolean test(Object item) {
        return item instanceof ConnectionEvent;
    }
}
