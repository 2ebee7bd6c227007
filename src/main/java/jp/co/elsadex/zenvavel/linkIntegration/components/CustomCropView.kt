/*
 * Lets the user place an image inside an ImageView by dragging with one finger and pinch-zooming
 * plus rotating with two, all by editing one Matrix that is pushed to the view after every touch
 * event. loadImage decodes the bitmap and registers a one-shot layout listener. Only when layout
 * runs does the view compute a starting fit (or adopt a supplied matrix), copy it into the
 * current, saved and fit matrices, and attach itself as touch listener, so no gesture is handled
 * before that. Each gesture restarts from savedMatrix, captured when a finger goes down, so moves
 * replace earlier transforms instead of piling onto them. A double tap restores the fit, and
 * getCroppedImageUri writes what the view shows to a temp PNG.
 */
package jp.co.elsadex.zenvavel.linkIntegration.components

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import kotlin.math.atan2
import kotlin.math.pow
import kotlin.math.sqrt
import app.media2.BitmapUtil
import app.media2.ImageFileStore
import res.LayoutIds
import res.StyleableRes
import res.ViewIds

/**
 * Custom view for cropping an image.
 * It allows scaling, translating and rotating the image with touch gestures.
 */
class CustomCropView(
    context: Context,
    attrs: AttributeSet
) : FrameLayout(context, attrs), View.OnTouchListener {

    /**
     * Gesture states kept in touchMode: no gesture, one-finger drag, or two-finger zoom, which
     * also rotates.
     */
    private val TOUCH_MODE_NONE = 0
    private val TOUCH_MODE_DRAG = 1
    private val TOUCH_MODE_ZOOM = 2

    private lateinit var cropView: ImageView
    /**
     * Scale bounds checked only while scaleLimitEnabled is true; the layout listener replaces them
     * with 0.2 and 5 times the fit scale when it computes its own fit.
     */
    private var minScale = 1f
    private var maxScale = 5f
    /**
     * Matrix passed to loadImage; when non-null the layout listener applies it unchanged instead
     * of computing a fit.
     */
    private var initialMatrix: Matrix? = null
    /**
     * Set at layout to 2.5% of the parent's measured height; rotateImage lifts its pivot by this
     * amount.
     */
    private var verticalOffset = 0f

    /** image matrix. You should associate this object with the ImageView
     * using setImageMatrix(m)
     */
    private val currentMatrix = Matrix()

    /** saved image matrix. Used as a reference for drag and pinch zooming gestures
     */
    private val savedMatrix = Matrix()

    /** matrix to store initial reference for the first fit */
    private val fitMatrix = Matrix()

    /**Holds if image crop has been initialized */
    var imageSet = false

    /**
     * Read from the ImageView, which onTouch and rotateImage keep equal to currentMatrix.
     */
    val imgMatrix: Matrix
        get() = cropView.imageMatrix

    /**
     * Scratch buffer shared by every getMatrixValue call, so each call overwrites the values of
     * the last one.
     */
    private val matrixValues = FloatArray(9);

    /** Limits scaling to [minScale,maxScale] */
    private var scaleLimitEnabled = false;

    /** current touch mode, describes current gesture**/
    private var touchMode = TOUCH_MODE_NONE

    /** current drag point */
    private val dragStart = PointF()

    /** current scale center point */
    private val scaleCenter = PointF()

    /** the initial distance between fingers. Used for zooming */
    private var oldDistance = 1f

    /** the initial angle between fingers. Used for rotation */
    private var startAngle = 0f

    /** the current angle between fingers. Used for rotation */
    private var currentAngle = 0f

    /** coordinates of both pointers when the second one went down */
    private var pointerCoords: FloatArray? = null
    /**
     * Receives every event from onTouch after the matrix has been applied; only a double tap is
     * acted on.
     */
    var gestureDetector: GestureDetector? = null

    /**
     * The styled attributes are obtained and recycled without being read; then the layout is
     * inflated.
     */
    init {
        val a =
            context.obtainStyledAttributes(attrs, StyleableRes.CustomCropView, 0, 0)
        // no custom attributes are read yet
        a.recycle()
        initViews()
    }

    private fun initViews() {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(LayoutIds.customCropView, this)
        cropView = findViewById<ImageView>(ViewIds.cropImageView)

        // fitMatrix holds the fit computed at layout, so a double tap undoes every drag, zoom and
        // rotation since then.
        gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onDoubleTap(e: MotionEvent): Boolean {
                // double tap resets the image to its first fit
                currentMatrix.set(fitMatrix)
                savedMatrix.set(fitMatrix)
                cropView.imageMatrix = currentMatrix
                return super.onDoubleTap(e)
            }
        })
    }

    /**
     * Centers the starting point between fingers for scaling pivot
     */
    private fun calculateMidPoint(point: PointF, event: MotionEvent) {
        // Averages the first two pointers; for example (100, 200) and (300, 400) give (200, 300).
        // The event must carry at least two pointers.
        val x = event.getX(0) + event.getX(1)
        val y = event.getY(0) + event.getY(1)
        point.set(x / 2, y / 2)
    }

    /**
     * Angle of the line from pointer 1 to pointer 0, in degrees between -180 and 180; pointer 0
     * straight below pointer 1 gives 90. onTouch uses only differences of this value.
     */
    private fun calculateRotation(event: MotionEvent): Float {
        var angle =
            atan2((event.getY(0) - event.getY(1)).toDouble(), (event.getX(0) - event.getX(1)).toDouble())
        return Math.toDegrees(angle).toFloat()
    }

    /**
     * This method calculate the distance between two fingers
     * @return float distance between fingers.
     */
    private fun calculateDistance(event: MotionEvent): Float {
        // Euclidean distance of the first two pointers; offsets of 3 and 4 give 5.
        val x = event.getX(0) - event.getX(1)
        val y = event.getY(0) - event.getY(1)
        return sqrt((x * x + y * y).toDouble()).toFloat()
    }

    /**
     * Calculate the scale of the image.
     */
    fun getMatrixScale(matrix: Matrix): Float {
        // Length of the transformed x axis, so rotation does not change the result: scale 2
        // rotated by 90 degrees gives MSCALE_X 0 and MSKEW_Y 2, hence 2.
        return sqrt(
            getMatrixValue(matrix, Matrix.MSCALE_X).toDouble().pow(2.0).toFloat() +
                    getMatrixValue(
                        matrix,
                        Matrix.MSKEW_Y
                    ).toDouble().pow(2.0).toFloat()
        )
    }

    /**
     * Copies all nine values into the shared buffer and returns the one at valueIndex.
     */
    protected fun getMatrixValue(matrix: Matrix, valueIndex: Int): Float {
        matrix.getValues(matrixValues)
        return matrixValues[valueIndex]
    }

    /**
     * Renders the ImageView through its drawing cache, copies it into a new bitmap and saves it as
     * temp.png in the temp folder, returning the saved file's path.
     */
    fun getCroppedImageUri(): String? {
        val v = cropView
        v.setDrawingCacheEnabled(true)
        v.buildDrawingCache()
        val b = Bitmap.createBitmap(v.getDrawingCache())
        return ImageFileStore.INSTANCE.saveBitmap(b, ImageFileStore.INSTANCE.getTempFolder(context), "temp.png").path
    }

    /**
     * Rotates the image around the view's center, shifted up by [verticalOffset].
     */
    fun rotateImage(deg: Float) {
        // Pivot in parent coordinates, using integer halves of the size; a view at (0, 0) sized
        // 1080 by 1440 with verticalOffset 36 pivots at (540, 684).
        val x = cropView.x + cropView.width / 2
        val y = (cropView.y + (cropView.height / 2) - verticalOffset)
        currentMatrix.postRotate(deg, x, y)
        cropView.imageMatrix = currentMatrix
    }

    override fun onTouch(view: View, event: MotionEvent): Boolean {

        // Masking drops the pointer index, so a second finger going down arrives as
        // ACTION_POINTER_DOWN.
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                // Snapshot that every following move translates from.
                savedMatrix.set(currentMatrix)
                dragStart.set(event.x, event.y)
                touchMode = TOUCH_MODE_DRAG
                pointerCoords = null
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                oldDistance = calculateDistance(event)
                // Fingers closer than 10 px do not start zooming, which keeps the scale ratio from
                // dividing by a tiny distance; touchMode then stays as it was.
                if (oldDistance > 10f) {
                    savedMatrix.set(currentMatrix)
                    calculateMidPoint(scaleCenter, event)
                    touchMode = TOUCH_MODE_ZOOM
                }

                pointerCoords = FloatArray(4) as FloatArray
                pointerCoords!![0] = event.getX(0)
                pointerCoords!![1] = event.getX(1)
                pointerCoords!![2] = event.getY(0)
                pointerCoords!![3] = event.getY(1)

                // Reference angle; later moves rotate by how far the finger line has turned from
                // it.
                startAngle = calculateRotation(event)
            }
            // Lifting any finger ends the gesture, so after one of two fingers lifts nothing moves
            // until the next ACTION_DOWN.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_UP -> {
                touchMode = TOUCH_MODE_NONE
                pointerCoords = null
            }
            MotionEvent.ACTION_MOVE -> {
                if (touchMode == TOUCH_MODE_DRAG) {
                    // Starting from the snapshot makes the translation the total offset since the
                    // finger went down: down at (100, 100) and now at (130, 90) gives (30, -10).
                    currentMatrix.set(savedMatrix)

                    val transX = event.x - dragStart.x
                    val transY = event.y - dragStart.y
                    currentMatrix.postTranslate(transX, transY)
                } else if (touchMode == TOUCH_MODE_ZOOM) {
                    val newDist: Float = calculateDistance(event)
                    if (newDist > 10f) {
                        currentMatrix.set(savedMatrix)
                        // Ratio of current to initial finger distance, applied about the midpoint
                        // taken at pointer-down: 200 px growing to 300 px scales by 1.5.
                        val scale = newDist / oldDistance
                        currentMatrix.postScale(scale, scale, scaleCenter.x, scaleCenter.y)
                        if (scaleLimitEnabled) {
                            val currentScale = getMatrixScale(currentMatrix)
                            // Only the bound in the zoom direction is checked; growing to scale 6
                            // with maxScale 5 gives a correction of 5/6, bringing the scale back
                            // to 5.
                            if (scale > 1) {
                                if (currentScale > maxScale) {
                                    val scaleCorrection = maxScale / currentScale
                                    currentMatrix.postScale(scaleCorrection, scaleCorrection, scaleCenter.x, scaleCenter.y)
                                }
                            } else {
                                if (currentScale < minScale) {
                                    val scaleCorrection = minScale / currentScale
                                    currentMatrix.postScale(scaleCorrection, scaleCorrection, scaleCenter.x, scaleCenter.y)
                                }
                            }
                        }
                        currentAngle = calculateRotation(event)
                        val rotation = currentAngle - startAngle
                        // Applied after scaling, about the same centre, so both come from one
                        // snapshot on every move.
                        currentMatrix.postRotate(rotation, scaleCenter.x, scaleCenter.y)
                    }
                }
            }
        }
        // Applied after every event, including ones that left the matrix unchanged.
        cropView.imageMatrix = currentMatrix
        // checks if we have a double tap event
        if (gestureDetector != null) gestureDetector!!.onTouchEvent(event)
        // Consuming every event keeps the following move and up events coming to this listener.
        return true
    }

    fun loadImage(imageUri: Uri?, m: Matrix?): Boolean {
        // The bitmap is decoded with bounds 1024 and 2048; a null URI or path throws, and a failed
        // decode returns false with no state changed.
        val bitmap: Bitmap? = BitmapUtil.INSTANCE.decodeSampledBitmap(imageUri?.path!!, 1024, 2048)
        if (bitmap != null) {
            // Registered before the bitmap is set, so the layout pass that follows setting it
            // computes the fit.
            setupLayoutListener()
            this.cropView.setImageBitmap(bitmap)
            this.initialMatrix = m
            this.imageSet = true
            return true
        } else {
            return false
        }
    }


    private fun setupLayoutListener() {
        val treeObserver: ViewTreeObserver = this.cropView.viewTreeObserver
        treeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val observer: ViewTreeObserver = cropView.viewTreeObserver
                // Removed first so the fit is computed once per loadImage call, not on every later
                // layout.
                observer.removeOnGlobalLayoutListener(this)
                val viewWidth: Int
                var rotationOffset: Float
                // rotationOffset starts as 75% of the parent height and is the target size of a
                // portrait image's height.
                val bytes = (cropView.parent as ViewGroup).measuredHeight.toFloat()
                rotationOffset = 0.75f * bytes
                verticalOffset = bytes * 0.05f / 2
                val dr = cropView.drawable as BitmapDrawable
                val img = dr.bitmap

                if (initialMatrix != null) {
                    cropView.imageMatrix = initialMatrix!!
                    savedMatrix.set(initialMatrix)
                    currentMatrix.set(initialMatrix)
                    fitMatrix.set(initialMatrix)
                } else {
                    // Portrait images get height equal to rotationOffset; others get width equal
                    // to the view's width. A 1000 by 2000 image in a 1600 px parent scales by 1200
                    // / 2000 = 0.6.
                    viewWidth = if (img.height > img.width) {
                        img.height
                    } else {
                        rotationOffset = cropView.measuredWidth.toFloat()
                        img.width
                    }
                    val initialScale = rotationOffset / viewWidth
                    // Centres the image, then lifts it by 2.5% of the view height: a 1600 px view
                    // with 1200 px of image gives 200 - 40 = 160.
                    val yOffset =
                        (((cropView.measuredHeight - img.height * initialScale) / 2f)) - ((cropView.measuredHeight * .025).toFloat())
                    val xOffset = (cropView.measuredWidth - img.width * initialScale) / 2f
                    // Scale and offset are post-applied to a new identity matrix.
                    val fitToCropMatrix = Matrix()
                    fitToCropMatrix.postScale(initialScale, initialScale)
                    fitToCropMatrix.postTranslate(xOffset, yOffset)
                    cropView.imageMatrix = fitToCropMatrix
                    cropView.drawable
                    // Zoom bounds are set relative to this fit, not to the bitmap's own pixels.
                    minScale = getMatrixScale(fitToCropMatrix) * 0.2f
                    maxScale = getMatrixScale(fitToCropMatrix) * 5.0f

                    savedMatrix.set(fitToCropMatrix)
                    currentMatrix.set(fitToCropMatrix)
                    fitMatrix.set(fitToCropMatrix)
                }
                // Attached only now, so gestures never act before a starting matrix exists.
                cropView.setOnTouchListener(this@CustomCropView)
            }
        })
    }

    companion object

}
