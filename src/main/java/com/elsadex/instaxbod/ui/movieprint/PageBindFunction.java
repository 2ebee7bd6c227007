/*
 * Wraps VideoPrintGuidanceActivity's private page binding as a two-argument Kotlin function, so
 * the pager adapter can call it with a view and a position. invoke casts the first argument to
 * View, unboxes the second from any Number and returns Unit.
 */
package com.elsadex.instaxbod.ui.movieprint;

import android.view.View;


import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class PageBindFunction extends Lambda implements Function2 {
    final VideoPrintGuidanceActivity activity;

    public final void bindPage(View view, int position) {
        VideoPrintGuidanceActivity.access$bindPage(this.activity, view, position);
    }

    @Override
    public Object invoke(Object view, Object position) {
        this.bindPage((View) view, ((Number) position).intValue());
        return Unit.INSTANCE;
    }

    PageBindFunction(VideoPrintGuidanceActivity activity) {
        super(2);
        this.activity = activity;
    }
}
