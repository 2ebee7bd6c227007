/*
 * Lets the user pick one of two connection roles and then starts ParentConnectActivity or
 * ChildConnectActivity. onCreate builds the whole screen in code, with every size being a design
 * unit times a scale factor, and then asks for the missing storage and location permissions. Each
 * role button runs the same gate: ensurePermissions, then Bluetooth support, then whether
 * Bluetooth is on. When Bluetooth is off, the button stores its role in isParentRole and asks the
 * system to turn Bluetooth on. onActivityResult reads that field back to decide which connect
 * screen to open.
 */
package com.elsadex.instaxbod.simultaneous_editing

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.PermissionChecker
import ble.BluetoothChecks as BluetoothHelper
import com.elsadex.instaxbod.simultaneous_editing.component.HeaderView
import com.elsadex.instaxbod.simultaneous_editing.connect.ChildConnectActivity
import com.elsadex.instaxbod.simultaneous_editing.connect.ParentConnectActivity
import app.layout.ConfirmDialog
import app.layout.SimultaneousEditingApp
import app.resources.LayoutResources
import app.resources.StringRes
import app.resources.ViewIds
import app.connect.ActionButton
import app.connect.AutoFitTextView
import java.util.Locale

class SelectRoleActivity: AppCompatActivity() {

    companion object {
        /**
         * Request codes that tell the permission result apart from the Bluetooth enable result;
         * they only need to differ from each other.
         */
        private const val PERMISSIONS_REQUEST_CODE = 1000
        private const val BLUETOOTH_REQUEST_CODE = 1001
    }

    private val TAG = "SelectRoleActivity"
    /**
     * Stays 0 until onCreate reads it, so every layout size below is only valid after that point.
     */
    private var scale: Float = 0f
    /**
     * Carries the tapped role across the Bluetooth enable round trip; it is written only just
     * before startActivityForResult and read in onActivityResult.
     */
    private var isParentRole: Boolean = true
    private lateinit var headerView: HeaderView

    /**
     * Handles the two header actions: the top action goes back to the start screen, and the back
     * action closes this screen.
     */
    private val headerCallback = object : HeaderView.HeaderCallback {
        override fun onTopPressed() {
            val intent = Intent(this@SelectRoleActivity, InitSimultaneousEditingActivity::class.java)
            // CLEAR_TOP with SINGLE_TOP brings an existing InitSimultaneousEditingActivity in the
            // task back to the front and finishes the activities above it, instead of stacking a
            // new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            startActivity(intent)
        }

        override fun onBackPressed() {
            finish()
        }
    }

    private val parentRoleCallback = object : ActionButton.Callback {
        override fun onTrigger() {
            // A false result means a location dialog is already showing, so the tap stops here;
            // missing storage only shows a dialog and does not block.
            if (!ensurePermissions()) {
                return
            }
            // check if phone support bluetooth
            if (!BluetoothHelper.isBluetoothSupported(this@SelectRoleActivity)) {
                val string = resources.getString(StringRes.MSG_NOT_SUPPORTED)
                ConfirmDialog.FACTORY.create(string, null).show(supportFragmentManager, "ok")
                return
            }
            // check if bluetooth on
            if (!BluetoothHelper.isBluetoothEnabled(this@SelectRoleActivity)) {
                // Set before leaving so that onActivityResult opens the parent screen after
                // Bluetooth has been turned on.
                isParentRole = true
                val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                startActivityForResult(enableBtIntent, BLUETOOTH_REQUEST_CODE)
                return
            }
            // go connect as parent
            val intent = Intent(this@SelectRoleActivity, ParentConnectActivity::class.java)
            startActivity(intent)
        }
    }

    private val childRoleCallback = object : ActionButton.Callback {
        // Same gate as the parent button, except that it also needs isPeripheralSupported.
        override fun onTrigger() {
            if (!ensurePermissions()) {
                return
            }
            // check if phone support bluetooth
            if (!BluetoothHelper.isBluetoothSupported(this@SelectRoleActivity) || !BluetoothHelper.isPeripheralSupported(this@SelectRoleActivity)) {
                val string = resources.getString(StringRes.MSG_NOT_SUPPORTED)
                ConfirmDialog.FACTORY.create(string, null).show(supportFragmentManager, "ok")
                return
            }
            // check if bluetooth on
            if (!BluetoothHelper.isBluetoothEnabled(this@SelectRoleActivity)) {
                // Makes onActivityResult open the child screen once the user has allowed
                // Bluetooth.
                isParentRole = false
                val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                startActivityForResult(enableBtIntent, BLUETOOTH_REQUEST_CODE)
                return
            }
            // go connect as child
            val intent = Intent(this@SelectRoleActivity, ChildConnectActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * Only BLUETOOTH_REQUEST_CODE is handled; other request codes go to super and nothing else
     * happens.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == BLUETOOTH_REQUEST_CODE) {
            // RESULT_OK means the user agreed to turn Bluetooth on, so the role saved earlier
            // decides the destination without a second tap.
            if (resultCode == Activity.RESULT_OK) {
                // Bluetooth has been enabled
                if (isParentRole) {
                    startActivity(Intent(this, ParentConnectActivity::class.java))
                } else {
                    startActivity(Intent(this, ChildConnectActivity::class.java))
                }
            } else {
                // Bluetooth enable request was not granted
                val string = resources.getString(StringRes.MSG_BLUETOOTH_POWER_OFF)
                ConfirmDialog.FACTORY.create(string, object : ConfirmDialog.Callback {
                    override fun onConfirm() {
                        // Confirming opens the system Bluetooth settings page, so the user can
                        // turn Bluetooth on there.
                        val intent = Intent()
                        intent.action = Settings.ACTION_BLUETOOTH_SETTINGS
                        startActivity(intent)
                    }
                }).show(supportFragmentManager, "ok")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(LayoutResources.activity_select_role)
        // Clearing the flag lets the screen time out normally while this screen is showing.
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        SimultaneousEditingApp.setAppContext(applicationContext)
        // From here on, design units become pixels; for example, with scale 2 a 300-unit width
        // becomes 600 px.
        scale = SimultaneousEditingApp.getScaleFactor(this)
        val screenSize = SimultaneousEditingApp.getDisplaySize(this)
        val rootView = findViewById<RelativeLayout>(ViewIds.bottomMenuViewId)

        headerView = findViewById(ViewIds.qrEditRecyclerViewId)
        headerView.setCallback(headerCallback)

        val sectionTop = (40.0f + 16f + 147f) * scale
        // Height left below the header block of 203 units. With scale 2 and a display height of
        // 1600 px, sectionTop is 406 and sectionRect is 1194. screenSize must not be null, or the
        // !! throws.
        val sectionRect = (screenSize!!.y - sectionTop).toInt()

        val guideView = RelativeLayout(this)
        val guideBgDrawable = GradientDrawable()
        guideBgDrawable.cornerRadius = 20f * scale
        guideBgDrawable.setColor(Color.parseColor("#193e404b"))
        guideView.background = guideBgDrawable
        // Centres the 225-unit guide card in the remaining height. With the numbers above, (1194 -
        // 450) / 2 = 372, so the card's top margin is 126 + 372 = 498 px.
        var guideBgRect = (sectionRect - (225f * scale)) / 2
        val guideLp = RelativeLayout.LayoutParams((300f * scale).toInt(), (225f * scale).toInt())
        guideLp.setMargins((30f * scale).toInt(), (63f * scale + guideBgRect).toInt(), 0, 0)
        rootView.addView(guideView, guideLp)
        addGuideViews(guideView)

        val buttonsView = RelativeLayout(this)
        // The button strip is pinned to the bottom of the display. With scale 2 and a height of
        // 1600, its top margin is 1600 - 280 = 1320 px.
        var buttonRect = (140f * scale).toInt()
        val buttonsLp = RelativeLayout.LayoutParams(screenSize.x, (140f * scale).toInt())
        buttonsLp.setMargins(0,screenSize.y - buttonRect, 0, 0)
        rootView.addView(buttonsView, buttonsLp)

        val parentRoleButton = ActionButton(this)
        parentRoleButton.setIconVisible(true)
        parentRoleButton.setCallback(parentRoleCallback)
        parentRoleButton.setColors("#FF4F66", "#AA3A44", "#4CFF4F66", "#FFFFFF")
        var title = resources.getString(StringRes.BUTTON_CONNECT_AS_PARENT)
        parentRoleButton.setTitle(title)
        val buttonLp = RelativeLayout.LayoutParams((300f * scale).toInt(), (40f * scale).toInt())
        // The parent button sits at the top of the 140-unit strip; the child button below is
        // placed 60 units lower, leaving a 20-unit gap between the two 40-unit buttons.
        buttonLp.setMargins((30f * scale).toInt(), 0, (30f * scale).toInt(), 0)
        buttonsView.addView(parentRoleButton, buttonLp)

        val childRoleButton = ActionButton(this)
        childRoleButton.setIconVisible(true)
        childRoleButton.setCallback(childRoleCallback)
        childRoleButton.setColors("#FF4F66", "#AA3A44", "#4CFF4F66", "#FFFFFF")
        val titleChild = resources.getString(StringRes.BUTTON_CONNECT_AS_CHILD)
        childRoleButton.setTitle(titleChild)
        val buttonLp2 = RelativeLayout.LayoutParams((300f * scale).toInt(), (40f * scale).toInt())
        buttonLp2.setMargins((30f * scale).toInt(), (60f * scale).toInt(), (30f * scale).toInt(), 0)
        buttonsView.addView(childRoleButton, buttonLp2)

        // Runs after the layout is built, so any dialog or system prompt appears over the finished
        // screen.
        requestPermissions()
    }

    /**
     * Back is routed to the header's back action, which finishes the activity; other keys get the
     * default key handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            headerCallback.onBackPressed()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Fills the 300 by 225 unit guide card: a four-line guide text, then either one QR code with a
     * caption or two QR codes with captions, depending on the locale.
     */
    private fun addGuideViews(plane: RelativeLayout) {
        val textView = AutoFitTextView(this)
        textView.setTextColor(Color.parseColor("#3e404b"))
        textView.setText(StringRes.guide_text)
        textView.setLineNum(4)
        val tvLp = RelativeLayout.LayoutParams((260f * scale).toInt(), (60f * scale).toInt())
        tvLp.setMargins((20f * scale).toInt(), (15f * scale).toInt(), 0, 0)
        plane.addView(textView, tvLp)

        // Chinese locales get a second QR code
        val zhActive = Locale.getDefault().language.startsWith("zh")
        // For the single-code layout, the 100-unit QR at left 100 is centred in the 300-unit card,
        // since (300 - 100) / 2 = 100; the 260-unit caption at left 20 is centred too.
        if (!zhActive)
        {
            val qrImageView = ImageView(this)
            qrImageView.scaleType = ImageView.ScaleType.FIT_XY
            // SimultaneousEditingApp.imageDirectory must be set before this screen opens, or the
            // !! throws while the layout is being built.
            val qrCodeBitmap = SimultaneousEditingApp.createQrCode(SimultaneousEditingApp.imageDirectory!!, (100f * scale).toInt())
            qrImageView.setImageBitmap(qrCodeBitmap)
            val qrLp = RelativeLayout.LayoutParams((100f * scale).toInt(), (100f * scale).toInt())
            qrLp.setMargins((100f * scale).toInt(), (80f * scale).toInt(), 0, 0)
            plane.addView(qrImageView, qrLp)

            val tv1 = AutoFitTextView(this)
            tv1.setTextColor(Color.parseColor("#3e404b"))
            tv1.setText(StringRes.assign_pictures)
            tv1.setTextAlignment(View.TEXT_ALIGNMENT_CENTER)
            tv1.setLineNum(2)
            val tv1Lp = RelativeLayout.LayoutParams((260f * scale).toInt(), (25f * scale).toInt())
            tv1Lp.setMargins((20f * scale).toInt(), (185f * scale).toInt(), 0, 0)
            plane.addView(tv1, tv1Lp)
        }
        else
        {
            val qrImageView = ImageView(this)
            qrImageView.scaleType = ImageView.ScaleType.FIT_XY
            val qrCodeBitmap = SimultaneousEditingApp.createQrCode(SimultaneousEditingApp.imageDirectory!!, (100f * scale).toInt())
            qrImageView.setImageBitmap(qrCodeBitmap)
            val qrLp = RelativeLayout.LayoutParams((100f * scale).toInt(), (100f * scale).toInt())
            // In the two-code layout, the codes sit at left 30 and 170. Their centres are at 80
            // and 220, which match the centres of the 120-unit captions placed at 20 and 160.
            qrLp.setMargins((30f * scale).toInt(), (80f * scale).toInt(), 0, 0)
            plane.addView(qrImageView, qrLp)

            val tv1 = AutoFitTextView(this)
            tv1.setTextColor(Color.parseColor("#3e404b"))
            tv1.setText(StringRes.assign_pictures)
            tv1.setTextAlignment(View.TEXT_ALIGNMENT_CENTER)
            tv1.setLineNum(2)
            val tv1Lp = RelativeLayout.LayoutParams((120f * scale).toInt(), (25f * scale).toInt())
            tv1Lp.setMargins((20f * scale).toInt(), (185f * scale).toInt(), 0, 0)
            plane.addView(tv1, tv1Lp)

            // The second code encodes SimultaneousEditingApp.userId, which must be non-null for
            // the same reason as imageDirectory.
            val secondUserBitmap = SimultaneousEditingApp.createQrCode(SimultaneousEditingApp.userId!!, (100f * scale).toInt())
            val secondUserImg = ImageView(this)
            secondUserImg.scaleType = ImageView.ScaleType.FIT_XY
            secondUserImg.setImageBitmap(secondUserBitmap)
            val secondUserImgLp = RelativeLayout.LayoutParams((100f * scale).toInt(), (100f * scale).toInt())
            secondUserImgLp.setMargins((170f * scale).toInt(), (80f * scale).toInt(), 0, 0)
            plane.addView(secondUserImg, secondUserImgLp)

            val tv2 = AutoFitTextView(this)
            tv2.setTextColor(Color.parseColor("#3e404b"))
            tv2.setText(StringRes.scan_code)
            tv2.setTextAlignment(View.TEXT_ALIGNMENT_CENTER)
            tv2.setLineNum(2)
            val tv2Lp = RelativeLayout.LayoutParams((120f * scale).toInt(), (25f * scale).toInt())
            tv2Lp.setMargins((160f * scale).toInt(), (185f * scale).toInt(), 0, 0)
            plane.addView(tv2, tv2Lp)
        }
    }

    // PERMISSION MANAGEMENT //

    private fun ensurePermissions(): Boolean {
        // a missing storage permission only shows the dialog, it does not stop the flow
        if (isAndroid12OrLater()) {
            // The storage permission checked depends on the API level: READ_MEDIA_IMAGES from 33,
            // READ_EXTERNAL_STORAGE on 31 and 32, and WRITE_EXTERNAL_STORAGE below 31.
            if (isAndroid13OrLater()) {
                if (!isPermissionGranted(Manifest.permission.READ_MEDIA_IMAGES)) {
                    showStorageDeniedDialog()
                }
            } else {
                if (!isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    showStorageDeniedDialog()
                }
            }
        } else {
            if (!isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showStorageDeniedDialog()
            }
        }

        // Location is checked only below API 31. There, a missing coarse or fine location
        // permission shows one dialog and makes the caller stop; from API 31 on, only the storage
        // dialog can appear and the result is always true.
        if (!isAndroid12OrLater()) {
            if (PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                val string = resources.getString(StringRes.MSG_OFF_GPS)
                ConfirmDialog.FACTORY.create(string, object : ConfirmDialog.Callback {
                    override fun onConfirm() {
                        openAppSettings()
                    }
                }).show(supportFragmentManager, "ok")
                return false
            }

            // Reached only once coarse location is granted, so at most one location dialog is
            // shown per tap.
            if (PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                val string = resources.getString(StringRes.MSG_OFF_GPS)
                ConfirmDialog.FACTORY.create(string, object : ConfirmDialog.Callback {
                    override fun onConfirm() {
                        openAppSettings()
                    }
                }).show(supportFragmentManager, "ok")
                return false
            }
        }

        return true
    }

    /**
     * Builds one batch of permission requests. A permission for which the system says a rationale
     * should be shown is not requested again; instead, the dialog that leads to app settings is
     * shown. Permissions that are already granted are skipped.
     */
    private fun requestPermissions() {
        val requests = ArrayList<String>()

        if (isAndroid12OrLater()) {
            if (isAndroid13OrLater()) {
                if (!isPermissionGranted(Manifest.permission.READ_MEDIA_IMAGES)) {
                    // shouldShowRequestPermissionRationale is true after an earlier denial, so the
                    // user is sent to settings rather than asked again.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_MEDIA_IMAGES)) {
                        showStorageDeniedDialog()
                    } else {
                        requests.add(Manifest.permission.READ_MEDIA_IMAGES)
                    }
                }
            } else {
                if (!isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        showStorageDeniedDialog()
                    } else {
                        requests.add(Manifest.permission.READ_EXTERNAL_STORAGE)
                    }
                }
            }
        } else {
            if (!isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showStorageDeniedDialog()
                } else {
                    requests.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                }
            }
        }

        if (!isAndroid12OrLater()) {
            if (PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    val string = resources.getString(StringRes.MSG_OFF_GPS)
                    ConfirmDialog.FACTORY.create(string, object : ConfirmDialog.Callback {
                        override fun onConfirm() {
                            openAppSettings()
                        }
                    }).show(supportFragmentManager, "ok")
                    // Returning here ends the method before requestPermissions runs, so any
                    // storage permission already added to requests is not asked for in this pass.
                    return
                } else {
                    requests.add(Manifest.permission.ACCESS_COARSE_LOCATION)
                }
            }
            if (PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    val string = resources.getString(StringRes.MSG_OFF_GPS)
                    ConfirmDialog.FACTORY.create(string, object : ConfirmDialog.Callback {
                        override fun onConfirm() {
                            openAppSettings()
                        }
                    }).show(supportFragmentManager, "ok")
                    return
                } else {
                    requests.add(Manifest.permission.ACCESS_FINE_LOCATION)
                }
            }
        }

        // An empty list means nothing is missing or everything was diverted to a dialog, so no
        // system prompt is shown.
        if (requests.size > 0) {
            ActivityCompat.requestPermissions(this, requests.toTypedArray(), PERMISSIONS_REQUEST_CODE)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            // Each name in permissions is paired with the grantResults entry at the same index.
            // Only WRITE_EXTERNAL_STORAGE and the two location permissions have a branch, and each
            // denied one opens its own dialog, so two denials stack two dialogs.
            var i = 0
            val size = permissions.size
            while (i < size) {
                if (permissions[i] == Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        showStorageDeniedDialog()
                    }
                } else if (permissions[i] == Manifest.permission.ACCESS_COARSE_LOCATION) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        val string = resources.getString(StringRes.MSG_OFF_GPS)
                        ConfirmDialog.FACTORY.create(string, object : ConfirmDialog.Callback {
                            override fun onConfirm() {
                                openAppSettings()
                            }
                        }).show(supportFragmentManager, "ok")
                    }
                } else if (permissions[i] == Manifest.permission.ACCESS_FINE_LOCATION) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        val string = resources.getString(StringRes.MSG_OFF_GPS)
                        ConfirmDialog.FACTORY.create(string, object : ConfirmDialog.Callback {
                            override fun onConfirm() {
                                openAppSettings()
                            }
                        }).show(supportFragmentManager, "ok")
                    }
                }
                i++
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    private fun isPermissionGranted(permission: String): Boolean {
        // ContextCompat gives the same check on every API level, based only on what the system has
        // granted to this app.
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
    }

    private fun isAndroid12OrLater(): Boolean {
        // VERSION_CODES.S is API 31; it decides whether location permissions are checked and which
        // storage permission applies.
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S
    }

    private fun isAndroid13OrLater(): Boolean {
        // VERSION_CODES.TIRAMISU is API 33, where READ_MEDIA_IMAGES replaces READ_EXTERNAL_STORAGE
        // as the storage permission.
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU
    }

    /**
     * Shows the storage message with a confirm action that opens this app's settings page, and
     * always returns false.
     */
    private fun showStorageDeniedDialog(): Boolean {
        val string = resources.getString(StringRes.MSG_OFF_STRAGE)
        ConfirmDialog.FACTORY.create(string, object : ConfirmDialog.Callback {
            override fun onConfirm() {
                openAppSettings()
            }
        }).show(supportFragmentManager, "ok")
        return false
    }

    private fun openAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // A package URI with this app's package name makes the intent open this app's details page
        // rather than a general settings list.
        val uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        startActivity(intent)
    }
}
