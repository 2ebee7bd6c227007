package com.elsadex.instaxbod.ui

import android.app.AlertDialog
import com.elsadex.instaxminiLink.R

/**
 * Configures a dialog indicating that the device does not have the necessary camera hardware.
 */
internal object CameraMissingDialog : (AlertDialog.Builder) -> Unit {

    /**
     * Only sets title, message and button; the caller creates and shows the dialog.
     */
    override fun invoke(builder: AlertDialog.Builder) {
        builder.run {
            setTitle(R.string.camera_missing_warning_title)
            setMessage(R.string.camera_hardware_missing_dialog_content)
            // The single button just dismisses the dialog and triggers nothing else.
            setPositiveButton(R.string.ok) { dialog, _ -> dialog.dismiss() }
        }
    }
}
