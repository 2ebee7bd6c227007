package util

import android.content.Context
import app.bluetooth.device.ResultCode
import app.image.ErrorMessageFormatter
import weldevik.enums.ErrorDetail

/** The message shown for a failed print: the app's printer error text. */
object ErrorMessageUtil {
    @JvmStatic
    fun getMessage(context: Context, status: ResultCode, error: ErrorDetail?): String =
        ErrorMessageFormatter.INSTANCE.formatError(context, status, error)
}
