/*
 * Handles the device's reply to a color-set command during printing and starts the next step.
 * Whatever status arrives, it is only logged and never branched on. The listener then asks the
 * activity to set the given pattern in on-print-completion mode. It hands over a
 * UiThreadPathUpdater built from the same bytes, task holder, view and path, so the flow goes on
 * through that callback.
 */
package com.elsadex.instaxbod.ui.compatibility

import android.widget.TextView
import com.elsadex.instaxbod.model.ColorPattern
import com.elsadex.instaxbod.ui.compatibility.CommandResultCallback as ResultCallback
import kotlin.jvm.internal.Ref
import weldevik.task.WeldevikTask
import app.bluetooth.device.ResultCode
import app.log.LogHub
import weldevik.enums.ErrorDetail
import weldevik.enums.PatternMode

class PrintColorListener internal constructor(
    private val activity: CompImageSelectMethodActivity,
    private val pattern: ColorPattern,
    private val bytes: ByteArray,
    private val task: Ref.ObjectRef<WeldevikTask?>,
    private val view: TextView?,
    private val path: String
) : ResultCallback {
    override fun onResult(status: ResultCode, errorDetail: ErrorDetail?) {
        LogHub.instance.logInfo(CompImageSelectMethodActivity.TAG + ", during print color set: " + status + "(" + errorDetail + ")")
        activity.setColorPattern(
            PatternMode.ON_PRINT_COMPLETION,
            pattern,
            UiThreadPathUpdater(activity, bytes, task, view, path)
        )
    }
}
