/*
 * Stateless singleton that configures a cancelable alert showing the low battery firmware error
 * message.
 */
package com.elsadex.instaxbod.ui.settings

import android.app.AlertDialog
import com.elsadex.instaxminiLink.R

object LowBatteryDialog : (AlertDialog.Builder) -> Unit {
    override fun invoke(builder: AlertDialog.Builder) {
        builder.setTitle("")
        builder.setMessage(R.string.firmware_low_battery_error)
        builder.setCancelable(true)
    }
}
