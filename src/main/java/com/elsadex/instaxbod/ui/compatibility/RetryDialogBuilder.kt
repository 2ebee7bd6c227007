/*
 * Fills an alert dialog builder for a failed print with a message built from the result code and
 * error detail. Because the dialog is not cancelable, the user must pick one of two buttons. OK
 * finishes the activity and opens diagnosis selection. Retry reads the activity's output path
 * again and starts printing from it.
 */
package com.elsadex.instaxbod.ui.compatibility

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.elsadex.instaxminiLink.R
import app.bluetooth.device.ResultCode
import weldevik.enums.ErrorDetail
import app.image.ErrorMessageFormatter

internal class RetryDialogBuilder(
    private val resultCode: ResultCode,
    private val errorDetail: ErrorDetail?,
    private val activity: CompImageSelectMethodActivity
) : (AlertDialog.Builder) -> Unit {
    override fun invoke(builder: AlertDialog.Builder) {
        builder.setCancelable(false)
        builder.setTitle(R.string.app_name)
        builder.setMessage(ErrorMessageFormatter.INSTANCE.formatError(builder.context, resultCode, errorDetail))
        builder.setNegativeButton(
            activity.getText(R.string.ok)
        ) { dialog: DialogInterface?, which: Int -> dismissAndOpenDiagnose(activity, dialog, which) }
        builder.setPositiveButton(
            activity.getText(R.string.dialog_retry)
        ) { dialog: DialogInterface?, which: Int -> retryAndSave(activity, dialog, which) }
    }

    private fun dismissAndOpenDiagnose(
        activity: CompImageSelectMethodActivity,
        dialog: DialogInterface?,
        which: Int
    ) {
        activity.finish()
        CompDiagnoseSelectActivity.start(activity)
    }

    private fun retryAndSave(activity: CompImageSelectMethodActivity, dialog: DialogInterface?, which: Int) {
        // Requires the output path to be set; if it is null, this line throws before printing
        // starts.
        val path = CompImageSelectMethodActivity.getOutputPath(activity)!!
        CompImageSelectMethodActivity.startPrinting(activity, path)
    }
}
