/*
 * Animator listener that runs the given lambda whenever an animation starts; other listener
 * callbacks do nothing.
 */
package com.elsadex.instaxbod.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class AnimationStartCallback internal constructor(
    private val callback: () -> Unit
) : AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator) = callback()
}
