/*
 * Moves the print state from a callback onto the main thread, then either continues the task or
 * stops. Invoking it from any thread goes through runOnUiThread, and the activity's cancel flag
 * decides the outcome there. All five values pass through unchanged to continueTask.
 */
package com.elsadex.instaxbod.ui.compatibility

import android.widget.TextView
import kotlin.jvm.internal.Ref
import weldevik.task.WeldevikTask

internal class UiThreadPathUpdater(
    private val activity: CompImageSelectMethodActivity,
    private val bytes: ByteArray,
    private val task: Ref.ObjectRef<WeldevikTask?>,
    private val view: TextView?,
    private val path: String
) : () -> Unit {
    override fun invoke() {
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
        task: Ref.ObjectRef<WeldevikTask?>,
        view: TextView?,
        path: String
    ) {
        if (!CompImageSelectMethodActivity.isCancelRequested(activity)) {
            CompImageSelectMethodActivity.continueTask(task, activity, view, path, bytes)
        } else {
            // Clearing the flag means a later callback will continue the task instead of being
            // skipped again.
            CompImageSelectMethodActivity.setCancelRequested(activity, false)
        }
    }
}
