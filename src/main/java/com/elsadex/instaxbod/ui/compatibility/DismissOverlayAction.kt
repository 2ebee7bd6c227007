/*
 * Closes the compatibility overlay by clearing its children and hiding it, always through
 * runOnUiThread. Callers can also use it as a plain function through invoke.
 */
package com.elsadex.instaxbod.ui.compatibility

import android.view.View

import android.widget.FrameLayout
import com.elsadex.instaxminiLink.R

class DismissOverlayAction(private val activity: CompMethodSelectActivity) : () -> Unit {
    override fun invoke() {
        dismiss()
    }

    class DismissOverlayRunnable(
            private val action: DismissOverlayAction
    ) : Runnable {
        override fun run() {
            action.activity.findViewById<FrameLayout>(R.id.overlay_dialogue).removeAllViews()
            action.activity.findViewById<FrameLayout>(R.id.overlay_dialogue).visibility = View.GONE
        }
    }

    /**
     * runOnUiThread runs the runnable at once on the UI thread and otherwise posts it there.
     */
    fun dismiss() {
        activity.runOnUiThread(
                DismissOverlayRunnable(this)
        )
    }
}
