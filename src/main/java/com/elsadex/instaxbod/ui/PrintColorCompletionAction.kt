/*
 * Decides how a print ends once the print-completion color pattern has been set. It holds the Ref
 * boxes for the current task and for whether the animation started; these are shared objects, so
 * any update made through completePrintAnimation is seen by every other holder of the same Refs.
 * On the non-border path, every captured value is passed on, with the image bytes moved to the
 * last argument.
 */
package com.elsadex.instaxbod.ui

import android.animation.AnimatorSet
import com.elsadex.instaxbod.WeldevikApplication
import com.elsadex.instaxbod.model.PrintedImageData
import kotlin.jvm.internal.Ref
import weldevik.task.WeldevikTask

internal class PrintColorCompletionAction(
    private val activity: EditScreenActivity,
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
) : () -> Unit {
    override operator fun invoke() {
        // Both branches change activity or application state, so they run on the UI thread
        // whichever thread delivers the color-set result.
        activity.runOnUiThread {
            // When hasBorder() is true the print ends here: completion is never invoked through
            // this action, and the link's status polling resumes.
            if (activity.hasBorder()) {
                WeldevikApplication.connected = false
            } else {
                activity.completePrintAnimation(
                    currentTask,
                    isAnimationStarted,
                    flag,
                    scale,
                    animatorSet,
                    delay,
                    isFinal,
                    printedImageData,
                    completion,
                    bytes,
                )
            }
        }
    }
}
