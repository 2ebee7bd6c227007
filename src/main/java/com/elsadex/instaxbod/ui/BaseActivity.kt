/*
 * Abstract activity base shared by the app's screens. It checks and requests runtime permissions
 * per API level, shows the common dialogs, and mirrors printer status into toolbar views. onResume
 * subscribes to DeviceEventBus for job, device-status and printer-color events and to EventBus for
 * dynamic-link events; onPause disposes them, so they are live only while the screen is in the
 * foreground. Status flows from those events through updateDeviceStatus into views found once by
 * findViewCached. Process-wide state on WeldevikApplication (preferences, sessionId,
 * powerOffEnabled, firstLaunch) and AppUtils.isFirstLaunch is read and reset by the dialog and
 * deep-link paths.
 */
package com.elsadex.instaxbod.ui

import analytics3.AnalyticsLogger
import analytics3.ColorTone
import analytics3.DateFormat2
import analytics3.LinkTarget
import analytics3.OnOffMode
import analytics3.ToggleOption
import analytics3.ToggleSwitch
import analytics3.TrackingPermission
import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import app.analytics.AnalyticsTracker
import app.bluetooth.device.WeldevikPrinter
import app.bluetooth.device.ResultCallback
import app.bluetooth.device.ResultCode
import app.event.EventBus
import app.event.EventDynamicLink
import app.event.EventDynamicLinkDownloadCompleted
import app.image.AppUtils
import app.image.DevMode
import app.image.ErrorMessageFormatter
import app.image.WeldevikAccessService
import app.image.CameraColor
import app.image.ViewExtensions
import app.imagepicker.fragments.EditStatus
import app.imagepicker.fragments.ImagePickerActivityConfiguration
import app.imagepicker.fragments.MediaType
import app.weldevik.state.AnalyticsEvent
import app.weldevik.state.InitialStep
import app.weldevik.state.LinkType
import app.log.LogHub
import app.upload.VideoDownloader
import com.elsadex.instaxbod.WeldevikApplication
import com.elsadex.instaxbod.components.DialogHelper
import com.elsadex.instaxbod.components.DrawableImageSpan
import com.elsadex.instaxbod.db.AppDatabase
import com.elsadex.instaxbod.model.ColorPattern
import com.elsadex.instaxbod.ui.guidance.GuidanceActivity
import com.elsadex.instaxbod.ui.imagepicker.ImageAndVideoSelectActivity
import com.elsadex.instaxbod.ui.movieprint.MovieSelectionActivity
import com.elsadex.instaxbod.ui.settings.BtConnectionActivity
import com.elsadex.instaxbod.ui.settings.SettingsActivity
import com.elsadex.instaxminiLink.R
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import printer.PrinterType
import events.DeviceEventBus
import events.DeviceStatusEvent
import events.JobEvent
import events.PrinterColorEvent
import weldevik.model.ErrorStatus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import weldevik.enums.ErrorDetail
import weldevik.enums.FilterType
import weldevik.enums.PatternMode
import app.network.DeviceRegistrar

/**
 * Subclasses inherit the permission checks, dialogs and status toolbar; their overrides of
 * onCreate, onResume and onPause must call super so db is set and the event subscriptions are made
 * and disposed.
 */
abstract class BaseActivity : AppCompatActivity() {
    /**
     * Set in onCreate from WeldevikApplication.databaseObject; reading it before onCreate throws
     * UninitializedPropertyAccessException.
     */
    lateinit var db: AppDatabase
    /**
     * JobEvent subscription made in onResume and disposed in onPause.
     */
    private var deviceStatusSubscription: Disposable? = null
    /**
     * DeviceStatusEvent subscription that drives the firmware dialog; made in onResume, disposed
     * in onPause.
     */
    private var modeSubscription: Disposable? = null
    /**
     * Elapsed-realtime milliseconds of the last accepted click; shouldHandleClick compares against
     * it and only accepted clicks update it.
     */
    private var lastClickTime = 0L
    /**
     * True while a deep-link download started by connectPendingDevice is running; postCheckPending
     * will not start another, and the completion lambda clears it. checkFirstLaunchDialog also
     * reads it.
     */
    private var dialogShown = false

    private val logTag = "BaseActivity"

    /**
     * Set by subscribePrinterColorEvents on each resume.
     */
    private var printerColorSubscription: Disposable? = null
    /**
     * Set by subscribeSettingsEvents on each resume.
     */
    private var settingsSubscription: Disposable? = null

    /**
     * Open so a subclass can supply a different title view; the default yields null when the
     * layout has no toolbarTitle.
     */
    open fun titleView(): TextView? = findViewCached(R.id.toolbarTitle) as TextView?

    // Views already looked up by id
    private val viewCache = HashMap<Int, View>()

    /**
     * Public counterpart of isPermissionGranted, used by the list helpers below.
     */
    fun hasPermission(permission: String): Boolean =
        ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

    /**
     * Returns true and requests nothing when every permission is already granted, which includes
     * an empty list. Otherwise asks only for the missing ones and returns false; the answer
     * arrives in onRequestPermissionsResult with requestCode. Example: CAMERA granted and
     * BLUETOOTH_SCAN missing requests just BLUETOOTH_SCAN and returns false.
     */
    fun requestMissingPermissions(permissions: ArrayList<String>, requestCode: Int): Boolean {
        val pendingList = ArrayList<String>()
        permissions.forEach { if (!hasPermission(it)) pendingList.add(it) }

        return if (pendingList.isNotEmpty()) {
            requestPermissions(pendingList.toTypedArray(), requestCode)
            false
        } else {
            true
        }
    }

    /**
     * Only the camera permission is checked. When it is missing the user is sent to the app
     * settings dialog with request code 100 rather than a runtime prompt, and completion does not
     * run.
     */
    open fun checkCameraPermission(value: String, completion: () -> Unit) {
        if (!hasPermission(Manifest.permission.CAMERA)) {
            val message = if (isAndroid12OrNewer()) {
                getString(R.string.guidance_permission_android_twelve_and_above)
            } else {
                getString(R.string.guidance_permission)
            }
            showPermissionSettingsDialog(this, message, 100)
        } else {
            completion()
        }
    }

    /**
     * Checks every permission except camera and notifications; any missing one leads to the
     * settings dialog. With all granted, the two settings-button sources may still be stopped by
     * GPS being off on older devices (see needsSettingsPermission), which shows the location
     * dialog instead; otherwise completion runs.
     */
    open fun checkLocationPermissions(value: String, completion: () -> Unit) {
        val permissions = missingPermissionsExceptCamera()
        val manager = getSystemService(LOCATION_SERVICE) as LocationManager
        // Only the GPS provider counts; other location providers being on does not make this true.
        val isLocationServiceEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)

        // Notifications are removed so a declined notification permission on API 33+ never blocks
        // this flow.
        permissions.remove(Manifest.permission.POST_NOTIFICATIONS)

        if (permissions.isNotEmpty()) {
            val message = if (isAndroid12OrNewer()) {
                getString(R.string.guidance_permission_android_twelve_and_above)
            } else {
                getString(R.string.guidance_permission)
            }
            showPermissionSettingsDialog(this, message, 100)
        } else if (needsSettingsPermission(value, isLocationServiceEnabled)) {
            val message = getString(R.string.location_permission)
            showErrorDialog(this, message, value)
        } else {
            completion()
        }
    }

    /**
     * When any listed permission is missing, shows a message dialog whose button opens this app's
     * system details page, reporting back with requestCode. completion runs only on the
     * all-granted path; returning from settings does not call it, the result arrives in
     * onActivityResult instead.
     */
    fun checkAndGotoSettingsPermission(
        permissionList: ArrayList<String>,
        requestCode: Int,
        message: String = getString(R.string.weldevik_air_permission_required_dialog_text),
        cancelable: Boolean = true,
        completion: () -> Unit
    ) {
        if (!hasAllPermissions(permissionList)) {
            DialogHelper.showMessageDialog(
                this,
                message,
                getString(R.string.settings_naviagtion),
                cancelable
            ) {
                startActivityForResult(Intent().apply {
                    action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    data = Uri.fromParts("package", packageName, null)
                }, requestCode)
            }
        } else {
            completion()
        }
    }

    /**
     * Asks at run time for the permissions still missing (the answer arrives with requestCode);
     * once the user has declined one, opens the settings dialog instead. Completion runs only when
     * all are granted.
     */
    fun requestPermissionsOrGoToSettings(
        permissionList: ArrayList<String>,
        requestCode: Int,
        message: String = getString(R.string.weldevik_air_permission_required_dialog_text),
        cancelable: Boolean = true,
        completion: () -> Unit
    ) {
        // shouldShowRequestPermissionRationale is true after an earlier refusal, so any such
        // missing permission routes to the settings dialog rather than another runtime prompt.
        if (permissionList.any { !hasPermission(it) && shouldShowRequestPermissionRationale(it) }) {
            checkAndGotoSettingsPermission(permissionList, requestCode, message, cancelable, completion)
        } else if (requestMissingPermissions(permissionList, requestCode)) {
            completion()
        }
    }

    /**
     * Builds the required set per API level: 31+ uses the split Bluetooth permissions, 33+ adds
     * the granular media and notification permissions, 31–32 uses read storage, and below 31 uses
     * Bluetooth admin, fine location and write storage. CAMERA is checked on every level.
     */
    open fun missingPermissions(): ArrayList<String> = ArrayList<String>().apply {
        if (isAndroid12OrNewer()) {
            if (!isPermissionGranted(Manifest.permission.BLUETOOTH_SCAN)) add(Manifest.permission.BLUETOOTH_SCAN)
            if (!isPermissionGranted(Manifest.permission.BLUETOOTH_CONNECT)) add(Manifest.permission.BLUETOOTH_CONNECT)
            if (!isPermissionGranted(Manifest.permission.BLUETOOTH_ADVERTISE)) add(Manifest.permission.BLUETOOTH_ADVERTISE)

            if (isAndroid13OrNewer()) {
                if (!isPermissionGranted(Manifest.permission.READ_MEDIA_IMAGES)) add(Manifest.permission.READ_MEDIA_IMAGES)
                if (!isPermissionGranted(Manifest.permission.READ_MEDIA_VIDEO)) add(Manifest.permission.READ_MEDIA_VIDEO)
                if (!isPermissionGranted(Manifest.permission.POST_NOTIFICATIONS)) add(Manifest.permission.POST_NOTIFICATIONS)
            } else {
                if (!isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) add(Manifest.permission.READ_EXTERNAL_STORAGE)
            }
        } else {
            if (!isPermissionGranted(Manifest.permission.BLUETOOTH_ADMIN)) add(Manifest.permission.BLUETOOTH_ADMIN)
            if (!isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)) add(Manifest.permission.ACCESS_FINE_LOCATION)
            if (!isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        if (!isPermissionGranted(Manifest.permission.CAMERA)) add(Manifest.permission.CAMERA)
    }

    /**
     * Same lists as missingPermissions without CAMERA; the two must be changed together when a
     * permission is added or removed.
     */
    open fun missingPermissionsExceptCamera(): ArrayList<String> = ArrayList<String>().apply {
        if (isAndroid12OrNewer()) {
            if (!isPermissionGranted(Manifest.permission.BLUETOOTH_SCAN)) add(Manifest.permission.BLUETOOTH_SCAN)
            if (!isPermissionGranted(Manifest.permission.BLUETOOTH_CONNECT)) add(Manifest.permission.BLUETOOTH_CONNECT)
            if (!isPermissionGranted(Manifest.permission.BLUETOOTH_ADVERTISE)) add(Manifest.permission.BLUETOOTH_ADVERTISE)

            if (isAndroid13OrNewer()) {
                if (!isPermissionGranted(Manifest.permission.READ_MEDIA_IMAGES)) add(Manifest.permission.READ_MEDIA_IMAGES)
                if (!isPermissionGranted(Manifest.permission.READ_MEDIA_VIDEO)) add(Manifest.permission.READ_MEDIA_VIDEO)
                if (!isPermissionGranted(Manifest.permission.POST_NOTIFICATIONS)) add(Manifest.permission.POST_NOTIFICATIONS)
            } else {
                if (!isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) add(Manifest.permission.READ_EXTERNAL_STORAGE)
            }
        } else {
            if (!isPermissionGranted(Manifest.permission.BLUETOOTH_ADMIN)) add(Manifest.permission.BLUETOOTH_ADMIN)
            if (!isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)) add(Manifest.permission.ACCESS_FINE_LOCATION)
            if (!isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }

    /**
     * Same test as hasPermission, kept private for the list builders.
     */
    private fun isPermissionGranted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

    /**
     * True for an empty list, so callers with nothing to check proceed straight to completion.
     */
    fun hasAllPermissions(permissions: ArrayList<String>): Boolean =
        permissions.all { hasPermission(it) }

    /**
     * API 31 (S) and up.
     */
    fun isAndroid12OrNewer(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S

    /**
     * API 33 (TIRAMISU) and up.
     */
    private fun isAndroid13OrNewer(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU

    /**
     * True only for the two settings-button sources, with GPS off, powerOffEnabled false and API
     * below 31. Example: "btnSettings" on API 30 with GPS off and powerOffEnabled false gives
     * true, so checkLocationPermissions shows the location dialog; the same call on API 31 gives
     * false.
     */
    private fun needsSettingsPermission(screen: String, locationEnabled: Boolean): Boolean =
        (screen == "btnSettings" || screen == "btnSettingsGuidance") &&
                !locationEnabled &&
                !WeldevikApplication.powerOffEnabled &&
                !isAndroid12OrNewer()

    /**
     * Each group is reported granted only when all its members are; e.g. on API 33 storage is
     * granted only with both READ_MEDIA_IMAGES and READ_MEDIA_VIDEO. Below 33, where
     * POST_NOTIFICATIONS does not exist, notifications are read from the app-level notification
     * switch.
     */
    fun logPermissionStatus() {
        val bluetoothGranted = if (isAndroid12OrNewer()) {
            isPermissionGranted(Manifest.permission.BLUETOOTH_SCAN) && isPermissionGranted(Manifest.permission.BLUETOOTH_CONNECT)
        } else {
            // Below API 31 the Bluetooth group is reported from BLUETOOTH_ADMIN and
            // ACCESS_FINE_LOCATION together.
            isPermissionGranted(Manifest.permission.BLUETOOTH_ADMIN) && isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)
        }
        val bluetooth = if (bluetoothGranted) "granted" else "denied"
        val storageGranted = if (isAndroid12OrNewer()) {
            if (isAndroid13OrNewer()) {
                isPermissionGranted(Manifest.permission.READ_MEDIA_IMAGES) && isPermissionGranted(Manifest.permission.READ_MEDIA_VIDEO)
            } else {
                isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE)
            }
        } else {
            isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        val storage = if (storageGranted) "granted" else "denied"
        val camera = if (isPermissionGranted(Manifest.permission.CAMERA)) "granted" else "denied"
        val microphone = if (isPermissionGranted(Manifest.permission.RECORD_AUDIO)) "granted" else "denied"
        val notificationGranted = if (isAndroid13OrNewer()) {
            isPermissionGranted(Manifest.permission.POST_NOTIFICATIONS)
        } else {
            NotificationManagerCompat.from(this).areNotificationsEnabled()
        }
        val notification = if (notificationGranted) "granted" else "denied"
        AnalyticsLogger.getInstance().logAppPermission(this, bluetooth, notification, storage, camera, microphone)
    }

    /**
     * Maps each stored preference to its analytics enum and sends them in one logAppSettings call.
     */
    fun logSettingsStatus() {
        val preferences = WeldevikApplication.preferences
        val colorTone = if (preferences.isRichColorTone) ColorTone.RICH else ColorTone.NATURAL
        val onOffMode = if (preferences.isOnOffModeEnabled) OnOffMode.ON else OnOffMode.OFF
        val toggleOption = if (preferences.isToggleOptionEnabled) ToggleOption.ON else ToggleOption.OFF
        val toggleSwitch = if (preferences.isToggleSwitchEnabled) ToggleSwitch.ON else ToggleSwitch.OFF
        // Index 0 maps to MDY, 1 to YMD, and any other index, out-of-range ones included, to DMY.
        val dateFormat = when (preferences.dateFormat.index) {
            0 -> DateFormat2.MDY
            1 -> DateFormat2.YMD
            else -> DateFormat2.DMY
        }
        // Only value 1 reports LINK2. Every other mode reports LINK.
        val linkTarget = if (preferences.appMode.value == 1) LinkTarget.LINK2 else LinkTarget.LINK
        val trackingPermission = if (preferences.isTrackingAllowed) TrackingPermission.ALLOW else TrackingPermission.NOT_ALLOW
        AnalyticsLogger.getInstance().logAppSettings(this, colorTone, toggleSwitch, onOffMode, toggleOption, dateFormat, linkTarget, trackingPermission)
    }

    /**
     * Registers defaults of 90 for both version keys, then fetches with a zero cache age and
     * activates before comparing. The comparison sits inside the defaults' success listener, so
     * the keys always have a value when read.
     */
    fun initRemoteConfig() {
        val remoteConfig = FirebaseRemoteConfig.getInstance()

        // In dev mode the minimum fetch interval drops to 2 seconds.
        if (DevMode.isEnabled) {
            remoteConfig.setConfigSettingsAsync(
                FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(2L)
                    .build()
            )
        }

        remoteConfig.setDefaultsAsync(
            hashMapOf<String, Any>(
                "android_app_minimum_version_code" to 90,
                "android_app_latest_version_code" to 90
            )
        ).addOnSuccessListener {
            // The listener is bound to this activity, so it is removed when the activity stops. It
            // runs on success and failure alike; after a failed fetch the previously activated or
            // default values are compared.
            remoteConfig.fetch(0L).onSuccessTask { remoteConfig.activate() }.addOnCompleteListener(this) { task ->
                try {
                    // Values are read as strings and parsed; a non-integer value throws
                    // NumberFormatException, which is caught below, and then no dialog appears.
                    val latestVersionCode = remoteConfig.getString("android_app_latest_version_code").toInt()
                    val minVersionCode = remoteConfig.getString("android_app_minimum_version_code").toInt()
                    val currentVersionCode = 90
                    // The forced case is checked first. Example against the fixed 90: minimum 91
                    // and latest 95 forces the update; minimum 90 and latest 95 offers it
                    // optionally; both 90 shows nothing.
                    when {
                        currentVersionCode < minVersionCode -> { // forced update
                            showAppUpdateDialog(true)
                        }
                        currentVersionCode < latestVersionCode -> { // optional update
                            showAppUpdateDialog(false)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * OK dismisses and then opens BtConnectionActivity in every case. For the btnSettingsGuidance
     * source it first calls navigateToMain, so only a GuidanceActivity may pass that value, as the
     * cast requires it.
     */
    open fun showErrorDialog(context: Context, message: String, value: String) {
        AlertDialog.Builder(context).setMessage(message)
            .setPositiveButton(R.string.dialog_ok) { dialog, _ ->
                dialog.dismiss()
                if (value == "btnSettingsGuidance") {
                    (this as GuidanceActivity).navigateToMain()
                }
                BtConnectionActivity.start(this)
            }.show()
    }

    /**
     * In forced mode there is no cancel button and the dialog cannot be cancelled, so its only
     * button opens the store page and finishes this activity. Each double-quote character in the
     * message and button texts is replaced with the app name.
     */
    private fun showAppUpdateDialog(isForced: Boolean) {
        AppUtils.showAlertDialog(this) {
            setTitle(R.string.app_update_available)
            val message = getString(R.string.new_version_message).replace("\"", getString(R.string.app_name))
            setMessage(message)
            val buttonText = getString(R.string.update_button).replace("\"", getString(R.string.app_name))
            val builderContext = context
            setPositiveButton(buttonText) { _, _ ->
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${builderContext.packageName}")))
                finish()
            }
            if (!isForced) {
                setNegativeButton(R.string.dialog_cancel) { _, _ -> }
            }
            setCancelable(!isForced)
        }
    }

    /**
     * For each PrinterColorEvent, on the main thread: in WELDEVIK_MINI_LINK2 mode it registers the
     * device with the server when the network is available, logging either outcome; then, in every
     * mode, it hands the color to savePrinterColor.
     */
    private fun subscribePrinterColorEvents() {
        printerColorSubscription = DeviceEventBus.publisher
            .filter { it is PrinterColorEvent }
            .map { it as PrinterColorEvent }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { event ->
                if (WeldevikApplication.preferences.appMode == PrinterType.WELDEVIK_MINI_LINK2) {
                    LogHub.instance.logInfo("$logTag: PrinterColor event received ${event.color}")
                    // with(AppUtils) brings the isNetworkAvailable extension into scope so it can
                    // be called on this activity.
                    if (with(AppUtils) { this@BaseActivity.isNetworkAvailable() }) {
                        LogHub.instance.logInfo("$logTag: Register Device on Server Called")
                        DeviceRegistrar.register(this) {}
                    } else {
                        LogHub.instance.logInfo("$logTag: Offline Error on Register Device on Server Call")
                    }
                }
                savePrinterColor(event.color)
            }
    }

    /**
     * Every dynamic-link event triggers postCheckPending, which moves the work onto the main
     * looper whichever thread delivers the event.
     */
    private fun subscribeSettingsEvents() {
        settingsSubscription = EventBus.observe(EventDynamicLink::class.java)
            .subscribe {
                postCheckPending()
            }
    }

    /**
     * Posting to the main looper orders the dialogShown check with other UI work. With a sessionId
     * and no download running it starts one and clears dialogShown when done; otherwise it drops
     * the sessionId, so a link arriving while a download runs is discarded.
     */
    fun postCheckPending() {
        Handler(Looper.getMainLooper()).post {
            if (WeldevikApplication.sessionId != null && !dialogShown) {
                connectPendingDevice {
                    dialogShown = false
                }
            } else {
                WeldevikApplication.sessionId = null
            }
        }
    }

    /**
     * Sets dialogShown before starting so a second event cannot start a parallel download. Success
     * posts EventDynamicLinkDownloadCompleted and tracks a launch; both outcomes call completion,
     * which resets dialogShown through postCheckPending's lambda.
     */
    private fun connectPendingDevice(completion: () -> Unit) {
        dialogShown = true

        val callback = object : VideoDownloader.DownloadCallback {
            override fun onDownloadSuccess() {
                EventBus.postEvent(EventDynamicLinkDownloadCompleted())
                completion()
                AnalyticsTracker.trackLaunch()
            }

            override fun onDownloadFailed() {
                completion()
            }
        }

        val sessionId = WeldevikApplication.sessionId
        if (sessionId != null) {
            // Cleared before the download starts, so the same id is consumed only once.
            WeldevikApplication.sessionId = null
            VideoDownloader.Builder(this, sessionId).setCallback(callback).build().startFromDeepLink()
        } else {
            completion()
        }
    }

    // Called when the current printer sends a status update
    open fun updateDeviceStatus(status: ErrorStatus?) {
        // runOnUiThread runs at once on the main thread and posts otherwise, so this can be called
        // from any thread.
        runOnUiThread {
            // These ints are View constants: 8 is GONE, 0 VISIBLE and 4 INVISIBLE. A null status
            // leaves all four status views GONE.
            var visiblity = 8
            var percentageVisiblity = 8
            if (status != null) {
                visiblity = 0
                // The first value of the analytics pair is shown as the device name with
                // "(ANDROID)" removed; with analytics null the name is left as it was.
                WeldevikApplication.analytics?.let {
                    (findViewCached(R.id.deviceName) as TextView?)?.text = it.first.replace("(ANDROID)", "")
                }

                // Bands are 0 low, 1–20 short, 21–65 enough, 66–100 full, and above 100 unknown.
                val batteryLevel = status.percent

                // Branches are tested in order, so 20 gets the short icon and 21 the enough icon;
                // negative values also take the second branch since only exactly 0 is tested
                // first.
                when {
                    batteryLevel == 0 -> {
                        (findViewCached(R.id.batteryPercent) as TextView?)?.setTextColor(ContextCompat.getColor(this, R.color.colorTextLow))
                        (findViewCached(R.id.batteryIcon) as ImageView?)?.setImageResource(R.drawable.icn_battery_low)
                    }
                    batteryLevel <= 20 -> {
                        (findViewCached(R.id.batteryPercent) as TextView?)?.setTextColor(ContextCompat.getColor(this, R.color.colorTextLow))
                        (findViewCached(R.id.batteryIcon) as ImageView?)?.setImageResource(R.drawable.icn_battery_short)
                    }
                    batteryLevel <= 65 -> {
                        (findViewCached(R.id.batteryPercent) as TextView?)?.setTextColor(ContextCompat.getColor(this, R.color.colorText))
                        (findViewCached(R.id.batteryIcon) as ImageView?)?.setImageResource(R.drawable.icn_battery_enough)
                    }
                    batteryLevel <= 100 -> {
                        (findViewCached(R.id.batteryPercent) as TextView?)?.setTextColor(ContextCompat.getColor(this, R.color.colorText))
                        (findViewCached(R.id.batteryIcon) as ImageView?)?.setImageResource(R.drawable.icn_battery_full)
                    }
                    else -> {
                        (findViewCached(R.id.batteryPercent) as TextView?)?.setTextColor(ContextCompat.getColor(this, R.color.colorText))
                        (findViewCached(R.id.batteryPercent) as TextView?)?.text = getString(R.string.battery_percent_placeholder)
                        (findViewCached(R.id.batteryIcon) as ImageView?)?.setImageResource(R.drawable.icon_status_battery_unknown)
                    }
                }
                // When isReady is true the charge icon replaces whichever battery icon was just
                // chosen and the percent text is hidden while keeping its space.
                if (status.isReady) {
                    (findViewCached(R.id.batteryIcon) as ImageView?)?.setImageResource(R.drawable.icon_status_battery_charge)
                    percentageVisiblity = 4
                } else {
                    // Above 100 the placeholder set in the last branch stays; otherwise e.g. 42
                    // shows "42%".
                    if (batteryLevel <= 100) {
                        (findViewCached(R.id.batteryPercent) as TextView?)?.text = "$batteryLevel%"
                    }
                    percentageVisiblity = 0
                }

                (findViewCached(R.id.filmCount) as TextView?)?.text = "${status.errorCode}/10"

                when (status.errorCode) {
                    0, 1, 2 -> {
                        (findViewCached(R.id.filmCount) as TextView?)?.setTextColor(ContextCompat.getColor(this, R.color.colorTextLow))
                        (findViewCached(R.id.filmIcon) as ImageView?)?.setImageResource(R.drawable.icn_filmcounter_short)
                    }
                    else -> {
                        (findViewCached(R.id.filmCount) as TextView?)?.setTextColor(ContextCompat.getColor(this, R.color.colorText))
                        (findViewCached(R.id.filmIcon) as ImageView?)?.setImageResource(R.drawable.icn_filmcounter_full)
                    }
                }
            } else {

                (findViewCached(R.id.deviceName) as TextView?)?.text = getString(R.string.device_name_placeholder)

                // Only MainActivity resets its status views to placeholders; other screens just
                // hide them below.
                if (this.localClassName.endsWith("ui.MainActivity")) {
                    (findViewCached(R.id.batteryPercent) as TextView).text = getString(R.string.battery_percent_placeholder)
                    (findViewCached(R.id.filmCount) as TextView).text = getString(R.string.film_count_placeholder)
                    (findViewCached(R.id.batteryIcon) as ImageView).setImageResource(R.drawable.icon_status_battery_unknown)
                    (findViewCached(R.id.filmIcon) as ImageView).setImageResource(R.drawable.icon_status_film_unknown)
                    (findViewCached(R.id.batteryPercent) as TextView).setTextColor(ContextCompat.getColor(this, R.color.colorText))
                    (findViewCached(R.id.filmCount) as TextView).setTextColor(ContextCompat.getColor(this, R.color.colorText))
                }
            }
            (findViewCached(R.id.batteryPercent) as TextView?)?.visibility = percentageVisiblity
            (findViewCached(R.id.batteryIcon) as ImageView?)?.visibility = visiblity
            (findViewCached(R.id.filmCount) as TextView?)?.visibility = visiblity
            (findViewCached(R.id.filmIcon) as ImageView?)?.visibility = visiblity

            (findViewCached(R.id.btnSettings) as LinearLayout?)?.setOnClickListener {
                // The listener is reattached on every status update. shouldHandleClick drops taps
                // within one second of the last accepted one, and the location checks must pass
                // before BtConnectionActivity opens.
                if (shouldHandleClick()) {
                    checkLocationPermissions("btnSettings") {
                        BtConnectionActivity.start(this)
                    }
                }
            }
        }
    }

    /*Show SP-4 Firmware Update dialog if needed checking printers versions*/
    private fun showFirmwareUpdateDialog() {
        // Setting firstLaunch first stops the device-status subscription in onResume from showing
        // this dialog again while it stays true.
        WeldevikApplication.firstLaunch = true
        // Skips showing when the activity is finishing or destroyed, so no dialog is attached to a
        // window that is going away.
        if (!isFinishing && !isDestroyed) {
            AppUtils.showAlertDialog(this) {
                setTitle(R.string.fw_update_available)
                setMessage(getString(R.string.fw_update_for_futaba_head))
                setPositiveButton(R.string.fw_update_for_FT_head_yes_btn) { _, _ ->
                    openSettingsActivity()
                }
                // A null listener only dismisses the dialog.
                setNegativeButton(R.string.fw_update_for_FT_head_no_btn, null)
            }
        }
    }

    /**
     * Opens settings with the true flag; subclasses may override to route elsewhere.
     */
    open fun openSettingsActivity() {
        SettingsActivity.start(this, true)
    }

    /**
     * @param errorPage whether the activity is finished once the dialog is confirmed.
     */
    fun showUnsupportedImageDialog(errorPage: Boolean) {
        AppUtils.showAlertDialog(this) {
            setTitle("")
            setMessage(R.string.image_does_not_support)
            // Not cancellable, so finishing happens only through the OK button.
            setCancelable(false)
            setPositiveButton(R.string.ok) { dialog, _ ->
                dialog.dismiss()
                if (errorPage) {
                    finish()
                }
            }
        }
    }

    /**
     * OK and CANCELLED are ignored. NOW_PRINTING_ERROR is kept out of analytics but still shows a
     * dialog. A null errorDetail with WELDEVIK_ERROR logs a null code.
     */
    protected fun handleConnectionError(resultCode: ResultCode, errorDetail: ErrorDetail?) {
        // For analytics, WELDEVIK_ERROR reports the detail's code while every other result reports
        // its own code.
        if (resultCode != ResultCode.OK && resultCode != ResultCode.CANCELLED) {
            if (resultCode == ResultCode.WELDEVIK_ERROR) {
                if (errorDetail != ErrorDetail.NOW_PRINTING_ERROR) {
                    AnalyticsTracker.logNativeError(errorDetail?.code, errorDetail.toString())
                }
            } else {
                AnalyticsTracker.logNativeError(resultCode.code, resultCode.toString())
            }
            // Update-required shows the optional update dialog instead of an error message and
            // skips the disconnect below.
            if (resultCode == ResultCode.APP_UPDATE_REQUIRED) {
                LogHub.instance.logError("App update required compare with client device information and device information $resultCode")
                if (!isFinishing && !isDestroyed) {
                    showAppUpdateDialog(false)
                }
            } else {
                LogHub.instance.logError("Connection error $resultCode")
                if (!isFinishing && !isDestroyed) {
                    AppUtils.showAlertDialog(this) {
                        setTitle("")
                        // The message text is built from both the result code and the detail.
                        setMessage(ErrorMessageFormatter.INSTANCE.formatError(context, resultCode, errorDetail))
                        setCancelable(true)
                    }
                }
                // Only a lost connection tears down: the device is disconnected and analytics
                // cleared, so updateDeviceStatus stops refreshing the device name from it.
                if (resultCode == ResultCode.CONNECTION_LOSE) {
                    LogHub.instance.logError("Connection error $resultCode")
                    val accessService = WeldevikAccessService.Companion
                    accessService.instance.disconnectDevice(false)
                    WeldevikApplication.analytics = null
                }
            }
        }
    }

    /**
     * Stores the pattern through the access service, then, only when powerOffEnabled, sends it to
     * the printer, retrying every 50 ms on the main looper while the printer is busy; each retry
     * repeats the store call. completion runs once: after the send callback, or at once when
     * powerOffEnabled is false.
     */
    fun setColorPattern(mode: PatternMode, pattern: ColorPattern, completion: () -> Unit) {
        val accessService = WeldevikAccessService.Companion
        accessService.instance.setColorPattern(mode, pattern)
        if (WeldevikApplication.powerOffEnabled) {
            if (WeldevikPrinter.getInstance().isBusy) {
                LogHub.instance.logInfo("$logTag:setColorPattern wait for 100")
                Handler(Looper.getMainLooper()).postDelayed({ setColorPattern(mode, pattern, completion) }, 50)
            } else {
                LogHub.instance.logInfo("$logTag:setColorPattern")
                // The callback status is only logged; completion runs whether the send succeeded
                // or failed.
                WeldevikPrinter.getInstance().sendRgbPatterns(mode, pattern.timeInMilliSecond, pattern.repeat, pattern.rgb24Patterns, object : ResultCallback {
                    override fun onCompleted(status: ResultCode, error: ErrorDetail?) {
                        LogHub.instance.logInfo("Set ColorPattern : $status($error)")
                        completion()
                    }
                })
            }
        } else {
            completion()
        }
    }

    /**
     * Extension usable inside subclasses; handleClick receives the which-value of the click, which
     * for a plain positive button is DialogInterface.BUTTON_POSITIVE.
     */
    fun androidx.appcompat.app.AlertDialog.Builder.positiveButton(
        text: String = getString(R.string.dialog_ok),
        handleClick: (Int) -> Unit = { _: Int -> }
    ) {
        setPositiveButton(text) { _, selectedIndex: Int ->
            handleClick(selectedIndex)
        }
    }

    /**
     * Hands a fresh AppCompat builder bound to this activity to the caller, then creates the
     * dialog without showing it; the caller must call show().
     */
    fun createAlertDialog(dialogBuilder: (dialogBuilder: androidx.appcompat.app.AlertDialog.Builder) -> Unit): androidx.appcompat.app.AlertDialog {
        val builder: androidx.appcompat.app.AlertDialog.Builder

        builder = androidx.appcompat.app.AlertDialog.Builder(this)

        dialogBuilder(builder)

        return builder.create()
    }

    /**
     * Dims each view to 30% opacity on ACTION_DOWN; any other action, ACTION_MOVE included,
     * restores full opacity. Returning false leaves the event to the view's own click handling.
     */
    fun setTouchAlphaListeners(vararg view: View) {
        for (listener in view) {
            listener.setOnTouchListener { v, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    v.alpha = (0.30f)
                } else {
                    v.alpha = (1f)
                }
                return@setOnTouchListener false
            }
        }
    }

    /**
     * The confirm action runs onConfirmClick; the other button passes an empty action.
     */
    fun showDiscardWarning(onConfirmClick: () -> Unit) {
        val alertDialog = DialogHelper.createAlertDialog(
            this,
            "",
            getString(R.string.image_edit_discard_warning),
            getString(R.string.yes),
            getString(R.string.no),
            {
                onConfirmClick()
            },
            {}
        )
        alertDialog.show()
    }

    /**
     * db is available only after this call returns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        db = WeldevikApplication.databaseObject
    }

    /**
     * Disposing here means no event updates views while paused; onResume creates fresh
     * subscriptions.
     */
    override fun onPause() {
        super.onPause()
        deviceStatusSubscription?.dispose()
        modeSubscription?.dispose()
        deviceStatusSubscription?.dispose()

        printerColorSubscription?.dispose()
        settingsSubscription?.dispose()
    }

    /**
     * Refreshes status from the current state first, then possibly shows the pending firmware
     * dialog, then subscribes to events.
     */
    override fun onResume() {
        super.onResume()

        AnalyticsLogger.getInstance().registerListeners()

        // Initial paint from WeldevikApplication.bluetoothManager, so the views are right before
        // any event arrives.
        updateDeviceStatus(WeldevikApplication.bluetoothManager)

        // isFirstLaunch is consumed here; the device-status subscription sets it back to true when
        // it fires on BtConnectionActivity, so the dialog is shown by the next screen to resume,
        // provided powerOffEnabled is true.
        if (AppUtils.isFirstLaunch) {
            AppUtils.isFirstLaunch = false
            if (WeldevikApplication.powerOffEnabled) {
                showFirmwareUpdateDialog()
            }
        }

        // Job events refresh the status views on every screen except the four listed, matched by
        // class-name suffix.
        deviceStatusSubscription = DeviceEventBus.publisher
            .filter { it is JobEvent }
            .map { it as JobEvent }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { event ->
                if (!this.localClassName.endsWith("ui.SplashActivity") &&
                    !this.localClassName.endsWith("ui.settings.BtConnectionActivity") &&
                    !this.localClassName.endsWith("ui.guidance.GuidanceActivity") &&
                    !this.localClassName.endsWith("ui.printhistory.PrintHistoryPreview")
                ) {
                    updateDeviceStatus(event.status)
                }
            }

        /*Show SP-4 Firmware Update dialog if needed checking printers versions*/
        modeSubscription = DeviceEventBus.publisher
            .filter { it is DeviceStatusEvent }
            .map { it as DeviceStatusEvent }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Shows the firmware dialog only for this model, with a revision whose digits form
                // a number below 103 and the FilterType checked below. Non-digits are stripped
                // first, so "r1.02" becomes 102; the !! and toInt need a non-null revision
                // containing a digit.
                if (it.device.modelNumber == "SP-4") {
                    val version = it.device.fwRevision!!.replace("[^0-9]".toRegex(), "").toInt()
                    val isOldSP4 = version < 103
                    val isFutabaFilter = it.device.printerType == FilterType.FUTABA
                    if (isOldSP4 && isFutabaFilter) {
                        // On BtConnectionActivity the dialog is deferred by setting isFirstLaunch
                        // instead of showing it here.
                        val isBackToDeviceFlow = this.localClassName.endsWith("ui.settings.BtConnectionActivity")
                        if (!WeldevikApplication.firstLaunch) {
                            if (isBackToDeviceFlow) {
                                AppUtils.isFirstLaunch = true
                            } else {
                                showFirmwareUpdateDialog()
                            }
                        }
                    }
                }
            }
        // Both helpers overwrite their subscription fields, which onPause disposes.
        subscribeSettingsEvents()
        subscribePrinterColorEvents()
    }

    /**
     * Waits 5 s on a background thread, then compares the stored last mode with the current one. A
     * change with a non-blank link value is tracked as first-time when the last mode was UNKNOWN
     * and as a mode change otherwise, then saved so it is reported once. A blank link value leaves
     * the saved mode unchanged, so the check repeats on the next call.
     */
    fun startAppModeSync() {
        Thread {
            Thread.sleep(5000L)
            val preferences = WeldevikApplication.preferences

            val lastKnownMode = preferences.lastAppMode
            val currentMode = preferences.appMode

            if (lastKnownMode != currentMode) {
                val linkTypes = LinkType.Companion
                val linkValue = linkTypes.fromPrinterType(currentMode).value

                if (!linkValue.isBlank()) {
                    if (lastKnownMode == PrinterType.UNKNOWN) {
                        AnalyticsTracker.trackEventMaybeDelayed(
                            InitialStep.APP_MODE_FIRST_TIME.screen,
                            InitialStep.APP_MODE_FIRST_TIME.key,
                            linkValue,
                            true
                        )
                    } else {
                        AnalyticsTracker.trackEvent(
                            AnalyticsEvent.APP_MODE_CHANGE.eventName,
                            AnalyticsEvent.APP_MODE_CHANGE.key,
                            linkValue
                        )
                    }

                    preferences.saveAppMode(currentMode)
                }
            }
        }.start()
    }

    /**
     * Default just finishes; subclasses may override.
     */
    open fun backClick(view: View) {
        finish()
    }

    /**
     * Opens MainActivity with the true flag.
     */
    open fun topClick(view: View) {
        MainActivity.start(this, true)
    }

    open fun setToolbarTitle(title: String) {
        (findViewCached(R.id.toolbarTitle) as TextView?)?.text = title
    }

    /**
     * Hides the text title and shows the image view in its place before setting the image.
     */
    open fun setToolbarImage(@DrawableRes resId: Int) {
        (findViewCached(R.id.toolbarTitle) as TextView?)?.let { ViewExtensions.INSTANCE.hide(it) }
        (findViewCached(R.id.toolbarImage) as AppCompatImageView?)?.let { ViewExtensions.INSTANCE.show(it) }
        (findViewCached(R.id.toolbarImage) as AppCompatImageView?)?.setImageResource(resId)
    }

    /**
     * Labels come from resources; the title is the videos string only for VIDEO_ONLY and the
     * photos string for every other type. initialTab starts at the configuration's defaultTab.
     */
    fun buildMediaDialogOptions(mediaType: MediaType): ImagePickerActivityConfiguration {
        val configuration = ImagePickerActivityConfiguration()

        configuration.momentsLabel = getString(R.string.moments)
        configuration.albumsLabel = getString(R.string.my_albums)
        configuration.cancelLabel = getString(R.string.dialog_cancel)

        configuration.mediaType = mediaType
        configuration.editStatus = EditStatus.BASIC2
        configuration.titleLabel = when (mediaType) {
            MediaType.VIDEO_ONLY -> {
                getString(R.string.videos)
            }
            else -> {
                getString(R.string.photos)
            }
        }
        configuration.initialTab = configuration.defaultTab
        return configuration
    }

    /**
     * VIDEO_ONLY starts MovieSelectionActivity with the Intent its companion builds; other types
     * let ImageAndVideoSelectActivity start itself, with a null third argument.
     */
    fun startMediaSelection(mediaType: MediaType) {
        val configuration = buildMediaDialogOptions(mediaType)
        when (mediaType) {
            MediaType.VIDEO_ONLY -> {
                startActivity(MovieSelectionActivity.companion.start(this, configuration))
            }
            else -> {
                ImageAndVideoSelectActivity.companion.start(this, configuration, null)
            }
        }
    }

    /**
     * Reports a color at most once per firmware revision. With no model, no revision, an already
     * known revision or a blank slug, nothing is tracked and the revision is not remembered.
     */
    private fun savePrinterColor(color: Int) {
        val info = WeldevikPrinter.getInstance().model
        if (info != null) {
            val printerFw = info.fwRevision
            if (printerFw != null && !WeldevikApplication.preferences.isPrinterKnown(printerFw)) {
                val name = CameraColor.names.toSlug(color)
                if (!name.isBlank()) {
                    AnalyticsTracker.trackEvent(
                        AnalyticsEvent.PRINTER_COLOR.eventName,
                        AnalyticsEvent.PRINTER_COLOR.key,
                        name
                    )
                    WeldevikApplication.preferences.rememberPrinter(printerFw)
                }
            }
        }
    }

    /**
     * Caches only hits; an id not found yet is looked up again on each call, so views that appear
     * later are still found. Open and protected so subclasses can resolve views differently.
     */
    protected open fun findViewCached(id: Int): View? {
        var result = viewCache[id]
        if (result == null) {
            result = findViewById<View?>(id)
            if (result != null) viewCache[id] = result
        }

        return result
    }

    /**
     * True at most once per second. Example: clicks at 10 000 ms and 10 400 ms give true then
     * false; a click at 11 000 ms gives true again, since 11 000 − 10 000 is not below 1 000 and
     * the rejected click did not move lastClickTime.
     */
    fun shouldHandleClick(): Boolean {
        if ((SystemClock.elapsedRealtime() - this.lastClickTime) < 1_000L) {
            return false
        } else {
            this.lastClickTime = SystemClock.elapsedRealtime()
            return true
        }
    }

    /**
     * Requires every permission but notifications, camera included; any missing one shows the
     * settings dialog, and completion runs only when none is missing.
     */
    fun checkNotificationPermission(completion: () -> Unit) {
        val permissions = missingPermissions()

        permissions.remove(Manifest.permission.POST_NOTIFICATIONS)

        if (permissions.isNotEmpty()) {
            val message = if (isAndroid12OrNewer()) {
                getString(R.string.guidance_permission_android_twelve_and_above)
            } else {
                getString(R.string.guidance_permission)
            }
            showPermissionSettingsDialog(this, message, 100)
        } else {
            completion()
        }
    }

    /**
     * Set when showPermissionSettingsDialog shows its dialog; the settings button and any
     * dismissal clear it.
     */
    private var isPermissionSettingsDialogShowing = false

    /**
     * The dialog is built on each call but shown only when none is already up, so a second call
     * while one shows is dropped. The settings result returns in onActivityResult with
     * requestCode.
     */
    open fun showPermissionSettingsDialog(
        context: Context,
        message: String,
        requestCode: Int
    ) {
        AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(R.string.settings_naviagtion) { dialog, _ ->
                isPermissionSettingsDialogShowing = false
                dialog.dismiss()

                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS

                // Get the name of our package
                intent.data = Uri.fromParts("package", packageName, null)
                startActivityForResult(intent, requestCode)
            }.setOnDismissListener {
                isPermissionSettingsDialogShowing = false
            }.run {
                if (!isPermissionSettingsDialogShowing) {
                    show()
                    isPermissionSettingsDialogShowing = true
                }
            }
    }

    /**
     * Shows the print/download video dialog when hasShownSetup is false; the first branch's extra
     * conditions (no sessionId, no download running, rich mode not shown, MINI_LINK2 mode) lead to
     * the same dialog. markDialogShown(true) is written right after the show call, not when
     * onDialogShown runs.
     */
    fun checkFirstLaunchDialog(onDialogShown: () -> Unit) {
        val app = WeldevikApplication.Companion

        when {
            !app.preferences.hasShownSetup &&
                    app.sessionId == null && !dialogShown && !app.preferences.hasShownRichMode &&
                    app.preferences.appMode == PrinterType.WELDEVIK_MINI_LINK2 -> {
                DialogHelper.showPrintDownloadWithVideoDialog(this, true) {
                    onDialogShown()
                }
                app.preferences.markDialogShown(true)
            }

            !app.preferences.hasShownSetup -> {
                DialogHelper.showPrintDownloadWithVideoDialog(this, true) {
                    onDialogShown()
                }
                app.preferences.markDialogShown(true)
            }
        }
    }

    /**
     * Convert a string of large size into smaller string of array
     */
    fun splitTextToChunks(text: String, chunkSize: Int): Array<String> {
        // Steps through the text by chunkSize and the last chunk holds the remainder. Example:
        // "abcdefg" with 3 gives "abc", "def", "g"; empty text gives an empty array. chunkSize
        // must be positive, or the index never advances.
        val listString: MutableList<String> = ArrayList()
        val s = text.length
        var i = 0
        while (i < s) {
            listString.add(text.substring(i, minOf(s, i + chunkSize)))
            i += chunkSize
        }
        return listString.toTypedArray()
    }

    /**
     * Extension usable inside subclasses. Text without the placeholder is set as is, and when the
     * drawable cannot be loaded the text is left untouched.
     */
    fun TextView.setTextWithImage(
        context: Context,
        textContent: String,
        stringToBeReplacedWithImage: String,
        drawableId: Int,
        width: Int,
        height: Int
    ) {
        val parts = textContent.split(stringToBeReplacedWithImage)
        if (parts.size <= 1) {
            text = textContent
            return
        }

        val drawable: Drawable = ContextCompat.getDrawable(context, drawableId) ?: return
        // mutate() gives this span its own drawable state, so setting bounds does not change other
        // users of the same resource.
        drawable.mutate()
        drawable.setBounds(0, 0, width, height)

        // The placeholder text reserves room for the image
        val completeText = textContent

        val builder = SpannableStringBuilder(completeText)

        // Replace the first placeholder with the image
        val indexOfKeyword = completeText.indexOf(stringToBeReplacedWithImage)
        // The placeholder characters stay in the text and the span draws the image over their
        // range; only the first occurrence gets an image even when the text holds several.
        builder.setSpan(
            DrawableImageSpan(drawable), indexOfKeyword, indexOfKeyword + stringToBeReplacedWithImage.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )

        setText(builder, TextView.BufferType.SPANNABLE)
    }
}
