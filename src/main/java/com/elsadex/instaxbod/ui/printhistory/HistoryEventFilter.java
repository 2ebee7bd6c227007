/*
 * RxJava predicate, shared through INSTANCE, that keeps only FlagEvent objects, so that
 * HistoryEventMapper's cast after it cannot fail.
 */
package com.elsadex.instaxbod.ui.printhistory;

import app.event.FlagEvent;

import io.reactivex.functions.Predicate;

public final class HistoryEventFilter implements Predicate {
    public static final HistoryEventFilter INSTANCE = new HistoryEventFilter();

    @Override
    public final boolean test(Object item) {
        return item instanceof FlagEvent;
    }
}
