/*
 * Fills an alert dialog builder with an error message built from the result code and error detail.
 * It also adds a single button that finishes the activity and opens diagnosis selection.
 */
package com.elsadex.instaxbod.ui.compatibility

import androidx.appcompat.app.AlertDialog
import com.elsadex.instaxminiLink.R
import app.bluetooth.device.ResultCode
import weldevik.enums.ErrorDetail
import app.image.ErrorMessageFormatter

internal class NegativeDialogBuilder(
    private val resultCode: ResultCode,
    private val errorDetail: ErrorDetail?,
    private val activity: CompImageSelectMethodActivity
) : (AlertDialog.Builder) -> Unit {
    override fun invoke(builder: AlertDialog.Builder) {
        // With this set, the back key and outside taps cannot close the dialog, so the button is
        // the only way out.
        builder.setCancelable(false)
        builder.setTitle(R.string.app_name)
        builder.setMessage(ErrorMessageFormatter.INSTANCE.formatError(builder.context, resultCode, errorDetail))
        // with(activity) makes the activity the receiver, so addButton resolves against it.
        with(activity) { builder.addButton(onClick = FinishAction(activity)) }
    }
}
