/*
 * Completion callback for the flag change made in checkPrinterConnection. Whatever the result
 * code, it logs the code with the error detail and has the activity set the access service's retry
 * delay to 0.
 */
package com.elsadex.instaxbod.ui.instaxcamera

import app.bluetooth.device.ResultCallback
import app.bluetooth.device.ResultCode
import app.log.LogHub
import weldevik.enums.ErrorDetail

internal class PrinterStatusCallback(private val cameraActivity: CameraActivity) :
    ResultCallback {

    override fun onCompleted(resultCode: ResultCode, errorDetail: ErrorDetail?) {
        LogHub.instance.logInfo(
            CameraActivity.tag + ", isPowerOffEnabled and isReprintEnabled set false: " +
                    resultCode + "(" + errorDetail + ")"
        )
        cameraActivity.resetTimer()
    }

}
