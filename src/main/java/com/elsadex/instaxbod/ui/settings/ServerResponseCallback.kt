/*
 * Handles a server reply. The given dialog is dismissed first if it is still showing.
 * ApiResultCode.OK then calls the callback with true. Any other status shows ErrorMessageDialog
 * with that code and calls the callback with false.
 */
package com.elsadex.instaxbod.ui.settings

import android.app.Dialog
import app.callback.ResponseCallback
import com.elsadex.instaxbod.api.responsemodel.ServerResponseModel
import com.elsadex.instaxbod.components.DialogHelper
import app.image.ApiResultCode

class ServerResponseCallback(
    private val dialog: Dialog,
    private val callback: (Boolean) -> Unit,
    private val activity: SettingsActivity,
) : ResponseCallback {
    override fun onCompleted(
        statusCode: Int,
        result: ServerResponseModel?,
    ) {
        with(DialogHelper) { dialog.dismissDialogIfShowing() }

        when (statusCode) {
            ApiResultCode.OK.code -> callback(true)
            else -> {
                DialogHelper.showCustomizableDialog(activity, ErrorMessageDialog(activity, statusCode))
                callback(false)
            }
        }
    }
}
