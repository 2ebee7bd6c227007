/*
 * This base activity keeps a printer status header up to date, gates the Bluetooth connection
 * screen behind runtime permissions, and builds configuration objects for the stamp module.
 * onCreate takes the shared database from the application object. onResume draws the header once
 * from the application's bluetoothManager value, then subscribes to DeviceEventBus and sends each
 * JobEvent through checkBtConnection and updateStatus into updateStatusUi on the main thread.
 * onPause disposes that subscription. Tapping the header runs isClickAllowed, then
 * checkPermissions, which shows a settings dialog or a location dialog, or else opens the
 * Bluetooth connection screen.
 */
package app.base

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import callbacks.ImageCallback
import com.elsadex.instaxbod.WeldevikApplication
import com.elsadex.instaxbod.components.DialogHelper
import com.elsadex.instaxbod.db.AppDatabase
import com.elsadex.instaxbod.ui.EditScreenActivity
import com.elsadex.instaxbod.ui.MainActivity
import com.elsadex.instaxbod.ui.settings.BtConnectionActivity
import com.elsadex.instaxminiLink.R
import configuration.FontgenicConfiguration as AnalyticsConfig
import app.history.entity.IconEntity
import events.DeviceEventBus
import events.JobEvent
import weldevik.model.ErrorStatus
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.jvm.internal.Ref.BooleanRef
import app.image.MediaSaver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import analytics3.AnalyticsLogger
import app.media2.StampParams

/**
 * Every header view is looked up by id with a safe call, so subclasses whose layout lacks a view
 * simply skip that update.
 */
abstract class BaseActivity : AppCompatActivity() {

    @Transient
    lateinit var db: AppDatabase
    /**
     * Read-only view of db that returns the same instance, with the same requirement that onCreate
     * has already run.
     */
    val database: AppDatabase get() = db

    /**
     * The elapsedRealtime time in milliseconds of the last click that isClickAllowed accepted; it
     * starts at 0, so the first click passes.
     */
    private var lastClickTime: Long = 0

    /**
     * Handed to image components: saveIcon stores a stamp in the collection, and sendImage hands
     * an overlay to the edit screen.
     */
    val imageCallback: ImageCallback = object : ImageCallback {
        override fun showError(message: String?, context: Context) {
        }

        override fun reportError(message: String, context: Context) {
        }

        override fun saveIcon(stampImage: Bitmap, isWhite: Boolean, context: Context) {
            // The pattern includes milliseconds, so two icons saved within the same second still
            // get different file names. A fixed locale keeps the name independent of the device
            // locale.
            val stamp = SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.JAPAN).format(
                System.currentTimeMillis(),
            )
            // Only the saved file's path is stored in the database row, not the bitmap itself.
            val storePath = MediaSaver.INSTANCE.saveBitmapToFile(
                stampImage,
                MediaSaver.INSTANCE.getIconsDirectory(context),
                "ICON_$stamp.png"
            ).path
            // This goes through WeldevikApplication.databaseObject, the same object onCreate
            // stores in db. The insert runs on whatever thread calls saveIcon.
            WeldevikApplication.databaseObject.printHistoryDao().insertIcon(
                IconEntity(
                    0, storePath,
                    Date(),
                    isWhite
                )
            )

            // The count is read after the insert, so it already includes the icon just added.
            AnalyticsLogger.getInstance().logSketchPrintCollectionAdd(
                WeldevikApplication.databaseObject.printHistoryDao().countIcons()
            )
        }

        override fun sendImage(
            overlayImage: Bitmap,
            context: Context,
            userFlowModel: StampParams
        ) {
            // The file name is fixed, so each send overwrites the previous temporary image in the
            // images directory.
            val image = MediaSaver.INSTANCE.saveBitmapToFile(
                overlayImage,
                MediaSaver.INSTANCE.getImagesDirectory(context),
                "Zenvavel_Temp.png"
            )

            // The saved file is passed in its string form, together with the print label and the
            // caller's StampParams.
            EditScreenActivity.launchZenvavel(
                context,
                image.toString(),
                context.getString(R.string.zenvavel_print),
                userFlowModel
            )
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before anything reads db, such as createZenvavelConfigFile; earlier
        // access to the lateinit field throws.
        db = WeldevikApplication.databaseObject
    }

    /**
     * Disposing here stops header updates while the screen is not in front; onResume subscribes
     * again.
     */
    override fun onPause() {
        super.onPause()
        subscription?.dispose()
    }

    /**
     * Null until the first onResume; the ?. in onPause covers a pause that happens before any
     * subscribe.
     */
    private var subscription: Disposable? = null

    override fun onResume() {
        super.onResume()
        // Draws the current status right away, so the header is correct before the first job event
        // arrives.
        updateStatus(WeldevikApplication.bluetoothManager)

        // The cast in the map lambda only succeeds for JobEvent instances, which is exactly what
        // the filter lambda tests for.
        subscription = DeviceEventBus.publisher.filter {
                it is JobEvent
            }.map {
                it as JobEvent
            }.observeOn(AndroidSchedulers.mainThread())
            .subscribe { checkBtConnection(it) }
    }

    /**
     * Runs on the main thread because of observeOn in onResume.
     */
    private fun checkBtConnection(event: JobEvent) {
        // localClassName is relative to the app package, so these substring checks also match any
        // class whose name contains the listed path.
        // The listed screens never have their header changed by job events.
        if (localClassName.contains("ui.SplashActivity") ||
            localClassName.contains("ui.settings.BtConnectionActivity") ||
            localClassName.contains("ui.guidance.GuidanceActivity") ||
            localClassName.contains("ui.printhistory.PrintHistoryPreview")
        ) {
            return
        }
        // A null status in the event hides the battery and film views (see updateStatusUi).
        updateStatus(event.status)
    }

    /**
     * Callable from any thread; runOnUiThread runs the update at once when already on the main
     * thread and posts it otherwise.
     */
    fun updateStatus(status: ErrorStatus?) {
        runOnUiThread {
            updateStatusUi(status)
        }
    }

    /**
     * A non-null status fills in the device name, battery and film views and shows them. A null
     * status puts the placeholder name in place and hides the other four views with GONE.
     */
    private fun updateStatusUi(status: ErrorStatus?) {
        // Visibility of the battery icon and the film views
        var statusVisibility = View.VISIBLE
        val batteryLabelVisibility: Int
        if (status != null) {
            // analytics.first must be a String, or the cast throws a ClassCastException. For
            // example, "Mini(ANDROID)" becomes "Mini", while "Mini (ANDROID)" keeps a trailing
            // space.
            WeldevikApplication.analytics?.let { analytics ->
                findViewById<TextView>(R.id.tv_printer_name)?.let { printerNameLabel ->
                    val deviceName = (analytics.first as String).replace(
                        "(ANDROID)",
                        ""
                    )
                    printerNameLabel.text = deviceName
                }
            }
            val batteryLevel = status.getPercent()
            // A level above 100 means unknown. For example, 0 shows the NG icon, 15 low, 40 half
            // and 80 full.
            when {
                batteryLevel == 0 -> {
                    findViewById<TextView>(R.id.tv_battery_label)?.setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.colorTextLow
                        )
                    )
                    findViewById<ImageView>(R.id.iv_battery_icon)?.setImageResource(R.drawable.icon_status_battery_ng)
                }

                // The branches are tested in order, so 20 counts as low, 65 as half and 100 as
                // full. A negative level skips the 0 branch and lands here as low.
                batteryLevel <= 20 -> {
                    findViewById<TextView>(R.id.tv_battery_label)?.setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.colorTextLow
                        )
                    )
                    findViewById<ImageView>(R.id.iv_battery_icon)?.setImageResource(R.drawable.icon_status_battery_low)
                }

                batteryLevel <= 65 -> {
                    findViewById<TextView>(R.id.tv_battery_label)?.setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.colorText
                        )
                    )
                    findViewById<ImageView>(R.id.iv_battery_icon)?.setImageResource(R.drawable.icon_status_battery_half)
                }

                batteryLevel <= 100 -> {
                    findViewById<TextView>(R.id.tv_battery_label)?.setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.colorText
                        )
                    )
                    findViewById<ImageView>(R.id.iv_battery_icon)?.setImageResource(R.drawable.icon_status_battery_full)
                }

                else -> {
                    // > 100, show unknown icon
                    findViewById<TextView>(R.id.tv_battery_label)?.setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.colorText
                        )
                    )
                    // Only this branch sets the placeholder text; the numeric text at the charging
                    // check is skipped for levels above 100, so the placeholder stays.
                    findViewById<TextView>(R.id.tv_battery_label)?.text =
                        getString(R.string.battery_percent_placeholder)
                    findViewById<ImageView>(R.id.iv_battery_icon)?.setImageResource(R.drawable.icon_status_battery_unknown)
                }
            }
            // isReady is treated as charging. The charge icon replaces whichever battery icon was
            // just chosen, but the label colour set above stays, and the label is hidden with
            // INVISIBLE so the layout keeps its space.
            if (status.isReady) {
                //Charging
                findViewById<ImageView>(R.id.iv_battery_icon)?.setImageResource(R.drawable.icon_status_battery_charge)
                batteryLabelVisibility = View.INVISIBLE
            } else {
                // Only 0 through 100 get a number; for example, 80 shows "80%".
                if (batteryLevel <= 100) {
                    findViewById<TextView>(R.id.tv_battery_label)?.text =
                        batteryLevel.toString() + "%"
                }
                batteryLabelVisibility = View.VISIBLE
            }
            // errorCode is shown as a count out of 10; for example, 7 gives "7/10".
            findViewById<TextView>(R.id.tv_film_count)?.text = status.errorCode.toString() + "/10"
            // Film left: none, low (1 or 2) or enough
            when (status.errorCode) {
                0 -> {
                    findViewById<TextView>(R.id.tv_film_count)?.setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.colorTextLow
                        )
                    )
                    findViewById<ImageView>(R.id.iv_film_icon)?.setImageResource(R.drawable.icon_status_film_empty)
                }

                // 1 and 2 show the low icon in the low colour. Any value not matched above,
                // including negatives, falls to the normal branch.
                1, 2 -> {
                    findViewById<TextView>(R.id.tv_film_count)?.setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.colorTextLow
                        )
                    )
                    findViewById<ImageView>(R.id.iv_film_icon)?.setImageResource(R.drawable.icon_status_film_low)
                }

                else -> {
                    findViewById<TextView>(R.id.tv_film_count)?.setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.colorText
                        )
                    )
                    findViewById<ImageView>(R.id.iv_film_icon)?.setImageResource(R.drawable.icon_status_film_normal)
                }
            }
        } else {
            // The printer name view is never hidden, so with no status it shows the placeholder.
            findViewById<TextView>(R.id.tv_printer_name)?.text =
                getString(R.string.device_name_placeholder)
            // Only MainActivity resets the battery and film texts, icons and colours to their
            // unknown state; other screens keep their last values in the hidden views.
            if (localClassName.contains("ui.MainActivity")) {
                findViewById<TextView>(R.id.tv_battery_label).text =
                    getString(R.string.battery_percent_placeholder)
                findViewById<TextView>(R.id.tv_film_count).text =
                    getString(R.string.film_count_placeholder)
                findViewById<ImageView>(R.id.iv_battery_icon).setImageResource(R.drawable.icon_status_battery_unknown)
                findViewById<ImageView>(R.id.iv_film_icon).setImageResource(R.drawable.icon_status_film_unknown)
                findViewById<TextView>(R.id.tv_battery_label).setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.colorText
                    )
                )
                findViewById<TextView>(R.id.tv_film_count).setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.colorText
                    )
                )
            }
            // GONE removes the views from the layout rather than leaving blank space.
            statusVisibility = View.GONE
            batteryLabelVisibility = View.GONE
        }
        // Visibility is applied after both branches, so each path only has to choose the values.
        findViewById<TextView>(R.id.tv_battery_label)?.visibility = batteryLabelVisibility
        findViewById<ImageView>(R.id.iv_battery_icon)?.visibility = statusVisibility
        findViewById<TextView>(R.id.tv_film_count)?.visibility = statusVisibility
        findViewById<ImageView>(R.id.iv_film_icon)?.visibility = statusVisibility

        // The listener is set again on every update. Screens without the header layout get no
        // listener.
        findViewById<LinearLayout>(R.id.ll_status_header)?.setOnClickListener(
            this@BaseActivity::onConnectionClick
        )
    }

    /**
     * Open so subclasses can replace the default, which just finishes this activity.
     */
    open fun backClick(view: View) {
        finish()
    }

    open fun topClick(view: View) {
        MainActivity.start(this, true)
    }


    /**
     * The header tap is debounced first; the connection screen opens only when checkPermissions
     * finds nothing missing.
     */
    private fun onConnectionClick(view: View) {
        if (isClickAllowed()) {
            checkPermissions {
                BtConnectionActivity.openBtConnection(this)
            }
        }
    }

    /**
     * This allows one click per 1000 ms window. For example, clicks at 5000 and 5600 give true and
     * then false; a rejected click does not move lastClickTime, so a click at 6000 is accepted.
     */
    fun isClickAllowed(): Boolean {
        if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
            return false
        } else {
            lastClickTime = SystemClock.elapsedRealtime()
        }
        return true
    }

    /**
     * Checks run in order: missing permissions, then the location prompt, then completion.
     * completion runs only when both checks pass, and checkPermissions does not call it again
     * after the user returns from a dialog.
     */
    fun checkPermissions(completion: () -> Unit) {
        val permissions = getRequiredPermissions()
        // GPS state is read on every call, even on versions where shouldShowLocationPrompt ignores
        // it.
        val isLocationEnabled =
            (getSystemService(LOCATION_SERVICE) as LocationManager).isProviderEnabled(
                LocationManager.GPS_PROVIDER,
            )

        // Remove POST_NOTIFICATIONS permission from the dialog
        permissions.remove(Manifest.permission.POST_NOTIFICATIONS)

        when {
            // For example, on Android 13 with only notifications denied, the list is empty after
            // the removal and the flow goes on.
            permissions.size > 0 -> {
                val msg = if (isAndroidVersion12AndAbove()) {
                    getString(R.string.guidance_permission_android_twelve_and_above)
                }  else {
                    getString(R.string.guidance_permission)
                }
                // 100 becomes the request code of the app settings activity that openAppSettings
                // starts.
                showPermissionDialog(this, msg, 100)
            }
            // With permissions granted, this prompt appears only below Android 12, with GPS off
            // and powerOffEnabled false.
            shouldShowLocationPrompt(isLocationEnabled) -> {
                val msg = getString(R.string.location_permission)
                showLocationDialog(this, msg)
            }
            else -> {
                completion()
            }
        }
    }

    private fun isPermissionGranted(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(this, permission) ==
                PackageManager.PERMISSION_GRANTED
    }

    /**
     * Returns only the permissions not yet granted, chosen by API level. 31 and above need scan
     * and connect. 33 and above also need media images, video and notifications, while 31 and 32
     * need read storage. Below 31 the list covers admin, fine location and write storage. An empty
     * list means everything is granted.
     */
    fun getRequiredPermissions(): ArrayList<String> {
        val permissions = arrayListOf<String>()
        if (isAndroidVersion12AndAbove()) {
            if (!isPermissionGranted(Manifest.permission.BLUETOOTH_SCAN)) {
                permissions.add(Manifest.permission.BLUETOOTH_SCAN)
            }
            if (!isPermissionGranted(Manifest.permission.BLUETOOTH_CONNECT)) {
                permissions.add(Manifest.permission.BLUETOOTH_CONNECT)
            }
            if (isAndroid13OrAbove()) {
                if (!isPermissionGranted(Manifest.permission.READ_MEDIA_IMAGES)) {
                    permissions.add(Manifest.permission.READ_MEDIA_IMAGES)
                }
                if (!isPermissionGranted(Manifest.permission.READ_MEDIA_VIDEO)) {
                    permissions.add(Manifest.permission.READ_MEDIA_VIDEO)
                }
                if (!isPermissionGranted(Manifest.permission.POST_NOTIFICATIONS)) {
                    permissions.add(Manifest.permission.POST_NOTIFICATIONS)
                }
            } else {
                if (!isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
                }
            }
        } else {
            if (!isPermissionGranted(Manifest.permission.BLUETOOTH_ADMIN)) {
                permissions.add(Manifest.permission.BLUETOOTH_ADMIN)
            }
            if (!isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
            }
            if (!isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
        }

        return permissions
    }

    /**
     * A mutable flag shared by the dialog lambdas, so a second call cannot stack another settings
     * dialog on top of a shown one.
     */
    private val permissionSettingsDialogShowing = BooleanRef()

    /**
     * The dialog is built on every call but shown only while the flag is false. The flag is
     * cleared on dismiss or when the settings button is pressed.
     */
    fun showPermissionDialog(context: Context, message: String, requestCode: Int) {
        val isPermissionSettingsDialogShowing = permissionSettingsDialogShowing
        val builder = AlertDialog.Builder(context)
        builder.setMessage(message)
            .setPositiveButton(R.string.settings_naviagtion) {
                    dialog: DialogInterface?, which: Int ->
                openAppSettings(isPermissionSettingsDialogShowing,requestCode,dialog,which)
            }
            .setOnDismissListener {
                isPermissionSettingsDialogShowing.element = false
            }

        if (!isPermissionSettingsDialogShowing.element) {
            builder.show()
            isPermissionSettingsDialogShowing.element = true
        }
    }

    /**
     * The flag is cleared before the dismiss; the dismiss listener then clears it again, which has
     * no further effect.
     */
    private fun openAppSettings(isPermissionSettingsDialogShowing: BooleanRef, requestCode: Int, dialog: DialogInterface?, @Suppress("UNUSED_PARAMETER") which: Int) {
        isPermissionSettingsDialogShowing.element = false
        dialog!!.dismiss()
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        // Builds a package URI for this app, so the details screen of this app opens.
        intent.data = Uri.fromParts("package", packageName, null)
        startActivityForResult(intent, requestCode)
    }

    /**
     * JvmOverloads lets Java callers omit the trailing parameters. The default isEnabled is read
     * from preferences on each call, not once.
     */
    @JvmOverloads
    fun createZenvavelConfigFile(
        isSessionEvent: Boolean,
        isEnabled: Boolean = WeldevikApplication.preferences.isTrackingAllowed(),
        sessionId: String? = null
    ): AnalyticsConfig {
        val config = AnalyticsConfig()
        // The icon query runs on the calling thread.
        config.setIcons(db.printHistoryDao().getIcons())
        config.setLimit(30)
        config.setPackageName(applicationContext.packageName)
        config.setTrackingEnabled(isEnabled)
        config.setTrackingId("UA-00000000-0")
        // sessionId is applied only when isSessionEvent is true; passing an id with false drops
        // it.
        if (isSessionEvent) {
            config.setSessionEvent(isSessionEvent)
            config.setSessionId(sessionId)
        }
        return config
    }

    /** The stamp maker's configuration when it opens a stamp of the collection ([iconPath]) to edit. */
    fun createNavigationConfig(isFromCollection: Boolean, iconPath: String? = null): AnalyticsConfig {
        val config = createZenvavelConfigFile(false)
        // iconPath defaults to null, which is passed on unchanged when no collection stamp is
        // opened.
        config.setFromCollection(isFromCollection)
        config.setImagePath(iconPath)
        return config
    }

    /**
     * Does nothing on layouts without tv_title.
     */
    fun setTitleText(title: String) {
        val textView = findViewById<TextView>(R.id.tv_title)
        textView?.text = title

    }

    private fun isAndroidVersion12AndAbove(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S // API 31
    }

    private fun isAndroid13OrAbove(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU // API 33
    }

    // Helper function consolidating the check for location prompt conditions
    private fun shouldShowLocationPrompt(isLocationEnabled: Boolean): Boolean {
        // All three conditions must hold. For example, Android 11 with GPS off and powerOffEnabled
        // false gives true, and any device on 12 or above gives false.
        return !isLocationEnabled &&
                !WeldevikApplication.powerOffEnabled &&
                !isAndroidVersion12AndAbove()
    }

    /**
     * Unlike the permission dialog, there is no showing flag here; repeated header taps are
     * limited only by isClickAllowed.
     */
    fun showLocationDialog(context: Context, message: String) {
        val builder = AlertDialog.Builder(context)
        builder.setMessage(message)
            .setPositiveButton(R.string.dialog_ok) {
                    dialog: DialogInterface?, which: Int -> onBtDialogOk(dialog, which)
            }
        builder.show()
    }

    /**
     * OK opens the connection screen whether or not the user has turned location on.
     */
    private fun onBtDialogOk(dialog: DialogInterface?, @Suppress("UNUSED_PARAMETER") which: Int) {
        dialog!!.dismiss()
        BtConnectionActivity.openBtConnection(this)
    }

    /**
     * The enabled state goes to buttonAgree, but the alpha of 0.3 or 1.0 goes to the view with id
     * btnConfirm in this activity's layout.
     */
    fun updateAgreeButton(enable: Boolean, buttonAgree: Button) {
        buttonAgree.isEnabled = enable
        if (!enable) {
            findViewById<Button>(R.id.btnConfirm).alpha = 0.3f
        } else {
            findViewById<Button>(R.id.btnConfirm).alpha = 1.0f
        }
    }

    /**
     * Displays a dialog warning that the image edits will be discarded.
     * On confirm, runs the provided [onConfirmCallback]; on cancel, does nothing.
     */
    fun confirmDiscard(onConfirmCallback: () -> Unit) {
        // The confirm lambda wraps the callback, so it runs only when OK is pressed, not when the
        // dialog is built.
        DialogHelper.createAlertDialog(
            this,
            "",
            getString(R.string.image_edit_discard_warning),
            getString(R.string.dialog_ok),
            getString(R.string.cancel),
            { onConfirmCallback() },
            {},
        ).show()
    }
}
