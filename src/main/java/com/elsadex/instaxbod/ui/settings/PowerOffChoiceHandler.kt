/*
 * Applies the on/off choice from a dialog's radio group to the stored vibration setting: invoke
 * passes the dialog to applyPowerOffChoice, which reads the checked button and writes the
 * preference.
 */
package com.elsadex.instaxbod.ui.settings

import android.app.Dialog
import android.widget.RadioGroup
import analytics3.AnalyticsLogger
import analytics3.OnOffMode
import com.elsadex.instaxbod.WeldevikApplication
import com.elsadex.instaxminiLink.R
import kotlin.jvm.internal.Lambda
import app.res2.ResourceIds

/**
 * The arity 1 given to Lambda matches the single Dialog parameter of invoke.
 */
internal object PowerOffChoiceHandler : Lambda<Unit>(1), (Dialog) -> Unit {
	override fun invoke(dialog: Dialog) {
		applyPowerOffChoice(dialog)
	}

	// Stores the selected on/off value and logs it only when it actually changed.
	fun applyPowerOffChoice(dialog: Dialog) {
		// With neither offRadio nor onRadio checked (checkedRadioButtonId is -1), no branch
		// matches and nothing is stored or logged.
		when (dialog.findViewById<RadioGroup>(ResourceIds.radioGroup).checkedRadioButtonId) {
			R.id.offRadio -> {
				if (WeldevikApplication.preferences.isVibrationEnabled()) {
					WeldevikApplication.preferences.setVibrationEnabled(false)
					AnalyticsLogger.instance.logSettingsVibration(OnOffMode.OFF)
				}
			}

			R.id.onRadio -> {
				if (!WeldevikApplication.preferences.isVibrationEnabled()) {
					WeldevikApplication.preferences.setVibrationEnabled(true)
					AnalyticsLogger.instance.logSettingsVibration(OnOffMode.ON)
				}
			}
		}
	}
}
