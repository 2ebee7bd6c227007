/*
 * Builds the firmware update prompt from a message the caller composes, with OK and cancel
 * buttons. OK schedules runFirmwareUpdateStatic on the main thread 100 ms later, passing the
 * stored firmware version, attached version and asset path. Cancel has no listener, so clicking it
 * only closes the dialog.
 */
package com.elsadex.instaxbod.ui.settings

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import com.elsadex.instaxminiLink.R

class FirmwareUpdateDialog(
    private val message: String,
    private val activity: SettingsActivity,
    private val fwVersion: String,
    private val attachedFwVersion: String,
    private val fwAssetPath: String,
) : (AlertDialog.Builder) -> Unit {
    override fun invoke(builder: AlertDialog.Builder) {
        builder.apply {
            setTitle(R.string.fw_update_available)
            setMessage(message)
            setPositiveButton(android.R.string.ok) { dialog, which ->
                scheduleFirmwareUpdate(activity, fwVersion, attachedFwVersion, fwAssetPath, dialog, which)
            }
            setNegativeButton(R.string.dialog_cancel, null)
        }
    }

    private fun scheduleFirmwareUpdate(
        activity: SettingsActivity,
        fwVersion: String,
        attachedFwVersion: String,
        fwAssetPath: String,
        dialog: DialogInterface,
        which: Int,
    ) {
        // Posting to the main looper instead of calling directly lets the button click finish and
        // the dialog close before the update starts.
        Handler(Looper.getMainLooper()).postDelayed({
            startFirmwareUpdate(activity, fwVersion, attachedFwVersion, fwAssetPath)
        }, 100)
    }

    private fun startFirmwareUpdate(
        activity: SettingsActivity,
        fwVersion: String,
        attachedFwVersion: String,
        fwAssetPath: String,
    ) {
        SettingsActivity.runFirmwareUpdateStatic(activity, fwVersion, attachedFwVersion, fwAssetPath)
    }
}
