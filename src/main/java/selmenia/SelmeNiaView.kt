/*
 * Lets the user drag a magnifying cursor over a bitmap and reports the color under the cursor's
 * center as a "#RRGGBB" string. Setting viewWidth builds the view tree: a container of viewWidth
 * by viewHeight holding a 70dp cursor with a dropper icon and a LoupeView ring. Touches on the
 * container move the cursor, and each move recomputes center, picks the pixel there, tells the
 * listener and redraws. onDraw paints a 5x magnified disc of the bitmap around center, and
 * LoupeView strokes a ring in the last picked color. Set viewHeight and bitmap before viewWidth,
 * since initViews reads both.
 */
package selmenia

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import app.image.AppUtils
import com.elsadex.instaxminiLink.R

@SuppressLint("ViewConstructor")
class SelmeNiaView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), View.OnTouchListener {

    // variables
    var bitmap: Bitmap? = null
        set(value) {
            field = value
            invalidate()
        }
    var viewWidth = 0F
        set(value) {
            // Each assignment rebuilds the cursor views and adds another container, and the
            // BitmapShader is created only in initViews, so a bitmap set later is not magnified
            // until this setter runs again.
            field = value
            initViews()
        }
    var viewHeight = 0F

    private var shader: BitmapShader? = null
    private var center: PointF = PointF()
    private val matrix: Matrix = Matrix()
    private val paint: Paint = Paint()
    private var cursor: FrameLayout? = null
    private var dropper: ImageView? = null
    private var loupe: LoupeView? = null
    private var listener: OnColorPickListener? = null
    /**
     * Holds the last successfully picked hex color, starting at white; LoupeView parses it for its
     * ring.
     */
    private var color = "#ffffff"
    private var dragX = 0f
    private var dragY = 0f
    private var pinchDistance = 1F
    private var touchMode = TouchMode.NONE

    // enums
    private enum class TouchMode(private val value: Int) {

        NONE(0),
        DRAG(1),
        ZOOM(2),
    }

    /**
     * Returns null when getPixel throws, for example for coordinates outside the bitmap.
     */
    private fun pickColor(x: Float, y: Float, bitmap: Bitmap): String? {
        return try {

            val pixel: Int = bitmap.getPixel(
                x.toInt(),
                y.toInt()
            )
            val R: Int = Color.red(pixel)
            val G: Int = Color.green(pixel)
            val B: Int = Color.blue(pixel)
            val A: Int = Color.blue(pixel)
            val color: Int = Color.argb(A, R, G, B)
            // Masking with 0xFFFFFF drops alpha, so a pixel with red 255, green 128, blue 0 gives
            // "#FF8000".
            val colorHEX: String = String.format("#%06X", 0xFFFFFF and color)
            colorHEX

        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun initViews() {

        // Set baseview
        setWillNotDraw(false)
        // Container
        val container = FrameLayout(context)
        // Cursor
        cursor = FrameLayout(context)
        loupe = LoupeView(context)
        // Dropper
        dropper = ImageView(context)
        // Create layout params
        val params = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT,
        )

        // Sizing
        container.layoutParams = FrameLayout.LayoutParams(
            viewWidth.toInt(),
            viewHeight.toInt(),
        )

        cursor?.layoutParams = FrameLayout.LayoutParams(
            AppUtils.dpToPx(70F),
            AppUtils.dpToPx(70F),
        )

        // sizing
        loupe?.layoutParams = params
        dropper?.layoutParams = params

        // Dropper icon
        dropper?.setImageResource(R.drawable.button_edit_color_dropper)

        // Arrange hierarchy
        addView(container)
        container.addView(cursor)
        // Positioning
        cursor?.apply {
            // Starts the cursor near the bottom-left corner, 16dp in from the left and 16dp above
            // the container's bottom edge.
            y = viewHeight - AppUtils.dpToPx(16F) - cursor!!.layoutParams.height
            x = AppUtils.dpToPx(16F).toFloat()
            // Hierarchy
            addView(dropper)
            addView(loupe)
            shader =
                if (bitmap != null) BitmapShader(
                    bitmap!!,
                    Shader.TileMode.CLAMP,
                    Shader.TileMode.CLAMP
                ) else null
            // Computes the initial center and picks its color before any touch arrives.
            updateCursor()
            (cursor?.parent as View).setOnTouchListener(this@SelmeNiaView)
        }
    }

    private fun updateCursor() {

        cursor?.let {
            // Layout params are read here because they already hold the 70dp size before the
            // cursor is measured; center is in container coordinates.
            center = PointF(
                it.x + it.layoutParams.width / 2.0f,
                it.y + it.layoutParams.height / 2.0f
            )
            notifyColorChanged()
            paint.reset()
            matrix.reset()
            invalidate()
            loupe?.invalidate()
        }
    }

    private fun moveCursor(event: MotionEvent, view: View) {
        cursor?.let {
            val finalWidthX: Int = view.measuredWidth
            val currentX = event.x.toInt()
            // Each axis moves only while the touch lies inside the view, so dragging past an edge
            // leaves that coordinate where it was. Example: with a 140px-wide cursor, a touch at x
            // = 300 sets x to 230, putting the cursor's middle under the finger.
            if (currentX >= 0 && currentX <= finalWidthX) {
                it.x = event.x - it.measuredWidth / 2f
            }
            val finalWidth = view.measuredHeight
            val currentY = event.y.toInt()
            if (!(currentY < 0 || currentY > finalWidth)) {
                it.y = event.y - it.measuredHeight / 2f
            }
            updateCursor()
        }
    }

    private fun notifyColorChanged() {

        bitmap?.let {
            // center is handed straight to getPixel, so the picked pixel matches the spot only
            // when bitmap pixels line up with container coordinates; points on or past an edge are
            // skipped and no callback fires.
            if (center.x < it.width && center.y < it.height && center.x > 0 && center.y > 0) {
                pickColor(
                    center.x,
                    center.y,
                    bitmap!!,
                )?.let { value ->
                    color = value
                    listener?.onColorPicked(value)
                }
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        try {
            paint.reset()
            paint.shader = shader
            matrix.reset()
            // Scaling 5x about center makes the 32dp-radius disc show the bitmap within 6.4dp of
            // center. With no bitmap the shader is null, the next call throws and the catch skips
            // the disc.
            matrix.postScale(5f, 5f, center.x, center.y)
            paint.shader.setLocalMatrix(matrix)
            canvas.drawCircle(center.x, center.y, AppUtils.dpToPx(32F).toFloat(), paint)
            dropper?.bringToFront()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onTouch(view: View, event: MotionEvent): Boolean {

        // Masking the action lets second-finger down and up events be told apart from the primary
        // ones.
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                touchMode = TouchMode.DRAG
                dragX = view.x - event.rawX
                dragY = view.y - event.rawY
                moveCursor(event, view)
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                pinchDistance = AppUtils.getFingerSpacing(event)
                // A second finger spaced more than 10 from the first, as AppUtils.getFingerSpacing
                // measures it, switches to ZOOM, which only stops ACTION_MOVE from dragging;
                // lifting any finger ends the gesture, so dragging resumes only on a fresh
                // ACTION_DOWN.
                if (pinchDistance > 10F) {
                    touchMode = TouchMode.ZOOM
                }
            }

            MotionEvent.ACTION_MOVE -> {
                if (touchMode == TouchMode.DRAG) {
                    moveCursor(event, view)
                }
            }

            MotionEvent.ACTION_POINTER_UP,
            MotionEvent.ACTION_UP -> {
                touchMode = TouchMode.NONE
            }
        }

        // Consuming every event keeps the later MOVE and UP events of the gesture coming to this
        // listener.
        return true
    }

    fun setListener(listener: OnColorPickListener?) {
        this.listener = listener
    }

    private inner class LoupeView(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : View(context, attrs, defStyleAttr) {

        // variables
        private val paint: Paint = Paint()

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            try {

                paint.reset()
                paint.isAntiAlias = true
                paint.isFilterBitmap = true
                paint.isDither = true
                paint.strokeWidth = AppUtils.dpToPx(3F).toFloat()
                // Reads the outer view's last picked color, so updateCursor invalidates this view
                // after each pick to redraw the ring in it.
                paint.color = Color.parseColor(color)
                paint.style = Paint.Style.STROKE
                canvas.drawCircle(
                    (width / 2f),
                    (height / 2f),
                    AppUtils.dpToPx(32F).toFloat(),
                    paint
                )

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Receives the picked color as "#RRGGBB" each time the cursor's center lands strictly inside
     * the bitmap and the pixel read succeeds.
     */
    interface OnColorPickListener {

        fun onColorPicked(color: String)
    }
}
