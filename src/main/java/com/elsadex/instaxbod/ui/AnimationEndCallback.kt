/*
 * Animator listener that runs the given lambda whenever an animation ends; other listener
 * callbacks do nothing.
 */
package com.elsadex.instaxbod.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class AnimationEndCallback internal constructor(
    private val callback: () -> Unit
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) = callback()
}
