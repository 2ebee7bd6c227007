/*
 * Closes the current screen, then opens the diagnosis selection, whatever button index it
 * receives.
 */
package com.elsadex.instaxbod.ui.compatibility

internal class FinishAction(private val activity: CompImageSelectMethodActivity) : (Int) -> Unit {
    override fun invoke(which: Int) {
        activity.finish()
        CompDiagnoseSelectActivity.start(activity)
    }
}
