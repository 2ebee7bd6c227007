/*
 * Hosts a uCrop crop view in which the user pans, zooms and rotates one image inside a fixed
 * aspect ratio, then exports the cropped result with colour effects and optional overlay layers.
 * The load methods store the source URI and listeners, rebuild the whole view tree through
 * initViews, and pass the URI to the crop view. The transform listener then records a base scale
 * and reports zoom and rotation as 0..100 progress values, which setScaleProgress and
 * setRotationProgress map back onto the image. A colour matrix and a filter matrix are kept apart
 * and combined, colour first and filter second, both on screen and in every export. The three
 * export methods crop through uCrop, post-process the bitmap, write temp files through MediaSaver,
 * and report a path through CropResultCallbacks before reloading the source URI.
 */
package com.elsadex.instaxbod.components

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import com.elsadex.instaxbod.WeldevikApplication
import com.elsadex.instaxminiLink.R
import com.yalantis.ucrop.callback.BitmapCropCallback
import com.yalantis.ucrop.view.GestureCropImageView
import com.yalantis.ucrop.view.TransformImageView
import com.yalantis.ucrop.view.UCropView

import selmenia.GuidelineView

import app.image.AspectRatio
import app.image.ImageUtils
import app.image.MediaSaver

import app.log.LogHub

import app.res2.StyleableIds

import app.compress.ImageCompressor

import java.io.File

/**
 * Reads an integer tag from the styleable attributes at construction and builds its child views
 * right away, so the crop view exists before any load call.
 */
class CustomImageView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private var loadListener: LoadListener? = null
    private lateinit var closeIconImgView: ImageView
    private lateinit var textHolderLayout: RelativeLayout
    private lateinit var imageMagnifierHolder: RelativeLayout
    private lateinit var textEditGuidelineView: GuidelineView
    /**
     * Receives zoom and rotation as 0..100 progress values; reset sets it to null, so each load
     * call must pass it again.
     */
    private var progressListener: ScaleRotateListener? = null
    /**
     * Used as the wrap-to-bounds animation length in reinitWithAspect and, minus 100, as the delay
     * before the base scale is captured after a load.
     */
    private val wrapAnimDuration: Long = 200
    private var cropView: UCropView? = null
    /**
     * While true, the image's touch listener returns false before any tap detection, and clicks on
     * the blocking button are ignored; reinitWithAspect sets it and onLoadComplete clears it 800
     * ms later.
     */
    private var imageTouchBlocked = false
    /**
     * Reapplied to the crop view after each export so the view shows the uncropped source again.
     */
    private var sourceUri: Uri? = null
    /**
     * The uCrop output destination; each reload builds a new name from tempCounter so consecutive
     * loads do not share a file.
     */
    private var outputUri: Uri? = null
    private var cachedBitmap: Bitmap? = null

    private var imageClickListener: OnClickListener? = null
    private var touchEnabled = true
    /**
     * Set from index 0 of the styleable attributes, defaulting to 0 when the attribute is absent.
     */
    var tagValue = 0
        private set
    private var closeListener: OnClickListener? = null
    /**
     * Incremented on each reload to make temp file names unique; reset returns it to 0.
     */
    private var tempCounter = 0
    /**
     * Read only by reloadWithNewUri, that is only on the loadWithRatio path; the other load
     * methods set their ratio directly.
     */
    private var aspectRatio: AspectRatio = AspectRatio.PORTRAIT
    private var placeHolderListener: OnClickListener? = null

    /**
     * Scale of the image just after loading, used as the 0 point of the zoom progress; null until
     * first captured and cleared by reset.
     */
    private var baseScale: Float? = null

    /**
     * The filter and colour matrices are stored as copies and combined with postConcat, so the
     * colour matrix is applied first and the filter after it.
     */
    private var filterMatrix: ColorMatrix? = null
    private var colorMatrix: ColorMatrix? = null

    /**
     * Starts at construction time, so a tap within 500 ms of creation is not delivered as a click.
     */
    private var lastClickTime: Long =
        SystemClock.elapsedRealtime()

    interface LoadListener {
        fun onLoadResult(success: Boolean)
    }

    /**
     * Every export reports its output path through onSuccess; only saveCropWithCard can pass true
     * for fitToCard.
     */
    interface CropResultCallbacks {
        /** @param fitToCard true when fitting was requested and the card content is wider than the cropped image */
        fun onSuccess(croppedPath: String?, fitToCard: Boolean)
        fun onError(message: String)
    }

    /**
     * Rotation progress 50 means no rotation, and each step of 1 equals 3.6 degrees.
     */
    interface ScaleRotateListener {
        fun onScaleChanged(progress: Int)
        fun onRotateChanged(progress: Int)
    }

    // Records the base scale after loading and reports scale and rotation progress
    private val transformListener: TransformImageView.TransformImageListener = object : TransformImageView.TransformImageListener {
        // Captures the base scale only once per load, because it is null only until the first
        // capture; it falls back to 1.0 when no crop view exists.
        private fun restoreScale(layout: CustomImageView) {
            if (layout.baseScale == null) {
                layout.baseScale = layout.cropView?.cropImageView?.currentScale ?: 1.0f
            }
        }

        private fun unblockTouch(layout: CustomImageView) {
            layout.setImageTouchBlocked(false)
        }

        // Maps the scale linearly between the base scale (0) and the maximum scale (100). For
        // example, base 1.0, max 5.0 and current 3.0 give 2.0 / 0.04 = 50. Nothing is reported
        // until the base scale is captured, and values outside 0..100 are dropped.
        override fun onScale(currentScale: Float) {
            progressListener?.let { listener ->
                val base = baseScale ?: return
                val maxScale = cropView!!.cropImageView.maxScale
                val percent = ((currentScale - base) / ((maxScale - base) / 100)).toInt()
                if (percent in 0..100) {
                    listener.onScaleChanged(percent)
                }
            }
        }

        // Maps the angle to progress with angle / 3.6 + 50, so 0° gives 50 and +90° gives 75. Only
        // 1..99 is reported, so ±180° (0 or 100) never reaches the listener.
        override fun onRotate(currentAngle: Float) {
            progressListener?.let { listener ->
                val percent = (currentAngle / 3.6f + 50).toInt()
                if (percent in 1..99) {
                    listener.onRotateChanged(percent)
                }
            }
        }

        // Fades the crop view in over 100 ms and reports success. It then schedules the base-scale
        // capture after 100 ms (200 - 100) and the touch unblock after 800 ms. The first Handler
        // uses the looper of the calling thread, the second uses the main looper.
        override fun onLoadComplete() {
            cropView?.animate()?.alpha(1f)?.setDuration(100)?.setInterpolator(AccelerateInterpolator())
            loadListener?.onLoadResult(true)
            Handler().postDelayed({ restoreScale(this@CustomImageView) }, wrapAnimDuration - 100)
            Handler(Looper.getMainLooper()).postDelayed({ unblockTouch(this@CustomImageView) }, 800)
        }

        // After reporting failure, reset clears the URIs, listeners and matrices and rebuilds the
        // views, so the failed load leaves no state behind.
        override fun onLoadFailure(e: Exception) {
            e.printStackTrace()
            loadListener?.onLoadResult(false)
            reset()
        }
    }

    init {
        val attrArray = context.obtainStyledAttributes(
            attrs, StyleableIds.CustomImageView, 0, 0
        )
        // Resolves to the Int overload of setTag declared below, so the value lands in tagValue
        // and not in the View tag.
        setTag(attrArray.getInteger(0, tagValue))
        attrArray.recycle()
        initViews()
    }

    /**
     * Runs at construction and on every reload and reset; callers remove all views first, because
     * each call inflates a fresh layout into this view. setSelection and setTouchEnabled reapply
     * the stored state to the new views.
     */
    private fun initViews() {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.custom_imageview_layout, this)

        cropView = findViewById(R.id.ucrop)
        closeIconImgView = findViewById(R.id.close_icon)
        closeIconImgView.setOnClickListener { view: View -> onCloseClicked(view) }
        setSelection(isSelected)
        setTouchEnabled(touchEnabled)

        // These three layers are new instances on each call, so anything added to the old text,
        // magnifier or guideline layers is gone after a reload or reset.
        textHolderLayout = RelativeLayout(context)
        imageMagnifierHolder = RelativeLayout(context)
        textEditGuidelineView = GuidelineView(context)

        val lwparam = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        imageMagnifierHolder.layoutParams = lwparam
        textEditGuidelineView.layoutParams = lwparam
        textHolderLayout.layoutParams = lwparam

        // Added after the inflated content, so the text, magnifier and guideline layers draw above
        // the crop view, in that order.
        addView(textHolderLayout)
        addView(imageMagnifierHolder)
        addView(textEditGuidelineView)

        // Shared by the touch lambda below to measure each press from DOWN to UP.
        var touchDownTime: Long = 0
        var touchDownX = 0f
        var touchDownY = 0f
        // Returns false for most events, so the crop image view still handles its pan, zoom and
        // rotate gestures. An UP counts as a tap when it is under 150 ms and moved under 15 px on
        // each axis. The tap fires the click listener and consumes the event only if more than 500
        // ms have passed since lastClickTime.
        cropView?.cropImageView?.setOnTouchListener { v: View, e: MotionEvent ->
            if (imageTouchBlocked) return@setOnTouchListener false
            when (e.action) {
                MotionEvent.ACTION_DOWN -> {
                    touchDownTime =
                        SystemClock.elapsedRealtime()
                    touchDownX = e.x
                    touchDownY = e.y
                    false
                }

                MotionEvent.ACTION_UP -> {
                    val elapsed =
                        SystemClock.elapsedRealtime() - touchDownTime
                    val dx = Math.abs(e.x - touchDownX)
                    val dy = Math.abs(e.y - touchDownY)
                    val isTap = elapsed < 150 && dx < 15 && dy < 15
                    if (isTap && SystemClock.elapsedRealtime() - lastClickTime > 500) {
                        imageClickListener?.onClick(this@CustomImageView)
                        return@setOnTouchListener true
                    }
                    // Reached only when no click fired, so lastClickTime marks the last UP that
                    // did not produce a click.
                    lastClickTime = SystemClock.elapsedRealtime()
                    false
                }

                else -> false
            }
        }

        // This button is visible while touch is blocked or disabled; clicks on it go to the image
        // click listener unless imageTouchBlocked is set.
        val touchBlocker = findViewById<Button>(R.id.touchBlockingView)
        touchBlocker.setOnClickListener { v: View -> onTouchBlockClick(v) }

        val placeHolderLayout = findViewById<RelativeLayout>(R.id.placeHolder)
        placeHolderLayout.setOnClickListener { v: View -> onPlaceHolderClick(v) }

        // reinitWithAspect overrides this 750 ms duration with wrapAnimDuration.
        cropView?.cropImageView?.setImageToWrapCropBoundsAnimDuration(750)
    }

    private fun onCloseClicked(view: View) {
        closeListener?.onClick(view)
    }

    private fun onTouchBlockClick(view: View) {
        if (imageTouchBlocked) return
        imageClickListener?.onClick(view)
    }

    private fun onPlaceHolderClick(view: View) {
        placeHolderListener?.onClick(view)
    }

    /**
     * Used by loadWithRatio and writes to temp<n>.jpg in the code cache directory. Unlike
     * reinitWithAspect, it neither blocks touch nor hides the placeholder, and it takes the ratio
     * from the aspectRatio field.
     */
    private fun reloadWithNewUri() {
        tempCounter++
        outputUri = Uri.fromFile(File(androidx.core.content.ContextCompat.getCodeCacheDir(context), "temp$tempCounter.jpg"))
        removeAllViews()
        initViews()
        cropView = findViewById(R.id.ucrop)
        cropView?.let { crop ->
            crop.overlayView.setPadding(-1, -1, -1, -1)
            crop.overlayView.setShowCropFrame(false)
            crop.overlayView.setShowCropGrid(false)
            crop.cropImageView.setTransformImageListener(transformListener)
            // Leaves the target ratio unchanged when aspectRatio is neither SQUARE nor PORTRAIT.
            setTargetAspectRatio(crop.cropImageView)
            sourceUri?.let { crop.cropImageView.setImageUri(it, outputUri) }
            crop.visibility = VISIBLE
        }
    }

    // Rebuilds the crop view with the given aspect ratio and loads the source image
    private fun reinitWithAspect(
        width: Float? = null,
        ratio: Float? = null,
    ) {
        // Each call writes to a new tempUCROP<n>.png in the MediaSaver temp directory.
        tempCounter++
        outputUri =
            Uri.fromFile(
                File(
                    MediaSaver.INSTANCE.getTempDirectory(context),
                    "tempUCROP$tempCounter.png",
                ),
            )
        removeAllViews()
        initViews()
        cropView?.let { crop ->
            crop.overlayView.setPadding(0, 0, 0, 0)
            crop.overlayView.setShowCropFrame(false)
            crop.overlayView.setShowCropGrid(false)
            crop.overlayView.visibility = INVISIBLE
            crop.cropImageView.setTransformImageListener(transformListener)
            crop.cropImageView.setImageToWrapCropBoundsAnimDuration(wrapAnimDuration)
            // Uses width / ratio as the target, so width 3 and ratio 4 give 0.75, and shows the
            // overlay layout; without both values the ratio defaults to 3 / 4.
            if (width != null && ratio != null) {
                val w = width
                val r = ratio
                crop.cropImageView.targetAspectRatio = w / r
                val grid = findViewById<View>(R.id.overlay_view)
                grid.visibility = VISIBLE
            } else {
                val detectedRatio = (3f / 4f).toFloat()
                crop.cropImageView.targetAspectRatio = detectedRatio
            }
            // Set before the URI is handed over, so no tap or click reaches the listeners until
            // onLoadComplete clears the block.
            setImageTouchBlocked(true)
            sourceUri?.let { crop.cropImageView.setImageUri(it, outputUri) }
            crop.visibility = VISIBLE
        }
        // The placeholder is hidden once an image is being loaded.
        val placeholder = findViewById<View>(R.id.placeHolder)
        placeholder.visibility = GONE
    }

    // Draws the card's drawing and text layers over the bitmap
    fun compositeCard(
        card: WeldevikCardView,
        bitmap: Bitmap,
        includeCardNumeri: Boolean = true,
    ): Bitmap {
        // Layers are drawn in this order: the bitmap, then the drawing holder, then the text
        // container. Each layer is rendered at its measured size and stretched to the bitmap's
        // size, and empty holders are skipped.
        val result = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        val paint = Paint().apply {
            isAntiAlias = true
            isFilterBitmap = true
            isDither = true
        }
        canvas.drawBitmap(bitmap, 0f, 0f, paint)

        if (card.getWeldevikAirDrawingHolder().childCount > 0) {
            canvas.drawBitmap(layoutToBitmap(card.getWeldevikAirDrawingHolder(), bitmap), 0f, 0f, paint)
        }
        if (card.getTextContainerLayout().childCount > 0) {
            canvas.drawBitmap(layoutToBitmap(card.getTextContainerLayout(), bitmap), 0f, 0f, paint)
        }
        return result
    }

    /**
     * Same compositing as compositeCard, but with this view's text layer, which is drawn even when
     * it has no children.
     */
    private fun applyTextOverlay(bitmap: Bitmap): Bitmap {
        val result = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        val paint = Paint().apply {
            isAntiAlias = true
            isFilterBitmap = true
            isDither = true
        }
        canvas.drawBitmap(bitmap, 0f, 0f, paint)
        canvas.drawBitmap(textHolderToBitmap(bitmap), 0f, 0f, paint)
        return result
    }

    private fun setTargetAspectRatio(cropImageView: GestureCropImageView) {
        when (aspectRatio) {
            AspectRatio.SQUARE -> cropImageView.targetAspectRatio = AspectRatio.SQUARE.ratio
            AspectRatio.PORTRAIT -> cropImageView.targetAspectRatio = AspectRatio.PORTRAIT.ratio
            else -> {}
        }
    }

    /**
     * The layout must have been measured, because Bitmap.createBitmap rejects a zero width or
     * height. Scaling to rawBitmap's size makes the layer line up with the photo whatever the
     * on-screen size.
     */
    private fun layoutToBitmap(layout: RelativeLayout, rawBitmap: Bitmap): Bitmap {
        val rawLayoutBitmap = Bitmap.createBitmap(
            layout.measuredWidth,
            layout.measuredHeight,
            Bitmap.Config.ARGB_8888,
        )
        layout.draw(Canvas(rawLayoutBitmap))
        return Bitmap.createScaledBitmap(rawLayoutBitmap, rawBitmap.width, rawBitmap.height, true)
    }

    private fun textHolderToBitmap(bitmap: Bitmap): Bitmap {
        val output = Bitmap.createBitmap(
            textHolderLayout.measuredWidth,
            textHolderLayout.measuredHeight,
            Bitmap.Config.ARGB_8888,
        )
        val canvas = Canvas(output)
        // Lays the holder out at its measured size before drawing, so its children are positioned
        // inside the bitmap.
        textHolderLayout.layout(
            0, 0,
            textHolderLayout.measuredWidth,
            textHolderLayout.measuredHeight,
        )
        textHolderLayout.draw(canvas)
        return Bitmap.createScaledBitmap(output, bitmap.width, bitmap.height, true)
    }

    fun reset() {
        // The views are removed (the crop view with them). The counter, URIs, listeners, base
        // scale and matrices are cleared, and initViews builds a fresh view tree.
        removeAllViews()
        tempCounter = 0
        outputUri = null
        sourceUri = null
        cropView = null
        loadListener = null
        cachedBitmap = null
        progressListener = null
        baseScale = null
        filterMatrix = null
        colorMatrix = null
        initViews()
    }

    /**
     * Both branches equal (progress - 50) * 3.6, so 25 gives -90° and 75 gives +90°. Only the
     * difference from the current angle is rotated, which makes the progress absolute: progress 75
     * with a current 30° rotates by 60°.
     */
    fun setRotationProgress(progress: Int) {
        val angle = if (progress < 50) 0 - (50 - progress) * 3.6f else (progress - 50) * 3.6f
        val diff = angle - cropView!!.cropImageView.currentAngle
        cropView?.cropImageView?.postRotate(diff)
        wrapCropBounds()
    }

    /**
     * Inverse of onScale. With base 1.0, max 5.0 and progress 50, the step is 0.04 and the target
     * scale is 3.0. The base is captured here if the load callback has not yet done so.
     */
    fun setScaleProgress(progress: Int) {
        if (baseScale == null) {
            baseScale = cropView?.cropImageView?.currentScale ?: 1.0f
        }
        val maxScale = cropView!!.cropImageView.maxScale
        val base = baseScale ?: 1.0f
        val interval = (maxScale - base) / 100
        cropView?.cropImageView?.zoomInImage(base + progress * interval)
    }

    /**
     * Loads with the default 3:4 target through reinitWithAspect.
     */
    fun load(
        imageUri: Uri,
        progressListener: ScaleRotateListener? = null,
        loadListener: LoadListener? = null,
    ) {
        this.loadListener = loadListener
        sourceUri = imageUri
        this.progressListener = progressListener
        reinitWithAspect()
    }

    fun loadWithAspect(
        imageUri: Uri,
        width: Float,
        ratio: Float,
        progressListener: ScaleRotateListener? = null,
        loadListener: LoadListener? = null,
    ) {
        this.loadListener = loadListener
        sourceUri = imageUri
        this.progressListener = progressListener
        reinitWithAspect(width, ratio)
    }

    /**
     * Stores the ratio first, because reloadWithNewUri reads it when it sets up the new crop view.
     */
    fun loadWithRatio(
        imageUri: Uri,
        ratio: AspectRatio,
        progressListener: ScaleRotateListener?,
        loadListener: LoadListener?,
    ) {
        aspectRatio = ratio
        this.loadListener = loadListener
        sourceUri = imageUri
        this.progressListener = progressListener
        reloadWithNewUri()
    }

    /**
     * Margins live on the inflated views, so a later load or reset that re-inflates the layout
     * drops them unless this is called again.
     */
    fun setOverlayMargins(left: Int, top: Int, right: Int, bottom: Int) {
        val overlayView = findViewById<View>(R.id.overlay_view)
        val layoutParams = overlayView.layoutParams as MarginLayoutParams
        layoutParams.setMargins(left, top, right, bottom)
        overlayView.layoutParams = layoutParams

        val placeHolderLayout = findViewById<View>(R.id.placeHolder)
        val placeholderParams = placeHolderLayout.layoutParams as MarginLayoutParams
        placeholderParams.setMargins(left, top, right, bottom)
        placeHolderLayout.layoutParams = placeholderParams
    }

    /**
     * Arguments 3 and 4 give a target of 0.75. The image is rewrapped without animation, and only
     * when an image URI has been set.
     */
    fun setAspectRatio(arX: Float, arY: Float) {
        cropView?.cropImageView?.targetAspectRatio = arX / arY

        if (sourceUri != null) {
            wrapCropBounds(false)
        }
    }

    /**
     * Uses the same mapping as onRotate, but reports the whole 0..100 range and returns the value
     * even when it falls outside it.
     */
    fun getCurrentRotation(): Int {
        val rotationPercent = (cropView!!.cropImageView.currentAngle / 3.6f + 50).toInt()
        if (rotationPercent <= 100 && rotationPercent >= 0) {
            progressListener?.onRotateChanged(rotationPercent)
        }
        return rotationPercent
    }

    /**
     * Uses a base of 1.0 when none has been captured yet. It reports only 0..100 but returns the
     * raw percentage.
     */
    fun getCurrentScaling(): Int {
        val maxScaleHit = cropView!!.cropImageView.maxScale
        val dummyScale = baseScale ?: 1.0f
        val interval = (maxScaleHit - dummyScale) / 100

        val currentPercent =
            ((cropView!!.cropImageView.currentScale - dummyScale) / interval).toInt()
        if (currentPercent <= 100 && currentPercent >= 0) {
            progressListener?.onScaleChanged(currentPercent)
        }
        return currentPercent
    }

    /**
     * Reads through imageView, which throws when no crop view exists. For example, minScale 0.5
     * and currentScale 1.0 give a ratio of 0.5, and 1.0 * 0.5 >= 0.5, so 0.5 is returned. A
     * negative minScale is clamped to 0.
     */
    val scaleForResetting: Float
        get() {
            val img = imageView
            var minScale = img.minScale
            if (minScale <= 0) {
                minScale = 0f
            }
            val baseScale = minScale / img.currentScale
            if (img.currentScale * baseScale >= img.minScale) {
                return minScale
            }
            return minScale + img.currentScale * baseScale / img.minScale
        }

    /**
     * Hides uCrop's own crop frame and grid on the crop view found after inflation.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        cropView = findViewById(R.id.ucrop)

        cropView?.let { crop ->
            crop.overlayView.setPadding(0, 0, 0, 0)
            crop.overlayView.setShowCropFrame(false)
            crop.overlayView.setShowCropGrid(false)
        }
    }

    /**
     * Reloads the image into the existing crop view with the current output URI. It neither
     * rebuilds the views nor clears the base scale, and the exports use it to show the source
     * again.
     */
    fun setImageUri(imageUri: Uri) {
        sourceUri = imageUri
        cropView?.cropImageView?.setImageUri(imageUri, outputUri)
    }

    fun setCloseSelectionListner(listner: OnClickListener) {
        closeListener = listner
    }

    /**
     * Displays the colour matrix followed by any stored filter; the crop view must exist.
     */
    fun setColours(colorMatrix: ColorMatrix) {
        this.colorMatrix = ColorMatrix(colorMatrix)
        val result = ColorMatrix(colorMatrix)
        filterMatrix?.let { result.postConcat(it) }
        cropView!!.cropImageView.colorFilter = ColorMatrixColorFilter(result)
    }

    /**
     * Passing null clears the filter, leaving only the colour matrix, or no colour filter at all
     * when no colour matrix is set.
     */
    fun setFilter(m: ColorMatrix?) {
        filterMatrix = m?.let { ColorMatrix(it) }
        var result: ColorMatrix? = m
        colorMatrix?.let { cm ->
            result = ColorMatrix(cm).also { combined -> m?.let { combined.postConcat(it) } }
        }
        cropView?.cropImageView?.colorFilter = result?.let { ColorMatrixColorFilter(it) }
    }

    fun setImageClickListner(listner: OnClickListener) {
        imageClickListener = listner
    }

    /**
     * Shares the blocking button with setTouchEnabled, so the last of the two calls decides its
     * visibility.
     */
    fun setImageTouchBlocked(blocked: Boolean) {
        imageTouchBlocked = blocked
        findViewById<Button>(R.id.touchBlockingView)?.visibility =
            if (blocked) VISIBLE else GONE
    }

    fun setPlaceHolderTouchListner(listner: OnClickListener) {
        placeHolderListener = listner
    }

    fun setSelection(selected: Boolean) {
        isSelected = selected
        findViewById<RelativeLayout>(R.id.overlay_view)?.visibility =
            if (selected) VISIBLE else GONE
    }

    /**
     * Changes only the button's visibility and not imageTouchBlocked, so the image's own touch
     * listener keeps working.
     */
    fun setTouchEnabled(enabled: Boolean) {
        touchEnabled = enabled
        findViewById<Button>(R.id.touchBlockingView)?.visibility =
            if (enabled) GONE else VISIBLE
    }

    /**
     * Takes an Int, so it overloads View.setTag(Object) rather than overriding it, and the View
     * tag stays untouched.
     */
    fun setTag(tagValue: Int) {
        this.tagValue = tagValue
    }

    /**
     * Crops, optionally adds the text overlay, rotates, applies the colour matrices
     * and compresses the result.
     */
    fun saveCrop(callbacks: CropResultCallbacks, angle: Int?, includedInstaxtRegion7: Boolean) {
        // Crops to a lossless PNG at quality 100; the later steps re-encode through MediaSaver and
        // ImageCompressor.
        cropView?.cropImageView?.cropAndSaveImage(
            Bitmap.CompressFormat.PNG,
            100,
            object : BitmapCropCallback {
                override fun onBitmapCropped(
                    resultUri: Uri,
                    offsetX: Int,
                    offsetY: Int,
                ) {
                    val croppedPath = resultUri.path
                    if (croppedPath != null) {
                        var bitmap = ImageUtils.INSTANCE.decodeOriented(croppedPath)
                        if (bitmap != null) {
                            // The text overlay is drawn before rotation, so the text turns with
                            // the photo.
                            if (includedInstaxtRegion7) {
                                bitmap = applyTextOverlay(bitmap)
                            }

                            if (angle != null) {
                                bitmap = ImageUtils.INSTANCE.rotateBitmap(bitmap, angle)
                            }
                            bitmap = ImageUtils.INSTANCE.flattenOnWhite(bitmap)

                            // Log dimensions of the final bitmap before saving
                            LogHub.instance.logInfo("Dimension1 width= " + bitmap.width + " height= " + bitmap.height)

                            var finalPath = MediaSaver.INSTANCE.saveBitmapToFile(
                                bitmap,
                                MediaSaver.INSTANCE.getTempDirectory(context),
                                "temp",
                            ).path
                            // The bitmap is recycled once written; any colour step below decodes
                            // the saved file again.
                            bitmap.recycle()

                            // Apply the colour and filter matrices
                            val cm = colorMatrix
                            val fm = filterMatrix
                            // The effect is applied by decoding the saved file, drawing a mutable
                            // copy onto itself with the combined matrix as a paint filter, and
                            // saving the result as a new temp file.
                            if (cm != null || fm != null) {
                                val preFxBitmap = ImageUtils.INSTANCE.decodeOriented(finalPath!!)!!
                                val flattenedBitmap =
                                    preFxBitmap.copy(Bitmap.Config.ARGB_8888, true)
                                val resColorMatrix: ColorMatrix? = when {
                                    cm != null -> ColorMatrix(cm).apply { fm?.let { postConcat(it) } }
                                    fm != null -> fm
                                    else -> null
                                }
                                if (resColorMatrix != null) {
                                    val canvas = Canvas(flattenedBitmap)
                                    val paint = Paint().apply {
                                        colorFilter = ColorMatrixColorFilter(resColorMatrix)
                                    }
                                    canvas.drawBitmap(flattenedBitmap, 0f, 0f, paint)
                                    finalPath =
                                        MediaSaver.INSTANCE.saveBitmapToFile(
                                            flattenedBitmap,
                                            MediaSaver.INSTANCE.getTempDirectory(context),
                                            "temp",
                                        ).path
                                }
                            }

                            // The final file is compressed to the size limit held by the
                            // application, and fitToCard is reported as false.
                            val sizeLimit =
                                WeldevikApplication.getInstance().getImageSizeLimit()
                            callbacks.onSuccess(
                                ImageCompressor.compressToLimit(
                                    finalPath,
                                    sizeLimit,
                                    MediaSaver.INSTANCE.getTempDirectory(context),
                                ),
                                false,
                            )
                            // Restores the source image in the crop view; the source URI must be
                            // set at this point.
                            setImageUri(sourceUri!!)
                            return
                        }
                    }
                    // Reached when the result URI has no path or the cropped file cannot be
                    // decoded.
                    callbacks.onError("An error occured.")
                }

                override fun onCropFailure(t: Throwable) {
                    callbacks.onError(t.localizedMessage)
                }
            },
        )
    }

    /**
     * Crops, rotates, applies the colour matrices, composites the card layers
     * and scales the result to 600x800.
     */
    fun saveCropWithCard(
        fitToCard: Boolean,
        callbacks: CropResultCallbacks,
        card: WeldevikCardView,
        angle: Int? = null,
        isFlipped: Boolean = false,
    ) {
        cropView?.cropImageView?.cropAndSaveImage(
            Bitmap.CompressFormat.PNG,
            100,
            object : BitmapCropCallback {
                override fun onBitmapCropped(
                    resultUri: Uri,
                    offsetX: Int,
                    offsetY: Int,
                ) {
                    var bitmap: Bitmap?
                    // ucrop 2.2.0 reports no size: the cropped file's width is read from its header.
                    val imageWidth = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                        .also { BitmapFactory.decodeFile(resultUri.path, it) }.outWidth
                    // Compares the card's content width with the cropped file's width. A holder
                    // 900 px wide and an image 720 px wide give true when fitting was requested. A
                    // failed header read leaves outWidth at -1, which also makes the holder wider.
                    val isFit = fitToCard && card.getContentHolder().measuredWidth > imageWidth
                    val croppedPath = resultUri.path
                    if (croppedPath != null) {
                        bitmap = ImageUtils.INSTANCE.decodeOriented(croppedPath)

                        if (bitmap != null) {
                            if (angle != null) {
                                // Rotation happens before the card layers are added, so the
                                // drawing and text layers are not rotated.
                                bitmap = ImageUtils.INSTANCE.rotateBitmap(bitmap, angle)
                            }
                            bitmap = ImageUtils.INSTANCE.flattenOnWhite(bitmap)

                            // Log dimensions of the final bitmap before saving
                            LogHub.instance.logInfo("Ucrop Output width= " + bitmap.width + " height= " + bitmap.height)

                            var processedPath = MediaSaver.INSTANCE.saveBitmapToFile(
                                bitmap,
                                MediaSaver.INSTANCE.getTempDirectory(context),
                                "ucrop_temp",
                            ).path

                            bitmap.recycle()
                            // Ensures the card is composited exactly once: the effect branch sets
                            // this whenever either matrix exists, and the fallback below covers
                            // the case with no matrices.
                            var hasEffect = false
                            val cm = colorMatrix
                            val fm = filterMatrix
                            if (cm != null || fm != null) {
                                val bitmap2 = ImageUtils.INSTANCE.decodeOriented(processedPath!!)!!
                                val flattenedBitmap =
                                    bitmap2.copy(Bitmap.Config.ARGB_8888, true)
                                val resColorMatrix: ColorMatrix? = when {
                                    cm != null -> ColorMatrix(cm).apply { fm?.let { postConcat(it) } }
                                    fm != null -> fm
                                    else -> null
                                }
                                if (resColorMatrix != null) {
                                    val canvas = Canvas(flattenedBitmap)
                                    val paint = Paint().apply {
                                        colorFilter = ColorMatrixColorFilter(resColorMatrix)
                                    }
                                    canvas.drawBitmap(flattenedBitmap, 0f, 0f, paint)
                                    val preCard = flattenedBitmap
                                    // The card layers are composited at the cropped bitmap's size,
                                    // then the whole image is scaled to 600x800.
                                    val scaledCard =
                                        ImageUtils.INSTANCE.scaleBitmap(
                                            compositeCard(card, preCard),
                                            600,
                                            800,
                                        )
                                    // Save bitmap to the temp directory
                                    processedPath = MediaSaver.INSTANCE.saveBitmapToFile(
                                        scaledCard,
                                        MediaSaver.INSTANCE.getTempDirectory(context),
                                        "ucrop_w_fx",
                                    ).path
                                    hasEffect = true
                                }
                            }
                            if (!hasEffect) {
                                val preCard = ImageUtils.INSTANCE.decodeOriented(processedPath!!)!!
                                val b =
                                    ImageUtils.INSTANCE.scaleBitmap(compositeCard(card, preCard), 600, 800)
                                // Save bitmap to the temp directory
                                processedPath = MediaSaver.INSTANCE.saveBitmapToFile(
                                    b,
                                    MediaSaver.INSTANCE.getTempDirectory(context),
                                    "ucrop_added",
                                ).path
                            }
                            // Reports the temp file path as is, without the size-limit compression
                            // that saveCrop applies.
                            callbacks.onSuccess(
                                processedPath,
                                isFit,
                            )
                            setImageUri(sourceUri!!)
                            return
                        }
                    }
                    callbacks.onError("An error occurred.")
                }

                override fun onCropFailure(t: Throwable) {
                    callbacks.onError(t.message ?: "Unknown error")
                }
            },
        )
    }

    /**
     * Crops and applies the colour matrices without compositing the card.
     * JPEG output is compressed with quality 60 and scaled to 600x800.
     */
    fun cropAndSave(
        callbacks: CropResultCallbacks,
        saveAsJpeg: Boolean,
        resetAfterCrop: Boolean,
    ) {
        val fmt =
            if (saveAsJpeg) Bitmap.CompressFormat.JPEG else Bitmap.CompressFormat.PNG
        // The crop is written as JPEG at 80 or PNG at 100; the JPEG path is re-encoded below at
        // quality 60.
        val q = if (saveAsJpeg) 80 else 100
        cropView?.cropImageView?.cropAndSaveImage(
            fmt,
            q,
            object : BitmapCropCallback {
                override fun onBitmapCropped(
                    resultUri: Uri,
                    offsetX: Int,
                    offsetY: Int,
                ) {
                    var resultPath = resultUri.path
                    if (resultPath != null) {
                        val bitmap = ImageUtils.INSTANCE.decodeOriented(resultPath)
                        if (bitmap != null) {
                            val cm = colorMatrix
                            val fm = filterMatrix
                            val resColorMatrix: ColorMatrix?
                            val savedUri: Uri
                            // The colour matrix is copied and the filter appended after it; a lone
                            // filter is copied as well.
                            if (cm != null) {
                                resColorMatrix = ColorMatrix(cm)
                                fm?.let { resColorMatrix.postConcat(it) }
                            } else if (fm != null) {
                                resColorMatrix = ColorMatrix(fm)
                            } else {
                                resColorMatrix = null
                            }
                            if (resColorMatrix == null) {
                                savedUri = MediaSaver.INSTANCE.saveBitmapToFile(bitmap, MediaSaver.INSTANCE.getTempDirectory(context), "temp")
                            } else {
                                val colorBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)
                                val canvas = Canvas(colorBitmap)
                                val paint = Paint()
                                paint.colorFilter = ColorMatrixColorFilter(resColorMatrix)
                                canvas.drawBitmap(colorBitmap, 0f, 0f, paint)
                                savedUri = MediaSaver.INSTANCE.saveBitmapToFile(colorBitmap, MediaSaver.INSTANCE.getTempDirectory(context), "temp")
                            }
                            // Only JPEG output is compressed and scaled to 600x800; PNG output
                            // keeps the cropped size.
                            if (saveAsJpeg) {
                                resultPath =
                                    ImageCompressor.compressAndScale(
                                        savedUri.path,
                                        60,
                                        MediaSaver.INSTANCE.getTempDirectory(context),
                                        600,
                                        800,
                                    )
                            } else {
                                resultPath = savedUri.path
                            }
                            callbacks.onSuccess(resultPath, false)
                            // Unlike the other exports, restoring the source is optional here and
                            // is skipped when no source URI is set.
                            if (resetAfterCrop) {
                                sourceUri?.let { setImageUri(it) }
                            }
                            return
                        }
                    }
                    callbacks.onError("An error occured.")
                }

                override fun onCropFailure(t: Throwable) {
                    callbacks.onError(t.toString())
                }
            },
        )
    }

    fun showCloseIcon() {
        closeIconImgView.visibility = VISIBLE
    }

    /**
     * Animates by default; setAspectRatio passes false so the rewrap is immediate.
     */
    fun wrapCropBounds(animate: Boolean = true) {
        cropView?.cropImageView?.setImageToWrapCropBounds(animate)
    }

    fun hideCloseIcon() {
        closeIconImgView.visibility = INVISIBLE
    }

    val currentUri: Uri?
        get() = sourceUri

    /**
     * The magnifier, guideline and text layers are replaced on each reload or reset, so references
     * taken earlier no longer point at the views on screen.
     */
    val imageColorMagnifierHolder: RelativeLayout
        get() = imageMagnifierHolder

    /**
     * Throws when no crop view exists.
     */
    val imageView: GestureCropImageView
        get() = cropView?.cropImageView!!

    /**
     * Angles up to 180 map with angle / 3.6 + 50 and larger ones with angle / 3.6 - 50. For
     * example, 90° gives 75, while 270° and -90° both give 25.
     */
    val progressFromAngle: Int
        get() {
            val angle = cropView!!.cropImageView.currentAngle
            val degree = (if (angle <= 180) angle / 3.6f + 50 else angle / 3.6f - 50).toInt()
            return degree
        }

    val textEditGuideline: GuidelineView
        get() = textEditGuidelineView

    val textEditHolderLayout: RelativeLayout
        get() = textHolderLayout
}
