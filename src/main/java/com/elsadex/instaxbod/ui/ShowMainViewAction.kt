/*
 * Re-enables the activity's buttons through setButtonsEnabled(true) each time it is invoked.
 */
package com.elsadex.instaxbod.ui

internal class ShowMainViewAction(
    private val activity: EditScreenActivity,
) : () -> Unit {
    override operator fun invoke() {
        activity.setButtonsEnabled(true)
    }
}
