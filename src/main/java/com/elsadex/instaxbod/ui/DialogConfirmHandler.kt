/*
 * Runs the confirm callback first and then closes the dialog through the activity, so if onConfirm
 * throws, the dialog stays open.
 */
package com.elsadex.instaxbod.ui

import android.app.Dialog

internal class DialogConfirmHandler(
    private val onConfirm: () -> Unit,
    private val activity: EditScreenActivity,
) : (Dialog) -> Unit {
    override operator fun invoke(dialog: Dialog) {
        onConfirm()
        activity.closeDialog(dialog)
    }
}
