package com.elsadex.instaxbod.ui.compatibility

import android.view.View

import kotlinx.android.synthetic.main.activity_comp_method_select.*

class DismissOverlayAction(private val activity: CompMethodSelectActivity) : () -> Unit {
    override fun invoke() {
        dismiss()
    }

    class DismissOverlayRunnable(
            private val action: DismissOverlayAction
    ) : Runnable {
        override fun run() {
            action.activity.overlay_dialogue.removeAllViews()
            action.activity.overlay_dialogue.visibility = View.GONE
        }
    }

    // runOnUiThread lets any thread close the overlay. On the UI thread it runs at once.
    fun dismiss() {
        activity.runOnUiThread(
                DismissOverlayRunnable(this)
        )
    }
}
