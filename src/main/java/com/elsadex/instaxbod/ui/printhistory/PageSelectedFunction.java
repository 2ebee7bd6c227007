/*
 * Wraps PrintHistoryGuidanceActivity's private page-selection handler as a one-argument Kotlin
 * function for the pager listener. invoke unboxes the zero-based position from any Number,
 * forwards it and returns Unit.
 */
package com.elsadex.instaxbod.ui.printhistory;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

final class PageSelectedFunction extends Lambda implements Function1 {
    final PrintHistoryGuidanceActivity activity;

    public final void onPageSelected(int position) {
        PrintHistoryGuidanceActivity.access$onPageSelected(this.activity, position);
    }

    @Override
    public Object invoke(Object position) {
        this.onPageSelected(((Number) position).intValue());
        return Unit.INSTANCE;
    }

    PageSelectedFunction(PrintHistoryGuidanceActivity activity) {
        super(1);
        this.activity = activity;
    }
}
