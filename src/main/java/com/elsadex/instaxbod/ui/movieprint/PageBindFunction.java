package com.elsadex.instaxbod.ui.movieprint;

import android.view.View;

import rh.p_2;

import app.lanvoro.j_2;

/**
 * Adapts the two-argument callback from the guidance pager to bindPage. The second argument has to
 * be a Number; anything else fails the cast.
 */
final class PageBindFunction extends j_2 implements p_2 {
    final VideoPrintGuidanceActivity activity;

    public final void bindPage(View view, int position) {
        VideoPrintGuidanceActivity.access$bindPage(this.activity, view, position);
    }

    @Override
    public Object g(Object view, Object position) {
        this.bindPage((View) view, ((Number) position).intValue());
        return gh.p_2.a;
    }

    PageBindFunction(VideoPrintGuidanceActivity activity) {
        super(2);
        this.activity = activity;
    }
}
