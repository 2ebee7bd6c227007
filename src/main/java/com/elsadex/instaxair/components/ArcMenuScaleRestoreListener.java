/*
 * Ends the 500 ms scale-back that ArcMenuScaleListener starts, setting the menu interactive again
 * so clicks and toggles work.
 */
package com.elsadex.instaxair.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class ArcMenuScaleRestoreListener extends AnimatorListenerAdapter {
    final ArcMenu menu;

    ArcMenuScaleRestoreListener(ArcMenu span) {
        this.menu = span;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        ArcMenu.setInteractive(menu, true);
    }
}
