package com.elsadex.instaxbod.ui.printhistory

import com.elsadex.instaxbod.ui.MainActivity

/**
 * Closes this activity. Returns the user to the main screen when [returnToMain] is true,
 * otherwise finishes the activity.
 */
internal class ReturnToMainOrFinish(
    private val returnToMain: Boolean,
    private val activity: PrintHistorySaveToGalleryActivity
) : () -> Unit {

    override fun invoke() {
        // Only the false branch finishes this activity; the true branch starts the main screen
        // from it.
        if (returnToMain) MainActivity.start(activity)
        else activity.finish()
    }
}
