package com.elsadex.instaxbod.ui.compatibility

import android.widget.TextView

internal class UiThreadPathUpdater(
    private val activity: CompImageSelectMethodActivity,
    private val bytes: ByteArray,
    private val task: sh.v,
    private val view: TextView?,
    private val path: String
) : () -> Unit {
    override fun invoke() {
        // The check and continuation are posted to the UI thread because the continuation is given
        // the TextView.
        activity.runOnUiThread {
            updatePathView(
                activity,
                bytes,
                task,
                view,
                path
            )
        }
    }

    // Continues with the task unless a cancel was requested, in which case the request is cleared.
    private fun updatePathView(
        activity: CompImageSelectMethodActivity,
        bytes: ByteArray,
        task: sh.v,
        view: TextView?,
        path: String
    ) {
        if (!CompImageSelectMethodActivity.isCancelRequested(activity)) {
            CompImageSelectMethodActivity.continueTask(task, activity, view, path, bytes)
        } else {
            // Clearing the flag means one cancel skips only this continuation. Later runs go
            // ahead.
            CompImageSelectMethodActivity.setCancelRequested(activity, false)
        }
    }
}
