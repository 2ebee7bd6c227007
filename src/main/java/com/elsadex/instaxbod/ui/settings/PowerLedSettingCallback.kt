/*
 * Receives the outcome of a power LED setting request to the printer. onModel decodes each
 * reported byte into the holder, which the caller also owns through Ref.ObjectRef. onCompleted
 * then passes the holder's pattern to the callback, so the callback gets null if no byte arrived
 * before it. A CONCURRENT_REQUEST result retries after 100 ms instead.
 */
package com.elsadex.instaxbod.ui.settings

import android.os.Handler
import android.os.Looper
import com.elsadex.instaxbod.WeldevikApplication
import weldevik.enums.ErrorDetail
import kotlin.jvm.internal.Ref
import app.log.LogHub
import app.bluetooth.device.ModelCallback
import app.bluetooth.device.ResultCode
import weldevik.task.LedSettingHandler

class PowerLedSettingCallback(
    private val holder: Ref.ObjectRef<SettingsActivity.LedPattern?>,
    private val callback: (SettingsActivity.LedPattern?) -> Unit,
    private val activity: SettingsActivity,
) : ModelCallback<LedSettingHandler, Byte> {
    override fun onCompleted(
        resultCode: ResultCode,
        v: ErrorDetail?,
    ) {
        LogHub.instance.logError("getPowerOnOffLedSetting onCompleted status = " + resultCode)
        // The retry goes through fetchPrinterTypeStatic with the same callback, so the callback is
        // not called for this attempt.
        if (resultCode == ResultCode.CONCURRENT_REQUEST) {
            // retry setting
            Handler(Looper.getMainLooper()).postDelayed({
                retryLoadSetting(activity, callback)
            }, 100)
        } else {
            // Every other result, success included, clears the connected flag before the pattern
            // is delivered.
            WeldevikApplication.connected = false
            callback(holder.element)
        }
    }

    fun onProcessingErrorOccured() {
        LogHub.instance.logError("onProcessingErrorOccured onCompleted")
    }

    override fun onStarted(task: LedSettingHandler) {}

    override fun onModel(t: Byte) {
        setStoredByte(t)
    }

    /**
     * Store the LED pattern decoded from the given byte
     * @param led byte value
     */
    private fun setStoredByte(led: Byte) {
        holder.element = SettingsActivity.LedPattern.fromByte(led)
    }

    private fun retryLoadSetting(
        activity: SettingsActivity,
        callback: (SettingsActivity.LedPattern?) -> Unit,
    ) {
        SettingsActivity.fetchPrinterTypeStatic(activity, callback)
    }
}
