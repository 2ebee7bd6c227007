/*
 * Re-attaches the QR editor's listener and refreshes the editor, then updates the QR code.
 */
package com.elsadex.instaxbod.ui

import printing.PrintSettings

internal class QrEditCallback(
    private val activity: EditScreenActivity,
    private val printSettings: PrintSettings
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        activity.qrEditor.attachEditListener()
        activity.refreshQrEditor()

        // While the activity is processing, the QR code is placed with a commit action; otherwise
        // it is detached.
        if (activity.isProcessing) {
            activity.qrEditor.placeQrCode(printSettings, QrEditorCommitAction(activity))
        } else {
            activity.qrEditor.detachQrCode()
        }
    }
}
