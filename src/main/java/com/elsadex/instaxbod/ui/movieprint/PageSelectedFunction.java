package com.elsadex.instaxbod.ui.movieprint;

import gh.p_2;

import rh.l_2;

import app.lanvoro.j_2;

/**
 * Adapts the one-argument page-change callback to onPageSelected. The argument has to be a Number;
 * anything else fails the cast.
 */
final class PageSelectedFunction extends j_2 implements l_2 {
    final VideoPrintGuidanceActivity activity;

    public final void onPageSelected(int position) {
        VideoPrintGuidanceActivity.access$onPageSelected(this.activity, position);
    }

    @Override
    public Object j(Object position) {
        this.onPageSelected(((Number) position).intValue());
        return p_2.a;
    }

    PageSelectedFunction(VideoPrintGuidanceActivity activity) {
        super(1);
        this.activity = activity;
    }
}
