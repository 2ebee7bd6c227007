/*
 * Writes a completed device call's result code and error detail to the info log, tagged with the
 * settings activity's log tag; failures are only logged.
 */
package com.elsadex.instaxbod.ui.settings

import app.bluetooth.device.ResultCallback
import app.bluetooth.device.ResultCode
import weldevik.enums.ErrorDetail
import app.log.LogHub

class PowerStatusLogger internal constructor(
	private val activity: SettingsActivity,
) : ResultCallback {
	override fun onCompleted(result: ResultCode, errorDetail: ErrorDetail?) {
		LogHub.instance.logInfo(
			"${SettingsActivity.getLogTag(activity)}, isPowerOffEnabled and isReprintEnabled set true: $result($errorDetail)"
		)
	}
}
