/*
 * Shows an animated splash screen and, after a fixed delay, either requests missing runtime
 * permissions or first shows a guidance dialog that leads to that request. Once permissions are
 * settled, startAppFlow resolves a Firebase dynamic link, sets up logging, removes old log
 * subfolders and routes the user to the privacy walkthrough, printer selection or the main screen.
 * Routing also chains an FCM token lookup and then an installation ID lookup before logging an
 * app-start event whose entry point comes from the link or from notification extras. These
 * asynchronous callbacks share state through fields such as dynamicLinkId, urlParts,
 * installationId and redirectHandled.
 */
package com.elsadex.instaxbod.ui.startupscreens

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.Patterns
import android.view.WindowManager
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import analytics3.AnalyticsLogger
import analytics3.EntryPoint
import analytics4.ScreenTracker
import app.analytics.AnalyticsTracker
import app.event.EventBus
import app.event.EventDynamicLink
import app.image.AppUtils
import app.image.DebugFlags
import app.image.ImageRotator
import app.image.MediaSaver
import app.log.FileLogger
import app.log.LogHub
import app.log.LogcatLogger
import app.res2.ResourceIds
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.load.engine.GlideException
import com.elsadex.instaxbod.WeldevikApplication
import com.elsadex.instaxbod.ui.BaseActivity
import com.elsadex.instaxbod.ui.MainActivity
import com.elsadex.instaxminiLink.R
import com.google.firebase.messaging.FirebaseMessaging
import com.google.android.gms.tasks.Task
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import com.google.firebase.installations.FirebaseInstallations
import java.io.File
import java.util.Locale
import printer.PrinterType

class SplashActivity : BaseActivity() {
  companion object {
    /**
     * Starts a splash with no data or extras, so no redirect is opened and the entry point is HOME
     * unless a dynamic link resolves.
     */
    fun launch(context: Context) {
      val intent = Intent(context, SplashActivity::class.java)
      context.startActivity(intent)
    }
  }

  /**
   * Holds the resolved link string, or for notification launches the notification or event type;
   * when it is non-null at routing time, the entry point is URL.
   */
  private var dynamicLinkId: String? = null
  /**
   * FCM token (or cached token) split into chunks of 100, passed to logAppStart; stays null when
   * neither token is available.
   */
  private var urlParts: Array<String>? = null
  /**
   * Stays empty when the installation ID lookup fails, and is passed to analytics as is.
   */
  private var installationId = ""
  private var lastRedirectUrl: String? = null
  /**
   * Set in handleIntentExtras during onCreate; when true, launchMainOrPrinterSelection only posts
   * the app-open event instead of starting a screen.
   */
  private var redirectHandled = false
  private var nextDestination: EntryPoint = EntryPoint.HOME
  /**
   * Wait before falling back to the cached FCM token after a failed token fetch.
   */
  private val retryDelayMs = 2000L

  public override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_splash)
    window.setFlags(
        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)

    // Video-link flag and session id are reset on every launch and set again only for an
    // app-scheme link with isInstaxBO23Video=true.
    WeldevikApplication.preferences.setOpenedFromVideoLink(false)
    AnalyticsTracker.trackPrinterType(WeldevikApplication.preferences.getPrinterType())
    WeldevikApplication.sessionId = null
    intent.data?.let { url ->
      if (url.scheme == "com.elsadex.instaxbod" &&
          url.getQueryParameter("isInstaxBO23Video") == "true") {
        WeldevikApplication.preferences.setOpenedFromVideoLink(true)
        WeldevikApplication.sessionId = url.toString()
      }
    }

    // Zero counts as unset, so if countPrints also returns 0 the value stays 0 and the query runs
    // again on the next launch.
    if (WeldevikApplication.preferences.getInitialItemCount() == 0) {
      WeldevikApplication.preferences.setInitialItemCount(db.printHistoryDao().countPrints())
    }

    FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)

    // The GIF is loaded without transformation or disk caching; the listener limits playback, and
    // clearOnDetach releases the request when the view detaches.
    Glide.with(this)
        .asGif()
        .load(R.drawable.icon_splash_animation)
        .apply(
            (RequestOptions().dontTransform() as RequestOptions).diskCacheStrategy(
                DiskCacheStrategy.NONE))
        .listener(ImageLoadListener())
        .into(findViewById<ImageView>(ResourceIds.splashImage))
        .clearOnDetach()

    // After 3000 ms, returning users with no pending guidance go straight to the permission
    // request; on first launch or with guidance pending, the dialog comes first.
    Handler(Looper.getMainLooper()).postDelayed(
        {
          if (!WeldevikApplication.preferences.isFirstLaunch() &&
              !WeldevikApplication.preferences.isPermissionGuidancePending()) {
            requestRuntimePermissions()
          } else {
            showPermissionGuidance(this)
          }
        },
        3000)

    // Runs synchronously, before the delayed permission step, so redirectHandled is already set
    // when navigation is decided.
    handleIntentExtras()

    registerBackHandler()
  }

  override fun onRequestPermissionsResult(
      requestCode: Int,
      permissions: Array<String>,
      grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    // 100 matches the code used in requestRuntimePermissions; the flow continues whatever was
    // granted, as long as a result came back.
    if (requestCode == 100 && grantResults.isNotEmpty()) {
      startAppFlow()
    }
  }

  override fun onBackPressed() {
    // Routes the press to the callback from registerBackHandler.
    onBackPressedDispatcher.onBackPressed()
  }

  /**
   * completion is called once on each path: immediately when offline, otherwise from the success
   * or failure listener; the listeners are tied to this activity.
   */
  private fun fetchDynamicLink(completion: () -> Unit) {
    if (!with(AppUtils) { this@SplashActivity.isNetworkAvailable() }) {
      completion()
      return
    }

    FirebaseDynamicLinks.getInstance()
        .getDynamicLink(intent)
        .addOnSuccessListener(this) { pendingDynamicLinkData ->
          handleDynamicLinkResult(completion, pendingDynamicLinkData)
        }
        .addOnFailureListener(this) { e -> onDynamicLinkFailure(completion, e) }
  }

  private fun handleDynamicLinkResult(
      completion: () -> Unit,
      pendingDynamicLinkData: PendingDynamicLinkData?,
  ) {
    // Links carrying the user id placeholder are opened in an external viewer
    if (pendingDynamicLinkData != null && pendingDynamicLinkData.link.toString().contains("_FF_UID_")) {
      // The link is rewritten with the user id, locale country, locale language and "miniLink",
      // then opened with ACTION_VIEW.
      dynamicLinkId = pendingDynamicLinkData.link.toString()
      var url =
          AppUtils.buildWebUri(
              pendingDynamicLinkData.link.toString(),
              WeldevikApplication.preferences.getUserId(),
              Locale.getDefault().country,
              Locale.getDefault().language,
              "miniLink",
          )

      val browserIntent = Intent(Intent.ACTION_VIEW, url)
      startActivity(browserIntent)

      completion()
    } else {
      // For video links, completion runs before nextDestination is set, and the return skips the
      // assignment at the end.
      if (pendingDynamicLinkData != null &&
          pendingDynamicLinkData.link?.getQueryParameter("isInstaxBO23Video") == "true") {
        WeldevikApplication.sessionId = pendingDynamicLinkData.link.toString()
        WeldevikApplication.preferences.setOpenedFromVideoLink(true)
        dynamicLinkId = pendingDynamicLinkData.link.toString()
        completion()
        nextDestination = EntryPoint.URL
        return
      }

      if (pendingDynamicLinkData != null) {
        dynamicLinkId = pendingDynamicLinkData.link.toString()
        WeldevikApplication.countryCode = pendingDynamicLinkData.link.toString()
      }
      completion()
    }

    nextDestination = EntryPoint.URL
  }

  /**
   * Startup still continues on failure; the error is only logged.
   */
  private fun onDynamicLinkFailure(completion: () -> Unit, err: Exception) {
    completion()
    LogHub.instance.logWarn("SplashActivity", "getDynamicLink:onFailure", err)
  }

  /**
   * Entries from index 2 onward are handled; for example, with 5 entries, indices 2, 3 and 4 are
   * checked. Each directory has its direct children deleted and is then deleted itself, while
   * plain files are left alone. Exceptions are only printed.
   */
  private fun deleteStaleFiles() {
    try {
      val logDir = MediaSaver.INSTANCE.getLogDirectory(this)
      if (logDir.isDirectory) {
        val children = logDir.list()
        // The first two entries are left untouched
        if (children != null && children.size > 2) {
          for (index in 2..<children.size) {
            val file = File(logDir.absolutePath + "/" + children[index])
            if (file.isDirectory) {
              val fileChilds = file.list()
              if (fileChilds != null) {
                for (fileChild in fileChilds) {
                  File(file, fileChild).delete()
                }
              }
              file.delete()
            }
          }
        }
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  /**
   * When nothing is missing, the app flow starts right away with no system prompt.
   */
  private fun requestRuntimePermissions() {
    val missingPermissions = missingPermissions()
    if (missingPermissions.isNotEmpty()) {
      requestPermissions(missingPermissions.toTypedArray(), 100)
    } else {
      startAppFlow()
    }
  }

  /**
   * On success, the token is split with a chunk size of 100. On failure, it waits retryDelayMs and
   * then uses the cached token, so completion runs once either way.
   */
  private fun onFcmTokenResult(completion: () -> Unit, task: Task<String>) {
    if (task.isSuccessful()) {
      val token = task.getResult()
      urlParts = splitTextToChunks(token!!, 100)
      completion()
    } else {
      Handler(Looper.getMainLooper())
          .postDelayed({ useCachedToken(completion) }, retryDelayMs)
    }
  }

  private fun useCachedToken(completion: () -> Unit) {
    val cachedToken = WeldevikApplication.preferences.getFcmToken()
    urlParts = cachedToken?.let { splitTextToChunks(it, 100) }
    completion()
  }

  /**
   * completion runs whether or not the lookup succeeds; on failure installationId keeps its empty
   * default.
   */
  private fun onInstallationIdResult(completion: () -> Unit, task: Task<String>) {
    if (task.isSuccessful()) {
      installationId = task.getResult()
      completion()
    } else {
      Log.e("Installations", "Unable to get Installation ID")
      completion()
    }
  }

  /**
   * The push-notification flag takes precedence: redirect_url is read only when that flag is
   * absent or false.
   */
  private fun handleIntentExtras() {
    if (intent.extras != null) {
      if (intent.getBooleanExtra("intentParameterFromPushNotification", false)) {
        val redirectUrl = intent.getStringExtra("pushNotificationRedirectUrl")
        if (redirectUrl != null) {
          redirectHandled = true
          openRedirectUrl(redirectUrl)
        }
      } else {
        val extras = intent.extras
        val redirectUrl = extras?.getString("redirect_url")
        if (redirectUrl != null) {
          redirectHandled = true
          openRedirectUrl(redirectUrl)
        }
      }
    }
  }

  /**
   * The built URI opens MainActivity only if its string matches Patterns.WEB_URL; otherwise
   * nothing opens, yet the caller has already set redirectHandled.
   */
  private fun openRedirectUrl(redirectUrl: String) {
    val newUrl =
        AppUtils.buildWebUri(
            redirectUrl,
            WeldevikApplication.preferences.getUserId(),
            Locale.getDefault().country,
            Locale.getDefault().language,
            "miniLink",
        )
    val url = Patterns.WEB_URL
    if (url.matcher(newUrl.toString()).matches()) {
      val urlString = newUrl.toString()
      lastRedirectUrl = urlString
      MainActivity.start(this, false, urlString)
    }
  }

  /**
   * True only below Android 12 (API S) with the GPS provider off; from API S onward it is always
   * false.
   */
  private fun isLocationFallbackNeeded(gpsProviderEnabled: Boolean): Boolean {
    return !gpsProviderEnabled && Build.VERSION.SDK_INT < Build.VERSION_CODES.S
  }

  /**
   * Order is FCM token, then installation ID, then entry point and logging. A set dynamicLinkId
   * wins. Otherwise, a push flag gives NOTIFICATION with pushNotificationType or "none", and a
   * "from" extra gives NOTIFICATION with event_type (default "none"). Extras matching neither
   * leave HOME.
   */
  private fun fetchDynamicLinkAndRoute() {
    run {
      fetchFcmToken {
        fetchInstallationId {
          var entryPoint: EntryPoint = EntryPoint.HOME
          when {
            dynamicLinkId != null -> entryPoint = EntryPoint.URL
            intent.extras != null -> {
              if (intent.getBooleanExtra("intentParameterFromPushNotification", false)) {
                entryPoint = EntryPoint.NOTIFICATION
                dynamicLinkId =
                    intent.getStringExtra("pushNotificationType") ?: "none"
              } else if (intent.extras?.getString("from") != null) {
                entryPoint = EntryPoint.NOTIFICATION
                dynamicLinkId =
                    intent.extras?.getString("event_type", "none")
              }
            }
          }
          // Only the first chunk of the link or type string is sent to analytics.
          val splitResult = dynamicLinkId?.let { splitTextToChunks(it, 100) }
          val analyticsLogger = AnalyticsLogger.getInstance()
          // Consent is refreshed before the start event is logged.
          analyticsLogger.updateCollectionConsent()
          analyticsLogger.logAppStart(
              this,
              entryPoint,
              splitResult?.get(0),
              installationId,
              urlParts,
          )
          logPermissionStatus()
          logSettingsStatus()

          ScreenTracker().trackSplash()

          if (entryPoint == EntryPoint.NOTIFICATION) {
            // Campaign fields are read from the nested "gcm.n.analytics_data" bundle when present,
            // otherwise from the top-level extras; the message id always comes from the top level.
            val extras = intent.extras?.getBundle("gcm.n.analytics_data") ?: intent.extras
            val campaignId = extras?.getString("google.c.a.c_l")
            val messageId = intent.extras?.getString("google.message_id")
            val timestamp = extras?.getString("google.c.a.ts")?.toInt()
            val medium = extras?.getString("google.c.a.m_l")
            analyticsLogger.logNotificationOpened(
                campaignId, timestamp, messageId, medium)
          }
        }
      }
    }
  }

  private fun registerBackHandler() {
    // Back closes every activity in this task instead of returning to a previous screen.
    onBackPressedDispatcher.addCallback(
        this,
        object : OnBackPressedCallback(true) {
          override fun handleOnBackPressed() {
            finishAffinity()
          }
        })
  }

  private fun startAppFlow() {
    // All startup work waits for the dynamic link lookup, which completes at once when offline.
    fetchDynamicLink {
      ImageRotator.extractDataAssets(this)

      // Debug logging adds both a timestamped file logger and a logcat logger before device
      // details are written.
      if (DebugFlags.isDebugLoggingEnabled()) {
        val logFiles = FileLogger.Companion
        LogHub.instance.addLogger(
            FileLogger(
                logFiles.getLogDirectory(this),
                logFiles.timestampedFileName(),
            ))
      }

      if (DebugFlags.isDebugLoggingEnabled()) {
        LogHub.instance.addLogger(LogcatLogger())
      }

      LogHub.instance.logInfo(AppUtils.getDeviceDetailsJson())
      LogHub.instance.logInfo("_______App signatures start_______")

      // Each signing certificate hash is logged between the start and end markers.
      val signingCertHashes = AppUtils.getSigningCertHashes(this)
      for (i in signingCertHashes) {
        LogHub.instance.logInfo(i)
      }

      LogHub.instance.logInfo("_______App signatures end_______")

      // navigateNext may finish this activity, but importPendingImages still runs afterwards in
      // the same callback.
      deleteStaleFiles()
      navigateNext()

      MediaSaver.INSTANCE.importPendingImages(this)
    }
  }

  /**
   * The dialog cannot be dismissed except through OK, which retries the permission request.
   */
  private fun showMessageDialog(context: Context, message: String?) {
    val builder = AlertDialog.Builder(context)
    builder
        .setMessage(message)
        .setCancelable(false)
        .setPositiveButton(R.string.dialog_ok) { dialog, id ->
          dialog.dismiss()
          requestRuntimePermissions()
        }
    builder.show()
  }

  /**
   * The message text depends on isAndroid12OrNewer. Pressing OK checks GPS: below API S with GPS
   * off, a location dialog is shown first, and its OK then requests permissions.
   */
  private fun showPermissionGuidance(context: Context) {
    val builder = AlertDialog.Builder(context)
    val message =
        if (isAndroid12OrNewer()) {
          getString(R.string.guidance_permission_android_twelve_and_above)
        } else {
          getString(R.string.guidance_permission)
        }
    builder
        .setMessage(message)
        .setCancelable(false)
        .setPositiveButton(R.string.dialog_ok) { dialog, id ->
          dialog.dismiss()
          val manager =
              getSystemService(LOCATION_SERVICE) as
                  LocationManager
          val gpsProviderEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
          if (isLocationFallbackNeeded(gpsProviderEnabled)) {
            val locMessage = getString(R.string.location_permission)
            showMessageDialog(this, locMessage)
          } else {
            requestRuntimePermissions()
          }
        }
    // The delayed post can fire after the activity is closing, so the dialog is skipped in that
    // case.
    if (!this.isDestroyed && !this.isFinishing) builder.show()
  }

  /**
   * Routing lookups start here and finish asynchronously, after the screen choice below. History
   * cleanup runs only when this is not the first launch. A consent state other than 1 sends the
   * user to the walkthrough with the matching pending flags. For example, privacy 1 and terms 0
   * marks only terms pending.
   */
  private fun navigateNext() {
    fetchDynamicLinkAndRoute()
    if (!WeldevikApplication.preferences.isFirstLaunch()) {
      MediaSaver.INSTANCE.startHistoryCleanup(db)
    }
    if (WeldevikApplication.preferences.isFirstLaunch()) {
      WeldevikApplication.preferences.setFirstLaunch(false)
      PrivacyWalkthroughActivity.start(this, false)
      finish()
    } else if (WeldevikApplication.preferences.getPrivacyConsentState() != 1 &&
        WeldevikApplication.preferences.getTermsConsentState() != 1) {
      WeldevikApplication.preferences.setPrivacyConsentPending(true)
      WeldevikApplication.preferences.setTermsConsentPending(true)
      PrivacyWalkthroughActivity.start(this, true)
      finish()
    } else if (WeldevikApplication.preferences.getPrivacyConsentState() != 1) {
      WeldevikApplication.preferences.setPrivacyConsentPending(true)
      PrivacyWalkthroughActivity.start(this, true)

      finish()
    } else if (WeldevikApplication.preferences.getTermsConsentState() != 1) {
      WeldevikApplication.preferences.setTermsConsentPending(true)
      PrivacyWalkthroughActivity.start(this, true)
      finish()
    } else {
      startAppModeSync()
      launchMainOrPrinterSelection()
    }
  }

  private fun launchMainOrPrinterSelection() {
    // When not task root, or when a redirect was already opened, an EventDynamicLink is posted
    // after 2000 ms instead; this activity finishes in every case.
    if (isTaskRoot && !redirectHandled) {
      if (WeldevikApplication.preferences.getPrinterType() == PrinterType.UNKNOWN) {
        PrinterTypeSelectionActivity.Navigator.start(this, false)
      } else {
        MainActivity.start(this)
      }
    } else {
      Handler(Looper.getMainLooper()).postDelayed({ sendAppOpenEvent() }, 2000)
    }

    finish()
  }

  private fun fetchFcmToken(completion: () -> Unit) {
    FirebaseMessaging.getInstance().getToken().addOnCompleteListener { task ->
      onFcmTokenResult(
          completion,
          task,
      )
    }
  }

  private fun fetchInstallationId(completion: () -> Unit) {
    FirebaseInstallations.getInstance().getId().addOnCompleteListener { task ->
      onInstallationIdResult(
          completion,
          task,
      )
    }
  }

  private fun sendAppOpenEvent() {
    EventBus.postEvent(EventDynamicLink())
  }

  private class ImageLoadListener : RequestListener<GifDrawable> {
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<GifDrawable>,
        isFirstResource: Boolean,
    ): Boolean {
      // Returning false lets Glide handle the failure on the target as usual.
      return false
    }

    // Plays the splash animation only once
    override fun onResourceReady(
        resource: GifDrawable,
        model: Any,
        target: Target<GifDrawable>?,
        dataSource: DataSource,
        isFirstResource: Boolean,
    ): Boolean {
      // Returning false below lets Glide still set the drawable on the target.
      resource.setLoopCount(1)
      return false
    }
  }
}
