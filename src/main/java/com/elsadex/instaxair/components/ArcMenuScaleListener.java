/*
 * Ends one scale animation started by ArcMenu.animateScale. Without reverse, it sets the menu
 * interactive again at once.
 */
package com.elsadex.instaxair.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class ArcMenuScaleListener extends AnimatorListenerAdapter {
    final boolean reverse;
    final View view;
    final float startScaleX;
    final float startScaleY;
    final ArcMenu menu;

    ArcMenuScaleListener(boolean reverse, View view, float startScaleX, float startScaleY, ArcMenu menu) {
        this.reverse = reverse;
        this.view = view;
        this.startScaleX = startScaleX;
        this.startScaleY = startScaleY;
        this.menu = menu;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        if (reverse) {
            // With reverse, it scales back to the captured starting scale over 500 ms and leaves
            // interactive false until ArcMenuScaleRestoreListener runs.
            view.animate().setDuration(500).withLayer().setListener(new ArcMenuScaleRestoreListener(menu)).scaleX(startScaleX).scaleY(startScaleY);
            return;
        }

        ArcMenu.setInteractive(menu, true);
    }
}
