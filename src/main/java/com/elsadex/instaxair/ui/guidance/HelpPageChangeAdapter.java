/*
 * Bridges the help pager's page-change events to WeldevikAirHelpGuidanceActivity.onHelpPageChanged
 * through its static handlePageChange. invoke unboxes the position from the Number it receives and
 * returns Unit.
 */
package com.elsadex.instaxair.ui.guidance;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class HelpPageChangeAdapter extends Lambda implements Function1 {
    final WeldevikAirHelpGuidanceActivity activity;

    HelpPageChangeAdapter(WeldevikAirHelpGuidanceActivity activity) {
        super(1);
        this.activity = activity;
    }

    public final void onPageSelected(int position) {
        WeldevikAirHelpGuidanceActivity.handlePageChange(this.activity, position);
    }

    @Override
    public Object invoke(Object position) {
        this.onPageSelected(((Number) position).intValue());
        return Unit.INSTANCE;
    }
}
