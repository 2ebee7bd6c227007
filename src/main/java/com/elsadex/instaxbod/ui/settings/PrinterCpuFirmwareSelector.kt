/*
 * Maps the printer's ColorMode to a bundled firmware asset path and passes it to the callback. Any
 * mode other than RENESAS or ST_MICRO shows CameraErrorDialog and never calls the callback.
 */
package com.elsadex.instaxbod.ui.settings

import weldevik.enums.ColorMode
import app.image.AppUtils as DialogUtils

/**
 * Select firmware file based on CPU type
 */
class PrinterCpuFirmwareSelector(
    private val callback: (String) -> Unit,
    private val activity: SettingsActivity,
) : (ColorMode) -> Unit {
    override fun invoke(it: ColorMode) {
        when (it) {
            ColorMode.RENESAS -> callback("fw/BO23/RenesasRX/0100.hex")
            ColorMode.ST_MICRO -> callback("fw/BO23/STMicro/0100.hex")
            else -> DialogUtils.showAlertDialog(activity, CameraErrorDialog(activity))
        }
    }
}
