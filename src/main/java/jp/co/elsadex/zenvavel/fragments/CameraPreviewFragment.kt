package jp.co.elsadex.zenvavel.fragments

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.TotalCaptureResult
import android.media.Image
import android.media.ImageReader
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import android.util.Range
import android.util.Size
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.colorpicker.CompareSizesByArea
import jp.co.elsadex.zenvavel.R
import jp.co.elsadex.zenvavel.views.AutoFitTextureView
import dialogs.MessageDialogFragment
import dialogs.RationaleDialogFragment
import org.opencv.core.Core
import org.opencv.core.Mat
import java.util.Collections
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit
import imaging.BitmapUtils
import kotlin.math.abs

class CameraPreviewFragment : Fragment() {

    /**
     * Callbacks arrive on the camera background thread, not the UI thread.
     */
    interface CameraPreviewListener {
        fun onPreviewSizeUnavailable()
        fun onFrame(image: Mat)
        fun onStillImage(image: Bitmap)
        fun onMessage(message: String)
        fun onError(exception: Exception)
    }

    /**
     * [TextureView] that displays a camera preview.
     */
    private lateinit var textureView: AutoFitTextureView

    /**
     * A [Semaphore] to prevent the app from exiting before closing the camera.
     */
    private val cameraOpenCloseLock = Semaphore(1)

    /**
     * [CaptureRequest.Builder] for the camera preview
     */
    private lateinit var previewRequestBuilder: CaptureRequest.Builder

    /**
     * A [CameraCaptureSession] for camera preview.
     */
    private var captureSession: CameraCaptureSession? = null

    /**
     * A reference to the opened [CameraDevice].
     */
    private var cameraDevice: CameraDevice? = null

    /**
     * The [Size] of camera preview.
     */
    lateinit var previewSize: Size

    lateinit var largest16to9Size : Size

    private var useFrontCamera = false

    val isPreviewing : Boolean
        get() { return previewing }

    private var previewing = false

    /**
     * Keeps onResume from starting a second open while one is already pending.
     */
    private var cameraOpening = false

    private var sensorOrientation = 0

    private var jpegOrientation = 0

    /**
     * An additional thread for running tasks that shouldn't block the UI.
     */
    private var backgroundThread: HandlerThread? = null

    /**
     * A [Handler] for running tasks in the background.
     */
    private var backgroundHandler: Handler? = null

    /** An [ImageReader] that receives the preview frames. */
    private var previewImageReader: ImageReader? = null

    /** An [ImageReader] that receives the still pictures. */
    private var stillImageReader: ImageReader? = null

    var listener: CameraPreviewListener? = null

    /**
     * What a stamp-maker screen is told: frames while framing, the still photo, and trouble. The
     * older stamp screens name the same events otherwise (onError/onCameraError, onMessage/
     * onErrorMessage, onMatCaptured, onReady, onBackRequested); each screen overrides the names it
     * uses and the others do nothing.
     */
    interface CameraCallback {
        fun onPreviewFrame(captureImageMat: Mat) {}
        fun onImageCaptured(captureImage: Bitmap)
        fun onCameraMessage(message: String) {}
        fun onCaptureError(exception: Exception) {}
        fun onCameraCancelled() {}
        fun onError(error: Exception) {}
        fun onCameraError(e: Exception) {}
        fun onMessage(message: String) {}
        fun onErrorMessage(message: String) {}
        fun onMatCaptured(captureImageMat: Mat) {}
        fun onReady() {}
        fun onBackRequested() {}
    }

    /** Passes the camera's events to [callback] and turns frame delivery on. */
    fun setCameraCallback(callback: CameraCallback) {
        listener = object : CameraPreviewListener {
            override fun onPreviewSizeUnavailable() {
                callback.onCameraCancelled()
                callback.onBackRequested()
            }
            override fun onFrame(image: Mat) {
                callback.onMatCaptured(image)
                callback.onPreviewFrame(image)
            }
            override fun onStillImage(image: Bitmap) = callback.onImageCaptured(image)
            override fun onMessage(message: String) {
                callback.onCameraMessage(message)
                callback.onMessage(message)
                callback.onErrorMessage(message)
            }
            override fun onError(exception: Exception) {
                callback.onCaptureError(exception)
                callback.onError(exception)
                callback.onCameraError(exception)
            }
        }
        processingEnabled = true
    }

    /** The older screens' names: the front camera when [flipped], the rear one otherwise. */
    fun setCameraFlipped(flipped: Boolean) = switchCamera(flipped)
    fun setFlipped(flipped: Boolean) = switchCamera(flipped)

    /** The older screens' name of [takePhoto]. */
    fun capture() = takePicture()

    /** Frames are handed to the screen (the centre colour) only while capture is enabled. */
    fun setCaptureEnabled(enabled: Boolean) {
        processingEnabled = enabled && listener != null
    }

    /** Stops the preview: the camera is closed. */
    fun stopPreview() = closeCamera()

    /** True when the preview runs at 4:3 rather than 16:9 (no 16:9 size was found). */
    fun is4to3(): Boolean =
        this::previewSize.isInitialized && previewSize.width * 3 == previewSize.height * 4

    /** Shows or hides the preview; frames are only processed while it shows. */
    fun setPreviewVisible(visible: Boolean) {
        view?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        processingEnabled = visible && listener != null
    }

    private var flashOn = false

    /** The torch for the next still photos. */
    fun setFlash(enabled: Boolean) {
        flashOn = enabled
    }

    fun takePhoto() = takePicture()

    /**
     * Set by the owner to turn per-frame conversion and onFrame delivery on or off.
     */
    var processingEnabled = false
    var frameReady = true

    /**
     * [CameraDevice.StateCallback] is called when [CameraDevice] changes its state.
     */
    private val cameraStateCallback = object : CameraDevice.StateCallback() {

        override fun onOpened(cameraDevice: CameraDevice) {
            cameraOpening = false
            this@CameraPreviewFragment.cameraDevice = cameraDevice
            // If the texture is gone, the device stays open but no session or preview is started.
            if (textureView.surfaceTexture != null) {
                val texture = textureView.surfaceTexture
                // We configure the size of default buffer to be the size of camera preview we want.
                texture.setDefaultBufferSize(previewSize.width, previewSize.height)

                // This is the output Surface we need to start preview.
                val previewSurface = Surface(texture)

                try {
                    // We set up a CaptureRequest.Builder with the output Surface.
                    previewRequestBuilder = this@CameraPreviewFragment.cameraDevice!!.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
                    previewRequestBuilder.addTarget(previewSurface)
                    previewRequestBuilder.addTarget(previewImageReader!!.surface)

                    // compute JPEG orientation.
                    val displayRotation = activity?.windowManager?.defaultDisplay?.rotation
                    // Worked example: display ROTATION_0 maps to 90, so with a sensor orientation
                    // of 90 the result is (90 + 90 + 270) % 360 = 90. ROTATION_90 maps to 0,
                    // giving (0 + 90 + 270) % 360 = 0. A null activity makes the `!!` throw here,
                    // and that exception reaches listener.onError through the generic catch below.
                    jpegOrientation = (DISPLAY_ROTATION_DEGREES[displayRotation!!] + sensorOrientation + 270) % 360
                    previewRequestBuilder.set(CaptureRequest.JPEG_ORIENTATION, jpegOrientation)

                    // Create a capture session.
                    this@CameraPreviewFragment.cameraDevice!!.createCaptureSession(
                        listOf(previewSurface, previewImageReader?.surface, stillImageReader?.surface),
                        captureSessionCallback,
                        null
                    )
                } catch (e: CameraAccessException) {
                    listener?.onError(e)
                } catch (e: IllegalStateException) {
                    listener?.onError(e)
                } catch (e: Exception) {
                    listener?.onError(e)
                }

            }
            // The permit taken by tryAcquire in openCamera is returned once the open resolves.
            // This lets a waiting closeCamera proceed.
            cameraOpenCloseLock.release()
        }

        override fun onDisconnected(cameraDevice: CameraDevice) {
            // The permit is only still held while an open is pending.
            if (cameraOpening) {
                cameraOpening = false
                cameraOpenCloseLock.release()
            }
            cameraDevice.close()
            this@CameraPreviewFragment.cameraDevice = null
        }

        override fun onError(cameraDevice: CameraDevice, i: Int) {
            // onDisconnected releases the lock if an open is pending and closes the device. Only after that is the
            // activity finished.
            onDisconnected(cameraDevice)
            activity?.finish()
        }
    }


    /**
     * [CameraCaptureSession.StateCallback] is called when [CameraCaptureSession] changes its state.
     */
    private val captureSessionCallback = object : CameraCaptureSession.StateCallback() {

        override fun onConfigured(session: CameraCaptureSession) {
            // When the session is ready, we start displaying the preview.
            updatePreview(session)
        }

        override fun onConfigureFailed(session: CameraCaptureSession) {
        }

    }

    /**
     * [TextureView.SurfaceTextureListener] handles several lifecycle events on a [TextureView].
     */
    private val textureListener = object : TextureView.SurfaceTextureListener {

        override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
            // While not resumed, opening is left to onResume, which finds textureView already
            // available.
            if (isResumed) {
                openCamera()
            }
        }

        override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {

        }

        override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
            return false
        }

        override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {

        }
    }

    /** This a runnable definition to process a preview frame. */
    inner class PreviewFrameTask(private val image: Image) : Runnable {

        private fun convertAndRotate(image: Image): Mat {
            val frame = BitmapUtils.toMat(image)
            // Only frames wider than they are tall are rotated. A jpegOrientation of 0, or any
            // value not listed, falls through to a clockwise turn.
            if (frame.cols() > frame.rows()) {
                val code = when (jpegOrientation) {
                    180 -> Core.ROTATE_180
                    270 -> Core.ROTATE_90_COUNTERCLOCKWISE
                    90 -> Core.ROTATE_90_CLOCKWISE
                    else -> Core.ROTATE_90_CLOCKWISE
                }
                Core.rotate(frame, frame, code)
            }
            return frame
        }

        override fun run() {
            try {
                // With processing disabled or no listener, the image is still closed in finally.
                if (processingEnabled && listener != null) {

                    // convert image to mat and rotation if required.
                    val frame = this.convertAndRotate(image)

                    // invoke the callback.
                    listener?.onFrame(frame)
                }
            } catch (e: Exception) {
                listener?.onError(e)
            } finally {
                // The preview reader holds at most one image, so this close is what lets the
                // reader deliver the next frame.
                image.close()
                // Set back in finally so that a failed conversion, or disabled processing, still
                // lets the next frame through.
                frameReady = true
            }
        }
    }

    /** A runnable that decodes a still picture and passes it to the listener. */
    inner class StillImageTask(private val image: Image, private val mirror: Boolean) : Runnable {

        private fun rotateAndFlip(src: Bitmap, degrees: Float, flip: Boolean): Bitmap {
            val matrix = Matrix()
            matrix.postRotate(degrees)
            if (flip) {
                // preScale applies the flip before the rotation. The image is therefore mirrored
                // across the sensor's horizontal axis, which becomes the left-right axis after a
                // 90 or 270 degree turn.
                matrix.preScale(1.0f, -1.0f)
            }
            return Bitmap.createBitmap(src, 0, 0, src.width, src.height, matrix, true)
        }

        override fun run() {
            try {
                // get the buffer and decode the image as a Bitmap
                val buffer = image.planes[0].buffer
                val bytes = ByteArray(buffer.capacity())
                buffer.get(bytes)
                var bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, null)

                // crop a 1088 pixel high picture to 1080 pixels
                val requestCrop = bitmap.height == 1088
                if (requestCrop) {
                    bitmap = Bitmap.createBitmap(bitmap, 0, 4, bitmap.width, 1080)
                }

                // rotate and mirror the bitmap according to jpegOrientation
                // and export the bitmap
                listener?.onStillImage(rotateAndFlip(bitmap, jpegOrientation.toFloat(), mirror))

            } catch (e: Exception) {
                listener?.onError(e)
            } finally {
                image.close()
            }
        }
    }

    private val previewImageListener = object : ImageReader.OnImageAvailableListener {
        override fun onImageAvailable(imageReader: ImageReader?) {

            // Only one preview frame is in flight at a time. This listener and PreviewFrameTask
            // both run on backgroundHandler's thread. Frames that arrive while a task is pending
            // are not acquired here.
            if (frameReady) {
                try {
                    // acquire the next image from the incoming stream.
                    val image = imageReader?.acquireNextImage()

                    // process the image.
                    image?.let {
                        frameReady = false
                        backgroundHandler?.post(PreviewFrameTask(it))
                    }
                } catch (e: Exception) {
                }
            }
        }
    }

    private val captureCallback = object : CameraCaptureSession.CaptureCallback() {
        override fun onCaptureCompleted(session: CameraCaptureSession, request: CaptureRequest, result: TotalCaptureResult) {
            super.onCaptureCompleted(session, request, result)
            updatePreview(session)
        }
    }

    /**
     * Closes the current [CameraDevice].
     */
    private fun closeCamera() {
        try {
            // Blocks until any pending open has finished, so the device is not closed while
            // opening.
            cameraOpenCloseLock.acquire()
            captureSession?.close()
            captureSession = null
            previewing = false
            cameraDevice?.close()
            cameraDevice = null

            previewImageReader?.close()
            previewImageReader = null
            stillImageReader?.close()
            stillImageReader = null
        } catch (e: InterruptedException) {
            listener?.onMessage("Interrupted while trying to lock camera closing.")
            throw RuntimeException("Interrupted while trying to lock camera closing.", e)
        } finally {
            cameraOpenCloseLock.release()
        }
    }

    /** Returns the unique camera identifier. */
    private fun findCameraId(cameraManager: CameraManager) : String?
    {
        for (cameraId in cameraManager.cameraIdList) {
            val cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId)
            val facing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING)
            if (facing != null)
            {
                // The first camera with the requested facing is used. Cameras reporting neither
                // front nor back are skipped.
                if (useFrontCamera && facing == CameraCharacteristics.LENS_FACING_FRONT)
                {
                   return cameraId
                }
                else if (!useFrontCamera && facing == CameraCharacteristics.LENS_FACING_BACK)
                {
                    return cameraId
                }
            }
        }
        return null
    }

    /**
     * Opens the front or back camera, depending on [useFrontCamera].
     */
    @SuppressLint("MissingPermission")
    private fun openCamera() {

        val context = activity as FragmentActivity

        // Permission Check.
        val hasPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission()
            return
        }

        cameraOpening = true
        val manager = activity?.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        try {
            // Choose the sizes for camera preview and still pictures
            val cameraId = findCameraId(manager)
            if (cameraId == null) {
                cameraOpening = false
                listener?.onMessage("No camera with the requested facing was found.")
                return
            }
            val characteristics = manager.getCameraCharacteristics(cameraId)
            val map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
            if (map == null) {
                cameraOpening = false
                return
            }

            // store the sensor orientation for the selected camera.
            sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION)!!

            // select the still image size.
            val imageSizes = map.getOutputSizes(ImageFormat.JPEG)
            val imageSize169Sizes = imageSizes.filter {
                // A tolerance is used because 1920x1088 has a ratio of about 1.7647. That is 0.013
                // off 16:9, so it still passes. At least one JPEG size must pass this filter,
                // because Collections.max throws on an empty list.
                it.width <= 1920 && it.height <= 1088 && abs(1.7777777777777777 - it.width.toDouble()/it.height.toDouble()) < 0.02
            }.toMutableList()
            largest16to9Size = Collections.max(imageSize169Sizes, CompareSizesByArea())
            stillImageReader = ImageReader.newInstance(
                largest16to9Size!!.width,
                largest16to9Size!!.height,
                ImageFormat.JPEG,
                1
            )

            // set up a listener to be notified when an image is available.
            stillImageReader!!.setOnImageAvailableListener(stillImageListener, backgroundHandler)

            // select the preview frame size and create an image reader.
            val surfaceSizes = map.getOutputSizes(SurfaceTexture::class.java)
            val surfaceSize169Sizes = surfaceSizes.filter {
                // The 16:9 match is exact here. 1280x720 passes, while 1920x1088 does not. Sizes
                // must also lie between 960x540 and 1920x1080.
                it.width <= 1920 && it.height <= 1080 && it.width >= 960 && it.height >= 540 && it.width.toDouble()/it.height.toDouble() == 1.7777777777777777
            }.toMutableList()
            if (surfaceSize169Sizes.isNotEmpty())
            {
                // instantiate the ImageReader with the selected preview size.
                previewSize = Collections.min(surfaceSize169Sizes, CompareSizesByArea())
                // maxImages of 1 pairs with the frameReady gate, so at most one YUV frame is held
                // at a time.
                previewImageReader = ImageReader.newInstance(previewSize.width, previewSize.height, ImageFormat.YUV_420_888, 1)

                // set up a listener to be notified when an image is available.
                previewImageReader!!.setOnImageAvailableListener(previewImageListener, backgroundHandler)

                // We fit the aspect ratio of TextureView to the size of preview we picked.
                textureView.setAspectRatio(previewSize.height, previewSize.width)
            } else {
                cameraOpening = false
                listener?.onPreviewSizeUnavailable()
                return
            }

            // We wait until we lock the camera before opening it.
            if (!cameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                cameraOpening = false
                throw RuntimeException("Time out waiting to lock camera opening.")
            }

            // Opening the camera device here
            try {
                manager.openCamera(cameraId, cameraStateCallback, backgroundHandler)
            } catch (e: Exception) {
                cameraOpenCloseLock.release()
                throw e
            }
        } catch (e: CameraAccessException) {
            cameraOpening = false
            listener?.onError(e)
        } catch (e: NullPointerException) {
            cameraOpening = false
            listener?.onMessage("This device doesn't support Camera2 API.")
        }

    }

    /**
     * Requests permission to use Camera.
     */
    private fun requestCameraPermission() {
        if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            RationaleDialogFragment.factory.create(getString(R.string.request_camera_permission), Manifest.permission.CAMERA, 1)
                    .show(childFragmentManager, "dialog")
        } else {
            requestPermissions(arrayOf(Manifest.permission.CAMERA), 1)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            // Request code 1 is shared by the rationale dialog and the direct request. Any denied
            // or cancelled result shows the explanation again.
            1 -> if (grantResults.size != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                MessageDialogFragment.factory.create(getString(R.string.request_camera_permission))
                        .show(childFragmentManager, "dialog")
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Starts a background thread and its [Handler].
     */
    private fun startBackgroundThread() {
        backgroundThread = HandlerThread("CameraBackground").also { it.start() }
        backgroundHandler = Handler(backgroundThread?.looper)
    }

    private fun updatePreview(session: CameraCaptureSession) {

        captureSession = session
        // Continuous-picture autofocus and a fixed 30 fps exposure range are set on every call,
        // including the repeated calls from captureCallback.
        previewRequestBuilder[CaptureRequest.CONTROL_AF_MODE] = CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE
        previewRequestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, Range(30, 30))
        try {
            captureSession?.setRepeatingRequest(previewRequestBuilder.build(), captureCallback, backgroundHandler)
            previewing = true
        } catch (e: Exception) {

            // notify the listener.
            listener?.onError(e)
        }

    }

    private fun captureStillImage() {
        val builder = cameraDevice?.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE)
        builder?.addTarget(stillImageReader!!.surface)
        if (flashOn) builder?.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH)
        // No capture callback is given, so the still capture does not trigger updatePreview. The
        // result arrives through stillImageListener.
        captureSession?.capture(builder!!.build(), null, backgroundHandler)
    }

    private val stillImageListener = object : ImageReader.OnImageAvailableListener {
        override fun onImageAvailable(imageReader: ImageReader?) {
            try {

                // acquire the next image from the incoming stream.
                val image = imageReader?.acquireNextImage()

                // process the image.
                image.let {
                    // The mirror flag is read when the image arrives, not when takePicture was
                    // called.
                    backgroundHandler?.post(StillImageTask(it!!, useFrontCamera))
                }

            } catch (e: Exception) {
                Log.e(TAG, "error Still image reader capture ${e.message}.")
                listener?.onError(e)
            }
        }
    }

    /**
     * Stops the background thread and its [Handler].
     */
    private fun stopBackgroundThread() {
        // quitSafely lets tasks already queued finish before join returns.
        backgroundThread?.quitSafely()
        try {
            backgroundThread?.join()
            backgroundThread = null
            backgroundHandler = null
        } catch (e: InterruptedException) {
            Log.e(TAG, e.toString())
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_camera_preview, container, false)
    }

    override fun onResume() {
        super.onResume()

        // The image readers created in openCamera bind their listeners to backgroundHandler, so
        // the thread must be running before openCamera is called.
        startBackgroundThread()

        // When the screen is turned off and turned back on, the SurfaceTexture is already
        // available, and "onSurfaceTextureAvailable" will not be called. In that case, we can open
        // a camera and start preview from here (otherwise, we wait until the surface is ready in
        // the SurfaceTextureListener).
        if (textureView.isAvailable) {
            try {
                if (!cameraOpening)
                {
                    openCamera()
                }
            } catch (e: Exception) {
                Log.i(TAG, "onResume: Zenvavel CameraPreviewFragment exception ${e.message}")
            }

        } else {
            // Re-installed here because openCamera waits for onSurfaceTextureAvailable when the
            // texture is not yet ready.
            textureView.surfaceTextureListener = textureListener
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        textureView = view.findViewById(R.id.texture)
        textureView.surfaceTextureListener = textureListener
    }

    override fun onPause() {
        // The camera is closed before the thread stops, because its callbacks and image tasks are
        // delivered on backgroundHandler.
        closeCamera()
        stopBackgroundThread()
        super.onPause()
    }

    /**
     * Switch between the front (front-facing) or rear (back-facing) camera.
     */
    fun switchCamera(useFront: Boolean, update: Boolean = true) {
        useFrontCamera = useFront
        // With update false, the new facing takes effect only at the next openCamera.
        if (update) {
            closeCamera()
            openCamera()
        }
    }

    /**
     * Take picture.
     */
    fun takePicture() {
        // Without an opened device there is no session or request builder to capture with.
        if (cameraDevice == null)
        {
            return
        }

        // do a capture.
        captureStillImage()
    }

    companion object {

        private const val TAG = "CameraPreviewFragment"

        /**
         * Conversion from screen rotation to JPEG orientation.
         */
        private val DISPLAY_ROTATION_DEGREES = SparseIntArray()

        /**
         * Keys are Surface rotation constants, and the values feed the jpegOrientation sum in
         * onOpened.
         */
        init {
            DISPLAY_ROTATION_DEGREES.append(Surface.ROTATION_0, 90)
            DISPLAY_ROTATION_DEGREES.append(Surface.ROTATION_90, 0)
            DISPLAY_ROTATION_DEGREES.append(Surface.ROTATION_180, 270)
            DISPLAY_ROTATION_DEGREES.append(Surface.ROTATION_270, 180)
        }
    }
}
