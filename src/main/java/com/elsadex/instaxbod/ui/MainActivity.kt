package com.elsadex.instaxbod.ui

import analytics3.AnalyticsKey
import analytics3.AnalyticsLogger
import analytics3.EntryPoint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import app.imagepicker.fragments.MediaType
import com.elsadex.instaxminiLink.R

/**
 * Home: the printer header of BaseActivity and one entry per feature screen.
 */
class MainActivity : BaseActivity() {
    /** Installation id and FCM token parts reported with a SHARE app start (see ShareAction). */
    var lastAction: String = ""
    var permissions: Array<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        bindEntry(R.id.btnSimplePrint) { startMediaSelection(MediaType.IMAGE_ONLY) }
        bindEntry(R.id.btnVideoPrint) { startMediaSelection(MediaType.VIDEO_ONLY) }
        bindEntry(R.id.btnCamera) {
            if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) open("com.elsadex.instaxbod.ui.instaxcamera.WeldevikCameraGuidanceActivity")
            else android.app.AlertDialog.Builder(this).also(CameraMissingDialog).show()
        }
        bindEntry(R.id.btnTemplatePrint) { com.elsadex.instaxbod.ui.imagepicker.ImageAndVideoSelectActivity.companion.start(this, buildMediaDialogOptions(MediaType.IMAGE_ONLY), print.PrintTypeInfo(app.image.PrintCategory.TEMPLATE, 0)) }
        bindEntry(R.id.btnCollagePrint) { open("com.elsadex.instaxbod.ui.collageprint.LayoutSelectionActivity") }
        bindEntry(R.id.btnMatchTest) { open("com.elsadex.instaxbod.ui.compatibility.CompatibilityIntroActivity") }
        // Party print hands back the joined picture, written to the folder it is given, for home to print.
        bindEntry(R.id.btnPartyPrint) { startActivityForResult(Intent().setClassName(this, "com.elsadex.instaxbod.simultaneous_editing.InitSimultaneousEditingActivity").putExtra("outputDir", java.io.File(cacheDir, "party").path), REQUEST_PARTY_PRINT) }
        bindEntry(R.id.btnWeldevikAir) { open("com.elsadex.instaxair.ui.guidance.GuidanceActivity") }
        bindEntry(R.id.btnSketchPrint) { open("com.elsadex.instaxbod.zenvavel.ui.guidance.ZenvavelGuidanceActivity") }
        // The history guidance comes first until its last page is confirmed.
        bindEntry(R.id.btnPrintHistory) { open("com.elsadex.instaxbod.ui.printhistory." + if (com.elsadex.instaxbod.WeldevikApplication.preferences.isPrintHistoryGuidanceCompleted) "PrintHistoryActivity" else "PrintHistoryGuidanceActivity") }
        bindEntry(R.id.btnAppSettings) { open("com.elsadex.instaxbod.ui.settings.SettingsActivity") }

        // The forced-update check runs on every start of home.
        initRemoteConfig()
        checkFirstLaunchDialog {}
        postCheckPending() // a shared video's link the app was opened with downloads now
        openRedirectUrl(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        openRedirectUrl(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val joined = data?.getStringExtra("printImagePath")
        if (requestCode == REQUEST_PARTY_PRINT && resultCode == RESULT_OK && joined != null) {
            com.elsadex.instaxbod.ui.EditScreenActivity.launchPartyPrint(this, joined, data.getStringExtra("secretImagePath"))
        }
    }

    private fun openRedirectUrl(intent: Intent?) {
        val url = intent?.getStringExtra(EXTRA_REDIRECT_URL) ?: return
        intent.removeExtra(EXTRA_REDIRECT_URL)
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    private fun bindEntry(id: Int, action: () -> Unit) {
        findViewById<View>(id).setOnClickListener {
            if (shouldHandleClick()) action()
        }
    }

    /** Feature screens are named, not referenced, so home builds while a feature is still out of the build. */
    private fun open(screen: String) {
        startActivity(Intent().setClassName(this, screen))
    }

    /** Replays one stored app-start event: its start type, detail and installation id. */
    fun initFromIntent(context: Context, bundle: Bundle) {
        val start = EntryPoint.valueOf(bundle.getString(AnalyticsKey.START_TYPE.label, "HOME"))
        val startDetail = bundle.getString(AnalyticsKey.START_TYPE_DETAIL.label)
        val firebaseId = bundle.getString(AnalyticsKey.FB_INSTALLED_ID.label, lastAction)
        AnalyticsLogger.getInstance().logAppStart(context, start, startDetail, firebaseId, permissions)
    }

    companion object {
        private const val EXTRA_REDIRECT_URL = "redirectUrl"
        private const val REQUEST_PARTY_PRINT = 1300

        /** True while the LUT filter is being reset (see ReleaseThread). */
        @JvmStatic
        var isHoldingLut = false

        /**
         * Opens home. clearTop brings an existing home to the front, closing the screens above it;
         * redirectUrl is opened in the browser once home is shown.
         */
        @JvmStatic
        @JvmOverloads
        fun start(context: Context, clearTop: Boolean = false, redirectUrl: String? = null) {
            val intent = Intent(context, MainActivity::class.java)
            if (clearTop) intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            if (redirectUrl != null) intent.putExtra(EXTRA_REDIRECT_URL, redirectUrl)
            context.startActivity(intent)
        }
    }
}
