/*
 * Calls the activity's setViewVisibility with its view and flag, both fixed when this action is
 * constructed.
 */
package com.elsadex.instaxbod.ui

import android.view.View

internal class ViewUpdateAction1(
    private val flag: Boolean,
    private val activity: EditScreenActivity,
    private val view: View,
) : () -> Unit {
    override operator fun invoke() {
        activity.setViewVisibility(view, flag)
    }
}
