/*
 * Receives each page view and its zero-based position from the start-up pager's adapter and
 * forwards them through bindPageDescriptionStatic to GuidanceActivity.bindPageDescription. The
 * view is checked for null before the call, and invoke always returns Unit.
 */
package com.elsadex.instaxair.ui.guidance;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ViewClickAdapter extends Lambda implements Function2 {
    final GuidanceActivity activity;

    ViewClickAdapter(GuidanceActivity activity) {
        super(2);
        this.activity = activity;
    }

    public final void bindPage(final View view, final int position) {
        Intrinsics.checkNotNullParameter(view, "view");
        GuidanceActivity.bindPageDescriptionStatic(this.activity, view, position);

    }

    @Override
    public Object invoke(Object view, Object position) {
        this.bindPage((View) view, ((Number) position).intValue());
        return Unit.INSTANCE;
    }
}
