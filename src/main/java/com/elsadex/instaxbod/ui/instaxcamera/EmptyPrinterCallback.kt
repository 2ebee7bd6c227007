/*
 * Printer result callback that ignores the outcome, used when the power-off flags need no
 * follow-up.
 */
package com.elsadex.instaxbod.ui.instaxcamera

import app.bluetooth.device.ResultCallback
import app.bluetooth.device.ResultCode
import weldevik.enums.ErrorDetail

internal class EmptyPrinterCallback : ResultCallback {

    override fun onCompleted(resultCode: ResultCode, errorDetail: ErrorDetail?) {
    }

}
