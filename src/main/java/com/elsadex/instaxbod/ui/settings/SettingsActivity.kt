/*
 * Implements the settings screen: each button opens a dialog that writes an app preference, reads
 * or writes a value on the connected printer, or starts another screen. Printer reads and writes
 * go through the WeldevikPrinter singleton with ModelCallback objects. The LED, sleep-time and
 * CPU-type requests set WeldevikApplication.connected before they start, retry after 100 ms on the
 * main looper when the result is CONCURRENT_REQUEST, and clear the flag once any other result
 * arrives. A firmware upgrade runs in stages: withPrinterType resolves an asset path,
 * runFirmwareUpgrade parses it on a background thread, and startUpgradeProcess sends the bytes,
 * runs a countdown and waits for a ColorEvent. The subscription for that wait is shared state, and
 * onPause disposes it.
 */
package com.elsadex.instaxbod.ui.settings

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import analytics3.AnalyticsLogger
import analytics3.LinkAction
import analytics3.PermissionChoice
import analytics3.ScreenType
import analytics3.ToggleOption
import analytics3.ToggleSwitch
import events.ColorEvent
import events.DeviceEventBus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import app.cydaro.CloudApiClient
import app.callback.ResponseCallback
import app.image.ApiResultCode
import com.elsadex.instaxbod.api.responsemodel.ServerResponseModel
import com.elsadex.instaxbod.WeldevikApplication
import com.elsadex.instaxbod.components.DialogHelper
import com.elsadex.instaxbod.ui.BaseActivity
import com.elsadex.instaxbod.ui.startupscreens.PrinterTypeSelectionActivity
import com.elsadex.instaxminiLink.R
import com.google.android.material.snackbar.Snackbar
import printer.PrinterType
import app.weldevik.state.PatternType
import app.weldevik.state.SettingsEvent
import hex.HexParser
import app.log.FileLogger
import app.log.LogHub
import weldevik.model.DeviceFlags
import weldevik.model.PrinterStatus
import app.bluetooth.device.WeldevikPrinter
import app.bluetooth.device.IntCallback
import app.bluetooth.device.ModelCallback
import app.bluetooth.device.ResultCode
import weldevik.enums.ColorMode
import weldevik.enums.ErrorDetail
import weldevik.enums.PatternMode
import analytics4.ScreenTracker
import weldevik.task.AdditionalInfoTask
import weldevik.task.AutoSleepTask
import weldevik.task.FirmwareUpdateCommand
import weldevik.task.SetLedColorCommand
import weldevik.task.LedSettingHandler
import app.analytics.AnalyticsTracker
import app.image.ClipboardHelper
import app.image.DateFormatter.DateOrder
import app.image.AppUtils as Helper
import app.image.Region2
import app.image.ViewExtensions
import java.io.BufferedReader
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

class SettingsActivity : BaseActivity() {

    // Blocks other clicks while the licence dialog is being opened
    private var isDialogOpening = false
    /**
     * Read from the start_auto_fw_update extra in onCreate. When it is true, the upgrade starts at
     * once and skips the version comparison that the Firmware update button performs.
     */
    private var startFwUpdate = false
    private val logTag = "SettingsActivity"
    /**
     * Holds the wait for the printer's ColorEvent after a successful transfer. It is disposed
     * before a new one replaces it and again in onPause, so leaving the screen also drops the
     * completion alert and the reset of firmwareUpdateProgress.
     */
    private var upgradeSubscription: Disposable? = null

    /**
     * value is the number exchanged with the printer, titleRes is the option label and index is
     * the row in the option dialog. For every entry value equals index, so a chosen row can go
     * straight to fromValue, and the current pattern's index can preselect its row.
     */
    enum class LedPattern(val value: Int, val titleRes: Int, val index: Int) {
        RAINBOW(0, R.string.settings_power_second_radio_btn, 0),
        WARM(1, R.string.settings_power_third_radio_btn, 1),
        COOL(2, R.string.settings_power_fourth_radio_btn, 2),
        WHITE(3, R.string.settings_power_first_radio_btn, 3);

        /**
         * Returns index unchanged. The dialog sorts on index directly and does not call this.
         */
        fun sortKey(): Int = index

        companion object {
            /**
             * Byte.toInt keeps the sign, so a byte of -1 stays -1 and falls through fromValue's
             * else branch to RAINBOW.
             */
            fun fromByte(value: Byte): LedPattern = fromValue(value.toInt())

            /**
             * Any value outside 0..3 becomes RAINBOW instead of failing. fetchPrinterType depends
             * on this for whatever byte the printer reports.
             */
            fun fromValue(value: Int): LedPattern = when (value) {
                0 -> RAINBOW
                1 -> WARM
                2 -> COOL
                3 -> WHITE
                else -> RAINBOW
            }

            /**
             * Same mapping as fromValue but keyed by dialog row. An out-of-range row also gives
             * RAINBOW.
             */
            fun fromIndex(index: Int): LedPattern = when (index) {
                0 -> RAINBOW
                1 -> WARM
                2 -> COOL
                3 -> WHITE
                else -> RAINBOW
            }
        }
    }

    /**
     * The two states the auto power-off dialog can show. A reported sleep time of 0 is DISABLED,
     * and any other value is BY_10_MINS.
     */
    enum class AutoPowerOff {
        BY_10_MINS,
        DISABLED
    }

    /**
     * Wires every settings button. Most handlers pass shouldHandleClick() and the isDialogOpening
     * guard first. The printer type, print-with-video, region, region info and 3D LUT buttons call
     * their targets with neither check, and the power-on light button checks only
     * shouldHandleClick().
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        ScreenTracker().trackSettings()
        setToolbarTitle(getString(R.string.settings))
        findViewById<TextView>(R.id.txtVersion).text = "V 5.8.1"
        findViewById<ImageView>(R.id.imgToolbarIcon).visibility = View.INVISIBLE
        // Hidden on every create. onResume does not touch this button, so it stays hidden while
        // the screen is open.
        ViewExtensions.INSTANCE.hide(findViewById<Button>(R.id.btnExportDeviceLog))
        // When the caller asked for an automatic update, the upgrade is scheduled before the
        // buttons are wired. updateRegionButtons then runs as on any create.
        startFwUpdate = intent.getBooleanExtra("start_auto_fw_update", false)
        if (startFwUpdate) {
            openSettingsActivity()
        }
        updateRegionButtons()

        findViewById<Button>(R.id.btnBluetoothConnection).setOnClickListener {
            if (shouldHandleClick() && !isDialogOpening) {
                // The event tracking and the start of BtConnectionActivity run as the block given
                // to checkLocationPermissions, so they depend on that check. onActivityResult
                // repeats the same block for request code 100.
                checkLocationPermissions("btnSettings") {
                    AnalyticsTracker.trackSettings(SettingsEvent.SETTINGS_BLUETOOTH_CONNECTION_BT)
                    BtConnectionActivity.start(this, ScreenType.SETTINGS)
                }
            }
        }

        findViewById<Button>(R.id.btnAccelerationSettings).setOnClickListener {
            if (shouldHandleClick() && !isDialogOpening) {
                // Snapshot taken before the dialog opens, so the positive callback can tell
                // whether the choice changed. Only a change reaches AnalyticsLogger.
                val wasAccelerationLinked = WeldevikApplication.preferences.isAccelerationLinked
                val title = getString(R.string.acceleration_settings_title)
                val desc = getString(R.string.acceleration_settings_desc)
                val accelerationDialog = createOptionsDialog(this, title, desc, { dialog ->
                    when (dialog.findViewById<RadioGroup>(R.id.radio_grp).checkedRadioButtonId) {
                        // radio_btn_1 is relabelled "on" and radio_btn_2 "off" further down. The
                        // preference and trackSettingValue are written on every OK press, even
                        // when the value is unchanged.
                        R.id.radio_btn_2 -> {
                            WeldevikApplication.preferences.isAccelerationLinked = false
                            AnalyticsTracker.trackSettingValue(SettingsEvent.SETTINGS_ACCELERATION_LINKAGE, "off")
                        }
                        R.id.radio_btn_1 -> {
                            WeldevikApplication.preferences.isAccelerationLinked = true
                            AnalyticsTracker.trackSettingValue(SettingsEvent.SETTINGS_ACCELERATION_LINKAGE, "on")
                        }
                    }
                    val isLinked = WeldevikApplication.preferences.isAccelerationLinked
                    // The flags go to the printer on every OK press, changed or not, with the same
                    // value for both arguments. Only a non-OK result is reported, through
                    // handleConnectionError on the UI thread.
                    WeldevikPrinter.getInstance().setFlags(isLinked, isLinked, object : ModelCallback<Any, Any> {
                        override fun onStarted(task: Any) {
                        }

                        override fun onCompleted(status: ResultCode, errorDetail: ErrorDetail?) {
                            if (status != ResultCode.OK) {
                                runOnUiThread { handleConnectionError(status, errorDetail) }
                            }
                        }

                        override fun onModel(model: Any) {
                        }

                        override fun onCancelled() {
                        }
                    })
                    if (wasAccelerationLinked != WeldevikApplication.preferences.isAccelerationLinked) {
                        val toggle = if (WeldevikApplication.preferences.isAccelerationLinked) ToggleSwitch.ON else ToggleSwitch.OFF
                        AnalyticsLogger.getInstance().logSettingsCamera(toggle)
                    }
                }, {}, WeldevikApplication.preferences.isAccelerationLinked)
                // createOptionsDialog has already checked radio_btn_1 when acceleration is linked
                // and radio_btn_2 otherwise. Only the labels change here.
                accelerationDialog.findViewById<RadioGroup>(R.id.radio_grp).findViewById<RadioButton>(R.id.radio_btn_1)
                    .setText(R.string.camera_op_setting_radiobtn_on)
                accelerationDialog.findViewById<RadioGroup>(R.id.radio_grp).findViewById<RadioButton>(R.id.radio_btn_2)
                    .setText(R.string.camera_op_setting_radiobtn_off)
                accelerationDialog.show()
                ScreenTracker().trackCameraOperationSettings()
            }
        }

        findViewById<Button>(R.id.btnAutoPowerOffSettings).setOnClickListener {
            if (shouldHandleClick() && !isDialogOpening) {
                showAutoPowerOffDialog()
            }
        }

        findViewById<Button>(R.id.btnSoundSettings).setOnClickListener {
            if (shouldHandleClick() && !isDialogOpening) {
                // Same pattern as the acceleration dialog: trackSettingValue runs on every OK
                // press, while logSettingsSound runs only when the stored value changed.
                val wasSoundEnabled = WeldevikApplication.preferences.isSoundEnabled
                ScreenTracker().trackSoundSettings()
                val title = getString(R.string.sound_settings)
                val desc = getString(R.string.sound_settings_desc)
                createOptionsDialog(this, title, desc, { dialog ->
                    when (dialog.findViewById<RadioGroup>(R.id.radio_grp).checkedRadioButtonId) {
                        R.id.radio_btn_2 -> {
                            AnalyticsTracker.trackSettingValue(SettingsEvent.SETTINGS_SOUND, "off")
                            WeldevikApplication.preferences.isSoundEnabled = false
                        }
                        R.id.radio_btn_1 -> {
                            AnalyticsTracker.trackSettingValue(SettingsEvent.SETTINGS_SOUND, "on")
                            WeldevikApplication.preferences.isSoundEnabled = true
                        }
                    }
                    if (wasSoundEnabled != WeldevikApplication.preferences.isSoundEnabled) {
                        val toggle = if (WeldevikApplication.preferences.isSoundEnabled) ToggleOption.ON else ToggleOption.OFF
                        AnalyticsLogger.getInstance().logSettingsSound(toggle)
                    }
                }, {}, WeldevikApplication.preferences.isSoundEnabled).show()
            }
        }

        findViewById<Button>(R.id.btnVibrationSettings).setOnClickListener {
            if (shouldHandleClick() && !isDialogOpening) {
                ScreenTracker().trackVibrationSettings()
                val title = getString(R.string.vibration_settings)
                val desc = getString(R.string.vibration_settings_desc)
                // Vibration stores whether radio_btn_1 is checked. It records no analytics and
                // sends no printer request.
                createOptionsDialog(this, title, desc, { dialog ->
                    WeldevikApplication.preferences.isVibrationEnabled =
                        dialog.findViewById<RadioGroup>(R.id.radio_grp).checkedRadioButtonId == R.id.radio_btn_1
                }, {}, WeldevikApplication.preferences.isVibrationEnabled).show()
            }
        }

        findViewById<Button>(R.id.btnExportDeviceLog).setOnClickListener {
            if (shouldHandleClick() && !isDialogOpening) {
                val logExport: FileLogger.Companion = FileLogger.Companion
                // The folder-picker result returns to onActivityResult under request code 127,
                // where the chosen tree receives the exported logs.
                startActivityForResult(logExport.createOpenTreeIntent(), 127)
            }
        }

        findViewById<Button>(R.id.btnPrivacySettings).setOnClickListener {
            if (shouldHandleClick() && !isDialogOpening) {
                showPrivacyDialog(this)
            }
        }

        findViewById<Button>(R.id.btnDateSettings).setOnClickListener {
            if (shouldHandleClick() && !isDialogOpening) {
                createDateFormatDialog().show()
            }
        }

        findViewById<Button>(R.id.btnOpenLicense).setOnClickListener {
            if (shouldHandleClick() && !isDialogOpening) {
                ScreenTracker().trackOssDialog()
                // Set before the dialog is built and cleared only by its show listener. Every
                // handler that checks the flag ignores taps during that gap.
                isDialogOpening = true
                AnalyticsTracker.trackSettings(SettingsEvent.SETTINGS_OPEN_LICENCE)
                // The licence text is the eleven OSS string resources joined in order with no
                // separator.
                val licenseDialog = createDescDialog(this, getString(R.string.open_license),
                    getString(R.string.OSS1) + getString(R.string.OSS2) + getString(R.string.OSS3) +
                        getString(R.string.OSS4) + getString(R.string.OSS5) + getString(R.string.OSS6) +
                        getString(R.string.OSS7) + getString(R.string.OSS8) + getString(R.string.OSS9) +
                        getString(R.string.OSS10) + getString(R.string.OSS11))
                licenseDialog.setOnShowListener { isDialogOpening = false }
                licenseDialog.show()
            }
        }

        findViewById<Button>(R.id.btnTermsOfUse).setOnClickListener {
            if (shouldHandleClick() && !isDialogOpening) {
                SettingsTermsOfUseActivity.Navigator.start(this)
                AnalyticsTracker.trackSettings(SettingsEvent.SETTINGS_PRIVACY_POLICY)
            }
        }

        findViewById<Button>(R.id.btnFirmwareUpdate).setOnClickListener {
            if (shouldHandleClick() && !isDialogOpening) {
                checkFirmwareVersion()
            }
        }

        findViewById<Button>(R.id.btnHowToUse).setOnClickListener {
            if (shouldHandleClick() && !isDialogOpening) {
                // A plain VIEW intent for the URL held in the resource. The same applies to the
                // FAQ button.
                startActivity(Intent("android.intent.action.VIEW", Uri.parse(getString(R.string.how_to_use_url))))
            }
        }

        findViewById<Button>(R.id.btnFaq).setOnClickListener {
            if (shouldHandleClick() && !isDialogOpening) {
                AnalyticsLogger.getInstance().logSettingsFaq()
                AnalyticsTracker.trackSettings(SettingsEvent.SETTINGS_Q_AND_A)
                startActivity(Intent("android.intent.action.VIEW", Uri.parse(getString(R.string.faq_url))))
            }
        }

        findViewById<Button>(R.id.btnPrinterTypeSelection).setOnClickListener {
            // No click guard: this starts the printer type screen directly, with true as the
            // second argument.
            PrinterTypeSelectionActivity.Navigator.start(this, true)
        }

        findViewById<Button>(R.id.btnPrintWithVideoDownloadSettings).setOnClickListener {
            DialogHelper.showPrintDownloadWithVideoDialog(this) { }
        }

        findViewById<Button>(R.id.btnRegionSelection).setOnClickListener {
            showRegionDialog(this)
        }

        findViewById<Button>(R.id.region_settings_btn).setOnClickListener {
            DialogHelper.createRegionInfoDialog(this).show()
        }

        findViewById<Button>(R.id.btn3dLutOptions).setOnClickListener {
            DialogHelper.show3DLutOptionDialog(this)
        }

        findViewById<Button>(R.id.btnPowerOnLightSettings).setOnClickListener {
            // Checks only shouldHandleClick(), so it is not blocked while the licence dialog is
            // opening.
            if (shouldHandleClick()) {
                showPowerOnLightDialog()
            }
        }

        // Long press on the version copies the user id
        findViewById<TextView>(R.id.txtVersion).setOnLongClickListener {
            ClipboardHelper.copyToClipboard(this, WeldevikApplication.preferences.userId,
                getString(R.string.user_id_copied_toast))
            // Returning true consumes the long press, so it does not also count as a click.
            true
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops waiting for the upgrade's completion event. If the screen is left during an
        // update, the completion alert and the progress reset to -1 do not happen here.
        upgradeSubscription?.dispose()
    }

    override fun onResume() {
        super.onResume()
        // Both run on every resume, so a printer type or region chosen on another screen is
        // reflected. updateFeatureButtons runs second, so for LINK2 it hides btnRegionSelection
        // even when updateRegionButtons made it visible.
        updateRegionButtons()
        updateFeatureButtons()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 100 repeats the Bluetooth button's flow. Request code 127 is the log-folder
        // picker started by the export button.
        if (requestCode == 100) {
            checkLocationPermissions("btnSettings") {
                AnalyticsTracker.trackSettings(SettingsEvent.SETTINGS_BLUETOOTH_CONNECTION_BT)
                BtConnectionActivity.start(this, ScreenType.SETTINGS)
            }
        } else if (requestCode == 127 && data != null) {
            // A picker result with no data or no URI is ignored. Any exception from exportAll is
            // caught and shown in a Snackbar.
            val uri = data.data
            if (uri != null) {
                try {
                    val logExport: FileLogger.Companion = FileLogger.Companion
                    val exported = logExport.exportAll(uri, this)
                    Snackbar.make(findViewById<RelativeLayout>(R.id.settingsRootLayout),
                        "Log exported: " + exported, Snackbar.LENGTH_LONG).show()
                } catch (e: Exception) {
                    Snackbar.make(findViewById<RelativeLayout>(R.id.settingsRootLayout),
                        "Error exporting log : " + e.message, Snackbar.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Starts the upgrade after 100 ms with no version comparison and no powerOffEnabled check,
     * unlike checkFirmwareVersion. The !! on fwRevision requires a printer model with a revision
     * when the delay ends.
     */
    override fun openSettingsActivity() {
        Handler(Looper.getMainLooper()).postDelayed({
            val currentFw = WeldevikPrinter.getInstance().model?.fwRevision!!
            withPrinterType { fwAssetPath ->
                val targetFw = File(fwAssetPath).nameWithoutExtension
                runFirmwareUpgrade(currentFw, targetFw, fwAssetPath)
            }
        }, 100)
    }

    /**
     * Compares versions by removing every non-digit and parsing what remains. For example, a
     * revision of 01.03 becomes 103 and the fixed asset 0104.hex gives 104. Since 104 > 103, the
     * upgrade starts.
     */
    private fun checkFirmwareVersion() {
        if (WeldevikApplication.powerOffEnabled) {
            ScreenTracker().trackFirmwareUpdate()
            val digitsOnly = Regex("[^0-9]")
            val currentFw = WeldevikPrinter.getInstance().model?.fwRevision!!
            // Integer.parseInt throws when nothing remains after stripping, so the revision must
            // contain at least one digit.
            val currentVersion = Integer.parseInt(digitsOnly.replace(currentFw, ""))
            withPrinterType { fwAssetPath ->
                val targetFw = File(fwAssetPath).nameWithoutExtension
                val targetVersion = Integer.parseInt(digitsOnly.replace(targetFw, ""))
                // Only a strictly higher target version starts the upgrade. A newer printer needs
                // an app update; an equal one shows the up-to-date message.
                if (targetVersion > currentVersion) {
                    runFirmwareUpgrade(currentFw, targetFw, fwAssetPath)
                } else if (currentVersion > targetVersion) {
                    // The printer already runs a newer version than the bundled asset, so the
                    // app-update dialog is shown instead of an upgrade.
                    Helper.showAlertDialog(this, AppUpdateRequiredDialog(this))
                } else {
                    Helper.showAlertDialog(this) {
                        setTitle("")
                        setMessage(R.string.firmware_up_to_date)
                    }
                }
            }
        } else {
            // Without a connected printer, only the no-printer message is shown and no version is
            // read.
            Helper.showAlertDialog(this) {
                setTitle("")
                setMessage(R.string.no_printer_connected)
            }
        }
    }

    /**
     * Reads the current pattern from the printer first, then builds and shows the option dialog on
     * the UI thread with that pattern preselected. Without a connection, only the error dialog
     * appears.
     */
    private fun showPowerOnLightDialog() {
        if (WeldevikApplication.powerOffEnabled) {
            fetchPrinterType { currentPattern ->
                val optionNames = arrayOf(LedPattern.RAINBOW, LedPattern.WARM, LedPattern.COOL, LedPattern.WHITE)
                    .sortedWith(compareBy { it.index })
                    .map { getString(it.titleRes) }
                    .toTypedArray()
                runOnUiThread {
                    val dialog = DialogHelper.createOptionDialog(this,
                        getString(R.string.settings_power_on_light_title),
                        getString(R.string.settings_power_on_light_content),
                        optionNames,
                        getString(R.string.dialog_ok), getString(R.string.dialog_cancel),
                        { which, d ->
                            val pattern = LedPattern.fromValue(which)
                            // which is the chosen row. For example, row 3 gives WHITE, sends value
                            // 3 to the printer and records PATTERN3.value.
                            sendLedPattern(pattern)
                            d.dismiss()

                            // Analytics uses its own numbering: row 0 maps to PATTERN4 and rows 1
                            // to 3 map to PATTERN1 to PATTERN3. An unexpected row falls back to
                            // PATTERN4, matching fromValue's fallback to RAINBOW.
                            val patternValue = when (which) {
                                0 -> PatternType.PATTERN4.value
                                1 -> PatternType.PATTERN1.value
                                2 -> PatternType.PATTERN2.value
                                3 -> PatternType.PATTERN3.value
                                else -> PatternType.PATTERN4.value
                            }

                            AnalyticsTracker.trackSettingValue(SettingsEvent.SETTINGS_POWER_ON_BTN_LED_LIGHT, patternValue)
                            // A missing model gives an empty device id, and the log is still sent.
                            val deviceId = WeldevikPrinter.getInstance().model?.deviceId ?: ""
                            AnalyticsLogger.getInstance().logSettingsPowerButtonLight(deviceId, patternValue)
                        }, currentPattern.index)
                    dialog.show()
                }
            }
        } else {
            val message = getString(R.string.device_not_connected_error)
            val ok = getString(R.string.dialog_ok)
            val noPrinterDialog = DialogHelper.createSingleButtonDialog(this, "", message, ok) { }
            noPrinterDialog.show()
        }
    }

    /**
     * Sends the pattern with PATTERN_SWITCH, a 0 and an empty list. CONCURRENT_REQUEST resends the
     * same pattern after 100 ms and leaves connected set. OK or any other result clears connected,
     * and non-OK results go to handleConnectionError from inside the callback.
     */
    private fun sendLedPattern(pattern: LedPattern) {
        WeldevikApplication.connected = true
        WeldevikPrinter.getInstance().sendRgbPatterns(PatternMode.PATTERN_SWITCH, pattern.value, 0, ArrayList<Any>(), object : ModelCallback<SetLedColorCommand, Byte> {
            override fun onCompleted(status: ResultCode, errorDetail: ErrorDetail?) {
                when (status) {
                    ResultCode.CONCURRENT_REQUEST -> {
                        Handler(Looper.getMainLooper()).postDelayed({ sendLedPattern(pattern) }, 100)
                    }
                    ResultCode.OK -> WeldevikApplication.connected = false
                    else -> {
                        WeldevikApplication.connected = false
                        handleConnectionError(status, errorDetail)
                    }
                }
            }

            override fun onModel(model: Byte) {
            }

            override fun onStarted(task: SetLedColorCommand) {
            }

            override fun onCancelled() {
            }
        })
    }

    private fun updateRegionButtons() {
        // region_settings_btn is looked up nullable. It is shown only for region CN with a LINK2
        // printer.
        val regionButton = findViewById<Button>(R.id.region_settings_btn)
        regionButton?.let {
            it.visibility = if (WeldevikApplication.preferences.region == Region2.CN &&
                WeldevikApplication.preferences.printerType == PrinterType.WELDEVIK_MINI_LINK2) View.VISIBLE else View.GONE
        }

        val regionSelectionBtn = findViewById<Button>(R.id.btnRegionSelection)
        // The region selection button is hidden for CN. The region dialog can only produce US, EU
        // or OTHER.
        regionSelectionBtn.visibility = if (WeldevikApplication.preferences.region == Region2.CN) View.GONE else View.VISIBLE
    }

    /**
     * Initialised from preferences when the activity is constructed and refreshed each time the
     * region dialog opens. The Done handler compares the new selection against it.
     */
    private var region: Region2 = WeldevikApplication.preferences.region

    private fun showRegionDialog(context: Context) {
        ScreenTracker().trackRegionSelection()
        region = WeldevikApplication.preferences.region
        val dialog = Dialog(context, R.style.AppTheme_DialogBase)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_region_settings)
        dialog.findViewById<ConstraintLayout>(R.id.region_settings_dialog).visibility = View.VISIBLE

        // CN has no radio button, so for CN the group keeps whatever the layout checks by default.
        when (WeldevikApplication.preferences.region) {
            Region2.EU -> dialog.findViewById<RadioButton>(R.id.region_settings_eu_btn).isChecked = true
            Region2.US -> dialog.findViewById<RadioButton>(R.id.region_settings_us_btn).isChecked = true
            Region2.OTHER -> dialog.findViewById<RadioButton>(R.id.region_settings_other_btn).isChecked = true
            else -> { }
        }

        dialog.findViewById<Button>(R.id.dialog_cancel_btn).setOnClickListener {
            dialog.dismiss()
        }

        dialog.findViewById<Button>(R.id.settings_desc_done_btn).setOnClickListener {
            // The choice is written to preferences before the comparison. A changed region
            // refreshes user properties and opens the privacy dialog, while an unchanged one only
            // closes the dialog.
            WeldevikApplication.preferences.region = getSelectedRegion(dialog.findViewById<RadioGroup>(R.id.region_radio_grp),
                dialog.findViewById<RadioButton>(R.id.region_settings_us_btn),
                dialog.findViewById<RadioButton>(R.id.region_settings_eu_btn))
            if (WeldevikApplication.preferences.region != region) {
                AnalyticsLogger.getInstance().updateUserProperties()
                showPrivacyDialog(context)
            }
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * The checked id is matched against the US and EU button ids. Anything else, including -1 when
     * nothing is checked, yields OTHER.
     */
    private fun getSelectedRegion(region_radio_grp: RadioGroup?, region_settings_us_btn: RadioButton?, region_settings_eu_btn: RadioButton?): Region2 {
        val radioBtn = region_radio_grp?.let {
            it.checkedRadioButtonId
        }
        return when (radioBtn) {
            region_settings_us_btn?.id -> Region2.US
            region_settings_eu_btn?.id -> Region2.EU
            else -> Region2.OTHER
        }
    }

    /**
     * Needs a connected printer. The current sleep time is read first, the dialog is built in the
     * callback on the UI thread, and the printer is written only when the choice differs from what
     * it reported.
     */
    private fun showAutoPowerOffDialog() {
        if (!WeldevikApplication.powerOffEnabled) {
            val message = getString(R.string.no_printer_connected)
            val ok = getString(R.string.dialog_ok)
            val noPrinterDialog = DialogHelper.createSingleButtonDialog(this, "", message, ok) { }
            noPrinterDialog.show()
            return
        }
        // For example, a reported 0 becomes DISABLED and preselects radio_btn_2, while 10 or any
        // other non-zero value preselects radio_btn_1.
        fetchAutoSleepTime { currentSetting ->
            val initSetting = if (currentSetting == 0) AutoPowerOff.DISABLED else AutoPowerOff.BY_10_MINS

            val autoPowerOffDialog = createOptionsDialog(
                this,
                getString(R.string.auto_poweroff_settings),
                "",
                { dialog ->
                    val isEnabled = dialog.findViewById<RadioGroup>(R.id.radio_grp).checkedRadioButtonId == R.id.radio_btn_1
                    // For example, the printer reports 0, so initSetting is DISABLED, and the user
                    // picks radio_btn_1. Since true differs from false, sendAnalyticsSetting(true)
                    // writes the new sleep setting.
                    if (isEnabled != (initSetting == AutoPowerOff.BY_10_MINS)) {
                        sendAnalyticsSetting(isEnabled)
                    }
                },
                {},
                initSetting == AutoPowerOff.BY_10_MINS
            )

            // The description is hidden because this dialog passes an empty description.
            val descTextContainer = autoPowerOffDialog.findViewById<TextView>(R.id.txtDesc)
            ViewExtensions.INSTANCE.hide(descTextContainer)

            val radioOption1 = autoPowerOffDialog.findViewById<RadioGroup>(R.id.radio_grp)
                .findViewById<RadioButton>(R.id.radio_btn_1)
            val radioOption2 = autoPowerOffDialog.findViewById<RadioGroup>(R.id.radio_grp)
                .findViewById<RadioButton>(R.id.radio_btn_2)
            radioOption1.setText(R.string.auto_power_on_radio)
            radioOption2.setText(R.string.auto_power_off_radio)
            autoPowerOffDialog.show()
            ScreenTracker().trackAutomaticPowerOffSettings()
        }
    }

    /**
     * Works on a local copy of the analytics choice that the radio listener updates. Nothing is
     * stored until the positive button is pressed, and Cancel discards the choice.
     */
    private fun showPrivacyDialog(context: Context) {
        ScreenTracker().trackPrivacyPolicy()
        var isAllowingSelected = WeldevikApplication.preferences.isAnalyticsEnabled
        val dialog = Dialog(context, R.style.AppTheme_DialogBase)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_privacy_setting)

        dialog.findViewById<Button>(R.id.dialog_cancel_btn).setOnClickListener {
            dialog.dismiss()
        }

        dialog.findViewById<Button>(R.id.dialog_positive_btn).setOnClickListener {
            // Only a changed choice takes the consent path. For LINK2 the server must accept it
            // before anything is applied, while other printer types apply it directly.
            if (WeldevikApplication.preferences.isAnalyticsEnabled != isAllowingSelected) {
                if (WeldevikApplication.preferences.printerType == PrinterType.WELDEVIK_MINI_LINK2) {
                    requestAnalyticsConsent(isAllowingSelected) { resultHandled: Boolean ->
                        if (resultHandled) {
                            // Applied only when the server accepted the change.
                            applyLogSetting(isAllowingSelected, dialog.findViewById<RadioButton>(R.id.bluetooth_radio_allow).isChecked)
                            logAnalyticsResult(isAllowingSelected)
                        }
                        // A failed or offline request still dismisses the dialog but leaves the
                        // preference and analytics untouched.
                        dialog.dismiss()
                    }
                } else {
                    applyLogSetting(isAllowingSelected, dialog.findViewById<RadioButton>(R.id.bluetooth_radio_allow).isChecked)
                    dialog.dismiss()
                }
            } else {
                // Unchanged choice: the same value is written back and user properties are
                // refreshed.
                WeldevikApplication.preferences.isAnalyticsEnabled = isAllowingSelected
                AnalyticsLogger.getInstance().updateUserProperties()
                dialog.dismiss()
            }
        }

        // initial selection
        if (WeldevikApplication.preferences.isAnalyticsEnabled) {
            dialog.findViewById<RadioButton>(R.id.bluetooth_radio_allow).isChecked = true
        } else {
            dialog.findViewById<RadioButton>(R.id.notALlowLogs).isChecked = true
        }

        // Only the two known ids update the local flag. Any other id leaves it as it was.
        dialog.findViewById<RadioGroup>(R.id.privacy_dialog_radio_grp).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.bluetooth_radio_allow -> isAllowingSelected = true
                R.id.notALlowLogs -> isAllowingSelected = false
            }
        }

        Helper.loadLegalHtml(context, "file:///android_asset/fg_terms/privacy_policy/") { }
        dialog.show()
    }

    /**
     * Reports the choice to the cloud API behind a progress dialog. It calls back on the UI thread
     * with true only when httpCode equals ApiResultCode.OK.code. Without a network, it shows the
     * no-internet dialog and calls back false at once.
     */
    private fun requestAnalyticsConsent(isAllowingSelected: Boolean, callback: (Boolean) -> Unit) {
        if (with(Helper) { isNetworkAvailable() }) {
            val progressDialog = DialogHelper.createProgressDialog(this)
            progressDialog.show()

            val cloudApiClient = CloudApiClient.getInstance()
            cloudApiClient.updateAnalyticsStatus(this, isAllowingSelected, object : ResponseCallback {
                override fun onCompleted(httpCode: Int, serverResponseModel: ServerResponseModel?) {
                    val isSuccess = httpCode == ApiResultCode.OK.code
                    runOnUiThread {
                        progressDialog.dismiss()
                        callback(isSuccess)
                    }
                }
            })
        } else {
            DialogHelper.createSingleButtonDialog(this, "", getString(R.string.no_internet_error)) { }.show()
            callback(false)
        }
    }

    /**
     * bluetoothSelected is the allow button's state, which the radio listener keeps equal to
     * isAllowingSelected. When allowing, the preference is turned on first and the privacy event
     * is logged 1000 ms later. When refusing, the event is logged first and the preference is
     * turned off afterwards. On a changed choice, logSettingsPrivacy therefore always runs while
     * isAnalyticsEnabled is true.
     */
    private fun applyLogSetting(isAllowingSelected: Boolean, bluetoothSelected: Boolean) {
        val logCollection = if (isAllowingSelected) {
            PermissionChoice.ALLOW
        } else {
            PermissionChoice.NOT_ALLOW
        }

        if (bluetoothSelected) {
            WeldevikApplication.preferences.isAnalyticsEnabled = isAllowingSelected
            AnalyticsLogger.getInstance().updateUserProperties()
            Handler(Looper.getMainLooper()).postDelayed({ applyLogCollection(logCollection) }, 1000)
        } else {
            val logger = AnalyticsLogger.getInstance()
            logger.updateUserProperties()
            logger.logSettingsPrivacy(logCollection)
            WeldevikApplication.preferences.isAnalyticsEnabled = isAllowingSelected
            // A second updateUserProperties runs 1000 ms after the preference has been turned off.
            Handler(Looper.getMainLooper()).postDelayed({
                AnalyticsLogger.getInstance().updateUserProperties()
            }, 1000)
        }
    }

    /**
     * Runs 1000 ms after the preference was set to allow. It refreshes properties before logging
     * the ALLOW choice.
     */
    private fun applyLogCollection(logCollection: PermissionChoice) {
        val logger = AnalyticsLogger.getInstance()
        logger.updateUserProperties()
        logger.logSettingsPrivacy(logCollection)
    }

    private fun logAnalyticsResult(isAllowingSelected: Boolean) {
        // OK or NG records the consent outcome. It is called only after the server accepted a
        // LINK2 change.
        val value = if (isAllowingSelected) "OK" else "NG"
        AnalyticsTracker.trackSettingValue(SettingsEvent.SETTINGS_ANALYTICS_ENABLE, value)
    }

    /**
     * A connection-lost dialog with its title replaced by the reconnect string. The upgrade shows
     * it only if the printer is disconnected when the countdown ends, and closes it when the
     * completion event arrives.
     */
    private fun createReconnectDialog(): Dialog {
        val dialog = DialogHelper.createConnectionLostDialog(this) {
        }
        dialog.findViewById<TextView>(R.id.dialog_title_txt).text = getString(R.string.reconnect)
        return dialog
    }

    /**
     * Reads the current power-on light pattern through getLifetimeCounter. onModel converts the
     * byte with LedPattern.fromValue, and WHITE is reported if no model arrives before
     * onCompleted. CONCURRENT_REQUEST restarts the read after 100 ms with a fresh default. Any
     * other status, errors included, still calls back on the UI thread.
     */
    private fun fetchPrinterType(callback: (LedPattern) -> Unit) {
        WeldevikApplication.connected = true
        var currentPattern: LedPattern = LedPattern.WHITE
        WeldevikPrinter.getInstance().getLifetimeCounter(object : ModelCallback<LedSettingHandler, Byte> {
            override fun onCompleted(status: ResultCode, errorDetail: ErrorDetail?) {
                if (status == ResultCode.CONCURRENT_REQUEST) {
                    Handler(Looper.getMainLooper()).postDelayed({
                        fetchPrinterType(callback)
                    }, 100)
                } else {
                    WeldevikApplication.connected = false
                    runOnUiThread { callback(currentPattern) }
                }
            }

            override fun onModel(model: Byte) {
                currentPattern = LedPattern.fromValue(model.toInt())
            }

            override fun onStarted(task: LedSettingHandler) {
            }

            override fun onCancelled() {
            }
        })
    }

    /**
     * The options dialog starts with radio_btn_1 checked. The third option is added in code, and
     * the stored order then decides which button is checked.
     */
    private fun createDateFormatDialog(): Dialog {
        ScreenTracker().trackPrintDateSettings()
        val dateSettings = WeldevikApplication.preferences.dateOrder
        val dateFormatDialog = createOptionsDialog(
            this,
            getString(R.string.date_settings_title),
            getString(R.string.date_settings_desc),
            { dialog ->
                val selectedOrder = when (dialog.findViewById<RadioGroup>(R.id.radio_grp).checkedRadioButtonId) {
                    // The added third button has no layout id, so any checked id other than the
                    // two layout buttons, or none at all, maps to MDY. The preference is written
                    // only when the order changed.
                    R.id.radio_btn_1 -> DateOrder.YMD
                    R.id.radio_btn_2 -> DateOrder.DMY
                    else -> DateOrder.MDY
                }
                if (selectedOrder != dateSettings) {
                    WeldevikApplication.preferences.dateOrder = selectedOrder
                }
            },
            {},
            true
        )
        dateFormatDialog.findViewById<RadioGroup>(R.id.radio_grp).findViewById<RadioButton>(R.id.radio_btn_1).text = getString(R.string.date_settings_radio_1)
        dateFormatDialog.findViewById<RadioGroup>(R.id.radio_grp).findViewById<RadioButton>(R.id.radio_btn_2).text = getString(R.string.date_settings_radio_2)
        // Added to the same RadioGroup, this button joins its single choice, so checking it
        // unchecks radio_btn_1.
        val thirdOption = RadioButton(this)
        thirdOption.text = getString(R.string.date_settings_radio_3)
        thirdOption.setTextColor(ContextCompat.getColor(this, R.color.colorText))
        thirdOption.setButtonTintList(ContextCompat.getColorStateList(this, R.color.text_color))
        dateFormatDialog.findViewById<RadioGroup>(R.id.radio_grp).addView(thirdOption)
        when (WeldevikApplication.preferences.dateOrder) {
            DateOrder.YMD -> dateFormatDialog.findViewById<RadioGroup>(R.id.radio_grp).findViewById<RadioButton>(R.id.radio_btn_1).isChecked = true
            DateOrder.DMY -> dateFormatDialog.findViewById<RadioGroup>(R.id.radio_grp).findViewById<RadioButton>(R.id.radio_btn_2).isChecked = true
            else -> thirdOption.isChecked = true
        }

        return dateFormatDialog
    }

    /**
     * Reads the printer's sleep setting and reports PrinterStatus.count, or 0 when no model
     * arrived before completion. The retry and UI-thread callback work as in fetchPrinterType.
     */
    private fun fetchAutoSleepTime(callback: (Int) -> Unit) {
        WeldevikApplication.connected = true
        var autoSleepTime = 0
        WeldevikPrinter.getInstance().getSleepSetting(object : ModelCallback<AutoSleepTask, PrinterStatus> {
            override fun onCompleted(status: ResultCode, errorDetail: ErrorDetail?) {
                if (status == ResultCode.CONCURRENT_REQUEST) {
                    Handler(Looper.getMainLooper()).postDelayed({
                        fetchAutoSleepTime(callback)
                    }, 100)
                } else {
                    WeldevikApplication.connected = false
                    runOnUiThread { callback(autoSleepTime) }
                }
            }

            override fun onModel(model: PrinterStatus) {
                autoSleepTime = model.count
            }

            override fun onStarted(task: AutoSleepTask) {
            }

            override fun onCancelled() {
            }
        })
    }

    /**
     * A non-cancelable text dialog. Its Done button is the only way to close it.
     */
    private fun createDescDialog(context: Context, title: String, desc: String): Dialog {
        val dialog = Dialog(context, R.style.DialogTheme)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_settings_desc)
        dialog.findViewById<TextView>(R.id.settings_desc_dialog_title_text).text = title
        dialog.findViewById<TextView>(R.id.txtDesc).text = desc
        dialog.findViewById<Button>(R.id.settings_desc_done_btn).setOnClickListener { dialog.cancel() }
        return dialog
    }

    /**
     * Despite the name, this writes the auto-power setting to the printer. It retries like the
     * other printer requests.
     * The printer call takes true for off: it writes a zero sleep time.
     */
    private fun sendAnalyticsSetting(enabled: Boolean) {
        WeldevikApplication.connected = true
        WeldevikPrinter.getInstance().setDefaultSleepSetting(!enabled, object : ModelCallback<AutoSleepTask, PrinterStatus> {
            override fun onCompleted(status: ResultCode, errorDetail: ErrorDetail?) {
                // Retries with the same flag after 100 ms. Any other result, failures included,
                // only clears connected and shows no message.
                if (status == ResultCode.CONCURRENT_REQUEST) {
                    Handler(Looper.getMainLooper()).postDelayed({
                        sendAnalyticsSetting(enabled)
                    }, 100)
                } else {
                    WeldevikApplication.connected = false
                }
            }

            override fun onModel(model: PrinterStatus) {
            }

            override fun onStarted(task: AutoSleepTask) {
            }

            override fun onCancelled() {
            }
        })
    }

    /**
     * Builds the shared two-option dialog: transparent background, no title, full screen width,
     * and not cancelable by back press or outside touch. Done runs positiveCallback before
     * closing, so callbacks can still read the radio group. defaultRadioButton checks radio_btn_1
     * when true and radio_btn_2 when false.
     */
    private fun createOptionsDialog(context: Context, title: String, desc: String, positiveCallback: (Dialog) -> Unit, negativeCallback: () -> Unit, defaultRadioButton: Boolean): Dialog {
        val dialog = Dialog(context)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_settings_options)
        // Copying the current attributes keeps the window's other settings while the width is
        // forced to MATCH_PARENT.
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialog.window?.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        dialog.window?.attributes = layoutParams
        dialog.findViewById<TextView>(R.id.settings_desc_dialog_title_text).text = title
        dialog.findViewById<TextView>(R.id.txtDesc).text = desc
        dialog.findViewById<Button>(R.id.settings_desc_done_btn).setOnClickListener {
            positiveCallback(dialog)
            dialog.cancel()
        }
        dialog.findViewById<Button>(R.id.dialog_cancel_btn).setOnClickListener {
            negativeCallback()
            dialog.cancel()
        }
        if (defaultRadioButton) {
            dialog.findViewById<RadioGroup>(R.id.radio_grp).findViewById<RadioButton>(R.id.radio_btn_1).isChecked = true
        } else {
            dialog.findViewById<RadioGroup>(R.id.radio_grp).findViewById<RadioButton>(R.id.radio_btn_2).isChecked = true
        }
        return dialog
    }

    private fun updateFeatureButtons() {
        // For LINK2 the region selection button is hidden, and the four feature buttons go to
        // Helper.setViewsEnabled. Other printer types pass the same four buttons to
        // setViewsVisible with true.
        if (WeldevikApplication.preferences.printerType == PrinterType.WELDEVIK_MINI_LINK2) {
            ViewExtensions.INSTANCE.hide(findViewById<Button>(R.id.btnRegionSelection))
            val printWithVideoButton = findViewById<Button>(R.id.btnPrintWithVideoDownloadSettings)
            val lutOptionsButton = findViewById<Button>(R.id.btn3dLutOptions)
            val vibrationButton = findViewById<Button>(R.id.btnVibrationSettings)
            val powerOnLightButton = findViewById<Button>(R.id.btnPowerOnLightSettings)
            Helper.setViewsEnabled(printWithVideoButton, lutOptionsButton, vibrationButton, powerOnLightButton)
        } else {
            val printWithVideoButton = findViewById<Button>(R.id.btnPrintWithVideoDownloadSettings)
            val lutOptionsButton = findViewById<Button>(R.id.btn3dLutOptions)
            val vibrationButton = findViewById<Button>(R.id.btnVibrationSettings)
            val powerOnLightButton = findViewById<Button>(R.id.btnPowerOnLightSettings)
            Helper.setViewsVisible(true, printWithVideoButton, lutOptionsButton, vibrationButton, powerOnLightButton)
        }
    }

    /**
     * Keeps the screen on and shows the progress dialog with the message "current >>> target". It
     * then parses the hex asset on a background thread and hands the collected data bytes and
     * lowest address to startUpgradeProcess.
     */
    private fun runFirmwareUpgrade(printerCpu: String, upgradeFw: String, fwAssetPath: String) {

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val waitingDialog = DialogHelper.createFirmwareUpdateDialog(this)
        val powerOnRequiredDialog: Dialog = createReconnectDialog()
        val dialogTextView = waitingDialog.findViewById<TextView>(R.id.txtTitle)
        val upgradingMessage = getString(R.string.on_fw_upgrade) + " \n " + printerCpu + " >>> " + upgradeFw
        dialogTextView.text = upgradingMessage
        waitingDialog.show()
        // Start values that any real address replaces, since min begins at Long.MAX_VALUE and max
        // at 0.
        var maxaddress: Long = 0
        var minaddress = Long.MAX_VALUE
        val buffer: MutableList<Byte> = ArrayList<Byte>()
        // Parses the hex firmware file off the main thread
        val backgroundThread = object : Thread() {
            override fun run() {
                // All lines are read before parsing. A read failure is only logged, and parsing
                // goes on with whatever lines were read.
                val records: MutableList<String> = ArrayList()
                try {
                    val inputStream: InputStream = assets.open(fwAssetPath)
                    val localReader = BufferedReader(InputStreamReader(inputStream))
                    while (true) {
                        val strLine = localReader.readLine() ?: break
                        records.add(strLine)
                    }
                    localReader.close()
                } catch (e1: FileNotFoundException) {
                    Log.e(logTag, "CreateTxFirmwareData IOException")
                } catch (e1: IOException) {
                    Log.e(logTag, "CreateTxFirmwareData IOException")
                }

                // The first record must begin with ':'. Otherwise the thread throws before any
                // record is parsed.
                val record = records[0].toByteArray()
                if (record[0].toInt().toChar() != ':') {
                    throw Exception("CreateTxFirmwareData Not supported")
                }
                val lineParser = HexParser()
                // One 256-byte scratch array is reused for every record. Its first blockLen bytes
                // are copied out before the next parse overwrites it.
                val parsedBuffer = ByteArray(256)
                for (s in records) {
                    val recordData: ByteArray = s.toByteArray()
                    val entry = lineParser.Entry()
                    entry.data = recordData
                    entry.offset = 0L
                    entry.buffer = parsedBuffer
                    // parse returns the record's data length and sets entry.offset to its address.
                    // Results -3, -4 and -5 clear the buffer and abort the upgrade, while -1 and
                    // -2 skip the record without copying bytes.
                    val blockLen = lineParser.parse(entry)
                    val blockAddr = entry.offset
                    if (blockLen == -3 || blockLen == -5 || blockLen == -4) {
                        buffer.clear()
                        throw Exception("-3")
                    }
                    if (blockLen == -1 || blockLen == -2) continue
                    // Bytes are appended in record order, not placed by address, and minaddress
                    // tracks the lowest address seen. For example, records at 0x1000 and 0x1010
                    // with 16 bytes each give 32 buffer bytes and a minaddress of 0x1000.
                    for (i in 0 until blockLen) {
                        val fileOffset = (blockAddr + i) - 0x00000000L
                        if (fileOffset < minaddress) {
                            minaddress = fileOffset
                        }
                        if (maxaddress < fileOffset) {
                            maxaddress = fileOffset
                        }
                        buffer.add(parsedBuffer[i])
                    }
                }

                // The transfer starts only when at least one data byte was collected. minaddress
                // is narrowed to Int for the printer call.
                if (buffer.size > 0) {
                    startUpgradeProcess(waitingDialog, dialogTextView, upgradingMessage, fwAssetPath,
                        powerOnRequiredDialog, buffer.toByteArray(), minaddress.toInt())
                }
            }
        }
        backgroundThread.start()
    }

    private fun startUpgradeProcess(
        progressDialog: Dialog,
        dialogTextView: TextView,
        upgradingMessage: String,
        fwAssetPath: String,
        powerOnRequiredDialog: Dialog,
        buffer: ByteArray,
        minaddress: Int
    ) {
        // Runs first on the parsing thread and later from the main looper when retried. Without a
        // connection, it closes the progress dialog, reports CONNECTION_LOSE and clears the
        // screen-on flag on the UI thread.
        if (!WeldevikApplication.powerOffEnabled) {
            runOnUiThread {
                progressDialog.dismiss()
                handleConnectionError(ResultCode.CONNECTION_LOSE, null)
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
            return
        }

        val printerManefirmware = WeldevikPrinter.getInstance()
        // While the printer reports busy, the same call is repeated every 100 ms with all its
        // arguments.
        if (printerManefirmware.isBusy) {
            Handler(Looper.getMainLooper()).postDelayed({
                startUpgradeProcess(progressDialog, dialogTextView, upgradingMessage, fwAssetPath, powerOnRequiredDialog, buffer, minaddress)
            }, 100)
        } else {
            var upgradeEndTime = 0
            printerManefirmware.updateFirmware(buffer, minaddress, object : IntCallback {
                override fun onValue(value: Any?) {}

                // isBackup chooses between the backup and the sending label for the transfer
                // percentage.
                override fun onFlagChanged(progress: Int, isBackup: Boolean) {
                    runOnUiThread {
                        if (isBackup) {
                            dialogTextView.text = upgradingMessage + "\n\n " + getString(R.string.backup) + " " + progress + getString(R.string.percentage)
                        } else {
                            dialogTextView.text = upgradingMessage + "\n\n " + getString(R.string.sending) + " " + progress + getString(R.string.percentage)
                        }
                    }
                }

                // endTime is kept for the countdown that starts after completion. The progress is
                // stored in preferences, where the completion event later resets it to -1.
                override fun onProgress(endTime: Int, progress: Int) {
                    runOnUiThread {
                        upgradeEndTime = endTime
                        WeldevikApplication.preferences.firmwareUpdateProgress = progress
                    }
                }

                override fun onCompleted(status: ResultCode, errorDetail: ErrorDetail?) {
                    runOnUiThread {
                        if (status == ResultCode.OK) {
                            // The countdown lasts upgradeEndTime seconds. For example, an endTime
                            // of 30 gives 30000 ms, numberOfSeconds 30 and crntSeconds 100 / 30 =
                            // 3 by integer division. The ticks then show steps of 3 up to 90, and
                            // onFinish writes 100.
                            val endSeconds = upgradeEndTime * 1000 // seconds -> ms

                            val numberOfSeconds = endSeconds / 1000
                            val crntSeconds = 100 / numberOfSeconds

                            val updateTimer: CountDownTimer = object : CountDownTimer(endSeconds.toLong(), 1000) {
                                override fun onTick(millisUntilFinished: Long) {
                                    val remainingSecond = (millisUntilFinished / 1000).toInt()
                                    val percents = (numberOfSeconds - remainingSecond) * crntSeconds
                                    dialogTextView.text = upgradingMessage + "\n\n " + getString(R.string.updating) + " " + percents + getString(R.string.percentage)
                                }

                                // At the end: the update analytics are sent, the dialog closes,
                                // the reconnect dialog shows if the printer is now disconnected,
                                // and the screen-on flag is cleared.
                                override fun onFinish() {
                                    dialogTextView.text = upgradingMessage + "\n\n " + getString(R.string.updating) + " " + 100 + getString(R.string.percentage)
                                    sendFirmwareData(fwAssetPath)
                                    progressDialog.dismiss()
                                    if (!WeldevikApplication.powerOffEnabled) {
                                        powerOnRequiredDialog.show()
                                    }
                                    window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                                }
                            }
                            updateTimer.start()
                            // Any earlier subscription is disposed before the new one replaces the
                            // field.
                            upgradeSubscription?.dispose()
                            // Waits for the printer's event after the update has finished
                            val completionEvents = DeviceEventBus.publisher
                                .filter { it is ColorEvent }
                                .map { it as ColorEvent }
                            // The events are observed on the main thread, so the handler can touch
                            // preferences and dialogs directly.
                            upgradeSubscription = completionEvents
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe { _ ->
                                    WeldevikApplication.preferences.firmwareUpdateProgress = -1
                                    // The first ColorEvent ends the wait: progress resets to -1
                                    // and the subscription disposes itself. Both dialogs close,
                                    // and if the activity is still alive the completion alert
                                    // shows and the new revision is tracked.
                                    upgradeSubscription?.dispose()
                                    runOnUiThread {
                                        progressDialog.dismiss()
                                        powerOnRequiredDialog.dismiss()
                                        if (!isFinishing && !isDestroyed) {
                                            Helper.showAlertDialog(this@SettingsActivity) {
                                                AnalyticsTracker.trackSettingValue(SettingsEvent.SETTINGS_FIRMWARE_VERSION_CONFIRM, "upgraded_" + WeldevikPrinter.getInstance().model?.fwRevision)
                                                setTitle("")
                                                setMessage(getString(R.string.firmware_completed))
                                                setCancelable(true)
                                            }
                                        }
                                    }
                                }
                        } else {
                            // On failure, LOW_POWER_ERROR is logged as a native error and shown as
                            // a low-battery alert. Every other failure goes to
                            // handleConnectionError.
                            progressDialog.dismiss()
                            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                            if (errorDetail == ErrorDetail.LOW_POWER_ERROR) {
                                AnalyticsTracker.logNativeError(status.code, status.toString())
                                Helper.showAlertDialog(this@SettingsActivity) {
                                    setTitle("")
                                    setMessage(R.string.low_battery)
                                }
                            } else {
                                handleConnectionError(status, errorDetail)
                            }
                        }
                    }
                }
            })
        }
    }

    /**
     * This only sends analytics, and it sends nothing when the printer model is missing. Series code 1 is reported
     * as LINK2; anything else is reported as LINK.
     */
    private fun sendFirmwareData(fwAssetPath: String) {
        val printer = WeldevikPrinter.getInstance()
        val currentFw = printer.model?.fwRevision ?: return
        // The target name comes from the asset path the same way checkFirmwareVersion and
        // openSettingsActivity derive it.
        val targetFw = File(fwAssetPath).nameWithoutExtension
        val deviceId = printer.model?.deviceId ?: ""

        val printerSeriesCode = if (WeldevikApplication.preferences.printerType.value == 1) {
            LinkAction.LINK2
        } else {
            LinkAction.LINK
        }

        AnalyticsLogger.getInstance().logSettingsFwUpdate(deviceId, printerSeriesCode, currentFw, targetFw)
    }

    /**
     * For LINK2, the CPU type reported by the printer picks the asset (PrinterCpuFirmwareSelector).
     * Other printer types always use the fixed asset.
     */
    private fun withPrinterType(callback: (String) -> Unit) {
        if (WeldevikApplication.preferences.printerType == PrinterType.WELDEVIK_MINI_LINK2) {
            fetchPrinterCpuType(PrinterCpuFirmwareSelector(callback, this))
        } else {
            // The file name 0104 parses to 104 in checkFirmwareVersion's comparison.
            callback("fw/BOD/0104.hex")
        }
    }

    /**
     * Reads the printer state, and onModel keeps the reported ColorMode, or UNKNOWN if none
     * arrives. After connected is cleared, the completion is posted to the main looper.
     * CONCURRENT_REQUEST restarts the read after 100 ms.
     */
    private fun fetchPrinterCpuType(completion: (ColorMode) -> Unit) {
        WeldevikApplication.connected = true
        var printerCpuType: ColorMode = ColorMode.UNKNOWN
        WeldevikPrinter.getInstance().getPrinterState(object : ModelCallback<AdditionalInfoTask, DeviceFlags> {
            override fun onStarted(task: AdditionalInfoTask) {
            }

            override fun onCompleted(status: ResultCode, errorDetail: ErrorDetail?) {
                if (status == ResultCode.CONCURRENT_REQUEST) {
                    Handler(Looper.getMainLooper()).postDelayed({
                        fetchPrinterCpuType(completion)
                    }, 100)
                } else {
                    WeldevikApplication.connected = false
                    Handler(Looper.getMainLooper()).post { completion.invoke(printerCpuType) }
                }
            }

            override fun onModel(model: DeviceFlags) {
                // Logs each reported state before keeping it, so the chosen firmware asset can be
                // traced back to the printer's answer.
                LogHub.instance.logInfo("printerCpuType received: " + model.state)
                printerCpuType = model.state
            }

            override fun onCancelled() {
            }
        })
    }

    companion object {
        /**
         * The extra defaults to false, so a plain start only opens the screen. With true, onCreate
         * starts the upgrade.
         */
        fun start(context: Context, autoFwUpdate: Boolean = false) {
            val settingsIntent = Intent(context, SettingsActivity::class.java)
            settingsIntent.putExtra("start_auto_fw_update", autoFwUpdate)
            context.startActivity(settingsIntent)
        }

        /**
         * off is inverted here and again inside sendAnalyticsSetting, so setDefaultSleepSetting
         * receives off unchanged.
         */
        fun sendAnalyticsSettingStatic(activity: SettingsActivity, off: Boolean) = activity.sendAnalyticsSetting(!off)

        /**
         * Skips both the connection check and the version comparison, like openSettingsActivity.
         */
        fun runFirmwareUpdateStatic(activity: SettingsActivity, fwVersion: String, attachedFwVersion: String, fwAssetPath: String) =
            activity.runFirmwareUpgrade(fwVersion, attachedFwVersion, fwAssetPath)

        /**
         * The callback always receives a non-null pattern, WHITE when the printer reported none.
         */
        fun fetchPrinterTypeStatic(activity: SettingsActivity, callback: (LedPattern?) -> Unit) = activity.fetchPrinterType(callback)

        fun getLogTag(activity: SettingsActivity): String = activity.logTag
    }
}
