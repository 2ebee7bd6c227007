/*
 * Drives a camera screen that also trades signals with a connected printer. onResume subscribes to
 * zoom and capture events from the device event bus. After 500 ms it redraws the date and timer
 * state and checks permissions. Once they are granted, setupCamera sizes the preview and enables
 * the shutter a second later. A shot starts from the shutter button or a printer capture event and
 * passes through triggerCapture and an optional GIF countdown to takePhoto. The JPEG returns
 * through pictureCallback to processPicture, which orients it, stamps the date, saves it and
 * passes the URI on. onPause disposes the subscriptions and sets the printer power flags.
 */
package com.elsadex.instaxbod.ui.instaxcamera

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.hardware.Camera
import android.hardware.SensorManager
import android.media.AudioManager
import android.media.MediaActionSound
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.Display
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.OrientationEventListener
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.analytics.AnalyticsTracker
import app.bluetooth.device.WeldevikPrinter
import events.CaptureEvent
import events.DeviceEventBus
import events.ZoomEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import app.image.AppUtils
import app.image.DateFormatter
import app.image.ImageUtils
import app.image.WeldevikAccessService
import app.image.MediaSaver
import app.image.ViewExtensions
import app.image.ZoomCommand
import app.weldevik.state.FlashMode
import app.weldevik.state.WeldevikCameraItem
import app.weldevik.state.ShootType
import app.weldevik.state.TimerMode
import weldevik.enums.OffOnState
import weldevik.enums.PatternMode
import app.res2.ResourceIds
import analytics3.AnalyticsLogger
import analytics3.CameraFacing
import analytics3.OnOffOption
import analytics3.PrintSource
import analytics3.TimerDuration
import analytics3.TriStateSetting
import analytics4.ScreenTracker
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.elsadex.instaxbod.WeldevikApplication
import com.elsadex.instaxbod.components.BorderTextView
import com.elsadex.instaxbod.components.WeldevikCardView
import com.elsadex.instaxbod.model.ColorPattern
import com.elsadex.instaxbod.ui.BaseActivity
import com.elsadex.instaxbod.ui.EditScreenActivity
import com.elsadex.instaxbod.ui.guidance.CameraGuidanceActivity
import com.elsadex.instaxminiLink.R
import java.util.Calendar
import kotlin.math.sqrt

/**
 * Camera screen on the android.hardware.Camera API, run in one of two modes set by the
 * "CameraType" extra. WELDEVIK_CAMERA opens the edit screen after a shot. COMPATIBILITY returns the
 * saved image URI to the caller and finishes. At most one Camera is held; it is opened in
 * surfaceCreated or switchCamera and freed in releaseCamera.
 */
class CameraActivity : BaseActivity(), SurfaceHolder.Callback {

    // Properties: surface and state
    private lateinit var surfaceView: SurfaceView
    /**
     * Holder of surfaceView, set in onCreate. startPreview does nothing while it or its surface is
     * null, and onRequestPermissionsResult dereferences it with !!, so it must be assigned before
     * the first permission callback.
     */
    private var surfaceHolder: SurfaceHolder? = null
    /**
     * The open device, or null when none is open or Camera.open failed. Most camera methods check
     * it and return early. releaseCamera sets it back to null.
     */
    private var camera: Camera? = null
    /**
     * Mirrors the saved preference: surfaceCreated reads it and switchCamera flips and saves it.
     * It also selects the mirror flip in processPicture and the rotation formula in
     * getPreviewOrientation.
     */
    private var isFrontCamera: Boolean = false
    /**
     * Polled by the countdown thread in showCountdown every 200 ms; when true, that thread stops
     * the GIF and skips the shot.
     */
    private var isPaused: Boolean = false
    /**
     * ShootType key of whatever started the current shot, set by onShutterClick or onCaptureEvent
     * just before triggerCapture. sendShootEvent and openEditOrResult read it for analytics.
     */
    private var shootMode: String? = null
    /**
     * Gate for triggerCapture. Only enableShutter sets it, and each capture and onPause clear it,
     * so a second tap or printer event during a shot is ignored.
     */
    private var canCapture: Boolean = false

    // Properties: configuration
    private lateinit var cameraType: CameraType
    /**
     * Assigned only in COMPATIBILITY mode, so reading this lateinit in WELDEVIK_CAMERA mode throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var compatibilityType: CompatibilityType
    /**
     * Reloaded from preferences on each resume in WELDEVIK_CAMERA mode and forced to OFF in
     * COMPATIBILITY mode.
     */
    private var timerMode: OffOnState = OffOnState.OFF
    /**
     * Holds one of the Camera.Parameters flash strings "auto", "on" or "off". startPreview applies
     * it only when the device lists it as supported.
     */
    private var flashMode: String = Camera.Parameters.FLASH_MODE_AUTO

    // Properties: layout widgets
    private lateinit var visibleAreaWidgets: View

    // Properties: image
    private var capturedBitmap: Bitmap? = null
    /**
     * Written by orientationListener from the sensor angle; it starts as landscape normal.
     */
    private var orientation: Orientation = Orientation.ORIENTATION_LANDSCAPE_NORMAL
    private var orientationListener: OrientationEventListener? = null
    /**
     * Built in setupListeners and handed to takePicture; it routes the JPEG bytes to
     * processPicture.
     */
    private var pictureCallback: Camera.PictureCallback? = null
    /**
     * Created on the first shot taken in normal ringer mode and reused after that; released in
     * onDestroy.
     */
    private var shutterSoundPlayer: MediaActionSound? = null
    /**
     * Main-thread handler and a single runnable for the 500 ms retry of checkPrinterConnection.
     * Keeping one runnable instance lets removeCallbacks cancel a pending retry in onPause and
     * before each new post.
     */
    private val printerCheckHandler: Handler = Handler(Looper.getMainLooper())
    private val printerCheckRunnable: Runnable = Runnable { retryCheckConnection(this) }

    // Properties: event subscriptions
    private var zoomSubscription: Disposable? = null
    private var captureSubscription: Disposable? = null

    // Properties: camera device
    private var frontCameraId: Int = 0
    private val PERMISSION_REQUEST_CODE: Int = 456

    // Properties: gesture state
    private var pinchStartDistance: Float = 0f
    /**
     * Y position of the previous single-finger event, the reference for drag zoom in
     * handleTouchZoom.
     */
    private var touchStartY: Float = 0f
    /**
     * elapsedRealtime of the last zoom event that passed the throttle in handleZoomEvent. Dropped
     * events leave it unchanged.
     */
    private var lastZoomTime: Long = 0L

    // Properties: preview quality
    private var previewQuality: PreviewQuality = PreviewQuality.MID

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Init: content view and screen tracking
        setContentView(R.layout.activity_camera)

        val tracker: ScreenTracker = ScreenTracker()
        tracker.trackCamera()

        // Init: toolbar title
        val cameraTitle: String = getString(R.string.weldevik_camera)
        setToolbarTitle(cameraTitle)

        // Init: disable shutter until camera ready
        findViewById<ImageView>(ResourceIds.btnCamera).setEnabled(false)
        findViewById<ImageView>(ResourceIds.btnCamera).setAlpha(0.3f)

        // Init: camera type from intent
        val typeOrdinal: Int = getIntent().getIntExtra("CameraType", 0)
        // A missing extra reads as 0, which fromInt maps to WELDEVIK_CAMERA.
        cameraType = CameraType.fromInt(typeOrdinal)

        // Init: layout inflation
        val layoutService = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        visibleAreaWidgets = layoutService.inflate(R.layout.item_camera_widgets, null)

        // The SurfaceView is created in code and placed in the card, and the inflated widget layer
        // becomes the card's content. Both must exist before setCameraType and setupListeners look
        // them up.
        surfaceView = SurfaceView(this)
        findViewById<WeldevikCardView>(ResourceIds.weldevikCardView).replaceWithView(surfaceView)
        findViewById<WeldevikCardView>(ResourceIds.weldevikCardView).setContentView(visibleAreaWidgets)

        // In COMPATIBILITY mode setCameraType makes both shot guides visible, so it must run
        // before the block below hides the one that does not apply.
        setCameraType(cameraType)

        // Init: compatibility mode UI
        if (cameraType == CameraType.COMPATIBILITY) {
            val compatOrdinal: Int = getIntent().getIntExtra("CompatibilityType", 0)
            compatibilityType = CompatibilityType.fromInt(compatOrdinal)
            if (compatibilityType == CompatibilityType.ONE_SHOT) {
                visibleAreaWidgets.findViewById<View>(ResourceIds.twoShotGuide).setVisibility(View.GONE)
            } else {
                visibleAreaWidgets.findViewById<View>(ResourceIds.oneShotGuide).setVisibility(View.GONE)
            }
        }

        // Init: surface holder
        surfaceHolder = surfaceView.getHolder()
        surfaceHolder?.let {
            // SURFACE_TYPE_PUSH_BUFFERS is deprecated and ignored on newer platforms, where the
            // surface type is set automatically.
            it.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
        }

        // Init: listeners
        setupListeners()

        // Init: one-shot global layout listener
        surfaceView.getViewTreeObserver().addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                var safeSurfaceView: SurfaceView = surfaceView
                safeSurfaceView.getViewTreeObserver().removeGlobalOnLayoutListener(this)
            }
        })
    }


    // === Lifecycle Processing ===

    override fun onDestroy() {
        // Releases the camera in case surfaceDestroyed has not run, then frees the shutter sound
        // player.
        releaseCamera()
        shutterSoundPlayer?.release()
        shutterSoundPlayer = null
        super.onDestroy()
    }

    override fun onPause() {
        isPaused = true
        canCapture = false
        val accessService = WeldevikAccessService.Companion
        // Restores the default retry delay, which PrinterStatusCallback sets to 0 while this
        // screen is active.
        accessService.instance.setRetryDelay(accessService.defaultRetryDelay)
        captureSubscription?.dispose()
        zoomSubscription?.dispose()
        captureSubscription = null
        // The pending connection check is cancelled before disablePrinterPower runs.
        // checkPrinterConnection clears the printer flags that disablePrinterPower sets, so a
        // check firing afterwards would undo the power-off request.
        printerCheckHandler.removeCallbacks(printerCheckRunnable)
        disablePrinterPower()
        super.onPause()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // An empty result array, as when the request is interrupted, leaves the screen as it
            // is and asks nothing again.
            if (grantResults.size != 0) {
                var allGranted: Boolean = true
                for (result in grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false
                        break
                    }
                }
                if (allGranted) {
                    // setupCamera runs first so that its delayed enableShutter is scheduled; with
                    // no camera open yet, that is all it does. surfaceCreated is then called by
                    // hand, because the real surface callback may already have run and failed to
                    // open the camera before permission was granted.
                    setupCamera()
                    surfaceCreated(surfaceHolder!!)
                } else {
                    // Any denied permission closes the screen.
                    finish()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        WeldevikApplication.accelerationService.start()

        isPaused = false

        // Clears the countdown and capture overlays left from a shot taken before the screen was
        // left. It also re-enables the preview touches that triggerCapture disabled.
        visibleAreaWidgets.findViewById<ImageView>(ResourceIds.timerAnimation).setVisibility(View.GONE)
        findViewById<View>(ResourceIds.captureOverlay).setVisibility(View.GONE)
        surfaceView.setEnabled(true)

        checkPrinterConnection()

        // Only WELDEVIK_CAMERA uses the saved timer; compatibility shots never count down.
        if (cameraType == CameraType.WELDEVIK_CAMERA) {
            // The stored timer setting is an Int; it is narrowed to Byte for OffOnState.fromByte.
            val timerIndex: Byte = WeldevikApplication.preferences.getTimerSetting().toByte()
            timerMode = OffOnState.fromByte(timerIndex)
        } else {
            timerMode = OffOnState.OFF
        }

        val savedFlash: String = WeldevikApplication.preferences.getFlashMode()
        flashMode = savedFlash
        // Any stored value other than "auto" or "on" is treated as "off" here, without being
        // written back to preferences.
        if (flashMode == "auto") {
            findViewById<ImageView>(ResourceIds.btnCFlash).setImageResource(R.drawable.icon_camera_flash_auto_normal)
        } else {
            if (flashMode == "on") {
                findViewById<ImageView>(ResourceIds.btnCFlash).setImageResource(R.drawable.icon_camera_flash_on_normal)
            } else {
                flashMode = "off"
                findViewById<ImageView>(ResourceIds.btnCFlash).setImageResource(R.drawable.icon_camera_flash_off_normal)
            }
        }

        // Both subscriptions deliver on the main thread because their handlers touch views and the
        // camera. onPause disposes them, so bus events are handled only while the screen is
        // resumed.
        zoomSubscription = DeviceEventBus.publisher.filter(ZoomEventFilter).map(ZoomEventMapper).observeOn(
            AndroidSchedulers.mainThread()
        ).subscribe { onZoomEvent(this, it) }

        captureSubscription = DeviceEventBus.publisher.filter(CaptureEventFilter).map(CaptureEventMapper).observeOn(
            AndroidSchedulers.mainThread()
        ).subscribe { onCaptureEvent(this, it) }

        var safeActivity: CameraActivity = this
        val intervalHandler: Handler = Handler(Looper.getMainLooper())
        // After 500 ms, onResumeDelayed redraws the date and timer icon and starts the permission
        // check. Its setupCamera enables the shutter one second later, so the shutter becomes
        // usable about 1.5 s after resume. This handler is separate from printerCheckHandler, and
        // onPause does not cancel it.
        intervalHandler.postDelayed(Runnable { onResumeDelayed(safeActivity) }, 500L)
    }


    // === SurfaceHolder Processing ===

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        // Restarts the preview with the current parameters and orientation whenever the surface
        // size or format changes; startPreview stops the running preview first.
        startPreview()
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        isFrontCamera = WeldevikApplication.preferences.isFrontCamera()
        // Camera.open throws RuntimeException when the device is in use or camera permission is
        // missing. The catch below swallows it, leaving camera null, so later camera-dependent
        // calls return early.
        try {
            if (isFrontCamera) {
                findViewById<ImageView>(ResourceIds.btnCamSwitch).setImageResource(R.drawable.icon_camera_switch_in_normal)
                camera = Camera.open(getFrontCameraId())
            } else {
                findViewById<ImageView>(ResourceIds.btnCamSwitch).setImageResource(R.drawable.icon_camera_switch_out_normal)
                camera = Camera.open()
            }
            // Picture and preview sizes are set before startPreview begins streaming with them.
            chooseBestPictureSize()
            startPreview()
        } catch (e: RuntimeException) {
        }
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // Frees the camera when the surface goes away, such as when the screen is left;
        // surfaceCreated opens it again on return.
        releaseCamera()
    }


    // === Date Display Processing ===

    private fun updateDateDisplay() {
        val calendar: Calendar = Calendar.getInstance()
        val year: Int = calendar.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based, hence the + 1.
        val month: Int = calendar.get(Calendar.MONTH) + 1
        val day: Int = calendar.get(Calendar.DATE)
        val order: DateFormatter.DateOrder = WeldevikApplication.preferences.getDateOrder()

        val digitViews: ArrayList<ImageView> = ArrayList()
        digitViews.add(findViewById<ImageView>(ResourceIds.dateDigit1))
        digitViews.add(findViewById<ImageView>(ResourceIds.dateDigit2))
        digitViews.add(findViewById<ImageView>(ResourceIds.dateDigit3))
        digitViews.add(findViewById<ImageView>(ResourceIds.dateDigit4))
        digitViews.add(findViewById<ImageView>(ResourceIds.dateDigit5))
        digitViews.add(findViewById<ImageView>(ResourceIds.dateDigit6))
        digitViews.add(findViewById<ImageView>(ResourceIds.dateDigit7))
        digitViews.add(findViewById<ImageView>(ResourceIds.dateDigit8))
        digitViews.add(findViewById<ImageView>(ResourceIds.dateDigit9))
        digitViews.add(findViewById<ImageView>(ResourceIds.dateDigit10))

        // Every view is cleared first so that digits from an earlier call do not linger in slots
        // this call leaves unused.
        for (view in digitViews) {
            view.setImageBitmap(null)
        }

        // Digits are filled from the last view backwards
        var viewIndex: Int = digitViews.size
        // Filled right to left, this reads month/day/year. Tens digits of day and month are drawn
        // only when non-zero. So month 3 and day 7 use 8 of the 10 views and leave the first two
        // blank, while the widest case uses 4 + 1 + 2 + 1 + 2 = 10.
        if (order == DateFormatter.DateOrder.MDY) {
            setDigitImage(year % 10, digitViews[--viewIndex])
            setDigitImage((year / 10) % 10, digitViews[--viewIndex])
            setDigitImage((year / 100) % 10, digitViews[--viewIndex])
            setDigitImage((year / 1000) % 10, digitViews[--viewIndex])
            digitViews[--viewIndex].setImageResource(R.drawable.icon_camera_date_slash)
            setDigitImage(day % 10, digitViews[--viewIndex])
            if (((day / 10) % 10) != 0) {
                setDigitImage((day / 10) % 10, digitViews[--viewIndex])
            }
            digitViews[--viewIndex].setImageResource(R.drawable.icon_camera_date_slash)
            setDigitImage(month % 10, digitViews[--viewIndex])
            if (((month / 10) % 10) != 0) {
                setDigitImage((month / 10) % 10, digitViews[--viewIndex])
            }
        } else {
            // YMD reads year.month.day, using dots and the same dropped leading zeros for day and
            // month.
            if (order == DateFormatter.DateOrder.YMD) {
                setDigitImage(day % 10, digitViews[--viewIndex])
                if (((day / 10) % 10) != 0) {
                    setDigitImage((day / 10) % 10, digitViews[--viewIndex])
                }
                digitViews[--viewIndex].setImageResource(R.drawable.icon_camera_date_dot)
                setDigitImage(month % 10, digitViews[--viewIndex])
                if (((month / 10) % 10) != 0) {
                    setDigitImage((month / 10) % 10, digitViews[--viewIndex])
                }
                digitViews[--viewIndex].setImageResource(R.drawable.icon_camera_date_dot)
                setDigitImage(year % 10, digitViews[--viewIndex])
                setDigitImage((year / 10) % 10, digitViews[--viewIndex])
                setDigitImage((year / 100) % 10, digitViews[--viewIndex])
                setDigitImage((year / 1000) % 10, digitViews[--viewIndex])
            } else {
                // Any other order reads day.month.year.
                setDigitImage(year % 10, digitViews[--viewIndex])
                setDigitImage((year / 10) % 10, digitViews[--viewIndex])
                setDigitImage((year / 100) % 10, digitViews[--viewIndex])
                setDigitImage((year / 1000) % 10, digitViews[--viewIndex])
                digitViews[--viewIndex].setImageResource(R.drawable.icon_camera_date_dot)
                setDigitImage(month % 10, digitViews[--viewIndex])
                if (((month / 10) % 10) != 0) {
                    setDigitImage((month / 10) % 10, digitViews[--viewIndex])
                }
                digitViews[--viewIndex].setImageResource(R.drawable.icon_camera_date_dot)
                setDigitImage(day % 10, digitViews[--viewIndex])
                if (((day / 10) % 10) != 0) {
                    setDigitImage((day / 10) % 10, digitViews[--viewIndex])
                }
            }
        }
    }


    // === Camera Control Processing ===

    private fun switchCamera() {
        // The held camera is released before the other one is opened, because Camera.open fails
        // for a device still held. If opening fails, the method returns with no camera and no
        // preview. isFrontCamera has already flipped by then, but the preference is not saved.
        releaseCamera()
        try {
            if (isFrontCamera) {
                isFrontCamera = false
                camera = Camera.open()
                findViewById<ImageView>(ResourceIds.btnCamSwitch).setImageResource(
                    R.drawable.icon_camera_switch_out_normal
                )
            } else {
                isFrontCamera = true
                camera = Camera.open(getFrontCameraId())
                findViewById<ImageView>(ResourceIds.btnCamSwitch).setImageResource(
                    R.drawable.icon_camera_switch_in_normal
                )
            }
            WeldevikApplication.preferences.setFrontCamera(isFrontCamera)
        } catch (e: RuntimeException) {
            return
        }
        chooseBestPictureSize()
        startPreview()
    }

    private fun takePhoto() {
        // The built-in shutter sound is turned off before the shot.
        try {
            // Any failure while turning off the built-in sound is ignored, so the shot still goes
            // ahead.
            camera?.enableShutterSound(false)
        } catch (e: Exception) {
        }
        // takePicture works asynchronously and the JPEG arrives later through pictureCallback. The
        // Camera API also stops the preview after a shot, so the preview must be restarted before
        // the next one.
        camera?.takePicture(null, null, pictureCallback)
        try {
            // A MediaActionSound click plays only in normal ringer mode, so silent and vibrate
            // modes stay quiet.
            val audioManager: AudioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                var shutterSound: MediaActionSound = shutterSoundPlayer ?: MediaActionSound()
                shutterSoundPlayer = shutterSound
                // 0 is MediaActionSound.SHUTTER_CLICK.
                shutterSound.play(0)
            }
            // Analytics runs inside the same try, so a failure there does not stop the flash
            // animation below.
            sendShootEvent()
        } catch (e: Exception) {
        }
        animateShutter(this)
    }

    private fun showCountdown(timer: OffOnState) {
        visibleAreaWidgets.findViewById<ImageView>(ResourceIds.timerAnimation).setVisibility(View.VISIBLE)
        val targetLayout: Int = ResourceIds.timerAnimation
        val safeActivity: CameraActivity = this

        // Memory and disk caching are both off, so each countdown gets a newly decoded GifDrawable
        // rather than a shared one.
        Glide.with(safeActivity).asGif().apply(
            RequestOptions().dontTransform().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
        ).load(
            if (timer == OffOnState.TEN_SECONDS) R.drawable.timer_10
            else R.drawable.timer_2
        ).listener(object : RequestListener<GifDrawable> {

            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<GifDrawable>,
                isFirstResource: Boolean,
            ): Boolean {
                // If the GIF cannot load, the shot is taken at once without a countdown. Returning
                // false lets Glide carry on with its default failure handling.
                safeActivity.takePhoto()
                return false
            }

            override fun onResourceReady(
                resource: GifDrawable,
                model: Any,
                target: Target<GifDrawable>?,
                dataSource: DataSource,
                isFirstResource: Boolean,
            ): Boolean {
                var started: Unit? = null
                val gifDrawable: GifDrawable? = resource
                if (gifDrawable != null) {
                    // Play the countdown once, then shoot unless the screen was paused
                    gifDrawable.setLoopCount(1)
                    Thread {
                            while (true) {
                                Thread.sleep(200)
                                if (safeActivity.isPaused()) {
                                    gifDrawable.stop()
                                    return@Thread
                                }
                                if (!gifDrawable.isRunning()) {
                                    break
                                }
                            }
                            val safeRunnable: Runnable = Runnable {
                                try {
                                    safeActivity.visibleAreaWidgets
                                        .findViewById<ImageView>(ResourceIds.timerAnimation).setVisibility(View.GONE)
                                    safeActivity.takePhoto()
                                } catch (e: Exception) {
                                }
                            }
                            safeActivity.runOnUiThread(safeRunnable)
                        }
                        .start()
                    started = Unit
                }
                if (started == null) {
                    safeActivity.takePhoto()
                }
                // Returning false lets Glide put the drawable into the ImageView as usual, which
                // starts the animation.
                return false
            }
        }).into(visibleAreaWidgets.findViewById<ImageView>(targetLayout))
    }

    /**
     * When power-off handling is on and the printer is idle, sends the camera colour pattern and
     * clears both printer flags. PrinterStatusCallback then sets the retry delay to 0. Otherwise
     * it checks again every 500 ms while the screen is resumed and either condition fails.
     */
    private fun checkPrinterConnection() {
        if (WeldevikApplication.powerOffEnabled &&
            !WeldevikPrinter.getInstance().isBusy()
        ) {
            var safeActivity: CameraActivity = this
            var pattern: ColorPattern = AppUtils.loadColorPattern(
                safeActivity,
                AppUtils.UiAction.ON_CAMERA
            )
            setColorPattern(PatternMode.NORMAL, pattern) {
                WeldevikPrinter.getInstance().setFlags(false, false, PrinterStatusCallback(safeActivity))
            }
        } else {
            // Removing before posting keeps at most one retry pending, however often this method
            // runs.
            printerCheckHandler.removeCallbacks(printerCheckRunnable)
            printerCheckHandler.postDelayed(printerCheckRunnable, 500L)
        }
    }

    private fun disablePrinterPower() {
        // Needs both the global power-off switch and the user's auto-power-off preference. With
        // the printer idle, both flags are set to true and the result is ignored. While it is
        // busy, this retries every 500 ms through a new Handler, which onPause's removeCallbacks
        // does not cancel, so retries continue after the screen is left until the printer is idle.
        if (WeldevikApplication.powerOffEnabled &&
            WeldevikApplication.preferences.isAutoPowerOffEnabled()
        ) {
            if (!WeldevikPrinter.getInstance().isBusy()) {
                WeldevikPrinter.getInstance().setFlags(true, true, EmptyPrinterCallback())
            } else {
                var safeActivity: CameraActivity = this
                val intervalHandler: Handler = Handler(Looper.getMainLooper())
                intervalHandler.postDelayed(Runnable { retryDisablePower(safeActivity) }, 500L)
            }
        }
    }

    private fun setCameraType(type: CameraType) {
        var overlayVisibility: Int
        var previewAlpha: Float

        if (type == CameraType.COMPATIBILITY) {
            // COMPATIBILITY mode dims and disables the timer and date controls, swaps the shutter
            // image, and shows the compatibility label and both shot guides; onCreate then hides
            // the guide that does not apply.
            previewAlpha = 0.3f
            overlayVisibility = View.VISIBLE
            findViewById<ImageView>(ResourceIds.btnTimer).setEnabled(false)
            findViewById<ImageView>(ResourceIds.btnDate).setEnabled(false)
            findViewById<ImageView>(ResourceIds.btnCamera).setImageResource(
                R.drawable.button_camera_shutter_compatibility
            )
        } else {
            previewAlpha = 1.0f
            overlayVisibility = View.GONE
            findViewById<ImageView>(ResourceIds.btnCamera).setImageResource(
                R.drawable.button_camera_shutter_normal
            )
        }

        findViewById<LinearLayout>(ResourceIds.btnAccelerationHelp).setVisibility(View.INVISIBLE)

        val cardView: WeldevikCardView = findViewById<WeldevikCardView>(ResourceIds.weldevikCardView)

        // The card stays hidden until PreviewLayoutAction has placed the help button and shows it.
        // The button itself starts INVISIBLE for the same reason.
        ViewExtensions.INSTANCE.makeInvisible(cardView)

        val globalView: WeldevikCardView = findViewById<WeldevikCardView>(ResourceIds.weldevikCardView)
        // There are two nested one-shot layout waits. The outer fires after the card is laid out,
        // the inner after its inner card view, whose content top and height PreviewLayoutAction
        // reads.
        ViewExtensions.INSTANCE.onGlobalLayoutOnce(globalView) {
            ViewExtensions.INSTANCE.onGlobalLayoutOnce(
                findViewById<WeldevikCardView>(ResourceIds.weldevikCardView).getCardView(),
                PreviewLayoutAction(this)
            )
        }

        findViewById<ImageView>(ResourceIds.btnTimer).setAlpha(previewAlpha)
        findViewById<TextView>(ResourceIds.timerLabel).setAlpha(previewAlpha)
        findViewById<ImageView>(ResourceIds.btnDate).setAlpha(previewAlpha)
        findViewById<TextView>(ResourceIds.dateLabel).setAlpha(previewAlpha)

        visibleAreaWidgets.findViewById<BorderTextView>(ResourceIds.compatibilityLabel)
            .setVisibility(overlayVisibility)
        visibleAreaWidgets.findViewById<View>(ResourceIds.twoShotGuide).setVisibility(overlayVisibility)
        visibleAreaWidgets.findViewById<View>(ResourceIds.oneShotGuide).setVisibility(overlayVisibility)
    }


    // === UI Control Processing ===

    private fun updateDateVisibility() {
        val enabled: Boolean = WeldevikApplication.preferences.isDateStampEnabled()
        // The stamp layer is rebuilt from today's date on each call, so it follows date changes
        // and the date order setting. In COMPATIBILITY mode the layer is hidden and the icon shows
        // off, whatever the preference is.
        if (enabled && cameraType != CameraType.COMPATIBILITY) {
            updateDateDisplay()
            visibleAreaWidgets.findViewById<View>(ResourceIds.dateLayout).setVisibility(View.VISIBLE)
            findViewById<ImageView>(ResourceIds.btnDate).setImageResource(
                R.drawable.icon_camera_date_on_normal
            )
        } else {
            visibleAreaWidgets.findViewById<View>(ResourceIds.dateLayout).setVisibility(View.GONE)
            findViewById<ImageView>(ResourceIds.btnDate).setImageResource(
                R.drawable.icon_camera_date_off_normal
            )
        }
    }

    private fun updateTimerIcon() {
        val iconResource: Int = when (timerMode) {
            OffOnState.OFF -> R.drawable.icon_camera_timer_off_normal
            OffOnState.TWO_SECONDS -> R.drawable.icon_camera_timer_2_normal
            OffOnState.TEN_SECONDS -> R.drawable.icon_camera_timer_10_normal
        }
        findViewById<ImageView>(ResourceIds.btnTimer).setImageResource(iconResource)
    }


    // === Zoom Processing ===

    private fun handleZoomEvent(event: ZoomEvent) {
        // ZOOM_DEFAULT events are ignored, and so is every event while no camera is open.
        if (event.command == ZoomCommand.ZOOM_DEFAULT) return

        if (camera == null) return

        val zoomStep: Int = event.step
        val params: Camera.Parameters = camera!!.getParameters()
        var currentZoom: Int = params.getZoom()
        val maxZoom: Int = params.getMaxZoom()

        // Throttle rapid zoom events while the zoom level is still low
        var elapsedMs: Long = SystemClock.elapsedRealtime() - lastZoomTime
        // Example: with getMaxZoom 60 the threshold is 12. At zoom 5, an event 30 ms after the
        // last accepted one is dropped; at zoom 20 it passes.
        if (elapsedMs < 50 && currentZoom < (maxZoom * 0.2)) {
            return
        }

        lastZoomTime = SystemClock.elapsedRealtime()

        when (event.command) {
            ZoomCommand.ZOOM_IN -> {
                if (currentZoom < maxZoom) currentZoom += zoomStep
            }
            ZoomCommand.ZOOM_OUT -> {
                if (currentZoom > 0) currentZoom -= zoomStep
            }
            else -> return
        }

        // A step that would leave the range 0..maxZoom is dropped, not clamped. With maxZoom 60,
        // zoom 58 and step 5, the result 63 makes the event do nothing.
        if (currentZoom < 0 || currentZoom > maxZoom) return

        params.setZoom(currentZoom)

        // With smooth zoom, the new level serves only as the startSmoothZoom target and params are
        // never written back. Otherwise setParameters jumps straight to it.
        if (camera!!.getParameters().isSmoothZoomSupported()) {
            try {
                camera!!.startSmoothZoom(params.getZoom())
            } catch (e: RuntimeException) {
                e.printStackTrace()
            }
        } else {
            camera!!.setParameters(params)
        }
    }


    // ===  Input Processing ===

    private fun triggerCapture() {
        if (!canCapture) return

        // Clearing canCapture and showing the capture overlay block repeat shots. The flash and
        // camera-switch handlers also do nothing while the overlay is visible.
        canCapture = false
        findViewById<View>(ResourceIds.captureOverlay).setVisibility(View.VISIBLE)
        surfaceView.setEnabled(false)

        if (timerMode == OffOnState.OFF) {
            takePhoto()
        } else {
            showCountdown(timerMode)
        }
    }


    // === Preview Size Processing ===

    private fun chooseBestPictureSize() {
        if (camera == null) return

        val params: Camera.Parameters = camera!!.getParameters()
        var filteredSizes: ArrayList<Camera.Size> = ArrayList()

        // Keep only 4:3 picture sizes
        for (size in params.getSupportedPictureSizes()) {
            var aspectRatio: Float = size.width.toFloat() / size.height
            // A size passes when width / height lies within 0.01 of 1.333333. So 4032x3024 and
            // 640x480 pass, while 1920x1080 (1.78) does not.
            if (Math.abs(aspectRatio - 1.333333) >= 0.01) continue
            filteredSizes.add(size)
        }

        // Bubble sort by width, smallest first.
        for (i in 0 until filteredSizes.size) {
            for (j in 0 until filteredSizes.size - 1) {
                if (filteredSizes[j].width > filteredSizes[j + 1].width) {
                    java.util.Collections.swap(filteredSizes, j, j + 1)
                }
            }
        }

        // With one or two candidates the smallest is used, otherwise the one at index size / 2;
        // for five sizes and for four sizes alike, that is the third smallest. With no 4:3 size,
        // nothing changes and the camera keeps its default picture and preview sizes.
        if (filteredSizes.size > 0) {
            var selectedSize: Camera.Size
            if (filteredSizes.size == 1) {
                selectedSize = filteredSizes[0]
            } else if (filteredSizes.size == 2) {
                selectedSize = filteredSizes[0]
            } else {
                selectedSize = filteredSizes[filteredSizes.size / 2]
            }

            previewQuality = PreviewQuality.HIGH
            applyPreviewSize(selectedSize, params)
        }
    }

    /**
     * The preview size is the supported size closest to the picture in aspect ratio and height.
     * The surface is then resized to the preview's shape. In portrait, a 1440x1080 preview in a
     * 1080-wide view gets height 1440 * 1080 / 1080 = 1440. In landscape the width is derived from
     * the height the same way.
     */
    private fun applyPreviewSize(pictureSize: Camera.Size, params: Camera.Parameters) {
        val previewSize: Camera.Size? = getOptimalPreviewSize(params.getSupportedPreviewSizes(), pictureSize)
        var viewWidth: Int = surfaceView.getMeasuredWidth()
        var viewHeight: Int = surfaceView.getMeasuredHeight()

        // Stretch the surface so the preview keeps its aspect ratio
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            val size: Camera.Size = previewSize!!
            if (size.width > size.height) {
                viewHeight = size.width * viewWidth / size.height
            } else {
                viewWidth = size.height * viewHeight / size.width
            }
        } else {
            val size: Camera.Size = previewSize!!
            if (size.width > size.height) {
                viewWidth = size.width * viewHeight / size.height
            } else {
                viewHeight = size.height * viewWidth / size.width
            }
        }

        // Both sizes go into params before the single setParameters below; startPreview later
        // restarts the stream with them.
        params.setPictureSize(pictureSize.width, pictureSize.height)
        params.setPreviewSize(previewSize.width, previewSize.height)

        val layoutParams: RelativeLayout.LayoutParams =
            surfaceView.getLayoutParams() as RelativeLayout.LayoutParams
        layoutParams.height = viewHeight
        layoutParams.width = viewWidth
        surfaceView.setLayoutParams(layoutParams)
        surfaceView.getHolder().setFixedSize(viewWidth, viewHeight)
        camera?.setParameters(params)
        surfaceView.requestLayout()
    }


    // === Permission Processing ===

    private fun requestCameraPermissions() {
        var sdkInt: Int = Build.VERSION.SDK_INT

        // Below Android 12 (S), camera is requested, and storage write and read are requested
        // together when write is missing. From 12 on, write is never requested. Android 13 and
        // later ask for READ_MEDIA_IMAGES and READ_MEDIA_VIDEO instead of READ_EXTERNAL_STORAGE.
        // If nothing is missing, setupCamera runs directly; otherwise it runs from
        // onRequestPermissionsResult once everything is granted.
        if (sdkInt < Build.VERSION_CODES.S) {
            var writePermission: Boolean =
                ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED
            var cameraPermission: Boolean =
                ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED

            var permissionsList: ArrayList<String> = ArrayList()
            if (!writePermission) {
                permissionsList.add("android.permission.WRITE_EXTERNAL_STORAGE")
                permissionsList.add("android.permission.READ_EXTERNAL_STORAGE")
            }
            if (!cameraPermission) {
                permissionsList.add("android.permission.CAMERA")
            }

            if (permissionsList.size > 0) {
                requestPermissions(permissionsList.toTypedArray(), PERMISSION_REQUEST_CODE)
            } else {
                setupCamera()
            }
        } else {
            // === Permission Request ===
            val permissionsList: ArrayList<String> = ArrayList()

            // === Camera Permission ===
            val cameraPermission: Boolean =
                ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED
            if (!cameraPermission) {
                permissionsList.add("android.permission.CAMERA")
            }

            // === Media Permissions (Android 13 + 12) ===
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Android 13
                val imagesPermission: Boolean =
                    ContextCompat.checkSelfPermission(this, "android.permission.READ_MEDIA_IMAGES") == PackageManager.PERMISSION_GRANTED
                if (!imagesPermission) {
                    permissionsList.add("android.permission.READ_MEDIA_IMAGES")
                }
                val videoPermission: Boolean =
                    ContextCompat.checkSelfPermission(this, "android.permission.READ_MEDIA_VIDEO") == PackageManager.PERMISSION_GRANTED
                if (!videoPermission) {
                    permissionsList.add("android.permission.READ_MEDIA_VIDEO")
                }
            } else {
                // Android 12
                val readPermission: Boolean =
                    ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED
                if (!readPermission) {
                    permissionsList.add("android.permission.READ_EXTERNAL_STORAGE")
                }
            }

            if (permissionsList.size > 0) {
                requestPermissions(permissionsList.toTypedArray(), PERMISSION_REQUEST_CODE)
            } else {
                setupCamera()
            }
        }
    }


    // === Orientation Processing ===

    private fun getPreviewOrientation(): Int {
        // Combines the sensor's mounting angle with the display rotation to give the clockwise
        // angle used by setDisplayOrientation and for rotating the captured bitmap. The rear path
        // reads camera id 0.
        val cameraInfo: Camera.CameraInfo = Camera.CameraInfo()

        if (isFrontCamera) {
            Camera.getCameraInfo(getFrontCameraId(), cameraInfo)
        } else {
            Camera.getCameraInfo(0, cameraInfo)
        }

        val rotation: Int = getWindowManager().getDefaultDisplay().getRotation()
        // Display rotation values 0 to 3 are the Surface.ROTATION constants for 0, 90, 180 and 270
        // degrees.
        val degrees: Int = when (rotation) {
            1 -> 90
            2 -> 180
            3 -> 270
            else -> 0
        }

        // The front preview is mirrored, so its angle is negated: sensor 270 with the display at 0
        // gives (360 - 270) % 360 = 90. For the rear camera, sensor 90 with the display at 90
        // gives (90 - 90 + 360) % 360 = 0.
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (cameraInfo.orientation + degrees) % 360) % 360
        } else {
            return (cameraInfo.orientation - degrees + 360) % 360
        }
    }


    // === Gesture Processing ===

    private fun getPinchDistance(event: MotionEvent): Float {
        // Straight-line distance between the first two pointers; offsets of 3 and 4 px give 5.
        val dx: Double = (event.getX(0) - event.getX(1)).toDouble()
        val dy: Double = (event.getY(0) - event.getY(1)).toDouble()
        return sqrt(dx * dx + dy * dy).toFloat()
    }


    // === Camera Device Processing ===

    private fun getFrontCameraId(): Int {
        // Scans camera ids for the first front-facing one and caches it. Because 0 marks "not
        // cached", a front camera at id 0, or no front camera at all, makes every call scan again
        // and return 0.
        if (frontCameraId == 0) {
            val cameraCount: Int = Camera.getNumberOfCameras()
            val cameraInfo: Camera.CameraInfo = Camera.CameraInfo()

            for (i in 0 until cameraCount) {
                Camera.getCameraInfo(i, cameraInfo)
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    frontCameraId = i
                    break
                }
            }
        }
        return frontCameraId
    }

    /**
     * Changes zoom by one step per move event in the pinch direction, however far the fingers
     * moved. Moves under 1 px are ignored and keep the old reference. Spreading from 200 to 230 px
     * raises zoom by 1 and makes 230 the new reference.
     */
    private fun handlePinchZoom(event: MotionEvent, params: Camera.Parameters) {
        var maxZoom: Int = params.getMaxZoom()
        var currentZoom: Int = params.getZoom()
        var newDistance: Float = getPinchDistance(event)

        if (Math.abs(pinchStartDistance - newDistance) < 1.0f) {
            return
        }

        if (newDistance > pinchStartDistance) {
            if (currentZoom < maxZoom) currentZoom++
        } else if (newDistance < pinchStartDistance) {
            if (currentZoom > 0) currentZoom--
        }

        pinchStartDistance = newDistance
        params.setZoom(currentZoom)
        camera?.setParameters(params)
    }

    private fun startPreview() {
        if (surfaceHolder?.getSurface() == null) return

        val activeCamera: Camera = camera ?: return
        val params: Camera.Parameters = activeCamera.getParameters()
        // The preview is stopped before parameters change, which also lets this run again while a
        // preview is already streaming.
        activeCamera.stopPreview()

        // Continuous-picture focus is used when offered; otherwise the device default stays.
        if (params.getSupportedFocusModes().contains("continuous-picture")) {
            params.setFocusMode("continuous-picture")
        }
        // getFlashMode is null on devices without flash, so the loop is skipped there. A flashMode
        // the device does not list stays unapplied, and the previous mode remains.
        if (params.getFlashMode() != null) {
            for (mode in params.getSupportedFlashModes()) {
                if (mode == flashMode) {
                    params.setFlashMode(flashMode)
                }
            }
        }

        activeCamera.setParameters(params)
        // Orientation is recomputed on every start, so a call after rotation or a camera switch
        // uses the current display rotation and facing.
        activeCamera.setDisplayOrientation(getPreviewOrientation())
        activeCamera.setPreviewDisplay(surfaceHolder)
        activeCamera.startPreview()

        val safeActivity: CameraActivity = this
        runOnUiThread { showPreview(safeActivity) }
    }

    private fun releaseCamera() {
        // Does nothing when no camera is held, so onDestroy, surfaceDestroyed and switchCamera can
        // all call it in any order.
        val activeCamera: Camera? = camera
        if (activeCamera != null) {
            activeCamera.stopPreview()
            activeCamera.release()
            camera = null
        }
    }

    private fun setupCamera() {
        prepareCamera(this)
    }


    // === Analytics Processing ===

    private fun sendShootEvent() {
        // Settings come from preferences, not from the fields. Timer values 1 and 2 map to SHORT
        // and LONG, and anything else to OFF. Only a shootMode equal to "phone_shoot" counts as
        // APP. COMPATIBILITY shots log only flash, facing and source.
        val prefs = WeldevikApplication.preferences
        val flashSetting: TriStateSetting = when (prefs.getFlashMode()) {
            "auto" -> TriStateSetting.AUTO
            "on" -> TriStateSetting.ON
            else -> TriStateSetting.OFF
        }

        val cameraFacing: CameraFacing = if (prefs.isFrontCamera()) {
            CameraFacing.FRONT
        } else {
            CameraFacing.REAR
        }

        val timerSetting: TimerDuration = when (prefs.getTimerSetting()) {
            1 -> TimerDuration.SHORT
            2 -> TimerDuration.LONG
            else -> TimerDuration.OFF
        }

        val dateStamp: OnOffOption = if (prefs.isDateStampEnabled()) OnOffOption.ON else OnOffOption.OFF
        val printSource: PrintSource = if (shootMode == "phone_shoot") {
            PrintSource.APP
        } else {
            PrintSource.PRINTER
        }

        if (cameraType == CameraType.COMPATIBILITY) {
            AnalyticsLogger.getInstance().logMatchTestShoot(
                flashSetting, cameraFacing, printSource
            )
        } else {
            AnalyticsLogger.getInstance().logWeldevikCameraShoot(
                flashSetting, cameraFacing, timerSetting, dateStamp, printSource
            )
        }
    }


    // === Image Processing ===

    private fun processPicture(data: ByteArray) {
        try {
            var bitmapOptions: BitmapFactory.Options = BitmapFactory.Options()
            // RGB_565 stores 2 bytes per pixel instead of 4, halving the memory of the decoded
            // photo, and has no alpha channel.
            bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565
            var originalBitmap: Bitmap =
                BitmapFactory.decodeByteArray(data, 0, data.size, bitmapOptions)
            var displayOrientation: Int = getPreviewOrientation()

            // Front shots are mirrored first and then rotated by the preview angle, so the saved
            // image matches the mirrored preview.
            if (isFrontCamera) {
                originalBitmap = ImageUtils.INSTANCE.flipBitmap(originalBitmap, true)
            }

            capturedBitmap = ImageUtils.INSTANCE.rotateBitmap(originalBitmap, displayOrientation)

            // Burn the date overlay into the picture
            if (WeldevikApplication.preferences.isDateStampEnabled() &&
                cameraType == CameraType.WELDEVIK_CAMERA
            ) {
                // The date layer is re-measured at its current on-screen size and drawn into an
                // ARGB bitmap of that size.
                var widthSpec: Int = View.MeasureSpec.makeMeasureSpec(
                    visibleAreaWidgets.findViewById<View>(ResourceIds.dateLayout).getWidth(),
                    View.MeasureSpec.EXACTLY
                )
                var heightSpec: Int = View.MeasureSpec.makeMeasureSpec(
                    visibleAreaWidgets.findViewById<View>(ResourceIds.dateLayout).getHeight(),
                    View.MeasureSpec.EXACTLY
                )

                visibleAreaWidgets.findViewById<View>(ResourceIds.dateLayout).measure(widthSpec, heightSpec)

                var overlayWidth: Int = visibleAreaWidgets.findViewById<View>(ResourceIds.dateLayout).getWidth()
                var overlayHeight: Int =
                    visibleAreaWidgets.findViewById<View>(ResourceIds.dateLayout).getHeight()

                var overlayBitmap: Bitmap = Bitmap.createBitmap(
                    overlayWidth,
                    overlayHeight,
                    Bitmap.Config.ARGB_8888
                )
                var canvas: Canvas = Canvas(overlayBitmap)
                visibleAreaWidgets.findViewById<View>(ResourceIds.dateLayout).draw(canvas)

                // The overlay is scaled by the photo width over the preview width. It is placed at
                // its on-screen position plus 0.03125 of the preview's width and height, scaled
                // the same way. For example, a 3024-wide photo and a 1080-wide preview give a
                // ratio of 2.8. A 200x50 overlay then becomes 560x140, drawn at x = (x + 33.75) *
                // 2.8.
                var scaleRatio: Float = capturedBitmap!!.getWidth().toFloat() / surfaceView.getWidth()

                var xOffset: Float =
                    visibleAreaWidgets.findViewById<View>(ResourceIds.dateLayout).getX() + (surfaceView.getWidth() * 0.03125f)
                var yOffset: Float =
                    visibleAreaWidgets.findViewById<View>(ResourceIds.dateLayout).getY() + (surfaceView.getHeight() * 0.03125f)

                var scaledOverlay: Bitmap = Bitmap.createScaledBitmap(
                    overlayBitmap,
                    (overlayBitmap.getWidth() * scaleRatio).toInt(),
                    (overlayBitmap.getHeight() * scaleRatio).toInt(),
                    false
                )

                Canvas(capturedBitmap!!).drawBitmap(
                    scaledOverlay,
                    xOffset * scaleRatio,
                    yOffset * scaleRatio,
                    null
                )
            }

            var savedUri: Uri = MediaSaver.INSTANCE.saveBitmapToGallery(capturedBitmap!!, this)
            openEditOrResult(savedUri)
        } catch (e: Exception) {
            // Any failure, including a null decode or a failed save, undoes the capture state. The
            // overlay is hidden, touch is restored, the preview that takePicture stopped is
            // restarted and the shutter is enabled again.
            findViewById<View>(ResourceIds.captureOverlay).setVisibility(View.GONE)
            surfaceView.setEnabled(true)
            startPreview()
            enableShutter(this)
        }
    }

    /**
     * WELDEVIK_CAMERA opens the edit screen and records the shot settings. COMPATIBILITY returns the
     * URI as RESULT_OK and finishes.
     */
    private fun openEditOrResult(savedUri: Uri) {
        // Sends the button-click colour pattern to the printer without waiting for a result.
        val pattern: ColorPattern = AppUtils.loadColorPattern(this, AppUtils.UiAction.BUTTON_CLICK)
        setColorPattern(PatternMode.NORMAL, pattern, NoOpAction)

        when (cameraType) {
            CameraType.WELDEVIK_CAMERA -> {
                // canCapture stays false here. The shutter is enabled again only after the user
                // returns, when onResume's delayed setup calls enableShutter.
                EditScreenActivity.launchSimplePrint(this, savedUri.toString(), getString(R.string.weldevik_camera))
                val cameraMode: app.weldevik.state.CameraFacing =
                    if (isFrontCamera) app.weldevik.state.CameraFacing.CAMERA_FRONT else app.weldevik.state.CameraFacing.CAMERA_REAR
                AnalyticsTracker.trackShootMode(WeldevikCameraItem.SHOOT, shootMode)
                val timerModes = TimerMode.Companion
                AnalyticsTracker.trackTimer(WeldevikCameraItem.TIMER_SETTINGS, timerModes.fromTimerValue(timerMode))
                AnalyticsTracker.trackFlash(WeldevikCameraItem.FLASH_SETTINGS, FlashMode.companion.fromValue(flashMode))
                AnalyticsTracker.trackDateStamp(
                    WeldevikCameraItem.DATE_SHOW_SETTINGS,
                    WeldevikApplication.preferences.isDateStampEnabled()
                )
                AnalyticsTracker.trackCameraMode(WeldevikCameraItem.CAMERA_MODE, cameraMode)
            }
            CameraType.COMPATIBILITY -> {
                val resultIntent: Intent = Intent()
                resultIntent.setData(savedUri)
                setResult(Activity.RESULT_OK, resultIntent)
                finish()
            }
        }

        // Runs after either branch; in COMPATIBILITY mode finish has only been requested, so this
        // line still executes.
        findViewById<View>(ResourceIds.captureOverlay).setVisibility(View.GONE)
    }

    /**
     * With two or more pointers, a finger going down records the start distance and moves
     * pinch-zoom. With one pointer, each move changes zoom by one step: dragging down zooms out,
     * while up or an unchanged y zooms in. Each event then becomes the new reference. Returns
     * false only with no camera, so the touch is consumed otherwise.
     */
    private fun handleTouchZoom(event: MotionEvent): Boolean {
        var params: Camera.Parameters? = if (camera != null) camera!!.getParameters() else null
        if (params == null) return false

        var action: Int = event.getActionMasked()

        if (event.getPointerCount() > 1) {
            if (action != MotionEvent.ACTION_POINTER_DOWN) {
                if (action == MotionEvent.ACTION_MOVE && params.isZoomSupported()) {
                    camera?.cancelAutoFocus()
                    handlePinchZoom(event, params)
                }
            } else {
                pinchStartDistance = getPinchDistance(event)
            }
        } else {
            if (action == MotionEvent.ACTION_UP) {
                camera?.cancelAutoFocus()
            }

            if (action == MotionEvent.ACTION_DOWN) {
                touchStartY = event.getY()
            } else if (action == MotionEvent.ACTION_MOVE && params.isZoomSupported()) {
                camera?.cancelAutoFocus()

                var currentY: Float = event.getY()
                var maxZoom: Int = params.getMaxZoom()
                var currentZoom: Int = params.getZoom()

                if (currentY > touchStartY) {
                    if (currentZoom > 0) currentZoom--
                } else {
                    if (currentZoom < maxZoom) currentZoom++
                }

                touchStartY = currentY
                params.setZoom(currentZoom)
                camera?.setParameters(params)
            }
        }

        return true
    }

    enum class Orientation(private val value: Int) {
        ORIENTATION_PORTRAIT_NORMAL(1),
        ORIENTATION_PORTRAIT_INVERTED(2),
        ORIENTATION_LANDSCAPE_NORMAL(3),
        ORIENTATION_LANDSCAPE_INVERTED(4)
    }

    enum class PreviewQuality(private val value: Int) {
        LOW(0), MID(1), HIGH(2)
    }

    enum class CameraType(val value: Int) {
        WELDEVIK_CAMERA(0),
        COMPATIBILITY(1);

        companion object {
            /**
             * Any value but 1, including the 0 of a missing extra, gives WELDEVIK_CAMERA.
             */
            fun fromInt(value: Int): CameraType {
                return if (value == 1) COMPATIBILITY
                else WELDEVIK_CAMERA
            }
        }
    }

    enum class CompatibilityType(val value: Int) {
        ONE_SHOT(0),
        TWO_SHOT(1);

        companion object {
            /**
             * Any value but 1, including the 0 of a missing extra, gives ONE_SHOT.
             */
            fun fromInt(value: Int): CompatibilityType {
                return if (value == 1) TWO_SHOT
                else ONE_SHOT
            }
        }
    }


    // === Launching and Callbacks ===

    companion object Launcher {
        /**
         * Log prefix used by PrinterStatusCallback.
         */
        internal val tag: String = "WeldevikCameraActivity"

        /**
         * Opens the screen in WELDEVIK_CAMERA mode, where a shot continues to the edit screen.
         */
        fun start(activity: Context) {
            var intent: Intent = Intent(activity, CameraActivity::class.java)
            intent.putExtra("CameraType", CameraType.WELDEVIK_CAMERA.value)
            activity.startActivity(intent)
        }

        /**
         * Meant to be launched for a result: after a saved shot, the activity finishes with
         * RESULT_OK and the image URI as the intent data.
         */
        fun createCompatibilityIntent(context: Context, type: CompatibilityType): Intent {
            var intent: Intent = Intent(context, CameraActivity::class.java)
            intent.putExtra("CameraType", CameraType.COMPATIBILITY.value)
            intent.putExtra("CompatibilityType", type.value)
            return intent
        }

        private fun onCaptureEvent(
            cameraActivity: CameraActivity,
            captureEvent: CaptureEvent,
        ) {
            // A printer capture event acts only with an open camera and an enabled shutter,
            // whereas the shutter button checks only canCapture.
            if (cameraActivity.camera != null &&
                cameraActivity.canCapture
            ) {
                cameraActivity.shootMode = ShootType.PRINTER_TAP_SHOOT.key
                cameraActivity.triggerCapture()
            }
        }

        private fun onDateClick(
            cameraActivity: CameraActivity,
            clickedView: View,
        ) {
            val preferences = WeldevikApplication.preferences
            // Flips the stored preference and redraws. processPicture reads the same preference
            // when stamping the photo.
            preferences.setDateStampEnabled(!preferences.isDateStampEnabled())
            cameraActivity.updateDateVisibility()
        }

        /**
         * Values outside 0 to 9 leave the view unchanged; the % 10 in updateDateDisplay keeps
         * every call within range.
         */
        private fun setDigitImage(digit: Int, imageView: ImageView) {
            when (digit) {
                0 -> imageView.setImageResource(R.drawable.icon_camera_date_0)
                1 -> imageView.setImageResource(R.drawable.icon_camera_date_1)
                2 -> imageView.setImageResource(R.drawable.icon_camera_date_2)
                3 -> imageView.setImageResource(R.drawable.icon_camera_date_3)
                4 -> imageView.setImageResource(R.drawable.icon_camera_date_4)
                5 -> imageView.setImageResource(R.drawable.icon_camera_date_5)
                6 -> imageView.setImageResource(R.drawable.icon_camera_date_6)
                7 -> imageView.setImageResource(R.drawable.icon_camera_date_7)
                8 -> imageView.setImageResource(R.drawable.icon_camera_date_8)
                9 -> imageView.setImageResource(R.drawable.icon_camera_date_9)
            }
        }

        private fun onHelpClick(
            cameraActivity: CameraActivity,
            clickedView: View,
        ) {
            if (!cameraActivity.shouldHandleClick()) return
            CameraGuidanceActivity.launcher.launch(cameraActivity)
        }

        private fun onFlashClick(
            cameraActivity: CameraActivity,
            clickedView: View,
        ) {
            // Ignored while a shot is in progress, shown by the capture overlay. Cycles auto, on,
            // off and back to auto, with any other value going to auto. The choice is saved and
            // startPreview applies it.
            if (cameraActivity.findViewById<View>(ResourceIds.captureOverlay).getVisibility() != View.VISIBLE) {
                if (cameraActivity.flashMode == Camera.Parameters.FLASH_MODE_AUTO) {
                    cameraActivity.flashMode = Camera.Parameters.FLASH_MODE_ON
                    cameraActivity.findViewById<ImageView>(ResourceIds.btnCFlash).setImageResource(R.drawable.icon_camera_flash_on_normal)
                } else {
                    if (cameraActivity.flashMode == Camera.Parameters.FLASH_MODE_ON) {
                        cameraActivity.flashMode = Camera.Parameters.FLASH_MODE_OFF
                        cameraActivity.findViewById<ImageView>(ResourceIds.btnCFlash).setImageResource(R.drawable.icon_camera_flash_off_normal)
                    } else {
                        cameraActivity.flashMode = Camera.Parameters.FLASH_MODE_AUTO
                        cameraActivity.findViewById<ImageView>(ResourceIds.btnCFlash).setImageResource(R.drawable.icon_camera_flash_auto_normal)
                    }
                }
                WeldevikApplication.preferences.setFlashMode(cameraActivity.flashMode)
                cameraActivity.startPreview()
            }
        }

        private fun onTimerClick(
            cameraActivity: CameraActivity,
            clickedView: View,
        ) {
            val safeActivity: CameraActivity = cameraActivity
            // Cycles OFF, TWO_SECONDS, TEN_SECONDS and back to OFF, then saves the enum's value.
            // The button is disabled in COMPATIBILITY mode.
            safeActivity.timerMode = when (safeActivity.timerMode) {
                OffOnState.OFF -> OffOnState.TWO_SECONDS
                OffOnState.TWO_SECONDS -> OffOnState.TEN_SECONDS
                OffOnState.TEN_SECONDS -> OffOnState.OFF
            }
            WeldevikApplication.preferences.setTimerSetting(safeActivity.timerMode.value.toInt())
            safeActivity.updateTimerIcon()
        }

        private fun onSwitchCameraClick(
            cameraActivity: CameraActivity,
            clickedView: View,
        ) {
            // Blocked while a shot is in progress, because switching releases and reopens the
            // camera.
            if (cameraActivity.findViewById<View>(ResourceIds.captureOverlay).getVisibility() != View.VISIBLE) {
                cameraActivity.switchCamera()
            }
        }

        // === Event Processing ===

        private fun onShutterClick(
            cameraActivity: CameraActivity,
            clickedView: View,
        ) {
            // Marks the shot as started from the phone before triggerCapture, which may still
            // reject it.
            cameraActivity.shootMode = ShootType.PHONE_SHOOT.key
            cameraActivity.triggerCapture()
        }

        private fun onZoomEvent(
            cameraActivity: CameraActivity,
            zoomEvent: ZoomEvent,
        ) {
            cameraActivity.handleZoomEvent(zoomEvent)
        }

        private fun onPictureTaken(
            cameraActivity: CameraActivity,
            data: ByteArray,
            cameraDevice: Camera,
        ) {
            // Camera callbacks arrive on the looper of the thread that opened the camera, here the
            // main thread, so processPicture can touch views directly.
            cameraActivity.processPicture(data)
        }

        private fun onPreviewTouch(
            cameraActivity: CameraActivity,
            previewView: View,
            motionEvent: MotionEvent,
        ): Boolean {
            return cameraActivity.handleTouchZoom(motionEvent)
        }


        // === Delayed and Retry Actions ===

        private fun onResumeDelayed(cameraActivity: CameraActivity) {
            cameraActivity.updateDateVisibility()
            cameraActivity.updateTimerIcon()
            cameraActivity.requestCameraPermissions()
        }

        private fun animateShutter(cameraActivity: CameraActivity) {
            // Fades the preview to 30% over 100 ms and back once, giving a 200 ms blink.
            var fadeAnimation: AlphaAnimation = AlphaAnimation(1.0f, 0.3f)
            fadeAnimation.setDuration(100L)
            fadeAnimation.setInterpolator(LinearInterpolator())
            fadeAnimation.setRepeatCount(1)
            fadeAnimation.setRepeatMode(Animation.REVERSE)
            cameraActivity.surfaceView.startAnimation(fadeAnimation)
        }

        private fun retryCheckConnection(cameraActivity: CameraActivity) {
            cameraActivity.checkPrinterConnection()
        }

        private fun retryDisablePower(cameraActivity: CameraActivity) {
            cameraActivity.disablePrinterPower()
        }

        // === Preview Processing ===

        private fun prepareCamera(cameraActivity: CameraActivity) {
            cameraActivity.chooseBestPictureSize()
            cameraActivity.startPreview()
            // The shutter is enabled only after one second, so no shot can start right after
            // setup. Handler() binds to the calling thread's looper, and every caller here runs on
            // the main thread.
            Handler().postDelayed({ enableShutter(cameraActivity) }, 1000L)
        }

        private fun enableShutter(cameraActivity: CameraActivity) {
            // Reverses the dimmed, disabled shutter state from onCreate; it runs after setup and
            // after a failed capture.
            cameraActivity.canCapture = true
            cameraActivity.findViewById<ImageView>(ResourceIds.btnCamera).setEnabled(true)
            cameraActivity.findViewById<ImageView>(ResourceIds.btnCamera).setAlpha(1.0f)
        }

        private fun showPreview(cameraActivity: CameraActivity) {
            ViewExtensions.INSTANCE.show(cameraActivity.surfaceView)
        }

        /**
         * Among sizes within 0.1 of the picture's aspect ratio, picks the one whose height is
         * closest to the picture's; if none match the ratio, it takes the closest height of any
         * ratio. For a 4032x3024 picture, 1920x1080 is skipped, and 1440x1080 (off by 1944) beats
         * 640x480 (off by 2544). On equal distance the first listed size is kept. Returns null
         * only for a null or empty list.
         */
        private fun getOptimalPreviewSize(
            sizeList: List<Camera.Size>?,
            referenceSize: Camera.Size,
        ): Camera.Size? {
            var aspectRatio: Double = referenceSize.width.toDouble() / referenceSize.height
            if (sizeList == null) return null

            var targetSize: Camera.Size? = null
            var minDifference: Double = Double.MAX_VALUE
            val targetHeight: Int = referenceSize.height

            for (size: Camera.Size in sizeList) {
                var sizeAspectRatio: Double = size.width.toDouble() / size.height
                if (Math.abs(sizeAspectRatio - aspectRatio) > 0.1) continue
                if (Math.abs(size.height - targetHeight) < minDifference) {
                    minDifference = Math.abs(size.height - targetHeight).toDouble()
                    targetSize = size
                }
            }

            // No size with a matching ratio: take the closest height
            if (targetSize == null) {
                minDifference = Double.MAX_VALUE
                for (size: Camera.Size in sizeList) {
                    if (Math.abs(size.height - targetHeight) >= minDifference) continue
                    minDifference = Math.abs(size.height - targetHeight).toDouble()
                    targetSize = size
                }
            }

            return targetSize
        }


    }

    private fun setupListeners() {
        var clickTargets: Array<View> = arrayOf(
            findViewById<ImageView>(ResourceIds.btnCFlash),
            findViewById<ImageView>(ResourceIds.btnCamSwitch),
            findViewById<ImageView>(ResourceIds.btnTimer),
            findViewById<ImageView>(ResourceIds.btnDate),
            findViewById<ImageView>(ResourceIds.btnCamera),
            findViewById<LinearLayout>(ResourceIds.btnAccelerationHelp)
        )
        setTouchAlphaListeners(*clickTargets)

        var safeActivity: CameraActivity = this

        pictureCallback = Camera.PictureCallback { data, camera ->
            onPictureTaken(safeActivity, data, camera)
        }

        orientationListener = object : OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            override fun onOrientationChanged(rotation: Int) {
                val display: Display =
                    (getSystemService(Context.WINDOW_SERVICE) as WindowManager).getDefaultDisplay()

                // With the display at ROTATION_0, angles from 225 up to 315 give portrait
                // inverted, from 135 up to 225 landscape inverted, and above 45 below 135 portrait
                // normal. Anything else gives landscape normal. Other display rotations shift the
                // mapping by one step. Exactly 45 changes nothing, and ORIENTATION_UNKNOWN (-1,
                // when the device lies flat) falls into the last else branch.
                if (display.getOrientation() == Surface.ROTATION_0) {
                    if (rotation < 315 && rotation >= 45) {
                        if (rotation < 315 && rotation >= 225) {
                            if (safeActivity.orientation !== Orientation.ORIENTATION_PORTRAIT_INVERTED) {
                                safeActivity.orientation = Orientation.ORIENTATION_PORTRAIT_INVERTED
                            }
                        } else if (rotation < 225 && rotation >= 135) {
                            if (safeActivity.orientation !== Orientation.ORIENTATION_LANDSCAPE_INVERTED) {
                                safeActivity.orientation = Orientation.ORIENTATION_LANDSCAPE_INVERTED
                            }
                        } else if (rotation < 135 && rotation > 45) {
                            if (safeActivity.orientation !== Orientation.ORIENTATION_PORTRAIT_NORMAL) {
                                safeActivity.orientation = Orientation.ORIENTATION_PORTRAIT_NORMAL
                            }
                        }
                    } else {
                        if (safeActivity.orientation !== Orientation.ORIENTATION_LANDSCAPE_NORMAL) {
                            safeActivity.orientation = Orientation.ORIENTATION_LANDSCAPE_NORMAL
                        }
                    }
                } else {
                    if (rotation < 315 && rotation >= 45) {
                        if (rotation < 315 && rotation >= 225) {
                            if (safeActivity.orientation !== Orientation.ORIENTATION_LANDSCAPE_NORMAL) {
                                safeActivity.orientation = Orientation.ORIENTATION_LANDSCAPE_NORMAL
                            }
                        } else if (rotation < 225 && rotation >= 135) {
                            if (safeActivity.orientation !== Orientation.ORIENTATION_PORTRAIT_INVERTED) {
                                safeActivity.orientation = Orientation.ORIENTATION_PORTRAIT_INVERTED
                            }
                        } else if (rotation < 135 && rotation > 45) {
                            if (safeActivity.orientation !== Orientation.ORIENTATION_LANDSCAPE_INVERTED) {
                                safeActivity.orientation = Orientation.ORIENTATION_LANDSCAPE_INVERTED
                            }
                        }
                    } else {
                        if (safeActivity.orientation !== Orientation.ORIENTATION_PORTRAIT_NORMAL) {
                            safeActivity.orientation = Orientation.ORIENTATION_PORTRAIT_NORMAL
                        }
                    }
                }
            }
        }

        // From here on, surfaceCreated, surfaceChanged and surfaceDestroyed drive opening,
        // previewing and releasing the camera.
        surfaceHolder?.addCallback(this)

        findViewById<ImageView>(ResourceIds.btnDate).setOnClickListener {
            onDateClick(safeActivity, it)
        }
        findViewById<ImageView>(ResourceIds.btnTimer).setOnClickListener {
            onTimerClick(safeActivity, it)
        }
        findViewById<ImageView>(ResourceIds.btnCFlash).setOnClickListener {
            onFlashClick(safeActivity, it)
        }
        findViewById<ImageView>(ResourceIds.btnCamSwitch).setOnClickListener {
            onSwitchCameraClick(safeActivity, it)
        }
        findViewById<ImageView>(ResourceIds.btnCamera).setOnClickListener {
            onShutterClick(safeActivity, it)
        }
        findViewById<LinearLayout>(ResourceIds.btnAccelerationHelp).setOnClickListener {
            onHelpClick(safeActivity, it)
        }
        // Touches reach this listener only while surfaceView is enabled, so triggerCapture's
        // setEnabled(false) stops touch zoom during a shot.
        surfaceView.setOnTouchListener { v, event ->
            onPreviewTouch(safeActivity, v, event)
        }
    }

    fun isPaused(): Boolean {
        // Read from the countdown's background thread as well as the UI thread.
        return isPaused
    }

    internal fun resetTimer() {
        // Called by PrinterStatusCallback after the printer flags are cleared; onPause later
        // restores the default delay.
        val accessService = WeldevikAccessService.Companion
        accessService.instance.setRetryDelay(0L)
    }

}
