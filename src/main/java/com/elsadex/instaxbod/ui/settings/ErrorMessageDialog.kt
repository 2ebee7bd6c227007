/*
 * Sets an alert message of the download error text followed by the status code in parentheses, so
 * code 404 is appended as (404).
 */
package com.elsadex.instaxbod.ui.settings

import android.app.AlertDialog
import com.elsadex.instaxminiLink.R

class ErrorMessageDialog(
    private val activity: SettingsActivity,
    private val errorCode: Int,
) : (AlertDialog.Builder) -> Unit {
    override fun invoke(builder: AlertDialog.Builder) {
        builder.setMessage(activity.getString(R.string.download_error_content) + "(" + errorCode + ")")
    }
}
