package com.elsadex.instaxbod.components

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * A round slider: the progress (0..[max]) is the thumb's angle on the ring, clockwise from the
 * top. The sticker and text panels use it for scale and rotation.
 */
class CircularSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    interface OnSeekBarChangeListener {
        fun onProgressChanged(circularSeekBar: CircularSeekBar, progress: Int, fromUser: Boolean)
        fun onStartTrackingTouch(seekBar: CircularSeekBar) {}
        fun onStopTrackingTouch(seekBar: CircularSeekBar) {}
    }

    private var listener: OnSeekBarChangeListener? = null
    private val ring = RectF()
    private val stroke = 6 * resources.displayMetrics.density
    private val track = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = stroke; color = Color.LTGRAY }
    private val filled = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = stroke; color = Color.DKGRAY }

    var max = 100

    /** Set from code, it tells the listener too (not from the user), as a SeekBar does. */
    var progress = 0
        set(value) {
            field = value.coerceIn(0, max)
            invalidate()
            listener?.onProgressChanged(this, field, false)
        }

    fun setOnSeekBarChangeListener(listener: OnSeekBarChangeListener?) {
        this.listener = listener
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        ring.set(stroke, stroke, width - stroke, height - stroke)
        canvas.drawArc(ring, 0f, 360f, false, track)
        canvas.drawArc(ring, -90f, 360f * progress / max, false, filled)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> listener?.onStartTrackingTouch(this)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                listener?.onStopTrackingTouch(this)
                return true
            }
        }
        val degrees = Math.toDegrees(Math.atan2((event.x - width / 2f).toDouble(), (height / 2f - event.y).toDouble()))
        val value = Math.round(((degrees + 360) % 360) / 360 * max).toInt().coerceIn(0, max)
        if (value != progress) {
            // The user's move: the listener hears it once, as from the user.
            val saved = listener
            listener = null
            progress = value
            listener = saved
            saved?.onProgressChanged(this, progress, true)
        }
        return true
    }
}
