/*
 * Page-change callback for the compatibility intro. For each selected index it updates the
 * activity's arrows and proceed button through dispatchPageChanged, then sets the toolbar title:
 * the first question's title for page 0 and the second question's for every other page.
 */
package com.elsadex.instaxbod.ui.compatibility;

import com.elsadex.instaxminiLink.R;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class PageTitleUpdater extends Lambda implements Function1 {
    final CompatibilityIntroActivity activity;

    @Override
    public Object invoke(Object obj) {
        // The pager's index arrives boxed as a Number and is unboxed here.
        selectPage(((Number) obj).intValue());
        return Unit.INSTANCE;
    }

    public final void selectPage(int pageIndex) {
        CompatibilityIntroActivity.dispatchPageChanged(this.activity, pageIndex);
        updateTitle(pageIndex == 0 ? R.string.what_is_match_test_guidence_question1 : R.string.what_is_match_test_guidence_question2);
    }

    private final void updateTitle(int titleId) {
        CompatibilityIntroActivity compatibilityIntroActivity = this.activity;
        String string = compatibilityIntroActivity.getString(titleId);
        Intrinsics.checkNotNullExpressionValue(string, "getString(title )");
        compatibilityIntroActivity.setToolbarTitle(string);
    }

    PageTitleUpdater(CompatibilityIntroActivity activity) {
        super(1);
        this.activity = activity;
    }
}
