package com.elsadex.instaxbod.ui

import android.view.View

internal class InputTextHandler(
    private val activity: EditScreenActivity,
    private val view: View,
) : (String) -> Unit {
    override operator fun invoke(inputText: String) {
        // "_cancelled_" means the input was dismissed, so nothing is applied
        if (inputText != "_cancelled_") {
            // Any other value is applied as the label of the captured view, unchanged.
            activity.setViewLabel(view, inputText)
        }
    }
}
