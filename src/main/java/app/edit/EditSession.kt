package app.edit

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import org.opencv.android.OpenCVLoader
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.Size
import org.opencv.imgproc.Imgproc

/**
 * The sketch editor's stamp: the lines of a photographed drawing pulled out of the paper
 * (lines kept with their colour, paper made clear), and the edits made to it — denoise (drop
 * specks smaller than the chosen level), erase, colour and transform — with undo, redo and revert.
 *
 * [background] is the whole capture, [viewRect] the crop view's bounds, [cropRect] the crop frame
 * inside it (view pixels), [image] the part of the capture inside the frame. With [extracted] the
 * image is already a stamp (one from the collection) and is taken as it is. [morphology] closes
 * small gaps in the lines after the threshold.
 */
class EditSession @JvmOverloads constructor(
    private val background: Bitmap,
    private val viewRect: Rect,
    private val cropRect: Rect,
    private val image: Bitmap,
    private val morphology: Boolean = true,
    private val extracted: Boolean = false,
) {

    enum class EditMode { DENOISE, ERASE, COLOR, TRANSFORM }

    /** The colour list: told when the chosen colour changes. */
    interface ColorView {
        fun onColorsChanged(color: String?)
    }

    /** The brush-size slider: told the brush size to show. */
    interface SizeView {
        fun setSeekProgress(progress: Int)
    }

    /** The stamp view: told to redraw with the session's matrix and bitmap. */
    interface Listener {
        fun onMatrixChanged()
    }

    /** The screen: told when the history or the mode changed. */
    interface EditListener {
        fun onEditStateChanged()
    }

    private class State(
        val level: Int,
        val color: String?,
        val erased: BooleanArray,
        val matrix: Matrix,
        val mode: EditMode?,
    )

    var colorView: ColorView? = null
    var sizeView: SizeView? = null
    private val listeners = ArrayList<Listener>()
    private var editListener: EditListener? = null

    private val width = image.width
    private val height = image.height
    /** Pixels of the photo inside the frame, and the line mask for [maskLevel]. */
    private val source = IntArray(width * height)
    private var mask = BooleanArray(width * height)
    private var maskLevel = -1
    private var erased = BooleanArray(width * height)
    private val bitmap: Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    private var matrix = Matrix()
    private var fitMatrix = Matrix()

    private val history = ArrayList<State>()
    private var position = 0

    /** The tool in use; null until one is chosen. */
    var mode: EditMode? = null

    /** The chosen colour as "#rrggbb"; null keeps the drawing's own colours. */
    var selectedColor: String? = null
        private set

    /** Denoise level on the slider's scale (0 to 100). */
    private var level = DEFAULT_LEVEL

    /** Index of the chosen eraser size in the eraser list. */
    var eraserIndex: Int = 0

    init {
        image.getPixels(source, 0, width, 0, 0, width, height)
        if (extracted) {
            for (i in source.indices) mask[i] = Color.alpha(source[i]) != 0
            maskLevel = level
        }
        rebuild()
        history.add(snapshot())
    }

    /** Slider value in denoise mode; the eraser's half width (dp) in erase mode. */
    var brushSize: Int
        get() = if (mode == EditMode.ERASE) ERASER_SIZES[eraserIndex.coerceIn(ERASER_SIZES.indices)] else level
        set(value) {
            level = value.coerceIn(0, 100)
            sizeView?.setSeekProgress(level)
            rebuild()
            push()
        }

    fun setColor(color: String?) {
        selectedColor = color
        colorView?.onColorsChanged(color)
        rebuild()
        push()
    }

    /** The colour saved with the stamp; null when it keeps the drawing's colours. */
    fun getColor(): String? = selectedColor

    fun setEditListener(listener: EditListener?) {
        editListener = listener
    }

    fun addListener(listener: Listener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun getEditMode(): EditMode? = mode

    fun setEditMode(editMode: EditMode) {
        mode = editMode
    }

    fun getImage(): Bitmap = image
    fun getBackground(): Bitmap = background
    fun getViewRect(): Rect = viewRect
    fun getCropRect(): Rect = cropRect

    /** Where the stamp sits in the stamp view: over the crop frame. */
    fun getRect(): Rect = Rect(cropRect)

    /** The stamp as drawn now; the stamp view erases on it directly, then calls [endErase]. */
    fun getBitmap(): Bitmap = bitmap

    fun getMatrix(): Matrix = matrix

    /** The view's first placement of the stamp: the base of [getTransform], not an edit. */
    fun setMatrix(viewMatrix: Matrix) {
        matrix = Matrix(viewMatrix)
        fitMatrix = Matrix(viewMatrix)
        for (state in history) if (state.matrix.isIdentity) state.matrix.set(viewMatrix)
    }

    /** A move, scale or turn made by the user. */
    fun commitMatrix(viewMatrix: Matrix) {
        matrix = Matrix(viewMatrix)
        push()
    }

    /** The user's move, scale and turn since the first placement. */
    fun getTransform(): Matrix {
        val inverse = Matrix()
        fitMatrix.invert(inverse)
        return Matrix(matrix).apply { preConcat(inverse) }
    }

    /** Keeps what was erased on the stamp bitmap so that later denoise and colour keep it out. */
    fun endErase() {
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        var changed = false
        for (i in pixels.indices) {
            if (Color.alpha(pixels[i]) == 0 && !erased[i] && mask[i]) {
                erased[i] = true
                changed = true
            }
        }
        if (changed) push()
    }

    /** True when nothing of the drawing is left on the stamp. */
    fun isEmpty(): Boolean {
        for (i in mask.indices) if (mask[i] && !erased[i]) return false
        return true
    }

    fun clear() {
        erased.fill(true)
        rebuild()
        push()
    }

    fun canUndo(): Boolean = position > 0
    fun canRedo(): Boolean = position < history.size - 1
    fun canRevert(): Boolean = position > 0

    fun undo() {
        if (canUndo()) restore(history[--position])
    }

    fun redo() {
        if (canRedo()) restore(history[++position])
    }

    /** A copy of the stamp as it is now, in its own pixels (no transform). */
    fun getEditedBitmap(): Bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)

    /**
     * Draws the stamp over [target] (the capture or a picture of the same frame) where the user
     * placed it: view pixels are scaled to the target by its height over the view's height.
     */
    fun render(target: Bitmap): Bitmap {
        val out = if (target.isMutable) target else target.copy(Bitmap.Config.ARGB_8888, true)
        val scale = out.height / viewRect.height().toFloat()
        val placed = Matrix(matrix).apply { postScale(scale, scale) }
        Canvas(out).drawBitmap(bitmap, placed, null)
        return out
    }

    /** The older stamp screen's name of [render]: the stamp put on the picture taken last. */
    fun commit(target: Bitmap): Bitmap = render(target)

    /** The still-picture stamp screen's names of the mode, the pictures, the frames and [render]. */
    fun setTool(tool: EditMode) = setEditMode(tool)
    fun currentTool(): EditMode = mode ?: EditMode.TRANSFORM
    fun croppedImage(): Bitmap = image
    fun sourceImage(): Bitmap = background
    fun viewRect(): Rect = viewRect
    fun cropRect(): Rect = cropRect
    fun setCapturedImage(target: Bitmap): Bitmap = render(target)

    private fun snapshot() = State(level, selectedColor, erased.copyOf(), Matrix(matrix), mode)

    private fun push() {
        while (history.size > position + 1) history.removeAt(history.size - 1)
        history.add(snapshot())
        position = history.size - 1
        notifyChanged()
    }

    private fun restore(state: State) {
        level = state.level
        selectedColor = state.color
        erased = state.erased.copyOf()
        matrix = Matrix(state.matrix)
        if (state.mode != null) mode = state.mode
        sizeView?.setSeekProgress(level)
        colorView?.onColorsChanged(selectedColor)
        rebuild()
        notifyChanged()
    }

    private fun notifyChanged() {
        for (listener in listeners.toList()) listener.onMatrixChanged()
        editListener?.onEditStateChanged()
    }

    /** Draws the bitmap from the mask, the erased pixels and the colour. */
    private fun rebuild() {
        if (maskLevel != level && !extracted) {
            mask = extractLines(source, width, height, level, morphology)
            maskLevel = level
        }
        val tint = selectedColor?.let { Color.parseColor(it) }
        val pixels = IntArray(width * height)
        for (i in pixels.indices) {
            pixels[i] = when {
                !mask[i] || erased[i] -> Color.TRANSPARENT
                tint != null -> (source[i] and ALPHA_MASK) or (tint and COLOR_MASK) or
                    (if (extracted) 0 else OPAQUE)
                extracted -> source[i]
                else -> source[i] or OPAQUE
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
    }

    companion object {
        private const val DEFAULT_LEVEL = 50
        private const val OPAQUE = -0x1000000
        private const val ALPHA_MASK = -0x1000000
        private const val COLOR_MASK = 0x00FFFFFF

        /** Half widths (dp) of the small, middle and large eraser. */
        private val ERASER_SIZES = intArrayOf(8, 16, 32)

        /**
         * The line mask of a photographed drawing: pixels darker than their surroundings (an
         * adaptive threshold, so uneven light on the paper stays out), gaps in the lines closed
         * with [morphology], then specks smaller than the denoise [level] dropped.
         */
        @JvmStatic
        fun extractLines(argb: IntArray, width: Int, height: Int, level: Int, morphology: Boolean): BooleanArray {
            check(OpenCVLoader.initDebug()) { "OpenCV is not available" }
            val gray = Mat(height, width, CvType.CV_8UC1)
            val values = ByteArray(width * height)
            for (i in argb.indices) {
                val c = argb[i]
                // Clear pixels count as paper.
                values[i] = if (Color.alpha(c) < 128) 255.toByte()
                else ((Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000).toByte()
            }
            gray.put(0, 0, values)
            Imgproc.GaussianBlur(gray, gray, Size(3.0, 3.0), 0.0)
            val lines = Mat()
            val block = (minOf(width, height) / 8) or 1
            Imgproc.adaptiveThreshold(
                gray, lines, 255.0, Imgproc.ADAPTIVE_THRESH_MEAN_C, Imgproc.THRESH_BINARY_INV,
                maxOf(block, 15), 12.0
            )
            if (morphology) {
                val kernel = Imgproc.getStructuringElement(Imgproc.MORPH_ELLIPSE, Size(3.0, 3.0))
                Imgproc.morphologyEx(lines, lines, Imgproc.MORPH_CLOSE, kernel)
            }
            val labels = Mat()
            val stats = Mat()
            val centroids = Mat()
            val count = Imgproc.connectedComponentsWithStats(lines, labels, stats, centroids, 8, CvType.CV_32S)
            // Level 100 drops specks up to 0.2 % of the frame; level 0 keeps everything.
            val minArea = level / 100.0 * level / 100.0 * width * height * 0.002
            val keep = BooleanArray(count)
            for (label in 1 until count) {
                keep[label] = stats.get(label, Imgproc.CC_STAT_AREA)[0] >= minArea
            }
            val labelValues = IntArray(width * height)
            labels.get(0, 0, labelValues)
            val mask = BooleanArray(width * height)
            for (i in mask.indices) mask[i] = keep[labelValues[i]]
            gray.release(); lines.release(); labels.release(); stats.release(); centroids.release()
            return mask
        }
    }
}

/** The edit mode as a property, as the older stamp screen reads and sets it. */
var EditSession.editMode: EditSession.EditMode
    get() = currentTool()
    set(value) = setEditMode(value)
