package app.qrtouch

import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup

/**
 * Drags the QR code frame inside its parent; a touch that does not move past the touch slop is a
 * tap and goes to [onClick].
 */
class QrTouchListener(private val onClick: (View) -> Unit) : View.OnTouchListener {
    private var downX = 0f
    private var downY = 0f
    private var startX = 0f
    private var startY = 0f
    private var dragging = false

    /** Records a position set from outside, so the next drag starts from there. */
    fun place(view: View, x: Float, y: Float) {
        view.x = x
        view.y = y
        startX = x
        startY = y
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.rawX
                downY = event.rawY
                startX = v.x
                startY = v.y
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = event.rawX - downX
                val dy = event.rawY - downY
                val slop = ViewConfiguration.get(v.context).scaledTouchSlop
                if (dragging || dx * dx + dy * dy > slop * slop) {
                    dragging = true
                    val parent = v.parent as? ViewGroup
                    val maxX = ((parent?.width ?: 0) - v.width).coerceAtLeast(0).toFloat()
                    val maxY = ((parent?.height ?: 0) - v.height).coerceAtLeast(0).toFloat()
                    v.x = (startX + dx).coerceIn(0f, maxX)
                    v.y = (startY + dy).coerceIn(0f, maxY)
                }
            }
            MotionEvent.ACTION_UP -> if (!dragging) onClick(v)
        }
        return true
    }
}
