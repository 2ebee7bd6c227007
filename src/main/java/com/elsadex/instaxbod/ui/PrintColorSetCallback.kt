/*
 * Receives the result of a print color-set request and then applies the ON_PRINT_COMPLETION
 * pattern, chaining a PrintColorCompletionAction as that step's follow-up. The status is only
 * logged: whatever ResultCode arrives, success or failure, the next pattern is still set. All the
 * print context this callback holds reaches the action unchanged, so the same Ref objects and
 * completion lambda carry through to the final step.
 */
package com.elsadex.instaxbod.ui

import android.animation.AnimatorSet
import com.elsadex.instaxbod.model.ColorPattern
import com.elsadex.instaxbod.model.PrintedImageData
import app.bluetooth.device.ResultCallback
import app.bluetooth.device.ResultCode
import app.log.LogHub
import weldevik.enums.ErrorDetail
import weldevik.enums.PatternMode
import kotlin.jvm.internal.Ref
import weldevik.task.WeldevikTask

class PrintColorSetCallback internal constructor(
    private val activity: EditScreenActivity,
    private val pattern: ColorPattern,
    private val bytes: ByteArray,
    private val currentTask: Ref.ObjectRef<WeldevikTask?>,
    private val isAnimationStarted: Ref.BooleanRef,
    private val flag: Boolean,
    private val scale: Float,
    private val animatorSet: AnimatorSet,
    private val delay: Long,
    private val isFinal: Boolean,
    private val printedImageData: PrintedImageData,
    private val completion: () -> Unit,
) : ResultCallback {
    override fun onCompleted(status: ResultCode, detail: ErrorDetail?) {
        // A null detail is logged as the text null, because string concatenation converts it that
        // way.
        LogHub.instance.logInfo(EditScreenActivity.lookupKey + ", during print color set: " + status + "(" + detail + ")")
        activity.setColorPattern(
            PatternMode.ON_PRINT_COMPLETION,
            pattern,
            PrintColorCompletionAction(activity, bytes, currentTask, isAnimationStarted, flag, scale, animatorSet, delay, isFinal, printedImageData, completion),
        )
    }
}
