/*
 * Two-argument callback handed to the help pager's adapter. invoke casts its arguments to a View
 * and a Number and forwards them to bindHelpPage through bindHelpPageStatic. A first argument that
 * is not a View, or a second that is not a Number, fails the cast with ClassCastException.
 */
package com.elsadex.instaxair.ui.guidance;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class HelpViewClickAdapter extends Lambda implements Function2 {
    final WeldevikAirHelpGuidanceActivity activity;

    HelpViewClickAdapter(WeldevikAirHelpGuidanceActivity activity) {
        super(2);
        this.activity = activity;
    }

    public final void bindPage(final View view, final int position) {
        Intrinsics.checkNotNullParameter(view, "view");
        WeldevikAirHelpGuidanceActivity.bindHelpPageStatic(this.activity, view, position);
    }

    @Override
    public Object invoke(Object view, Object position) {
        this.bindPage((View) view, ((Number) position).intValue());
        return Unit.INSTANCE;
    }
}
