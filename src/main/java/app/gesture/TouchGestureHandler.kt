package app.gesture

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.sqrt

/**
 * Touch listener that moves its target with one finger and, when [isScaleEnabled], scales and
 * rotates it with two. Taps, double taps and long presses go to [GestureCallbacks]. With
 * [isGuideSnapEnabled] the target snaps to the centre lines of [mainView] (or [parentView]) and
 * the guides it sits on are reported; with [isRemoveOnDragOut] a target released entirely outside
 * [parentView] is reported for removal.
 */
class TouchGestureHandler(
    private val mainView: View?,
    private val parentView: ViewGroup,
    private val isScaleEnabled: Boolean,
    private val isGuideSnapEnabled: Boolean,
    private val isRemoveOnDragOut: Boolean,
    context: Context
) : View.OnTouchListener {

    interface GestureCallbacks {
        fun onTap() {}
        fun onDoubleTap() {}
        fun onLongPress() {}
        fun onRemoveRequested() {}
    }

    interface TransformCallbacks {
        fun onTransformStarted(view: View)

        /** Which centre guides the target sits on; both false once the gesture ends. */
        fun onTransformEnded(horizontalGuideVisible: Boolean, verticalGuideVisible: Boolean)
        fun onScaleChanged(scaledView: View)
        fun onRotationChanged(rotatedView: View)
    }

    private var target: View? = null
    private var gestureCallbacks: GestureCallbacks? = null
    private var transformCallbacks: TransformCallbacks? = null

    private var lastX = 0f
    private var lastY = 0f
    private var startSpacing = 0f
    private var startAngle = 0f
    private var startScale = 1f
    private var startRotation = 0f
    private var twoFingers = false

    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            gestureCallbacks?.onTap()
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            gestureCallbacks?.onDoubleTap()
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            gestureCallbacks?.onLongPress()
        }
    })

    /** The view that moves; without one, the touched view moves. */
    fun setTarget(view: View) {
        target = view
    }

    fun setGestureCallbacks(callbacks: GestureCallbacks) {
        gestureCallbacks = callbacks
    }

    fun setTransformCallbacks(callbacks: TransformCallbacks) {
        transformCallbacks = callbacks
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val view = target ?: v
        detector.onTouchEvent(event)
        // Two-finger spacing and angle are read in the window's orientation: v's own coordinates
        // turn and scale with the target, which would feed the gesture back on itself.
        val points = MotionEvent.obtain(event)
        var parent: Any? = v
        while (parent is View) { points.transform(parent.matrix); parent = parent.parent }
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.rawX
                lastY = event.rawY
                twoFingers = false
                transformCallbacks?.onTransformStarted(view)
            }
            MotionEvent.ACTION_POINTER_DOWN -> if (isScaleEnabled && event.pointerCount == 2) {
                twoFingers = true
                startSpacing = spacing(points)
                startAngle = angle(points)
                startScale = view.scaleX
                startRotation = view.rotation
            }
            MotionEvent.ACTION_MOVE -> if (twoFingers && event.pointerCount >= 2) {
                if (startSpacing > 0f) {
                    val scale = startScale * spacing(points) / startSpacing
                    view.scaleX = scale
                    view.scaleY = scale
                    transformCallbacks?.onScaleChanged(view)
                }
                view.rotation = startRotation + angle(points) - startAngle
                transformCallbacks?.onRotationChanged(view)
            } else if (!twoFingers) {
                view.translationX += event.rawX - lastX
                view.translationY += event.rawY - lastY
                lastX = event.rawX
                lastY = event.rawY
                if (isGuideSnapEnabled) snapToGuides(view)
            }
            MotionEvent.ACTION_POINTER_UP -> {
                // After a pinch the target stays put until every finger is lifted.
                lastX = event.rawX
                lastY = event.rawY
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                transformCallbacks?.onTransformEnded(false, false)
                if (isRemoveOnDragOut && isOutside(view)) gestureCallbacks?.onRemoveRequested()
                twoFingers = false
            }
        }
        points.recycle()
        return true
    }

    private fun snapToGuides(view: View) {
        val area = mainView ?: parentView
        val threshold = 10f * view.resources.displayMetrics.density
        val centerX = view.left + view.translationX + view.width / 2f
        val centerY = view.top + view.translationY + view.height / 2f
        val areaCenterX = area.left + area.width / 2f
        val areaCenterY = area.top + area.height / 2f
        val onVertical = abs(centerX - areaCenterX) < threshold
        val onHorizontal = abs(centerY - areaCenterY) < threshold
        if (onVertical) view.translationX += areaCenterX - centerX
        if (onHorizontal) view.translationY += areaCenterY - centerY
        transformCallbacks?.onTransformEnded(onHorizontal, onVertical)
    }

    private fun isOutside(view: View): Boolean {
        val left = view.left + view.translationX
        val top = view.top + view.translationY
        return left + view.width <= 0 || top + view.height <= 0 ||
            left >= parentView.width || top >= parentView.height
    }

    private fun spacing(event: MotionEvent): Float {
        val x = event.getX(0) - event.getX(1)
        val y = event.getY(0) - event.getY(1)
        return sqrt(x * x + y * y)
    }

    private fun angle(event: MotionEvent): Float {
        val dx = (event.getX(1) - event.getX(0)).toDouble()
        val dy = (event.getY(1) - event.getY(0)).toDouble()
        return Math.toDegrees(atan2(dy, dx)).toFloat()
    }
}
