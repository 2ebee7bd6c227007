/*
 * Builds a cancelable alert showing the camera error text followed by the LINK2
 * CPU-type-not-available code in parentheses; PrinterCpuFirmwareSelector shows it for unhandled
 * CPU types.
 */
package com.elsadex.instaxbod.ui.settings

import android.app.AlertDialog
import com.elsadex.instaxminiLink.R
import app.image.ErrorCode

class CameraErrorDialog(
    private val activity: SettingsActivity,
) : (AlertDialog.Builder) -> Unit {
    override fun invoke(builder: AlertDialog.Builder) {
        builder.setTitle("")
        builder.setMessage(
            activity.getString(R.string.camera_error_one) + "(" +
                ErrorCode.LINK2_PRINTER_CPU_TYPE_NOT_AVAILABLE.code + ")",
        )
        builder.setCancelable(true)
    }
}
