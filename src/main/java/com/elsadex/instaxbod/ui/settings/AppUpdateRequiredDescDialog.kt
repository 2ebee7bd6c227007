/*
 * Fills an alert builder with the update-required description plus the printer model's firmware
 * revision; FirmwareVersionCheck shows it when the bundled and current versions are equal.
 */
package com.elsadex.instaxbod.ui.settings

import android.app.AlertDialog
import com.elsadex.instaxminiLink.R
import app.bluetooth.device.WeldevikPrinter

class AppUpdateRequiredDescDialog(
    private val activity: SettingsActivity,
) : (AlertDialog.Builder) -> Unit {
    override fun invoke(builder: AlertDialog.Builder) {
        builder.setTitle("")
        builder.setMessage(
            activity.getString(R.string.app_update_required_desc) +
                WeldevikPrinter.getInstance().model?.fwRevision,
        )
    }
}
