/*
 * Defers a print-button click by passing the stored view to the activity's onPrintButtonClicked.
 */
package com.elsadex.instaxbod.ui

import android.view.View

internal class ApplyViewAction(
    private val activity: EditScreenActivity,
    private val view: View,
) : () -> Unit {
    override operator fun invoke() {
        activity.onPrintButtonClicked(view)
    }
}
