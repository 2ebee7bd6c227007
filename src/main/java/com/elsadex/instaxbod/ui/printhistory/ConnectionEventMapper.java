/*
 * RxJava function, shared through INSTANCE, that casts each item to ConnectionEvent; any other
 * type would throw ClassCastException, so ConnectionEventFilter must run first.
 */
package com.elsadex.instaxbod.ui.printhistory;

import app.event.ConnectionEvent;

import io.reactivex.functions.Function;

public final class ConnectionEventMapper implements Function {
    public static final ConnectionEventMapper INSTANCE = new ConnectionEventMapper();

    @Override
    public final Object apply(Object origin) {
        return (ConnectionEvent) origin;
    }
}
