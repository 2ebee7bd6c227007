/*
 * When invoked, clears FLAG_NOT_TOUCHABLE so the edit screen's window accepts touches again.
 */
package com.elsadex.instaxbod.ui

import android.view.WindowManager

internal class ClearWindowFlagAction(
    private val activity: EditScreenActivity
) : () -> Unit {
    override fun invoke() {
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }
}
