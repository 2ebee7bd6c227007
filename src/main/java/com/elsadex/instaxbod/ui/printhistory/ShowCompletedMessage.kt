/*
 * Invoking this action shows the print-history download-completed message through the activity.
 */
package com.elsadex.instaxbod.ui.printhistory

import com.elsadex.instaxminiLink.R

internal class ShowCompletedMessage(
    private val activity: PrintHistorySaveToGalleryActivity
) : () -> Unit {

    override fun invoke() {

        // Hands the work to the UI thread, so the action can be invoked from any thread.
        activity.runOnUiThread {

            showCompletedMessage(activity)
        }
    }

    private companion object {

        private fun showCompletedMessage(activity: PrintHistorySaveToGalleryActivity) {
            activity.showMessage(activity.getString(R.string.print_history_download_popup_completed_content))
        }
    }
}
