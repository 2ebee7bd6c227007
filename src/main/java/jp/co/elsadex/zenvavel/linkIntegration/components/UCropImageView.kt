/*
 * Wraps a uCrop UCropView, inflating it into this FrameLayout and building a fresh one for every
 * image. setImageUri stores the URI and an optional matrix, then setupCropView re-inflates, hides
 * the overlay frame and grid, sets the aspect ratio and starts loading into a new numbered temp
 * file. When loading completes and a matrix was given, the listener hides the view, waits 120 ms,
 * applies that matrix, wraps the image back into the crop bounds and shows it again.
 * cropAndSaveImage crops through uCrop, redraws the result onto a 9:16 bitmap and reports the
 * saved path through CropCallback.
 */
package jp.co.elsadex.zenvavel.linkIntegration.components

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.net.Uri
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.yalantis.ucrop.callback.BitmapCropCallback
import com.yalantis.ucrop.view.TransformImageView
import com.yalantis.ucrop.view.UCropView
import java.io.File
import app.media2.BitmapUtil
import app.media2.ImageFileStore
import res.LayoutIds
import res.ViewIds

class UCropImageView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {
    private var uCropView: UCropView? = null
    private var inputUri: Uri? = null
    private var transformMatrix: Matrix? = null
    private var targetScale: Float? = null
    private val logTag = "UCropImageView"

    private val transformListener = object : TransformImageView.TransformImageListener {
        override fun onLoadComplete() {
            // With no stored matrix the view is simply shown; otherwise alpha 0 hides the default
            // placement until the delayed block applies the matrix.
            uCropView?.alpha = 1f
            transformMatrix?.let {
                uCropView?.cropImageView?.setImageToWrapCropBoundsAnimDuration(
                    100L)
                uCropView?.alpha = (0f)
            }
            Handler().postDelayed({
                // Filled on the first load only; reset sets it back to null.
                if (targetScale == null) targetScale = uCropView?.cropImageView?.currentScale ?: 1f
                transformMatrix?.let {
                    val values = FloatArray(9)
                    it.getValues(values)
                    uCropView?.cropImageView?.setImageToWrapCropBoundsAnimDuration(500L)
                    // Running animations are cancelled before the stored matrix is set, then the
                    // image is wrapped back into the crop bounds.
                    uCropView?.cropImageView?.cancelAllAnimations()
                    uCropView?.cropImageView?.imageMatrix = transformMatrix
                    wrapCropBounds(true)
                    uCropView?.alpha = (1f)
                }
            }, 120)
        }

        override fun onLoadFailure(e: Exception) {
            e.printStackTrace()
            // Any load failure prints its trace and rebuilds an empty view.
            reset()
        }

        override fun onRotate(currentAngle: Float) {}
        override fun onScale(currentScale: Float) {}
    }

    private fun inflateLayout() {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        inflater.inflate(LayoutIds.uCropImageView, this)
        uCropView = findViewById<UCropView>(ViewIds.uCropView)
    }

    /**
     * Incremented per setup so loads write tempUCROP1.png, tempUCROP2.png and so on; reset sets it
     * back to 0, so names repeat after a reset.
     */
    private var fileCounter = 0

    private var outputUri: Uri? = null
    private fun setupCropView(ratioX: Float? = null, ratioY: Float? = null) {
        fileCounter++
        outputUri = Uri.fromFile(File(ImageFileStore.INSTANCE.getTempFolder(context), "tempUCROP$fileCounter.png"))
        // Removing and re-inflating gives each image a fresh UCropView and overlay.
        removeAllViews()
        inflateLayout()
        uCropView?.let {

            val overlayView = it.overlayView
            overlayView.setTargetAspectRatio(0.75f)
            overlayView.setCropFrameStrokeWidth(0)
            overlayView.setPadding(0, 0, 0, 0)
            overlayView.setShowCropFrame(false)
            overlayView.setShowCropGrid(false)
            overlayView.visibility = View.INVISIBLE

            val cropImageView = it.cropImageView
            cropImageView.setTransformImageListener(transformListener)
            // Both ratios are needed, for example 3 and 4 giving 0.75; otherwise 0.75 is used.
            if (ratioX != null && ratioY != null)
                cropImageView.targetAspectRatio = ratioX / ratioY
            else
                cropImageView.targetAspectRatio = 0.75f

            // With no input URI the view is shown empty and no load starts.
            if (inputUri != null) {
                cropImageView.setImageUri(inputUri!!, outputUri)
            }
            it.visibility = VISIBLE
        }

    }

    fun cropAndSaveImage(selectionYPosRatio: Float, callbacks: CropCallback) {
        // Parent height read before cropping; it later converts the selection offset.
        var toolBoxMeasure = (uCropView?.parent as ViewGroup).measuredHeight
        var parentWitdhMeasure = (uCropView?.parent as ViewGroup).measuredWidth
        uCropView?.cropImageView?.cropAndSaveImage(Bitmap.CompressFormat.PNG, 100, object : BitmapCropCallback {
            override fun onBitmapCropped(
                resultUri: Uri,
                imageWidth: Int,
                imageHeight: Int
            ) {

                // Reloads the cropped file with its EXIF rotation applied; a null path or bitmap
                // throws.
                var sourceBitmap = BitmapUtil.INSTANCE.applyExifRotation(resultUri.path!!, null)!!

                //scale creador de bitmap
                var fixedHeight = (imageWidth * 1.7777778f).toInt()
                var scaledImageBitmap = Bitmap.createBitmap(imageWidth, fixedHeight, sourceBitmap.config)

                var extraThingsOffset = selectionYPosRatio * imageHeight
                // Vertical draw offset equals selectionYPosRatio times the cropped height, divided
                // by the parent height: 0.1, 1200 and 1600 give 120 / 1600 = 0.075.
                var extraThingsOffsetRatio = extraThingsOffset / toolBoxMeasure

                var canvas = Canvas(scaledImageBitmap)
                canvas.drawBitmap(sourceBitmap, 0F, extraThingsOffsetRatio, null)
                val file = ImageFileStore.INSTANCE.getTempFolder(context)
                val path: String = ImageFileStore.INSTANCE.saveBitmap(scaledImageBitmap, file, "tempresult.png").path
                callbacks.onCropSuccess(path)

            }

            override fun onCropFailure(t: Throwable) {
                // The localized message, or the throwable's text when it has none, reaches the
                // caller through onCropFailure2.
                callbacks.onCropFailure2(t.getLocalizedMessage() ?: t.toString())
            }
        })

    }

    val imgMatrix: Matrix
        get() = uCropView?.cropImageView?.imageMatrix!!

    interface LoadCallback

    interface CropCallback {
        fun onCropFailure2(message: String)
        fun onCropSuccess(path: String)

    }


    /**
     * Clears the URIs, counter, bitmap and scale, then inflates a blank layout; transformMatrix is
     * left as it was.
     */
    fun reset() {
        removeAllViews()
        fileCounter = 0
        outputUri = null
        inputUri = null
        uCropView = null
        bitmap = null
        targetScale = null
        inflateLayout()
    }

    private fun wrapCropBounds(invalidate: Boolean) {
        uCropView?.cropImageView?.setImageToWrapCropBounds(invalidate)
    }

    /**
     * Rotates the image by the given degrees and fits it back into the crop bounds.
     */
    fun rotateImage(deg: Int) {
        // After rotating, the image is wrapped back into the crop bounds; this throws if no
        // UCropView is present.
        uCropView!!.cropImageView.postRotate(deg.toFloat())
        wrapCropBounds(true)
    }

    fun setImageUri(imageUri: Uri, m: Matrix?, callbacks: UCropImageView.LoadCallback? = null) {
        transformMatrix = m
        inputUri = imageUri
        setupCropView()
    }


    val currentUri: Uri?
        get() = this.inputUri


    /**
     * Inflated at construction so a UCropView exists before any image is set.
     */
    init {
        inflateLayout()
    }


    private var bitmap: Bitmap? = null
    /**
     * Re-finds the UCropView after XML inflation and hides its crop frame and grid with no overlay
     * padding.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        uCropView = findViewById<UCropView>(ViewIds.uCropView)
        uCropView?.let {
            val overlayView = it.overlayView
            overlayView.setPadding(0, 0, 0, 0)
            overlayView.setShowCropFrame(false)
            overlayView.setShowCropGrid(false)
        }
    }
}
