/*
 * Forwards the start-up pager's page-change events to GuidanceActivity.onGuidancePageChanged
 * through handlePageChange, unboxing the position from the Number it receives; the returned Unit
 * carries no information.
 */
package com.elsadex.instaxair.ui.guidance;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class PageChangeAdapter extends Lambda implements Function1 {
    final GuidanceActivity activity;

    PageChangeAdapter(GuidanceActivity activity) {
        super(1);
        this.activity = activity;
    }

    public final void onPageSelected(int position) {
        GuidanceActivity.handlePageChange(this.activity, position);
    }

    @Override
    public Object invoke(Object position) {
        this.onPageSelected(((Number) position).intValue());
        return Unit.INSTANCE;
    }
}
