/*
 * Runs the screen that explains simultaneous editing over three swipeable pages and then starts
 * the parent or child connection screen. The views are built in code the first time the window
 * gains focus, because the size of the bottom container is only measured by then. A parent or
 * child tap goes through one chain of checks: storage and location permission, Bluetooth on, GPS
 * on, device support. Each failed check shows a dialog or a system request and stops the chain.
 * The chain is run again from the Bluetooth request result, the permission result, a return from
 * app settings, or a Bluetooth/GPS broadcast. isParentMode and returnedFromSettings carry state
 * across those round trips, and the automatic re-runs take the child path only when
 * SimultaneousEditingApp has a current URL.
 */
package com.elsadex.instaxbod.simultaneous_editing.description

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.viewpager.widget.ViewPager
import app.connect.ActionButton
import app.layout.Analytics
import app.layout.AnalyticsKeys
import app.layout.ConfirmDialog
import app.layout.SimultaneousEditingApp
import app.resources.DrawableIds
import app.resources.LayoutResources
import app.resources.StringRes
import app.resources.ViewIds
import app.ui.pager.BannerPagerAdapter
import ble.BluetoothChecks
import com.elsadex.instaxbod.simultaneous_editing.InitSimultaneousEditingActivity
import com.elsadex.instaxbod.simultaneous_editing.component.HeaderView
import com.elsadex.instaxbod.simultaneous_editing.connect.ChildConnectActivity
import com.elsadex.instaxbod.simultaneous_editing.connect.ParentConnectActivity

/**
 * 説明画面
 */
class DescriptionActivity : AppCompatActivity() {
    /**
     * The two request codes tell onActivityResult and onRequestPermissionsResult which request a
     * callback belongs to, so they must stay distinct.
     */
    companion object {
        private val TAG = "Description"
        /** 権限のリクエストコード */
        private val PERMISSION_REQUEST_CODE = 1000
        /** Bluetooth設定リクエストコード */
        private val BLUETOOTH_REQUEST_CODE = 1001
    }
    /**
     * Assigned in onCreate only after SimultaneousEditingApp.checkPermissions passes; nothing else
     * in this class reads it.
     */
    private lateinit var handler: Handler
    /** ヘッダービュー */
    private lateinit var header: HeaderView
    /** 画面サイズに対する比率 */
    private var density: Float = 0f
    /** 親ボタン */
    private lateinit var parentButton: ActionButton
    /** 子ボタン */
    private lateinit var childButton: ActionButton
    /** 説明文画面のPageIndicator */
    private lateinit var pageIndicator: PageIndicatorView
    /** BLE初期化時、タップされた種別(親/子) */
    private var isParentMode = true
    /** 設定から戻ったかどうかのフラグ */
    private var returnedFromSettings = false
    /** 説明文のViewPager */
    private lateinit var viewPager: ViewPager
    /** ←ImageView */
    private lateinit var leftArrow: ImageView
    /** →ImageView */
    private lateinit var rightArrow: ImageView
    /** ←Button */
    private lateinit var leftButton: Button
    /** →Button */
    private lateinit var rightButton: Button
    /** 初めてフォーカスを受けたかの判定フラグ */
    private var isFirstFocus: Boolean = true

    /** ヘッダーのイベントコールバック */
    private val headerCallback = object: HeaderView.HeaderCallback {
        override fun onBackPressed() {
            // The hardware back key also ends up here through onKeyDown, so both paths log the
            // same analytics event before finishing.
            Analytics.trackContent(AnalyticsKeys.screenKey(), AnalyticsKeys.backKey())
            finish()
        }

        override fun onTopPressed() {
            Analytics.trackContent(AnalyticsKeys.screenKey(), AnalyticsKeys.topKey())
            val intent = Intent(this@DescriptionActivity, InitSimultaneousEditingActivity::class.java)
            // With CLEAR_TOP and SINGLE_TOP, an InitSimultaneousEditingActivity already in the
            // task is brought forward and every activity above it, this one included, is finished,
            // instead of a second copy being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            startActivity(intent)
        }

    }
    /** 親ボタンのイベントコールバック */
    private val parentClickListener = object: ActionButton.Callback {
        override fun onTrigger() {
            // The model check runs only on the parent path. An unsupported model stops the chain
            // before any permission or Bluetooth check.
            val currentDeviceModel: String = Build.MODEL
            Log.d(TAG, "device mode:" + currentDeviceModel)
            if (SimultaneousEditingApp.isUnsupportedDevice(this@DescriptionActivity, currentDeviceModel)) {
                val message = resources.getString(StringRes.msgNotSupportedParent)
                ConfirmDialog.FACTORY.create(message, null).show(supportFragmentManager, "ok")
                return
            }
            if (!checkAllPermissions()) {
                return
            }
            if (!BluetoothChecks.isBluetoothEnabled(this@DescriptionActivity)) {
                // The system enable dialog returns through onActivityResult, which reads this flag
                // to re-run the parent chain rather than the child one.
                isParentMode = true  // Bluetooth有効化要求の前に設定
                val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                startActivityForResult(intent, BLUETOOTH_REQUEST_CODE)
                return
            }
            // Android 12.0以降の場合のみGPSチェックをスキップ
            if (!BluetoothChecks.isGpsEnabled(this@DescriptionActivity) && !isAndroid12OrLater()) {
                // Because of the condition above, this branch is reached only below Android 12
                // with GPS off. Confirming the dialog still goes on to the parent connection and
                // skips the device-support check.
                val message = resources.getString(StringRes.msgOffTerminalGps)
                ConfirmDialog.FACTORY.create(message, object: ConfirmDialog.ConfirmCallback{
                    override fun onConfirm() {
                        connectAs(AnalyticsKeys.parentKey(), ParentConnectActivity::class.java)
                    }
                }).show(supportFragmentManager, "ok")
                return
            }
            if (!BluetoothChecks.isDeviceSupported(this@DescriptionActivity)) {
                val message = resources.getString(StringRes.msgNotSupported)
                ConfirmDialog.FACTORY.create(message, null).show(supportFragmentManager, "ok")
                return
            }
            connectAs(AnalyticsKeys.parentKey(), ParentConnectActivity::class.java)
        }
    }

    /** 子ボタンのイベントコールバック */
    private val childClickListener = object: ActionButton.Callback {
        override fun onTrigger() {
            // The child chain is the one the code runs again automatically (receiver, onResume,
            // permission result, first focus) whenever a current URL exists. Each re-run repeats
            // every check from the start.
            if (!checkAllPermissions()) {
                return
            }
            if (!BluetoothChecks.isBluetoothEnabled(this@DescriptionActivity)) {
                // onActivityResult reads this flag, so it must be set before the request is
                // started.
                isParentMode = false // Bluetooth有効化要求の前に設定
                val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                startActivityForResult(intent, BLUETOOTH_REQUEST_CODE)
                return
            }

            // Unlike the parent chain, the GPS check here applies on every Android version.
            // Confirming the dialog goes straight to the child connection.
            if (!BluetoothChecks.isGpsEnabled(this@DescriptionActivity)) {
                val message = resources.getString(StringRes.msgOffTerminalGps)
                ConfirmDialog.FACTORY.create(message, object: ConfirmDialog.ConfirmCallback{
                    override fun onConfirm() {
                        connectAs(AnalyticsKeys.childKey(), ChildConnectActivity::class.java)
                    }
                }).show(supportFragmentManager, "ok")
                return
            }

            // Only the child chain also needs BluetoothChecks.isLocationReady. Either failure
            // shows the same not-supported message.
            if (!BluetoothChecks.isDeviceSupported(this@DescriptionActivity) || !BluetoothChecks.isLocationReady(this@DescriptionActivity)) {
                val message = resources.getString(StringRes.msgNotSupported)
                ConfirmDialog.FACTORY.create(message, null).show(supportFragmentManager, "ok")
                return
            }

            connectAs(AnalyticsKeys.childKey(), ChildConnectActivity::class.java)
        }
    }

    /** 「設定」へ移動 */
    private fun openAppSettings() {
        // onResume checks and clears this flag, so the child chain runs again once the user comes
        // back from the settings screen.
        returnedFromSettings = true // フラグを設定
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            data = Uri.fromParts("package", packageName, null)
        }
        startActivity(intent)
    }
    /** Bluetoothの状態変化を受信するBroadcastReceiver */
    private val bluetoothReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // インテントから BLEの ActionとExtra情報を取得
            val action = intent.action

            // The receiver is registered for Bluetooth state and location provider changes in
            // onWindowFocusChanged and unregistered in onDestroy.
            if (action == BluetoothAdapter.ACTION_STATE_CHANGED) {
                // ActionがBluetooth状態変化
                val state = intent.extras!!.getInt(
                    BluetoothAdapter.EXTRA_STATE
                )

                // Bluetoothの状態に応じてメッセージ出力
                when (state) {
                    BluetoothAdapter.STATE_ON -> {
                    // The child chain re-runs only when a current URL exists and the activity is
                    // at least RESUMED, so a change while the screen is in the background only
                    // logs.
                    if(SimultaneousEditingApp.getCurrentUrl() != null && lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)){
                        childClickListener.onTrigger()
                    }else{
                        Log.i(TAG, "bluetooth state change [state on]")
                    }
                    }
                    BluetoothAdapter.STATE_OFF -> Log.i(TAG, "bluetooth state change [state off]")
                    BluetoothAdapter.STATE_TURNING_ON -> Log.i(TAG, "bluetooth state change [turning on]")
                    BluetoothAdapter.STATE_TURNING_OFF -> Log.i(TAG, "bluetooth state change [turning off]")
                }
            }else if ( action == LocationManager.PROVIDERS_CHANGED_ACTION ) {
                // PROVIDERS_CHANGED_ACTION does not say which provider changed, so the GPS
                // provider is queried directly. Turning GPS off does nothing here.
                val locationManager: LocationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                val state: Boolean = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                if ( state ) {
                    if(SimultaneousEditingApp.getCurrentUrl() != null && lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)){
                        childClickListener.onTrigger()
                    }else{
                        Log.i(TAG, "gps state change [state on]")
                    }
                }
            }
        }
    }
    /**
     * Storage権限のチェック
     */
    private fun requestStoragePermissions(): Boolean {
        // Only a permission added to this list triggers a system request and a false result. A
        // permission that needs a rationale gets the settings dialog and is not requested again
        // here.
        val permissionsNeeded = mutableListOf<String>()

        // Storage permission by OS version: READ_MEDIA_IMAGES from Android 13,
        // READ_EXTERNAL_STORAGE on Android 12, and WRITE_EXTERNAL_STORAGE below 12.
        if (isAndroid12OrLater()) {
            // Android 13.0以降はREAD_MEDIA_IMAGES、それ以外はREAD_EXTERNAL_STORAGE
            if (isAndroid13OrLater()) {
                if (!hasPermission(Manifest.permission.READ_MEDIA_IMAGES)) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_MEDIA_IMAGES)) {
                        showStorageDeniedDialog()
                    }else{
                        permissionsNeeded.add(Manifest.permission.READ_MEDIA_IMAGES)
                    }
                }
            } else {
                if (!hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        showStorageDeniedDialog()
                    }else{
                        permissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE)
                    }
                }
            }
        } else {
            if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showStorageDeniedDialog()
                }else{
                    permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                }
            }
        }

        if (permissionsNeeded.isNotEmpty()) {
            // The answer arrives in onRequestPermissionsResult under PERMISSION_REQUEST_CODE,
            // which then decides whether to continue the child chain.
            ActivityCompat.requestPermissions(this, permissionsNeeded.toTypedArray(), PERMISSION_REQUEST_CODE)
            return false
        }
        return true
    }
    /**
     * Storage権限の拒否を伝えるダイアログ
     */
    private fun showStorageDeniedDialog(): Boolean {
        // 端末内ストレージへのアクセス権がないことを伝えて「設定」に遷移させる
        val message = resources.getString(StringRes.msgOffStorage)
        // Confirming goes to openAppSettings, which sets returnedFromSettings so that onResume can
        // resume the child chain.
        ConfirmDialog.FACTORY.create(message, object : ConfirmDialog.ConfirmCallback {
            override fun onConfirm() {
                openAppSettings()
            }
        }).show(supportFragmentManager, "ok")

        // Always false, so callers can write return showStorageDeniedDialog() to both show the
        // dialog and stop their chain.
        return false
    }
    /**
     * いずれかの権限がない場合、権限がないことを伝えて「設定」に遷移させる
     */
    private fun checkAllPermissions(): Boolean {

        // Uses the same storage permission choice by OS version as requestStoragePermissions, but
        // never asks the system. A missing permission only shows the settings dialog.
        if (isAndroid12OrLater()) {
            // Android 13.0以降はREAD_MEDIA_IMAGES、それ以外はREAD_EXTERNAL_STORAGE
            if (isAndroid13OrLater()) {
                if (!hasPermission(Manifest.permission.READ_MEDIA_IMAGES)) {
                    return showStorageDeniedDialog()
                }
            } else {
                if (!hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    return showStorageDeniedDialog()
                }
            }
        } else {
            if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                return showStorageDeniedDialog()
            }
        }

        // Location is checked only below Android 12, and it fails only when both coarse and fine
        // are denied. Holding either one is enough.
        if (!isAndroid12OrLater() && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // GPSへのアクセス権がないことを伝えて「設定」に遷移させる
            val message = resources.getString(StringRes.msgOffGps)
            ConfirmDialog.FACTORY.create(message, object: ConfirmDialog.ConfirmCallback{
                override fun onConfirm() {
                    openAppSettings()
                }
            }).show(supportFragmentManager, "ok")
            return false
        }
        return true
    }


    /**
     *  ViewPagerの設定
     */
    private fun setupViewPager(margin: Int, width: Int, height: Int, vpHeight: Int) {
        // The bottom container must already be laid out. That is why this is called only from
        // onWindowFocusChanged, where its width and height are nonzero.
        val bottom: RelativeLayout = findViewById(ViewIds.bottomMenuViewId)

        // width and height are the slide image size, while vpHeight is the pager's own height.
        // With density 2 and a 1600 px container those are 720, 646 and 943.
        val adapter = BannerPagerAdapter(this, width, height)
        var pageInfo = BannerPagerAdapter.PageInfo()
        pageInfo.setImageRes(DrawableIds.bannerImage1)
        pageInfo.setText(resources.getString(StringRes.descriptionPage1))
        adapter.addPageInfo(pageInfo)
        pageInfo = BannerPagerAdapter.PageInfo()
        pageInfo.setImageRes(DrawableIds.bannerImage2)
        pageInfo.setText(resources.getString(StringRes.descriptionPage2))
        adapter.addPageInfo(pageInfo)
        pageInfo = BannerPagerAdapter.PageInfo()
        pageInfo.setImageRes(DrawableIds.bannerImage3)
        pageInfo.setText(resources.getString(StringRes.descriptionPage3))
        adapter.addPageInfo(pageInfo)
        // The pager is created in code and placed at the top margin passed in. The arrow and
        // indicator positions worked out elsewhere assume this margin.
        viewPager = ViewPager(this)
        viewPager.adapter = adapter

        // ViewPagerの設定
        val viewPagerParams = RelativeLayout.LayoutParams(width, vpHeight)
        viewPagerParams.setMargins(0, margin, 0, 0)
        bottom.addView(viewPager, viewPagerParams)

        // The Enabled changes below keep both connect buttons disabled until the last page has
        // been selected.
        viewPager.addOnPageChangeListener(object: ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                pageIndicator.setCurrentPage(position)
                // Only positions 0 to 2 are handled, matching the three PageInfo entries and
                // setPageCount(3). A fourth page would leave titles and arrows unchanged.
                if (position == 0) {
                    // 初回
                    header.setTitle(resources.getString(StringRes.descriptionViewTitle1))
                    // ボタンの有効/無効化
                    parentButton.setEnabled(false)
                    childButton.setEnabled(false)
                    // ボタンの表示/非表示
                    leftArrow.setVisibility(View.INVISIBLE)
                    leftButton.setVisibility(View.INVISIBLE)
                    rightArrow.setVisibility(View.VISIBLE)
                    rightButton.setVisibility(View.VISIBLE)
                } else if (position == 1) {
                    // 中間
                    header.setTitle(resources.getString(StringRes.descriptionViewTitle2))
                    // ボタンの有効/無効化
                    parentButton.setEnabled(false)
                    childButton.setEnabled(false)
                    // ボタンの表示/非表示
                    leftArrow.setVisibility(View.VISIBLE)
                    leftButton.setVisibility(View.VISIBLE)
                    rightArrow.setVisibility(View.VISIBLE)
                    rightButton.setVisibility(View.VISIBLE)
                } else if (position == 2) {
                    // 最後
                    header.setTitle(resources.getString(StringRes.descriptionViewTitle3))
                    // ボタンの有効/無効化
                    parentButton.setEnabled(true)
                    childButton.setEnabled(true)
                    // ボタンの表示/非表示
                    leftArrow.setVisibility(View.VISIBLE)
                    leftButton.setVisibility(View.VISIBLE)
                    rightArrow.setVisibility(View.INVISIBLE)
                    rightButton.setVisibility(View.INVISIBLE)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        // The parameter margin is shadowed from here on. The indicator uses a new margin that
        // centers it horizontally.
        val bottomWidth = bottom.width
        val bottomHeight = bottom.height
        val bottomSize = Point(bottomWidth, bottomHeight)
        // The indicator is 44 dp wide to fit three dots. With density 2 and a 1080 px container:
        // iw = 88 and margin = (1080 - 88) / 2 = 496.
        val iw = (44 * density).toInt()
        val margin = (bottomSize.x - iw)/2
        // 下部コンテナのy座標を算出する
        var dh = (50 + 120) * density
        // Puts the indicator 170 dp above the container bottom, just over the 140 dp button area.
        // With a 1600 px height and density 2: 1600 - 340 = 1260.
        val aboveMargin = (bottomSize.y - dh).toInt()
        // PageIndicatorViewを配置する
        pageIndicator = PageIndicatorView(this)
        pageIndicator.setPageCount(3)
        val indicatorParams = RelativeLayout.LayoutParams(iw, (8 * density).toInt())
        indicatorParams.setMargins(margin, aboveMargin, 0, 0)
        bottom.addView(pageIndicator, indicatorParams)
    }

    /** 次の画面に移行する */
    private fun connectAs(trackingWord: String, next: Class<*>) {
        Analytics.trackContent(AnalyticsKeys.screenKey(), trackingWord)
        val intent = Intent(this@DescriptionActivity, next)
        startActivity(intent)
    }

    /**
     * Only BLUETOOTH_REQUEST_CODE is handled. Other request codes fall through with no action
     * after super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            BLUETOOTH_REQUEST_CODE -> {
                // RESULT_OK -> Bluetooth OKだったのでそのまま処理を進める
                if (resultCode == AppCompatActivity.RESULT_OK) {
                    // isParentMode was set just before the enable request, so the same chain
                    // resumes. Its checks run again from permissions onward, and Bluetooth is now
                    // on.
                    if (this@DescriptionActivity.isParentMode) {
                        parentClickListener.onTrigger()
                    } else {
                        childClickListener.onTrigger()
                    }
                } else {
                    // Bluetoothが無効な場合、設定画面へ遷移
                    val message = resources.getString(StringRes.msgBluetoothPowerOff)
                    ConfirmDialog.FACTORY.create(message, object: ConfirmDialog.ConfirmCallback{
                        override fun onConfirm() {
                            // On refusal the user is sent to the system Bluetooth settings page.
                            // Nothing here re-runs a chain on return, but the receiver does if
                            // Bluetooth turns on while this screen is resumed.
                            val intent = Intent()
                            intent.action = Settings.ACTION_BLUETOOTH_SETTINGS
                            startActivity(intent)
                        }
                    }).show(supportFragmentManager, "ok")
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutResources.activityDescription)
        // Returning here leaves onCreate before Analytics.init and the handler assignment.
        if (!SimultaneousEditingApp.checkPermissions(this, supportFragmentManager)) {
            return
        }

        Analytics.init(this)
        handler = Handler()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // onWindowFocusChanged fires again whenever focus returns (dialogs, other activities). The
        // flag makes the view tree, listeners and receiver get created only once.
        if (isFirstFocus) {
            isFirstFocus = false
            val bottom: RelativeLayout = this
                .findViewById(ViewIds.bottomMenuViewId)
            val bottomWidth = bottom.width
            val bottomHeight = bottom.height
            val bottomSize = Point(bottomWidth, bottomHeight)
            // The measured container size is stored before getScaleFactor is read. The scale
            // factor may depend on it, so this order matters.
            SimultaneousEditingApp.saveDisplaySize(this, bottomSize)
            this.density = SimultaneousEditingApp.getScaleFactor(this)
            header = HeaderView(this)
            header.setCallback(headerCallback)
            header.setTitle(resources.getString(StringRes.descriptionViewTitle1))
            bottom.addView(header)
            // Example with density 2 and a 1600 px container: slide width 720, slide height 646,
            // and dh = 1600 - 260 × 2 = 1080, the height left after 50 + 210 dp of header and
            // button space.
            val slideImageWidth = (360 * density).toInt()
            val slideImageHeight = 323 * density
            var dh = (bottomSize.y - (50 + 210) * density).toInt()
            var vh = 0
            var iy = 0
            // 646 < 1080, so vh = 646. The spare 434 px is split so the pager top is iy = 160 +
            // 217 = 377. When the image does not fit, vh = dh and iy is just 80 dp.
            if (slideImageHeight < dh) {
                // ボタンの上とViewPagerの上が均等になるようにViewPagerの表示サイズを変更
                vh = slideImageHeight.toInt()
                val difference = dh - vh
                val pagerMargin = difference/2
                iy = (80 * density).toInt() + pagerMargin
            } else {
                vh = dh
                val difference = dh - vh
                val pagerMargin = difference/2
                iy = (80 * density).toInt() + pagerMargin
            }
            // The pager height is whatever remains above the 140 dp button area. In the example:
            // 1600 - 377 - 280 = 943.
            setupViewPager(iy, slideImageWidth, vh, (bottomSize.y - iy - 140 * density).toInt())
            // The button area is a 140 dp strip pinned to the container bottom by a top margin of
            // bottomSize.y minus its height.
            val sc = RelativeLayout(this)
            val scParams = RelativeLayout.LayoutParams(
                bottomSize.x, (140 * density).toInt()
            )
            // 下部コンテナを配置
            scParams.setMargins(0, (bottomSize.y - (140 * density).toInt()), 0, 0)
            bottom.addView(sc, scParams)
            // 親ボタンの設定
            parentButton = ActionButton(this)
            parentButton.setIconVisible(true)
            parentButton.setCallback(parentClickListener)
            parentButton.setColors("#FF4F66", "#80FF4F66", "#4CFF4F66", "#FFFFFF")
            parentButton.setTitle(resources.getString(StringRes.buttonConnectAsParent))
            var paramW = (300 * density).toInt()
            var paramH = (40 * density).toInt()
            var buttonParams = RelativeLayout.LayoutParams(paramW, paramH)
            // The 30 dp margin centers a 300 dp button in a 360 dp wide layout. It is reused
            // further down as the height of the transparent arrow tap buttons.
            val margin = (30 * density).toInt()
            buttonParams.setMargins(margin, 0, margin, 0)
            sc.addView(parentButton, buttonParams)
            // 有効/無効化
            parentButton.setEnabled(false)
            // 子ボタンの設定
            childButton = ActionButton(this)
            childButton.setIconVisible(true)
            childButton.setCallback(childClickListener)
            childButton.setColors("#FF4F66", "#80FF4F66", "#4CFF4F66", "#FFFFFF")
            childButton.setTitle(resources.getString(StringRes.buttonConnectAsChild))
            buttonParams = RelativeLayout.LayoutParams(paramW, paramH)
            // The child button sits 60 dp below the parent button, each 40 dp tall, leaving a 20
            // dp gap.
            buttonParams.setMargins(margin, (60 * density).toInt(), margin, 0)
            sc.addView(childButton, buttonParams)
            // 有効/無効化
            childButton.setEnabled(false)
            // ViewPagerの上部にボタンを設置する
            val ivHeight = vh / 323f
            // ivHeight scales positions on the 323-unit slide art to the pager height. With vh =
            // 646 it is 2.0, so burgerHeight = 200 and burgerBottom = (200 - 48) / 2 = 76.
            val burgerHeight = 100 * ivHeight
            val burgerBottom = (burgerHeight.toInt() - (24 * ivHeight))/2
            // The arrow top is at 223 units into the slide plus that offset, from the pager top.
            // Example: 377 + 446 + 76 = 899.
            val arrowTop = iy + (223 * ivHeight + burgerBottom).toInt()
            val arrowPaddingWidth = (15 * ivHeight).toInt()
            val arrowWidth = arrowPaddingWidth
            // In the example the arrows are 30 px square, with 20 px from each side edge.
            val arrowPadding = (10 * ivHeight).toInt()
            leftArrow = ImageView(this)
            leftArrow.setImageResource(DrawableIds.leftArrow)
            leftArrow.setScaleType(ImageView.ScaleType.FIT_XY)
            val leftArrowParam = RelativeLayout.LayoutParams(arrowWidth, arrowWidth)
            leftArrowParam.setMargins(arrowPadding, arrowTop, 0, 0)
            bottom.addView(leftArrow, leftArrowParam)
            leftArrow.setVisibility(View.INVISIBLE)
            leftButton = Button(this)
            leftButton.setBackgroundColor(Color.TRANSPARENT)
            leftButton.setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View?) {
                    val position = pageIndicator.getCurrentPage()
                    // Steps back from the page the indicator shows. That page comes from
                    // onPageSelected, so the indicator must stay in sync with the pager.
                    viewPager.setCurrentItem(position - 1)

                }

            })
            val leftButtonWidth = (100 * density).toInt()
            var leftButtonParams = RelativeLayout.LayoutParams(leftButtonWidth, margin)
            // The tap button starts one arrow width above the arrow and is margin (60 px in the
            // example) tall, so it covers the arrow. Example top: 899 - 30 = 869.
            val buttonTop = arrowTop - arrowWidth
            leftButtonParams.setMargins(arrowPadding, buttonTop, 0, 0)
            bottom.addView(leftButton, leftButtonParams)
            leftButton.setVisibility(View.INVISIBLE)
            // Mirrors the left arrow: 1080 - 30 - 20 = 1030 for a 1080 px container.
            val rightArrowMargin = bottomSize.x - arrowWidth - arrowPadding
            rightArrow = ImageView(this)
            rightArrow.setImageResource(DrawableIds.rightArrow)
            rightArrow.setScaleType(ImageView.ScaleType.FIT_XY)
            val rightArrowParam = RelativeLayout.LayoutParams(arrowWidth, arrowWidth)
            rightArrowParam.setMargins(rightArrowMargin, arrowTop, 0, 0)
            bottom.addView(rightArrow, rightArrowParam)
            rightButton = Button(this)
            rightButton.setBackgroundColor(Color.TRANSPARENT)
            rightButton.setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View?) {
                    val position = pageIndicator.getCurrentPage()
                    viewPager.setCurrentItem(position + 1)

                }
            })
            val rightButtonParams = RelativeLayout.LayoutParams(leftButtonWidth, margin)
            // Right-aligns the 100 dp tap button with the arrow's right edge. Example: 1030 - 200
            // + 30 = 860, so it ends at 1060 = 1030 + 30.
            val rightButtonMargin = rightArrowMargin - leftButtonWidth + arrowWidth
            rightButtonParams.setMargins(rightButtonMargin, buttonTop, 0, 0)
            bottom.addView(rightButton, rightButtonParams)

            // register receiver
            // インテントから BLEの状態とロケーション情報を取得
            val intentFilter = IntentFilter().apply {
                // Registering only after the buttons exist matters, because the receiver may call
                // childClickListener, which touches views built above.
                addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
                addAction(LocationManager.PROVIDERS_CHANGED_ACTION)
            }

            // BroadcastReceiver を登録
            registerReceiver(bluetoothReceiver, intentFilter)

            // Storage権限のチェック
            if (requestStoragePermissions()) {
                // 接続情報（urlがある場合）である場合
                if (SimultaneousEditingApp.getCurrentUrl() != null) {
                    // Reached only when requestStoragePermissions started no system request.
                    // Otherwise onRequestPermissionsResult continues the child chain after the
                    // user answers.
                    this@DescriptionActivity.childClickListener.onTrigger()
                }
            }
        }
    }

    // unregister receiver
    override fun onDestroy() {
        // The receiver is registered only after the first focus, so unregistering can throw if the
        // activity is destroyed earlier. The exception is logged.
        if (bluetoothReceiver != null) {
            try {
                unregisterReceiver(bluetoothReceiver)
            } catch (e: Exception) {
                Log.e(TAG, "error occered", e)
                finish()
            }
        }

        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed here and routed through the header's back handling, so it logs
            // analytics before finishing.
            headerCallback.onBackPressed()
            return true
        }
        // Other keys go to the default handling.
        return super.onKeyDown(keyCode, event)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Entries are walked in order. A denied write-storage or location entry shows the matching
        // settings dialog and stops. Any other entry goes straight to the URL check, which runs
        // the child chain once and returns.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            for (index in permissions.indices) {
                if (permissions[index] == Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                    if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                        val message = resources.getString(StringRes.msgOffStorage)
                        ConfirmDialog.FACTORY.create(message, object:ConfirmDialog.ConfirmCallback{
                            override fun onConfirm() {
                                openAppSettings()
                            }
                        }).show(supportFragmentManager, "ok")
                        return
                    }
                } else if(permissions[index] == Manifest.permission.ACCESS_COARSE_LOCATION || permissions[index] == Manifest.permission.ACCESS_FINE_LOCATION) {
                    if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                        val message = resources.getString(StringRes.msgOffGps)
                        ConfirmDialog.FACTORY.create(message, object:ConfirmDialog.ConfirmCallback{
                            override fun onConfirm() {
                                openAppSettings()
                            }
                        }).show(supportFragmentManager, "ok")
                        return
                    }
                }
                // 接続情報がある場合
                if (SimultaneousEditingApp.getCurrentUrl() != null) {
                    // The child chain runs checkAllPermissions again. A storage permission still
                    // missing shows the settings dialog there.
                    this@DescriptionActivity.childClickListener.onTrigger()
                    return
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onResume() {
        super.onResume()

        Analytics.trackScreen(AnalyticsKeys.screenKey(), this)

        // 設定から戻ってきた場合のみ
        if (returnedFromSettings) {
            // Cleared before use so that an unrelated later resume does not re-run the chain.
            returnedFromSettings = false // フラグをリセット
            // 接続情報がある場合
            if (SimultaneousEditingApp.getCurrentUrl() != null) {
                this@DescriptionActivity.childClickListener.onTrigger()
            }
        }

    }

    /**
     * パーミッションが取得できているかどうか
     * @param   permission  file系のパーミッション
     * @return  True:パーミッション取得済み、False:パーミッション未取得
     */
    private fun hasPermission(permission: String): Boolean {
        // Works for any permission string. Here it is called only for the storage permissions
        // picked by OS version.
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Android 12.0以降かどうか
     * @return  True:Android 12.0以降、False:Android 11.0以前
     */
    private fun isAndroid12OrLater(): Boolean {
        // VERSION_CODES.S is API 31 (Android 12). It decides both the storage permission choice
        // and whether location permission and parent GPS checks apply.
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S
    }

    /**
     * Android 13.0以降かどうか
     * @return  True:Android 13.0以降、False:Android 12.0以前
     */
    private fun isAndroid13OrLater(): Boolean {
        // TIRAMISU is API 33 (Android 13), the level from which READ_MEDIA_IMAGES is checked
        // instead of READ_EXTERNAL_STORAGE.
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU
    }

    /**
     * 説明文画面の現在ページ表示
     */
    private inner class PageIndicatorView(context: Context): View(context) {
        /** 現在のページ位置 */
        private var currentPage: Int = 0
        /** 表示数 */
        private var pageCount: Int = 0
        /** 画面サイズに対する比率 */
        private val density: Float

        init {
            // Reads the same scale factor as the activity, so dot spacing matches the 44 dp width
            // the activity gives this view.
            density = SimultaneousEditingApp.getScaleFactor(context)
        }

        fun setCurrentPage(page: Int) {
            currentPage = page
            // invalidate schedules onDraw so the highlighted dot follows the page.
            invalidate()
        }

        /**
         * The arrow buttons read this to compute the target page, so it is the only page position
         * this screen tracks.
         */
        fun getCurrentPage(): Int {
            return currentPage
        }

        /**
         * No redraw is requested here. It is set right after construction, before the view is
         * first drawn.
         */
        fun setPageCount(count: Int) {
            pageCount = count
        }

        override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
            super.onLayout(changed, left, top, right, bottom)
        }

        // 各ページのインジケータを横に並べて描画
        override fun onDraw(canvas: Canvas) {
            // A Paint is allocated on each draw. Dots are drawn in index order and only
            // currentPage is fully opaque.
            super.onDraw(canvas)
            val paint = Paint()
            paint.isAntiAlias = true
            paint.style = Paint.Style.FILL
            // The first center sits one radius (4 dp) in from the left so the first dot is not
            // clipped. With density 2, x starts at 8.
            var x = (density * 4).toInt()
            for (i in 0 until pageCount) {
                if (i == currentPage) {
                    paint.color = Color.argb(255, 255, 79, 102)
                } else {
                    // Inactive dots use 30 percent alpha. The integer math gives 255 × 30 / 100 =
                    // 76.
                    paint.color = Color.argb(255 * 30 / 100, 255, 79, 102)
                }
                // Center y and radius are both 4 dp, so each dot exactly fills the 8 dp height set
                // by the activity.
                canvas.drawCircle(x.toFloat(), (4 * density).toInt().toFloat(), (density * 4).toInt().toFloat(), paint)
                // 18 dp steps: with density 2 the centers are 8, 44 and 80. The last dot ends at
                // 88 px, which matches the 88 px width the activity gave the view.
                x += (18 * density).toInt()
            }
        }
    }
}
