/*
 * Picks which dialog to show for a bundled firmware file by comparing its numeric version with the
 * printer's current one. A newer file, or any file in debug mode, gets the update prompt. An older
 * one gets AppUpdateRequiredDialog, and an equal one gets AppUpdateRequiredDescDialog.
 */
package com.elsadex.instaxbod.ui.settings

import com.elsadex.instaxminiLink.R
import java.io.File
import app.image.AppUtils
import app.image.AppUtils as DialogUtils

class FirmwareVersionCheck(
    private val regex: Regex,
    private val currentVersion: Int,
    private val currentFwVersion: String,
    private val activity: SettingsActivity,
) : (String) -> Unit {
    override fun invoke(fwAssetPath: String) {
        // Version of the firmware file at the given asset path.
        val attachedFwVersion: String = File(fwAssetPath).nameWithoutExtension
        // Removes every regex match from the file name and parses what is left. For example,
        // 0100.hex gives 0100, which parses to 100 if nothing matches. Leftover non-digits make
        // toInt throw NumberFormatException.
        val newVersion: Int = regex.replace(attachedFwVersion, "").toInt()

        if (currentVersion < newVersion || AppUtils.isDebugMode) {
            DialogUtils.showAlertDialog(
                activity,
                FirmwareUpdateDialog(
                    "$currentFwVersion >>> $attachedFwVersion \n" +
                        activity.getString(R.string.fw_update_available_2),
                    activity,
                    currentFwVersion,
                    attachedFwVersion,
                    fwAssetPath,
                ),
            )
        } else {
            if (currentVersion > newVersion) {
                DialogUtils.showAlertDialog(activity, AppUpdateRequiredDialog(activity))
            } else {
                DialogUtils.showAlertDialog(activity, AppUpdateRequiredDescDialog(activity))
            }
        }
    }
}
