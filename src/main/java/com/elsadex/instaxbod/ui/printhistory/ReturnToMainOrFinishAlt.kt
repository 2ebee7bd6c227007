package com.elsadex.instaxbod.ui.printhistory

import com.elsadex.instaxbod.ui.MainActivity

/**
 * Closes this activity. Returns the user to the main screen when [returnToMain] is true,
 * otherwise finishes the activity.
 */
internal class ReturnToMainOrFinishAlt(
    private val returnToMain: Boolean,
    private val activity: PrintHistorySaveToGalleryActivity
) : () -> Unit {

    override fun invoke() {
        // Same behaviour as ReturnToMainOrFinish: starting the main screen does not finish this
        // activity here.
        if (returnToMain) MainActivity.start(activity)
        else activity.finish()
    }
}
