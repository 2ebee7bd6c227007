/*
 * Shows the splash screen, which plays a splash GIF once, and settles analytics consent. After a
 * fixed delay it starts the permission step, then initialises the environment and upload status,
 * trims the log directory, routes to the next screen and imports pending images. Consent runs
 * right away in onCreate, while the permission step runs on a delayed callback. On Android M and
 * later that step goes through showGpsPrompt on first launch, or straight to
 * requestRequiredPermissions; every path ends in onPermissionsGranted. State between runs lives
 * only in WeldevikApplication.preferences.
 */
package com.elsadex.instaxbod.ui

import android.app.AlertDialog
import android.content.Context
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.WindowManager
import android.widget.ImageView
import analytics3.AnalyticsLogger
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.elsadex.instaxbod.BuildConfig
import com.elsadex.instaxbod.WeldevikApplication
import com.elsadex.instaxbod.ViewIds
import app.image.MediaSaver
import com.elsadex.instaxbod.util.WeldevikEnvironment
import com.elsadex.instaxbod.util.WeldevikServer
import com.elsadex.instaxbod.ui.guidance.GuidanceActivity
import com.elsadex.instaxbod.ui.termsandcondition.TermsAndConditionActivity
import com.elsadex.instaxminiLink.R
import lib.core.data.upload.status.UpdateUploads
import java.io.File

/**
 * Delay in milliseconds from onCreate to the permission step. It does not wait for the GIF to
 * finish.
 */
private const val TIME_OUT = 3000
/**
 * Only permission results with this code continue startup.
 */
private const val PERMISSION_REQUEST_CODE = 100

class SplashActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )

        // When the build flag is set, analytics is stored as disabled and the consent dialog is
        // never shown.
        if (BuildConfig.analyticsDisabledForTesting) {
            setAnalyticsEnabled(false)
        } else {
            handleLaunchState()
        }

        // The GIF skips the disk cache and transformations, and ImageLoadListener makes it play a
        // single loop. clearOnDetach releases the request when the view detaches.
        Glide.with(this).asGif().load(R.drawable.splash_screen)
            .apply(RequestOptions().dontTransform().diskCacheStrategy(DiskCacheStrategy.NONE))
            .listener(ImageLoadListener()).into(findViewById<ImageView>(ViewIds.splashImage))
            .clearOnDetach()

        // Handler() uses the current thread's looper, which is the main thread here. Before M,
        // runtime permissions are not requested and startup continues directly.
        Handler().postDelayed({
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (WeldevikApplication.preferences.isFirstLaunch()) {
                    showGpsPrompt(this)
                } else {
                    requestRequiredPermissions()
                }
            } else {
                onPermissionsGranted()
            }
        }, TIME_OUT.toLong())
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // grantResults values are not checked, so a denial also continues startup. An empty array,
        // which means the request was interrupted, stops the flow here.
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.isNotEmpty()) {
            onPermissionsGranted()
        }
    }

    private fun handleLaunchState() {
        // Once consent was asked, the stored answer is applied. If only guidance was seen, analytics
        // follows the guidance flag. In both cases the consent prompt is not shown again.
        if (WeldevikApplication.preferences.isAnalyticsReady()) {
            AnalyticsLogger.getInstance().updateCollectionConsent()
        } else if (WeldevikApplication.preferences.isGuidanceCompleted()) {
            WeldevikApplication.preferences.setPrivacyPolicyVersion(1)
            // In this branch isGuidanceCompleted() is true, so analytics ends up enabled.
            setAnalyticsEnabled(WeldevikApplication.preferences.isGuidanceCompleted())
        } else {
            requestAnalyticsConsent()
        }
    }

    /** Stores the analytics consent and applies it to the collectors. */
    private fun setAnalyticsEnabled(enabled: Boolean) {
        WeldevikApplication.preferences.setAnalyticsEnabled(enabled)
        AnalyticsLogger.getInstance().updateCollectionConsent()
    }

    /** Asks once whether usage data may be collected; either answer counts as asked. */
    private fun requestAnalyticsConsent() {
        AlertDialog.Builder(this)
            .setMessage(R.string.wt_log_collect_description)
            .setCancelable(false)
            .setPositiveButton(R.string.privacy_allow) { _, _ -> onAnalyticsConsent(true) }
            .setNegativeButton(R.string.privacy_not_allow) { _, _ -> onAnalyticsConsent(false) }
            .show()
    }

    /**
     * Both answers store privacy policy version 1, as the guidance branch in handleLaunchState
     * does.
     */
    private fun onAnalyticsConsent(allowed: Boolean) {
        WeldevikApplication.preferences.setPrivacyPolicyVersion(1)
        setAnalyticsEnabled(allowed)
    }

    /**
     * If nothing is missing, startup continues at once. Otherwise it resumes in
     * onRequestPermissionsResult.
     */
    private fun requestRequiredPermissions() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            var perms = missingPermissions()

            if (perms.size > 0) {
                val permissionList = perms.toTypedArray()
                requestPermissions(permissionList, PERMISSION_REQUEST_CODE)
            } else {
                onPermissionsGranted()
            }
        }
    }

    /**
     * navigateNext calls finish(), but finish only schedules destruction, so importPendingImages
     * still runs with this activity as its context.
     */
    private fun onPermissionsGranted() {
        WeldevikEnvironment.init(this)
        UpdateUploads.init(WeldevikServer.getUploadStatus())
        clearCacheDirectory()
        navigateNext()
        MediaSaver.INSTANCE.importPendingImages(this)
    }

    /**
     * The OK button only dismisses the dialog and moves on to the permission request. It does not
     * open location settings.
     */
    private fun showLocationMessageDialog(context: Context, message: String) {
        val builder = AlertDialog.Builder(context)
        builder.setMessage(message)
            .setCancelable(false)
            .setPositiveButton(R.string.dialog_ok) { dialog, id ->
                dialog.dismiss()
                requestRequiredPermissions()
            }
        builder.show()
    }

    /**
     * Shown on first launch only. After OK, it checks whether the GPS provider is on and shows an
     * extra notice if it is off. Either way the flow reaches requestRequiredPermissions.
     */
    private fun showGpsPrompt(context: Context) {
        val guidance = getString(R.string.guidance_permission)
        val builder = AlertDialog.Builder(context)
        builder.setMessage(guidance)
            .setCancelable(false)
            .setPositiveButton(R.string.dialog_ok) { dialogInterface, i ->
                dialogInterface.dismiss()
                val locationManager =
                    getSystemService(Context.LOCATION_SERVICE) as LocationManager
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    showLocationMessageDialog(this, getString(R.string.location_permission))
                } else {
                    requestRequiredPermissions()
                }
            }
        // If the activity is finishing or destroyed, the dialog is not shown, so the permission
        // step does not start from here.
        if(!isDestroyed && !isFinishing)
        builder.show()
    }

    /**
     * On first launch, a terms consent state other than 1 opens the terms screen, and 1 opens
     * guidance. On later launches, the temp directory is cleared and the main screen opens.
     * finish() removes the splash from the back stack.
     */
    private fun navigateNext() {
        if (WeldevikApplication.preferences.isFirstLaunch()) {
            if (WeldevikApplication.preferences.getTermsConsentState() != 1) {
                TermsAndConditionActivity.companion.launch(this)
            } else {
                GuidanceActivity.launcher.launch(this)
            }
        } else {
            MediaSaver.INSTANCE.clearTempDirectory(this)
            MainActivity.start(this)
        }
        finish()
    }

    /**
     * Exceptions are printed and swallowed, so a failed cleanup never blocks startup.
     */
    private fun clearCacheDirectory() {
        try {
            val file = MediaSaver.INSTANCE.getLogDirectory(this)
            if (file.isDirectory) {
                val strArr = file.list()
                if (strArr != null) {
                    // The first two entries are left in place.
                    for (i in 2 until strArr.size) {
                        val file2 = File(file.absolutePath + "/" + strArr[i])
                        if (file2.isDirectory) {
                            val strArr2 = file2.list()
                            if (strArr2 != null) {
                                for (str in strArr2) {
                                    val file3 = File(file2, str)
                                    // Only direct children are deleted. A nested non-empty folder
                                    // makes its own delete fail, and then file2.delete() fails
                                    // too.
                                    file3.delete()
                                }
                            }
                            file2.delete()
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Both callbacks return false, so Glide handles the result as usual and puts the loaded GIF
     * into the view.
     */
    class ImageLoadListener : RequestListener<GifDrawable> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<GifDrawable>,
            isFirstResource: Boolean
        ): Boolean {
            return false
        }

        override fun onResourceReady(
            resource: GifDrawable,
            model: Any,
            target: Target<GifDrawable>?,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            return if (resource is GifDrawable) {
                // A loop count of 1 makes the animation play once instead of repeating.
                resource.setLoopCount(1)
                false
            } else {
                false
            }
        }
    }
}
