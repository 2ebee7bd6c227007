/*
 * Runs a camera screen where the user draws effects over a live preview and then shoots a still or
 * records a video of up to 15 seconds. The shared CameraController singleton holds the draw engine
 * settings. The activity configures it in onCreate, starts the camera in onResume once permissions
 * are held, and gets captures, errors, record ticks and finished videos back through
 * cameraListener. Saved stills go to the editor screen and finished videos to a movie preview
 * screen, and both paths then send the current settings to analytics. Flash, timer, mirror and
 * camera facing choices are kept in preferences, and setKeepScreenOn2(false) blocks window touch
 * during a shot until a later setKeepScreenOn2(true) lifts it.
 */
package com.elsadex.instaxair.ui

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.core.view.drawToBitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import com.elsadex.instaxair.components.ArcMenu
import com.elsadex.instaxair.components.CustomToggleButton
import com.elsadex.instaxair.ui.guidance.WeldevikAirHelpGuidanceActivity
import com.elsadex.instaxbod.WeldevikApplication
import com.elsadex.instaxbod.ui.BaseActivity
import com.elsadex.instaxbod.ui.EditScreenActivity
import com.elsadex.instaxbod.ui.movieprint.MoviePreviewActivity
import com.elsadex.instaxminiLink.weldevikAir.R
import app.camera.CameraController
import camera.CameraListener
import app.brush.BrushMenuModel
import app.brush.BrushType
import app.brush.model.BrushState
import app.brush.model.BrushStyle
import app.brush.model.CameraMirror
import app.brush.model.InputMode
import app.analytics.AnalyticsTracker
import app.camera.settings.SettingKey as AirEvent
import app.camera.settings.CameraFacing as CameraModeParam
import app.camera.settings.ShareTarget as DrawModeParam
import app.camera.settings.ColorOption as EffectColorParam
import app.camera.settings.BrushEffect as EffectParam
import app.camera.settings.FlashMode as FlashParam
import app.camera.settings.MediaType as ShootTypeParam
import app.camera.settings.TimerDuration as TimerParam
import common.AppHelper
import app.image.ErrorCode
import app.image.WeldevikAccessService
import app.image.MediaSaver.INSTANCE as MediaSaver
import printing.PrintSettings
import app.share.ShareLinks.instance as ShareLinks
import app.share.VideoMode
import app.ui.binding.ActivityMainArBinding
import analytics3.AnalyticsLogger
import analytics3.CameraFacing
import analytics3.OrientationLock
import analytics3.RecordMode
import analytics3.TimerDuration
import analytics3.TriStateSetting
import ui.helpers.AppUtils.instance as AppUtils
import ui.helpers.DialogHelper.instance as DialogHelper
import ui.helpers.ViewVisibility.instance as ViewVisibility
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.math.roundToLong

/**
 * Relies on BaseActivity for shouldHandleClick, hasAllPermissions,
 * requestPermissionsOrGoToSettings, showDiscardWarning, topClick and backClick.
 */
class MainActivity : BaseActivity() {

    companion object {
        /**
         * Caps a recording in milliseconds: it sets the progress bar maximum, and onTimerTick
         * stops recording once a tick value goes above it.
         */
        private const val MAX_RECORD_MILLIS = 15_000L
        /**
         * onRequestPermissionsResult tells the camera permission request apart from the audio one
         * by these two codes.
         */
        private const val CAMERA_REQ_CODE = 130
        private const val RECORD_REQ_CODE = 131
    }

    enum class ShootMode { STILL, MOVIE }
    /**
     * The seconds value is what is stored in preferences, and it is also how the stored value is
     * mapped back to a mode.
     */
    enum class TimerMode(val seconds: Int) { OFF(0), TWO_SECONDS(2), TEN_SECONDS(10) }

    private lateinit var binding: ActivityMainArBinding
    /**
     * True from the start of a countdown until the photo is saved or resumeCaptureState runs;
     * onBackPressed ignores the back key while it is set.
     */
    private var isTimerActive = false
    /**
     * Local recording flag, checked together with CameraController.isRecording wherever recording
     * has to be stopped.
     */
    private var isRecording = false
    /**
     * Set in onPause so a finished video does not open the preview, and a countdown that ends does
     * not shoot, while the screen is in the background.
     */
    private var isPaused = false
    private var audioManager: AudioManager? = null
    /**
     * Arc menu positions picked for glitter, neon and spray brushes, without duplicates;
     * saveSettings reports them and Reset clears them.
     */
    private val effectColors = ArrayList<Int>()
    private var shootMode = ShootMode.STILL
    /**
     * For example a stored 10 gives TEN_SECONDS, while any value other than 2 or 10, such as 5,
     * gives OFF.
     */
    private var timerMode: TimerMode = when (WeldevikApplication.preferences.timerSeconds) {
        TimerMode.TWO_SECONDS.seconds -> TimerMode.TWO_SECONDS
        TimerMode.TEN_SECONDS.seconds -> TimerMode.TEN_SECONDS
        else -> TimerMode.OFF
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainArBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Kept for dispatchKeyEvent, which turns the volume keys into music stream volume changes.
        audioManager = applicationContext?.getSystemService(Context.AUDIO_SERVICE) as AudioManager

        // initCamera runs first so the draw engine is set up before any handler or updateUi reads
        // it.
        initCamera()
        setToolbarImage(com.elsadex.instaxminiLink.R.drawable.icon_edit_airlogo)
        setupPreviewResize()
        setupArcMenu()
        setupToggleListeners()
        setupClickListeners()

        // With a max of 15000 the bar takes tick values in milliseconds directly; a tick of 7500
        // fills half of it.
        binding.progressBarVideoRecord.max = MAX_RECORD_MILLIS.toInt()
        AppHelper.setAirModeEnabled(true)
    }

    override fun onResume() {
        super.onResume()
        isPaused = false
        // Lifts any touch block a capture left in place before the screen was left.
        setKeepScreenOn2(true)

        // Stops a leftover recording, clears the timer and recording flags and redraws the
        // controls for the current mode.
        resumeCaptureState()

        requestPermissionsOrGoToSettings(
            AppHelper.requiredPermissions,
            CAMERA_REQ_CODE,
            getString(com.elsadex.instaxminiLink.R.string.weldevik_air_permission_required_dialog_text),
            false
        ) {
            // Runs only once the required permissions are held, and reopens the camera on the side
            // that isMirrored holds.
            CameraController.getInstance().startCamera(
                CameraController.getInstance().drawEngine.isMirrored
            )

            accessService.getInstance().startArMode()
            // The printer controller is active only while the input mode is
            // InputMode.WELDEVIK_BO23.
            val isBo23Mode =
                CameraController.getInstance().drawEngine.inputMode == InputMode.WELDEVIK_BO23
            accessService.getInstance().printerController.setActive(isBo23Mode)

            binding!!.root.keepScreenOn = true
        }
    }

    override fun onPause() {
        // Set first so callbacks that arrive while the screen is going away see the paused state.
        isPaused = true
        accessService.getInstance().scheduleReset()
        val controller = CameraController.getInstance()
        val brush = controller.drawer
        brush?.resetState()
        // Either flag is enough to stop recording, so a recording the controller still runs is
        // stopped even when the local flag was cleared.
        if (isRecording || controller.isRecording) {
            controller.stopRecording()
        }
        controller.overlay?.scheduleStopStreams()
        // The superclass is called last, after the camera work above.
        super.onPause()
    }

    /**
     * CameraController calls back here after it was registered in initCamera.
     */
    private val cameraListener = object : CameraListener {
        // Both bitmaps go to saveCapturedImages; effectsImage may be null, and then no effects
        // file is written.
        override fun onCaptureSuccess(image: Bitmap, effectsImage: Bitmap?, metadata: BrushState) {
            saveCapturedImages(image, effectsImage, metadata)
        }

        override fun onCaptureError(error: CameraController.CaptureError) {
            // Permission errors get no toast because the permission flow already covers them.
            // The touch block is lifted and controls are reset for every error.
            if (error != CameraController.CaptureError.PERMISSION_ERROR) {
                // runOnUiThread puts the toast on the main thread whatever thread the controller
                // calls back on.
                this@MainActivity.runOnUiThread { AppUtils.showToast(this@MainActivity, error.toString()) }
            }
            setKeepScreenOn2(true)
            resumeCaptureState()
        }

        override fun onVideoProcess(file: File, metadata: BrushState) {
            // Nothing opens while paused, so a video that finishes in the background gets no
            // preview screen.
            if (!isPaused) openMoviePreview(file.toString(), metadata)
        }

        // Tick values up to 15000 move the progress bar. The first of them, while the setup
        // spinner is still shown, hides it, lifts the touch block, turns the shutter into the stop
        // icon and enables it again. A tick above the cap, for example 15200, stops the recording
        // and pins the bar to 00:15/00:15.
        override fun onTimerTick(remainingMillis: Long) {
            if (remainingMillis <= MAX_RECORD_MILLIS) {
                if (binding.progressBarVideoRecordInitialSetUp.visibility == View.VISIBLE) {
                    ViewVisibility.makeGone(binding.progressBarVideoRecordInitialSetUp)
                    setKeepScreenOn2(true)
                    binding.btnCamera.setImageResource(R.drawable.button_edit_air_stop_normal)
                    setViewsEnabled(binding.btnCamera)
                }
                updateRecordProgress(remainingMillis)
            } else if (isRecording || CameraController.getInstance().isRecording) {
                CameraController.getInstance().stopRecording()
                updateRecordProgress(MAX_RECORD_MILLIS)
                isRecording = false
            }
        }

        override fun onRecordingStateChange(state: Boolean) {}

        override fun onStateChange(state: Int) {}
    }

    private fun setupClickListeners() {
        binding.btnHelpWeldevikAir.setOnClickListener {
            helpGuidance.start(this)
        }

        binding.btnCamera.setOnClickListener {
            // Clicks that BaseActivity.shouldHandleClick rejects are dropped.
            if (!shouldHandleClick()) return@setOnClickListener
            // The timer applies only to stills: with TWO_SECONDS in STILL mode a countdown starts,
            // while in MOVIE mode, or while recording, the press goes straight to capture.
            if (timerMode != TimerMode.OFF && !isRecording && shootMode != ShootMode.MOVIE) {
                // Touch stays blocked for the whole countdown until the capture result lifts it.
                setKeepScreenOn2(false)
                startCountdownTimer()
            } else {
                capture()
            }
        }

        binding.btnCamSwitch.setOnClickListener {
            toggleCameraFacing()
        }

        binding.btnCamFlash.setOnClickListener {
            cycleFlashMode()
        }

        binding.btnReset.setOnClickListener {
            CameraController.getInstance().pauseCapture()
            AnalyticsTracker.trackEvent(AirEvent.RESET.product, AirEvent.RESET.key, null)
            // Clearing here means the next saveSettings reports only colors picked after the
            // reset.
            effectColors.clear()
        }

        binding.btnMirror.setOnClickListener {
            cycleEffectType()
        }

        binding.btnTimer.setOnClickListener {
            cycleTimerMode()
        }

        // The same fade-on-touch effect is applied to all seven buttons.
        AppUtils.setFadeOnTouch(
            binding.btnReset,
            binding.btnCamFlash,
            binding.btnCamSwitch,
            binding.btnCamera,
            binding.btnHelpWeldevikAir,
            binding.btnMirror,
            binding.btnTimer
        )
    }

    private fun setupToggleListeners() {
        // Switching between still and movie only changes shootMode; updateUi then enables,
        // disables and relabels the controls.
        binding.btnStillMovieToggle.setCustomToggleListener(object : CustomToggleButton.ToggleClickListener {
            override fun onLeftToggleClick(v: View) {
                shootMode = ShootMode.STILL
                updateUi()
            }

            override fun onRightToggleClick(v: View) {
                shootMode = ShootMode.MOVIE
                updateUi()
            }
        })

        // The left side selects InputMode.WELDEVIK_BO23 with flash level 2, which updateFlashIcon
        // shows as off, and shows the dark image warning. The right side goes back to finger input
        // and restores the flash level from preferences. Level 2 is never written to preferences,
        // so the stored choice is still there when the user switches back.
        binding.btnPrinterPhoneToggle.setCustomToggleListener(object : CustomToggleButton.ToggleClickListener {
            override fun onLeftToggleClick(v: View) {
                val controller = CameraController.getInstance()
                controller.setDrawingMethod(InputMode.WELDEVIK_BO23)
                ViewVisibility.makeVisible(binding.txtDarkImageWarningMessage)
                controller.drawEngine.opacity = 2
                updateUi()
            }

            override fun onRightToggleClick(v: View) {
                val controller = CameraController.getInstance()
                controller.setDrawingMethod(InputMode.FINGER)
                ViewVisibility.makeGone(binding.txtDarkImageWarningMessage)
                controller.drawEngine.opacity = WeldevikApplication.preferences.airFlashMode
                updateUi()
            }
        })
    }

    private fun initCamera() {
        val controller = CameraController.getInstance()
        // Capture is paused before the engine is set up and the listener is registered.
        controller.pauseCapture()
        val engine = controller.drawEngine
        // Registers cameraListener so captures, errors and record ticks come back to this
        // activity.
        controller.setActivityContext(this, cameraListener)

        // The screen always opens in finger mode with the bubble brush, whatever was used last
        // time.
        engine.inputMode = InputMode.FINGER
        engine.brushStyle = BrushStyle.BUBBLE
        // -1 until the arc menu picks a bubble item, which sets it to that item's position.
        engine.highlightIndex = -1
        // Sound, lock, flash level, mirror mode and facing are restored from preferences before
        // the canvas and preview are attached.
        engine.isSnap = WeldevikApplication.preferences.isSoundEnabled
        engine.isLock = WeldevikApplication.preferences.isLockEnabled
        controller.setOpacity(WeldevikApplication.preferences.airFlashMode)
        engine.mode = CameraMirror.fromValue(WeldevikApplication.preferences.mirrorMode)
        engine.isMirrored = WeldevikApplication.preferences.isFrontCamera
        controller.setDrawingCanvas(binding.canvasContainer, engine)
        controller.setCameraPreview(binding.previewView)
        // Applies the mirror mode read from preferences now that the preview is attached.
        controller.setCameraMirror(engine.mode)
    }

    private fun addEffectColor(color: Int) {
        // Keeps the order of first picks and skips repeats; picking 3, 5 and then 3 again leaves
        // [3, 5].
        if (!effectColors.contains(color)) effectColors.add(color)
    }

    /**
     * Opens the editor with the saved photo path, the effects image path or null, and the drawing
     * metadata, then reports the settings to analytics.
     */
    private fun showStillImageEditor(filePath: String, effectsUri: String?, metadata: BrushState) {
        val title = getString(com.elsadex.instaxminiLink.R.string.weldevik_air_still_image_print_screen_title)
        EditScreenActivity.launchWeldevikAir(
            this,
            filePath,
            title,
            null,
            false,
            effectsUri,
            metadata.scale,
            metadata.rotation,
            metadata.brushLabels as ArrayList<String>,
            metadata.stickers as ArrayList<String>
        )
        saveSettings()
    }

    private fun openMoviePreview(filePath: String, metadata: BrushState) {
        // The print settings carry a new share URL, the video path, the video stamp mode and a QR
        // color for the preview screen.
        val printSettings = PrintSettings().apply {
            shareUrl = ShareLinks.generateShareUrl()
            imagePath = filePath
            stampMode = VideoMode.WELDEVIK_AIR_VIDEO
            qrColor = ShareLinks.getQrColor(this@MainActivity)
        }
        val title = getString(R.string.weldevik_air_image_extraction_from_video_title)

        MoviePreviewActivity.startAirPrint(
            this,
            filePath,
            title,
            printSettings,
            metadata.scale,
            metadata.rotation,
            metadata.brushLabels as ArrayList<String>,
            metadata.stickers as ArrayList<String>
        )

        // The settings are reported each time a video is handed to the preview.
        saveSettings()
    }

    private fun requestAudioPermission(onGranted: () -> Unit) {
        val permissions = arrayListOf(Manifest.permission.RECORD_AUDIO)
        // With the permission already held, onGranted runs at once.
        if (hasAllPermissions(permissions)) {
            onGranted()
        } else {
            val title = "" + getString(R.string.weldevik_air_audio_permission_required_dialog_text)
            // On this branch onGranted is never run: recording starts only on a later press, once
            // the permission is held.
            DialogHelper.showMessageDialog(this, title, getString(com.elsadex.instaxminiLink.R.string.dialog_ok)) {
                requestPermissions(permissions.toTypedArray<String>(), RECORD_REQ_CODE)
            }
        }
    }

    private fun startVideoRecording() {
        // Each recording gets a file named video_<millis>.mp4 in the external cache directory.
        val videoFileName = "video_" + System.currentTimeMillis() + ".mp4"
        val externalStorage = externalCacheDir
        val videoFile = File("" + externalStorage?.absolutePath + '/' + videoFileName)
        CameraController.getInstance().startRecording(videoFile)
        // The flag is set before updateUi so the movie controls stay disabled while recording.
        isRecording = true
        updateUi()
    }

    private fun startCountdownTimer() {
        // Controls are disabled during the countdown; setControlsVisible(true) enables them again
        // and hides imgTimer.
        setControlsVisible(false)
        ViewVisibility.makeVisible(binding.imgTimer)
        isTimerActive = true
        // TEN_SECONDS plays timer_10; any other mode that reaches here, which is TWO_SECONDS,
        // plays timer_2.
        val resId = if (timerMode == TimerMode.TEN_SECONDS) com.elsadex.instaxminiLink.R.drawable.timer_10
        else com.elsadex.instaxminiLink.R.drawable.timer_2
        // Both caches are skipped, so each countdown decodes a new GifDrawable that starts from
        // its first frame.
        Glide.with(this)
            .asGif()
            .apply(RequestOptions().fitCenter().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true))
            .load(resId)
            .listener(object : RequestListener<GifDrawable> {
                // If the GIF cannot load, the photo is taken at once without a countdown.
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<GifDrawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    setControlsVisible()
                    capture()
                    // Returning false lets Glide go on with its default handling of the failure.
                    return false
                }

                override fun onResourceReady(
                    resource: GifDrawable,
                    model: Any,
                    target: Target<GifDrawable>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    if (resource != null) {
                        // Play the countdown once, then shoot when it ends
                        resource.setLoopCount(1)
                        // ImageTarget's onAnimationEnd takes the photo once the single loop ends.
                        resource.registerAnimationCallback(ImageTarget(this@MainActivity))
                    } else {
                        setControlsVisible()
                        capture()
                    }
                    // Returning false lets Glide set the drawable into imgTimer and start it.
                    return false
                }
            }).into(binding.imgTimer)
    }

    private fun cycleEffectType() {
        val controller = CameraController.getInstance()
        // Moves to the next mirror mode, applies it to the camera and stores its value in
        // preferences.
        val newState = controller.drawEngine.mode.next()
        controller.setCameraMirror(newState)
        WeldevikApplication.preferences.mirrorMode = newState.value
        updateMirrorIcon()
    }

    private fun updateMirrorIcon() {
        val mirrorState = CameraController.getInstance().drawEngine.mode
        // Each of the three mirror modes has its own icon.
        val drawableRes = when (mirrorState) {
            CameraMirror.NORMAL -> R.drawable.icon_camera_reflect_001_normal
            CameraMirror.FLIP_HORIZONTAL -> R.drawable.icon_camera_reflect_002_normal
            CameraMirror.FLIP_VERTICAL -> R.drawable.icon_camera_reflect_003_normal
        }
        binding.btnMirror.setImageResource(drawableRes)
    }

    private fun capture() {
        // The enum names are compared, so STILL maps to RecordMode.STILL and MOVIE to
        // RecordMode.VIDEO.
        val recordMode = if (shootMode.name == RecordMode.STILL.name) RecordMode.STILL else RecordMode.VIDEO
        // These values are read from preferences, not from the engine. In InputMode.WELDEVIK_BO23
        // mode the engine's flash level is 2, but the torch logged here follows the stored choice,
        // where 1 is ON, 2 is OFF and anything else is AUTO.
        val torch = when (WeldevikApplication.preferences.airFlashMode) {
            1 -> TriStateSetting.ON
            2 -> TriStateSetting.OFF
            else -> TriStateSetting.AUTO
        }
        val cameraFacing = if (WeldevikApplication.preferences.isFrontCamera)
            CameraFacing.FRONT else CameraFacing.REAR
        // A stored 2 logs SHORT, 10 logs LONG and anything else logs OFF; the mirror value maps 1
        // to HORIZONTAL and 2 to VERTICAL in the same way.
        val timer = when (WeldevikApplication.preferences.timerSeconds) {
            2 -> TimerDuration.SHORT
            10 -> TimerDuration.LONG
            else -> TimerDuration.OFF
        }
        val mirror = when (WeldevikApplication.preferences.mirrorMode) {
            1 -> OrientationLock.HORIZONTAL
            2 -> OrientationLock.VERTICAL
            else -> OrientationLock.OFF
        }

        when (shootMode) {
            ShootMode.STILL -> {
                // Blocks touch on the whole window until saveCapturedImages lifts the block once
                // the photo is written, or onCaptureError lifts it when the capture fails.
                setKeepScreenOn2(false)
                // resumeCapture takes the shot, and its result comes back through onCaptureSuccess
                // or onCaptureError.
                CameraController.getInstance().resumeCapture()
                AnalyticsLogger.getInstance().logWeldevikAirShoot(recordMode, torch, cameraFacing, timer, mirror)
            }
            ShootMode.MOVIE -> {
                // The shutter is disabled for one second, so one press cannot both start and stop
                // a recording.
                binding.btnCamera.isEnabled = false
                requestAudioPermission {
                    // The same button both starts and stops; stopping leads to onVideoProcess,
                    // which opens the preview.
                    if (isRecording || CameraController.getInstance().isRecording) {
                        CameraController.getInstance().stopRecording()
                        isRecording = false
                    } else {
                        // The touch block set here is lifted by the first onTimerTick, together
                        // with hiding the setup spinner shown next.
                        setKeepScreenOn2(false)
                        ViewVisibility.makeVisible(binding.progressBarVideoRecordInitialSetUp)
                        startVideoRecording()
                        AnalyticsLogger.getInstance().logWeldevikAirShoot(recordMode, torch, cameraFacing, timer, mirror)
                    }
                }
                // The shutter is enabled again after 1000 ms whatever the permission request or
                // recording outcome.
                Handler(Looper.getMainLooper()).postDelayed({ binding.btnCamera.isEnabled = true }, 1000L)
            }
        }
    }

    private fun cycleFlashMode() {
        val controller = CameraController.getInstance()
        val currentLevel = controller.drawEngine.opacity
        val newLevel: Int
        // Cycles 0, 1, 2 and back to 0, which is auto, on and off; the icon shows the new level.
        // Any other current value is treated like 2 and goes to 0.
        when (currentLevel) {
            0 -> {
                binding.btnCamFlash.setImageResource(com.elsadex.instaxminiLink.R.drawable.icon_camera_flash_on_normal)
                newLevel = 1
            }
            1 -> {
                binding.btnCamFlash.setImageResource(com.elsadex.instaxminiLink.R.drawable.icon_camera_flash_off_normal)
                newLevel = 2
            }
            else -> {
                binding.btnCamFlash.setImageResource(com.elsadex.instaxminiLink.R.drawable.icon_camera_flash_auto_normal)
                newLevel = 0
            }
        }
        // The new level is saved to preferences and applied to the controller.
        WeldevikApplication.preferences.airFlashMode = newLevel
        controller.setOpacity(newLevel)
    }

    private fun toggleCameraFacing() {
        // isMirrored also serves as the front camera flag: initCamera fills it from isFrontCamera,
        // and a flip here stores the new value back there.
        val newFacing = !CameraController.getInstance().drawEngine.isMirrored
        CameraController.getInstance().switchCamera(newFacing)
        WeldevikApplication.preferences.isFrontCamera = newFacing
        updateCameraSwitchIcon()
    }

    private fun cycleTimerMode() {
        // Cycles OFF, 2 s, 10 s and back to OFF, and stores the seconds so the next launch starts
        // in the same mode.
        timerMode = when (timerMode) {
            TimerMode.OFF -> TimerMode.TWO_SECONDS
            TimerMode.TWO_SECONDS -> TimerMode.TEN_SECONDS
            TimerMode.TEN_SECONDS -> TimerMode.OFF
        }
        WeldevikApplication.preferences.timerSeconds = timerMode.seconds
        updateTimerIcon()
    }

    /**
     * Called from onResume and onCaptureError to bring the controls back to an idle state.
     */
    private fun resumeCaptureState() {
        if (CameraController.getInstance().isRecording) {
            CameraController.getInstance().stopRecording()
        }
        // Both flags are cleared even when no recording was running.
        isRecording = false
        isTimerActive = false
        setControlsVisible()
        updateUi()
    }

    /**
     * Without an external cache directory nothing is saved and the editor is not opened; an error
     * is logged and the touch block is lifted.
     */
    private fun saveCapturedImages(bitmap: Bitmap, effectsBitmap: Bitmap?, metadata: BrushState) {
        // The photo and the effects image are written to the external cache directory.
        val externalStorage = externalCacheDir?.absolutePath
        if (externalStorage != null) {
            val photoUri = MediaSaver.saveBitmapToFile(bitmap, File(externalStorage), "weldevikAirCameraImage")
            var effectsUri: String? = null
            if (effectsBitmap != null) {
                effectsUri = MediaSaver.saveBitmapToFile(
                    effectsBitmap,
                    File(externalStorage),
                    "weldevikAirEffectsAppliedImage.png"
                ).toString()
            }
            // The touch block is lifted and the timer flag cleared before the editor opens, so
            // back and taps work again on return.
            setKeepScreenOn2(true)
            isTimerActive = false
            showStillImageEditor(photoUri.toString(), effectsUri, metadata)
        } else {
            AnalyticsTracker.logNativeError(
                ErrorCode.EXTERNAL_CACHE_DIR_NOT_AVAILABLE.code,
                "WeldevikAirMainActivity: externalCacheDir?.absolutePath no available"
            )
            setKeepScreenOn2(true)
        }
    }

    /**
     * The icons are refreshed from the current state first, and then the controls are set for the
     * shooting mode.
     */
    private fun updateUi() {
        updateTimerIcon()
        updateFlashIcon()
        updateCameraSwitchIcon()
        updateMirrorIcon()
        when (shootMode) {
            ShootMode.STILL -> {
                setViewsEnabled(binding.btnTimer, binding.btnCamFlash)
                setViewsEnabled(binding.txtLabelTimer, binding.txtLabelFlash)
                AppUtils.hideViews(binding.progressBarLayout)
                binding.btnCamera.setImageResource(com.elsadex.instaxminiLink.R.drawable.button_camera_shutter_normal)
                // In InputMode.WELDEVIK_BO23 mode the flash level is forced to 2, so the flash
                // button and its label stay disabled.
                if (CameraController.getInstance().drawEngine.inputMode == InputMode.WELDEVIK_BO23) {
                    setViewsDisabled(binding.btnCamFlash, binding.txtLabelFlash)
                } else {
                    setViewsEnabled(binding.btnCamFlash, binding.txtLabelFlash)
                }
            }
            ShootMode.MOVIE -> {
                // Movie mode starts the bar at 0, shown as 00:00/00:15.
                updateRecordProgress(0L)
                AppUtils.showViews(binding.progressBarLayout)
                // Timer and flash stay disabled in movie mode. Switch, mode toggle and mirror come
                // back only when not recording, and during a recording the shutter icon is left
                // for onTimerTick to set to stop.
                setViewsDisabled(
                    binding.btnTimer,
                    binding.btnCamSwitch,
                    binding.btnCamFlash,
                    binding.btnStillMovieToggle,
                    binding.btnMirror,
                    binding.txtLabelTimer,
                    binding.txtLabelFlash,
                    binding.txtLabelCamSwitch,
                    binding.txtLabelStillMovieToggle,
                    binding.txtLabelMirror
                )
                if (!isRecording) {
                    ViewVisibility.makeGone(binding.progressBarVideoRecordInitialSetUp)
                    setViewsEnabled(binding.btnCamSwitch, binding.btnStillMovieToggle, binding.btnMirror)
                    setViewsEnabled(binding.txtLabelCamSwitch, binding.txtLabelStillMovieToggle, binding.txtLabelMirror)
                    binding.btnCamera.setImageResource(R.drawable.button_edit_air_play_normal)
                }
            }
        }
    }

    private fun updateTimerIcon() {
        // The icon follows timerMode.
        val iconRes = when (timerMode) {
            TimerMode.OFF -> com.elsadex.instaxminiLink.R.drawable.icon_camera_timer_off_normal
            TimerMode.TWO_SECONDS -> com.elsadex.instaxminiLink.R.drawable.icon_camera_timer_2_normal
            TimerMode.TEN_SECONDS -> com.elsadex.instaxminiLink.R.drawable.icon_camera_timer_10_normal
            else -> {
                timerMode = TimerMode.OFF
                WeldevikApplication.preferences.timerSeconds = timerMode.seconds
                com.elsadex.instaxminiLink.R.drawable.icon_camera_timer_off_normal
            }
        }
        binding.btnTimer.setImageResource(iconRes)
    }

    private fun updateFlashIcon() {
        val flashState = CameraController.getInstance().drawEngine.opacity
        // Uses the same mapping as cycleFlashMode: 0 is auto, 1 is on and anything else is off.
        val iconRes = when (flashState) {
            0 -> com.elsadex.instaxminiLink.R.drawable.icon_camera_flash_auto_normal
            1 -> com.elsadex.instaxminiLink.R.drawable.icon_camera_flash_on_normal
            else -> com.elsadex.instaxminiLink.R.drawable.icon_camera_flash_off_normal
        }
        binding.btnCamFlash.setImageResource(iconRes)
    }

    private fun updateRecordProgress(remainingMillis: Long) {
        // For example 7400 fills 7400 of 15000 on the bar and shows 00:07/00:15.
        binding.progressBarVideoRecord.progress = remainingMillis.toInt()
        val progressText = "" + formatDuration(remainingMillis) + "/" + formatDuration(MAX_RECORD_MILLIS)
        binding.txtCurrentProgress.text = progressText
    }

    private fun updateCameraSwitchIcon() {
        // The in icon is shown while isMirrored is true, meaning the front camera.
        val iconRes = if (CameraController.getInstance().drawEngine.isMirrored)
            com.elsadex.instaxminiLink.R.drawable.icon_camera_switch_in_normal
        else com.elsadex.instaxminiLink.R.drawable.icon_camera_switch_out_normal
        binding.btnCamSwitch.setImageResource(iconRes)
    }

    /**
     * Despite its name this changes enabled state and alpha, not visibility. true enables every
     * control and label and hides the countdown image; false disables them at 0.3 alpha and leaves
     * the countdown image as it is.
     */
    fun setControlsVisible(visible: Boolean = true) {
        if (visible) {
            setViewsEnabled(
                binding.btnTimer,
                binding.btnMirror,
                binding.btnCamFlash,
                binding.btnCamSwitch,
                binding.btnPrinterPhoneToggle,
                binding.btnStillMovieToggle,
                binding.btnReset,
                binding.btnCamera
            )
            setViewsEnabled(
                binding.txtLabelTimer,
                binding.txtLabelMirror,
                binding.txtLabelFlash,
                binding.txtLabelCamSwitch,
                binding.txtLabelPrinterPhoneToggle,
                binding.txtLabelStillMovieToggle,
                binding.txtLabelReset
            )
            ViewVisibility.makeGone(binding.imgTimer)
        } else {
            setViewsDisabled(
                binding.btnTimer,
                binding.btnMirror,
                binding.btnCamFlash,
                binding.btnCamSwitch,
                binding.btnPrinterPhoneToggle,
                binding.btnStillMovieToggle,
                binding.btnReset,
                binding.btnCamera,
                binding.txtLabelTimer,
                binding.txtLabelMirror,
                binding.txtLabelFlash,
                binding.txtLabelCamSwitch,
                binding.txtLabelPrinterPhoneToggle,
                binding.txtLabelStillMovieToggle,
                binding.txtLabelReset
            )
        }
    }

    // Shrinks the preview container to a 3:4 area that fits the preview area
    private fun setupPreviewResize() {
        // Example: a 1080 by 1600 container with a 1500 tall preview area gives a width of 1125,
        // which is too wide, so the height drops by 60 to 1440 and the width becomes 1080. A
        // container no taller than the preview area is left unchanged.
        ViewVisibility.whenLaidOut(binding.previewContainer) {
            val targetHeight = binding.previewContainer.measuredHeight
            val targetWidth = binding.previewContainer.measuredWidth
            var previewAreaHeight = binding.previewArea.measuredHeight

            if (targetHeight > previewAreaHeight) {
                var previewAreaWidth = (previewAreaHeight * 3.0f / 4f).toInt()
                if (previewAreaWidth > targetWidth) {
                    previewAreaHeight -= ((previewAreaWidth - targetWidth) * 4.0f / 3f).toInt()
                    previewAreaWidth = (previewAreaHeight * 3.0f / 4f).toInt()
                }
                binding.previewContainer.layoutParams.height = previewAreaHeight
                binding.previewContainer.layoutParams.width = previewAreaWidth
                binding.previewContainer.requestLayout()
            }
        }
    }

    /**
     * Disabled views are dimmed to 0.3 unless another alpha is passed; setViewsEnabled restores
     * full alpha.
     */
    private fun setViewsDisabled(vararg views: View, alpha: Float = 0.3f) {
        for (view in views) {
            view.isEnabled = false
            view.alpha = alpha
        }
    }

    private fun setViewsEnabled(vararg views: View) {
        for (view in views) {
            view.isEnabled = true
            view.alpha = 1.0f
        }
    }

    private fun formatDuration(millis: Long): String {
        // Rounds to the nearest whole second before formatting: 7500 gives 8 s and "00:08", while
        // 65499 gives 65 s and "01:05".
        val totalSeconds = (millis.toDouble() / 1000).roundToLong() * 1000
        // The seconds part is taken modulo 60, and the minutes come from the rounded value.
        val totalSecondsValue = TimeUnit.MILLISECONDS.toSeconds(totalSeconds)
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(totalSeconds),
            totalSecondsValue % TimeUnit.MINUTES.toSeconds(1))
    }

    private fun hideMenuOnTouch(event: MotionEvent) {
        // Works only while isMenuCollapsed() is false. In that state toggleMenu(true) is called for
        // a touch outside the container's visible rect, or for one inside it that lands on a
        // transparent pixel. The later !isMenuCollapsed() checks always hold once past this line.
        if (binding!!.arcMenu.isMenuCollapsed()) return

        val touchRect = Rect()
        val touchX = event.x
        val touchY = event.y
        binding!!.arcMenuContainer.getGlobalVisibleRect(touchRect)

        if (!binding!!.arcMenu.isMenuCollapsed() &&
            !touchRect.contains(touchX.toInt(), touchY.toInt())
        ) {
            binding!!.arcMenu.toggleMenu(true)
        } else if (!binding!!.arcMenu.isMenuCollapsed() &&
            touchRect.contains(touchX.toInt(), touchY.toInt()) &&
            isTouchOutsideArcMenu(touchX, touchY)
        ) {
            binding!!.arcMenu.toggleMenu(true)
        }
    }

    // A touch counts as outside when it lands on a transparent pixel of the menu
    private fun isTouchOutsideArcMenu(touchX: Float, touchY: Float): Boolean {
        // The container is drawn into a new bitmap on each call, so the pixel test sees the menu
        // as it is drawn right now.
        val menuBitmap = binding.arcMenuContainer.drawToBitmap()
        val menuLocation = IntArray(2)
        binding.arcMenuContainer.getLocationOnScreen(menuLocation)

        // Subtracting the container's screen position gives bitmap coordinates; a touch at 500,900
        // on a container at 400,800 tests pixel 100,100.
        val localX = touchX - menuLocation[0]
        val localY = touchY - menuLocation[1]
        var outside = true

        if (!(localX < 0) && !(localY < 0) &&
            localX < menuBitmap.width && localY < menuBitmap.height
        ) {
            val pixel = menuBitmap.getPixel(localX.toInt(), localY.toInt())
            menuBitmap.recycle()
            // A pixel value of 0 is fully transparent, and any other value, even partly
            // transparent, counts as a touch on the menu. Touches outside the bitmap bounds stay
            // outside.
            if (pixel != 0) outside = false
        }

        return outside
    }

    private fun setupArcMenu() {
        // Each item type sets a brush style and stores the item position in a different engine
        // field: Bubble in highlightIndex, Glitter in selectedIndex, Neon in brushSize, Petal in
        // previewIndex and Spray in brushHardness. Glitter, Neon and Spray also record the
        // position as an effect color for analytics.
        binding!!.arcMenu.loadMenu("menu/menu.json", object : ArcMenu.SelectionCallback {
            override fun onItemSelected(item: BrushMenuModel, position: Int) {
                val engine = CameraController.getInstance().drawEngine
                when (brushTypes.fromValue(item.type)) {
                    BrushType.Bubble -> {
                        engine.brushStyle = BrushStyle.BUBBLE
                        engine.highlightIndex = position
                    }
                    BrushType.Glitter -> {
                        engine.brushStyle = BrushStyle.GLITTER
                        engine.selectedIndex = position
                        addEffectColor(position)
                    }
                    BrushType.Neon -> {
                        engine.brushStyle = BrushStyle.LIGHT
                        engine.brushSize = position
                        addEffectColor(position)
                    }
                    BrushType.Petal -> {
                        engine.brushStyle = BrushStyle.BLOSSOM
                        engine.previewIndex = position
                    }
                    BrushType.Spray -> {
                        engine.brushStyle = BrushStyle.SPRAY
                        engine.brushHardness = position
                        addEffectColor(position)
                    }
                    else -> Unit
                }
                // applySettings runs on the UI thread even for unknown item types, which change no
                // field.
                runOnUiThread {
                    CameraController.getInstance().applySettings(engine)
                }
            }
        })
    }

    private fun runWhenIdle(action: () -> Unit) {
        // While recording or while a finger is drawing, the action is passed to showDiscardWarning
        // instead of running at once.
        if (isRecording || CameraController.getInstance().isFingerTouching) {
            showDiscardWarning { action() }
        } else {
            action()
        }
    }

    private fun saveSettings() {
        // One analytics event is sent for each of the six settings, using the current engine
        // state, shootMode and timerMode.
        val settings = CameraController.getInstance().drawEngine
        val drawMode = drawModeParams.fromDrawingMethod(settings.inputMode)
        val mediaMode = shootTypeParams.fromPreviewType(shootMode)
        val effectType = effectParams.fromBrushType(settings.brushStyle)
        val flashLevel = flashParams.fromIndex(settings.opacity)
        val timerSetting = timerParams.fromTimerOption(timerMode)
        val cameraSide = cameraModeParams.fromBoolean(settings.isMirrored)

        AnalyticsTracker.trackEvent(AirEvent.DRAW_MODE.product, AirEvent.DRAW_MODE.key, drawMode.label)
        AnalyticsTracker.trackEvent(AirEvent.SHOOT_TYPE.product, AirEvent.SHOOT_TYPE.key, mediaMode.label)
        AnalyticsTracker.trackEvent(AirEvent.EFFECTS.product, AirEvent.EFFECTS.key, effectType.label)
        AnalyticsTracker.trackEvent(AirEvent.FLASH_SETTINGS.product, AirEvent.FLASH_SETTINGS.key, flashLevel.label)
        AnalyticsTracker.trackEvent(AirEvent.TIMER_SETTINGS.product, AirEvent.TIMER_SETTINGS.key, timerSetting.label)
        AnalyticsTracker.trackEvent(AirEvent.CAMERA_MODE.product, AirEvent.CAMERA_MODE.key, cameraSide.label)

        // One event is sent per collected color, so [3, 5] gives two events. The list is not
        // cleared here, only by Reset, so later captures report the same colors again.
        for (colorValue in effectColors) {
            val colorCode = effectColorParams.fromIndex(colorValue)
            AnalyticsTracker.trackEvent(AirEvent.EFFECT_COLOR.product, AirEvent.EFFECT_COLOR.key, colorCode.label)
        }
    }

    override fun topClick(v: View) {
        if (!shouldHandleClick()) return
        // The top bar action goes through runWhenIdle, so a recording or drawing in progress first
        // gets the discard warning.
        runWhenIdle { super@MainActivity.topClick(v) }
    }

    override fun backClick(v: View) {
        if (!shouldHandleClick()) return
        runWhenIdle { super@MainActivity.backClick(v) }
    }

    override fun onBackPressed() {
        if (!shouldHandleClick()) return
        // Back is ignored during a countdown, and otherwise goes through the same path as the back
        // button with a new View.
        if (isTimerActive) return
        runWhenIdle { super@MainActivity.backClick(View(this)) }
    }

    // Touch input on the window is blocked while the flag is false
    private fun setKeepScreenOn2(isKeepScreenOn: Boolean) {
        // runOnUiThread lets camera callbacks call this from any thread; FLAG_NOT_TOUCHABLE makes
        // the window ignore touch until it is cleared.
        runOnUiThread {
            val window: Window? = this@MainActivity.window
            if (isKeepScreenOn) {
                window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            } else {
                window?.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                )
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        if (requestCode == CAMERA_REQ_CODE) {
            // The camera request counts as denied only when the result is empty or no permission
            // was granted, so a partial grant goes on to the final superclass call. On denial it
            // asks again or points to settings, starts the camera once granted, and then calls the
            // superclass.
            if (grantResults.isEmpty() || grantResults.all { it != PackageManager.PERMISSION_GRANTED }) {
                requestPermissionsOrGoToSettings(
                    AppHelper.requiredPermissions,
                    requestCode,
                    getString(com.elsadex.instaxminiLink.R.string.weldevik_air_permission_required_dialog_text),
                    false
                ) {
                    CameraController.getInstance()
                        .startCamera(CameraController.getInstance().drawEngine.isMirrored)
                }
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
                return
            }
        }
        if (requestCode == RECORD_REQ_CODE) {
            // A denied audio request asks again or points to settings with an empty callback and
            // then reaches the final superclass call. A grant calls the superclass and returns,
            // and recording waits for the next shutter press.
            if (grantResults.isEmpty() || grantResults.all { it != PackageManager.PERMISSION_GRANTED }) {
                requestPermissionsOrGoToSettings(
                    arrayListOf(Manifest.permission.RECORD_AUDIO),
                    requestCode,
                    "" + getString(R.string.weldevik_air_audio_permission_required_dialog_text)
                ) {}
            } else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
                return
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // With sound enabled the volume keys change the music stream, show the system volume UI
        // and are consumed, even when audioManager is null. With sound disabled they get the
        // default handling.
        if (WeldevikApplication.preferences.isSoundEnabled) {
            when (event.keyCode) {
                KeyEvent.KEYCODE_VOLUME_DOWN -> {
                    if (audioManager != null) {
                        audioManager!!.adjustStreamVolume(
                            AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_LOWER,
                            AudioManager.FLAG_SHOW_UI
                        )
                    }
                    return true
                }
                KeyEvent.KEYCODE_VOLUME_UP -> {
                    if (audioManager != null) {
                        audioManager!!.adjustStreamVolume(
                            AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_RAISE,
                            AudioManager.FLAG_SHOW_UI
                        )
                    }
                    return true
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // Every touch is first checked against the open arc menu and is then dispatched as usual,
        // so it still reaches the views below.
        hideMenuOnTouch(event)
        return super.dispatchTouchEvent(event)
    }

    /**
     * Countdown GIF callback: when the single loop ends it enables the controls again and takes
     * the photo, unless the activity is paused.
     */
    private class ImageTarget(private val activity: MainActivity) : Animatable2Compat.AnimationCallback() {
        override fun onAnimationEnd(placeholder: Drawable?) {
            if (!activity.isPaused) {
                activity.setControlsVisible()
                activity.capture()
            }
        }
    }
}

// Java classes holding both a static field and a nested class named Companion: typed, so the field is meant.
private val accessService: WeldevikAccessService.Companion = WeldevikAccessService.Companion
/**
 * brushTypes.fromValue maps a menu item's type in setupArcMenu, and the Param companions turn
 * settings into analytics labels in saveSettings.
 */
private val brushTypes: BrushType.Companion = BrushType.Companion
private val drawModeParams: DrawModeParam.Companion = DrawModeParam.Companion
private val shootTypeParams: ShootTypeParam.Companion = ShootTypeParam.Companion
private val effectParams: EffectParam.Companion = EffectParam.Companion
private val flashParams: FlashParam.Companion = FlashParam.Companion
private val timerParams: TimerParam.Companion = TimerParam.Companion
private val cameraModeParams: CameraModeParam.Companion = CameraModeParam.Companion
private val effectColorParams: EffectColorParam.Companion = EffectColorParam.Companion
/**
 * helpGuidance.start opens the help screen from the help button.
 */
private val helpGuidance: WeldevikAirHelpGuidanceActivity.Launcher = WeldevikAirHelpGuidanceActivity.Companion
