/*
 * When invoked, tells the activity's QR editor to detach its QR code.
 */
package com.elsadex.instaxbod.ui

internal class QrEditorCommitAction(
    private val activity: EditScreenActivity,
) : () -> Unit {
    override operator fun invoke() {
        activity.qrEditor.detachQrCode()
    }
}
