/*
 * RxJava function, shared through INSTANCE, that casts each item to FlagEvent; it relies on
 * HistoryEventFilter having already removed every other type.
 */
package com.elsadex.instaxbod.ui.printhistory;

import app.event.FlagEvent;

import io.reactivex.functions.Function;

public final class HistoryEventMapper implements Function {
    public static final HistoryEventMapper INSTANCE = new HistoryEventMapper();

    @Override
    public final Object apply(Object origin) {
        return (FlagEvent) origin;
    }
}
