/*
 * Reads the auto power off choice from a dialog's radio group when it is confirmed and reports it.
 * A choice that differs from the mode passed in is logged to both AnalyticsLogger and
 * AnalyticsTracker. sendAnalyticsSettingStatic runs on every confirm for either radio. If neither
 * radio is checked, nothing is called at all.
 */
package com.elsadex.instaxbod.ui.settings

import android.app.Dialog
import android.widget.RadioGroup
import analytics3.AnalyticsLogger
import analytics3.ToggleSetting
import com.elsadex.instaxminiLink.R
import app.weldevik.state.PowerOffSetting
import app.weldevik.state.SettingsEvent
import app.bluetooth.device.WeldevikPrinter
import app.res2.ResourceIds
import app.analytics.AnalyticsTracker

class AutoPowerOffDialog(
    private val mode: SettingsActivity.AutoPowerOff,
    private val activity: SettingsActivity,
) : (Dialog) -> Unit {
    override fun invoke(dialog: Dialog) {
        val printerId = WeldevikPrinter.getInstance().model?.deviceId ?: ""
        val radioGroup =
            dialog.findViewById<RadioGroup>(
                ResourceIds.radioGroup,
            )
        when (radioGroup.checkedRadioButtonId) {
            R.id.offRadio -> {
                // Logs only a real change: if the mode was already DISABLED, picking off skips
                // both analytics calls but still reaches sendAnalyticsSettingStatic below.
                if (mode != SettingsActivity.AutoPowerOff.DISABLED) {
                    AnalyticsLogger.instance.logSettingsAutoPowerOff(
                        printerId,
                        ToggleSetting.OFF,
                    )
                    AnalyticsTracker.trackAutoPowerOff(
                        SettingsEvent.SETTINGS_AUTO_POWER_OFF,
                        PowerOffSetting.DO_NOT_AUTO_POWER_OFF,
                    )
                }
                // Passes true for the off choice; the on branch passes false.
                SettingsActivity.sendAnalyticsSettingStatic(activity, true)
            }
            R.id.onRadio -> {
                // Likewise, picking on while the mode is already BY_10_MINS logs nothing.
                if (mode != SettingsActivity.AutoPowerOff.BY_10_MINS) {
                    AnalyticsLogger.instance.logSettingsAutoPowerOff(
                        printerId,
                        ToggleSetting.ON,
                    )
                    AnalyticsTracker.trackAutoPowerOff(
                        SettingsEvent.SETTINGS_AUTO_POWER_OFF,
                        PowerOffSetting.AUTO_POWER_OFF,
                    )
                }
                SettingsActivity.sendAnalyticsSettingStatic(activity, false)
            }
        }
    }
}
