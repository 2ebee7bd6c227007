/*
 * Invoking this callback with a failure code shows the background-download-failed message on the
 * UI thread, with the code appended in parentheses.
 */
package com.elsadex.instaxbod.ui.printhistory

import com.elsadex.instaxminiLink.R

internal class ShowFailureMessage(
    private val activity: PrintHistorySaveToGalleryActivity
) : (Int) -> Unit {

    override fun invoke(failureCode: Int) {

        activity.runOnUiThread {

            showFailureMessage(activity, failureCode)
        }
    }

    private companion object {

        private fun showFailureMessage(activity: PrintHistorySaveToGalleryActivity, failureCode: Int) {
            // For failure code 3, the message is the failure string followed by "(3)".
            activity.showMessage(
                activity.getString(R.string.print_history_background_download_failed) + "(" + failureCode + ")"
            )
        }
    }
}
