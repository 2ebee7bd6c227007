/*
 * Saves the date order picked in a dialog's radio group to the app preferences and reports it.
 * Every confirm sends the chosen format string to AnalyticsTracker. AnalyticsLogger gets a
 * DateFormat2 value only when the saved order differs from the dateOrder the dialog was opened
 * with.
 */
package com.elsadex.instaxbod.ui.settings

import android.app.Dialog
import android.widget.RadioGroup
import analytics3.AnalyticsLogger
import analytics3.DateFormat2
import com.elsadex.instaxbod.WeldevikApplication
import com.elsadex.instaxminiLink.R
import app.weldevik.state.SettingsEvent
import app.res2.ResourceIds
import app.analytics.AnalyticsTracker
import app.image.DateFormatter.DateOrder

class DateFormatDialog(
    private val dateOrder: DateOrder,
) : (Dialog) -> Unit {
    override fun invoke(dialog: Dialog) {
        val radioGroup =
            dialog.findViewById<RadioGroup>(
                ResourceIds.radioGroup,
            )
        when (radioGroup.checkedRadioButtonId) {
            R.id.offRadio -> {
                WeldevikApplication.preferences.dateOrder = DateOrder.DMY
                AnalyticsTracker.trackSettingValue(SettingsEvent.SETTINGS_DATE_FORMAT, "ddmmyyyy")
            }
            R.id.onRadio -> {
                WeldevikApplication.preferences.dateOrder = DateOrder.YMD
                AnalyticsTracker.trackSettingValue(SettingsEvent.SETTINGS_DATE_FORMAT, "yyyymmdd")
            }
            else -> {
                WeldevikApplication.preferences.dateOrder = DateOrder.MDY
                AnalyticsTracker.trackSettingValue(SettingsEvent.SETTINGS_DATE_FORMAT, "mmddyyyy")
            }
        }
        // Compares against the value just written: opened with DMY and onRadio checked gives YMD,
        // which differs and is logged, while picking DMY again logs nothing.
        if (dateOrder != WeldevikApplication.preferences.dateOrder) {
            val dateFormat =
                when (WeldevikApplication.preferences.dateOrder.index) {
                    0 -> DateFormat2.MDY
                    1 -> DateFormat2.YMD
                    else -> DateFormat2.DMY
                }
            AnalyticsLogger.instance.logSettingsDatePrint(dateFormat)
        }
    }
}
