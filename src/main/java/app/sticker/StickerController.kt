/*
 * Manages sticker icons placed over a RelativeLayout. addIcon inflates a sticker layout, loads its
 * bitmap from a file path, wires the delete and expand buttons and a gesture handler, and adds it
 * to the container hidden until a one-shot layout listener sizes it and shows it. The controller
 * tracks every added icon in one list and keeps at most one selected icon; the resize touch
 * listener and removeSelected act only on that selected icon. Changes are reported through the
 * optional StickerCallback.
 */
package app.sticker

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.elsadex.instaxminiLink.R
import app.gesture.TouchGestureHandler
import app.image.AppUtils
import app.image.ViewExtensions
import kotlin.math.abs

class StickerController(
    private val context: Context,
    private val container: RelativeLayout,
    private var callback: StickerCallback? = null
) {

    /**
     * Sizes are converted from dp once, when the companion object is first initialized, and then
     * shared by every controller.
     */
    companion object {
        val sizes = IconSizes()

        private val SMALL_SIZE = AppUtils.instance.dpToPx(60f)
        private val MEDIUM_SIZE = AppUtils.instance.dpToPx(90f)
        private val LARGE_SIZE = AppUtils.instance.dpToPx(140f)
        private val MAX_SIZE = AppUtils.instance.dpToPx(600f)
    }

    /**
     * Read-only access to the companion's pixel sizes: 60, 90, 140 and 600 dp.
     */
    class IconSizes {
        fun getSmallSize() = SMALL_SIZE
        fun getMediumSize() = MEDIUM_SIZE
        fun getLargeSize() = LARGE_SIZE
        fun getMaxSize() = MAX_SIZE
    }

    private val inflater: LayoutInflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    private val icons = ArrayList<StickerIcon>()
    /**
     * Twice the text_view_margin dimension, truncated to whole pixels; it is added to every size
     * limit so the limits cover the icon plus its margin.
     */
    private val iconMargin = (2 * context.resources.getDimension(R.dimen.text_view_margin)).toInt()
    private var selectedIcon: StickerIcon? = null
    private var locked = false
    /**
     * Position of the first finger at ACTION_DOWN, in the touched view's coordinates; every MOVE
     * measures its delta from here, so the deltas add up over the whole drag.
     */
    private var startX = 0f
    private var startY = 0f
    private var touching = false
    private var pointerId = 0
    private var pinchSpacing = 1f

    /**
     * Only DRAG lets ACTION_MOVE resize; ZOOM and NONE make MOVE do nothing.
     */
    private var mode = TouchMode.NONE

    /**
     * Scale and rotate events pass the sticker's root view, delete passes the inflated layout, and
     * removal passes the icon itself.
     */
    interface StickerCallback {
        fun onScaled(view: View)
        fun onRotated(view: View)
        fun onCleared()
        fun onDeleted(view: View)
        fun onRemoved(icon: StickerIcon)
    }

    private enum class TouchMode(private val code: Int) {
        NONE(0),
        DRAG(1),
        ZOOM(2)
    }

    /**
     * Attached to each icon's expand button, but it always resizes the currently selected icon,
     * whichever button was touched.
     */
    private val touchListener = object : View.OnTouchListener {

        // Sets a square size and moves the frame, with f1 becoming y and f2 becoming x.
        private fun resize(
            layout: FrameLayout,
            f1: Float,
            f2: Float,
            size: Int
        ) {
            layout.layoutParams.height = size
            layout.layoutParams.width = size
            layout.y = f1
            layout.x = f2

            callback?.onScaled(layout)
        }

        override fun onTouch(
            v: View,
            event: MotionEvent
        ): Boolean {

            // With nothing selected the event is still consumed, so the button never passes
            // touches on.
            val icon = selectedIcon ?: return true

            val view = icon.rootView

            when (event.action and MotionEvent.ACTION_MASK) {

                MotionEvent.ACTION_DOWN -> {
                    mode = TouchMode.DRAG
                    startX = event.x
                    startY = event.y
                    touching = true
                    pointerId = event.getPointerId(0)
                }

                MotionEvent.ACTION_MOVE -> {

                    val frameLayout =
                        view.findViewById<FrameLayout>(R.id.iconFrameLayout)
                            ?: return true

                    if (mode == TouchMode.DRAG) {

                        val pointerIndex = event.findPointerIndex(pointerId)

                        val x = event.getX(pointerIndex)
                        val y = event.getY(pointerIndex)

                        var moveX = Math.round(x - startX)
                        var moveY = Math.round(y - startY)

                        // Keep the icon square by growing both sides by the larger drag delta
                        if (moveX > moveY) moveY = moveX
                        else if (moveY > moveX) moveX = moveY

                        // The names are crossed: layoutY holds the new x and layoutX the new y,
                        // and resize assigns them back to the right axes. The frame moves by half
                        // the delta on each axis.
                        val layoutY = frameLayout.x + moveX / 2f
                        val layoutX = frameLayout.y + moveY / 2f

                        // Both candidate sizes use the equalized delta. Example: a measured
                        // 200x200 frame with moveX 30 and moveY 10 gives moveY 30, so both
                        // candidates are 230 and the frame moves by 15 px on each axis.
                        val parentLayoutX = frameLayout.measuredHeight + moveY
                        val parentLayoutY = frameLayout.measuredWidth + moveX

                        val parentView = frameLayout.parent as ViewGroup
                        val maxSizeX = parentView.measuredWidth / 2f
                        val maxSizeY = parentView.measuredHeight / 2f

                        // The smaller candidate is used. It is applied only if it lies between the
                        // small and max sizes (both plus margin), and only if the frame's
                        // translation on that axis is under half the parent's size, or the new
                        // size is larger than the measured one.
                        if (parentLayoutX < parentLayoutY) {

                            if (parentLayoutX <= sizes.getMaxSize() + iconMargin
                                && sizes.getSmallSize() + iconMargin <= parentLayoutX
                            ) {
                                if (abs(frameLayout.translationY) < maxSizeY ||
                                    parentLayoutX > frameLayout.measuredHeight
                                ) {
                                    resize(
                                        frameLayout,
                                        layoutX,
                                        layoutY,
                                        parentLayoutX
                                    )
                                }
                            }

                        } else {

                            if (parentLayoutY <= sizes.getMaxSize() + iconMargin
                                && sizes.getSmallSize() + iconMargin <= parentLayoutY
                            ) {
                                if (abs(frameLayout.translationX) < maxSizeX ||
                                    parentLayoutY > frameLayout.measuredWidth
                                ) {
                                    resize(
                                        frameLayout,
                                        layoutX,
                                        layoutY,
                                        parentLayoutY
                                    )
                                }
                            }
                        }

                        // Moves the pivot to the new center while offsetting translation, so a
                        // view that is already scaled or rotated does not jump when its size
                        // changes.
                        setPivotKeepPosition(
                            frameLayout,
                            frameLayout.layoutParams.width / 2f,
                            frameLayout.layoutParams.height / 2f,
                            false
                        )

                        frameLayout.requestLayout()
                    }
                }

                MotionEvent.ACTION_POINTER_DOWN -> {

                    // A second finger that lands more than 10 px from the first switches to ZOOM,
                    // which turns off drag resizing for the rest of the gesture.
                    pinchSpacing =
                        AppUtils.instance.getFingerSpacing(event)

                    if (pinchSpacing > 10f)
                        mode = TouchMode.ZOOM
                }

                // Lifting any finger ends resizing; a new ACTION_DOWN is needed to start again.
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_POINTER_UP -> {

                    mode = TouchMode.NONE
                    touching = false
                }
            }

            return true
        }
    }

    /**
     * Each call builds a new handler bound to the container, so every attach replaces the image's
     * touch listener with fresh state.
     */
    private fun createGestureHandler(): TouchGestureHandler {
        return TouchGestureHandler(
            null,
            container,
            true,
            false,
            true,
            context
        )
    }

    /**
     * Hides the icon first; IconLayoutListener shows it again after it has sized the frame.
     */
    private fun attachLayoutListener(
        view: View,
        type: Int,
        icon: StickerIcon
    ) {

        ViewExtensions.INSTANCE.makeInvisible(icon.rootView)

        view.viewTreeObserver.addOnGlobalLayoutListener(
            IconLayoutListener(view, this, type, icon)
        )
    }

    private fun setIconBitmap(
        imageView: ImageView,
        url: String
    ) {
        val myBitmap = BitmapFactory.decodeFile(url)
        imageView.setImageBitmap(myBitmap)
    }

    /**
     * Gestures go on the inner image view; scale and rotation changes report the outer root view
     * rather than the view the handler passes in.
     */
    private fun attachGestures(
        view: View,
        iconView: View,
        icon: StickerIcon
    ) {

        val iconImage =
            iconView.findViewById<ImageView>(R.id.imageViewIcon)

        val gestureHandler = createGestureHandler()

        gestureHandler.setTarget(iconView)

        gestureHandler.setGestureCallbacks(
            object : TouchGestureHandler.GestureCallbacks {
                override fun onRemoveRequested() {
                    callback?.onRemoved(icon)
                }
            }
        )

        gestureHandler.setTransformCallbacks(
            object : TouchGestureHandler.TransformCallbacks {
                override fun onTransformStarted(view: View) {}
                override fun onTransformEnded(
                    scaleChanged: Boolean,
                    rotationChanged: Boolean
                ) {
                }

                override fun onScaleChanged(scaledView: View) {
                    callback?.onScaled(view)
                }

                override fun onRotationChanged(rotatedView: View) {
                    callback?.onRotated(view)
                }
            }
        )

        iconImage.setOnTouchListener(gestureHandler)
    }

    private fun addIconView(
        view: View,
        type: Int,
        icon: StickerIcon
    ) {

        // A layout inflated with a null parent has no layout params of its own, so this supplies
        // MATCH_PARENT for the container.
        val params =
            RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )

        container.addView(view, params)

        attachLayoutListener(view, type, icon)
    }

    /**
     * Before and after the pivot changes, maps the view's local origin through its transform
     * matrix and subtracts the shift from the translation. Example: at scale 2, moving pivotX from
     * 0 to 50 maps the origin 50 px further left, so translationX grows by 50.
     */
    private fun setPivotKeepPosition(
        view: View,
        f1: Float,
        f2: Float,
        skipTranslation: Boolean
    ) {

        val original = floatArrayOf(0f, 0f)

        view.matrix.mapPoints(original)

        view.pivotX = f1
        view.pivotY = f2

        val updated = floatArrayOf(0f, 0f)

        view.matrix.mapPoints(updated)

        val deltaX = updated[0] - original[0]
        val deltaY = updated[1] - original[1]

        if (!skipTranslation) {
            view.translationX -= deltaX
            view.translationY -= deltaY
        }
    }

    /**
     * The icon's onDeselect callback reports removal only while the controller is unlocked; the
     * selection is cleared either way.
     */
    fun deselect() {
        selectedIcon?.hideBorder()
        selectedIcon?.onDeselect {
            if (!isLocked()) {
                callback?.onRemoved(it)
            }
        }
        selectedIcon = null
    }

    fun getCurrentIcon() = selectedIcon

    /**
     * Only persistent icons are included, each as "id_key".
     */
    fun getIconKeys(): ArrayList<String> {
        val ids = ArrayList<String>()
        for (icon in icons) {
            if (icon.isPersistent())
                ids.add("${icon.getId()}_${icon.getKey()}")
        }
        return ids
    }

    fun getIconIds(): ArrayList<String> {
        val ids = ArrayList<String>()
        for (icon in icons)
            ids.add(icon.getId())
        return ids
    }

    /**
     * False when nothing is selected.
     */
    fun isSelected(fgIcon: StickerIcon): Boolean {
        selectedIcon?.let { return (it == fgIcon) }
        return false
    }

    fun hasIcons(): Boolean {
        return icons.isNotEmpty()
    }

    fun isLocked(): Boolean {
        return locked
    }

    /**
     * Does nothing when nothing is selected; otherwise it removes the view and the list entry and
     * then fires onCleared.
     */
    fun removeSelected() {

        selectedIcon?.let {
            container.removeView(it.rootView)
            icons.remove(it)
            selectedIcon = null
            callback?.onCleared()
        }
    }

    /**
     * The selection is set even if the frame is missing, but gestures and onAttached run only when
     * the frame is found. Each call installs a new gesture handler.
     */
    fun select(fgIcon: StickerIcon) {

        selectedIcon = fgIcon

        val iconView =
            fgIcon.rootView.findViewById<FrameLayout>(R.id.iconFrameLayout)

        if (iconView != null) {
            attachGestures(
                fgIcon.rootView,
                iconView,
                fgIcon
            )

            fgIcon.onAttached()
        }
    }

    fun setCallback(iconCallback: StickerCallback) {
        callback = iconCallback
    }

    /**
     * Inflates the layout, wires it, adds it to the container and the list, and makes the new icon
     * the selection, without calling select or onAttached.
     */
    fun addIcon(
        iconPath: String,
        type: Int,
        label: String?,
        number: Int?
    ): StickerIcon {

        val layout =
            inflater.inflate(
                R.layout.item_sticker_editor_layout,
                null
            )

        // A generated id keeps several inflated copies of the same layout apart inside the
        // container.
        layout.id = View.generateViewId()

        val imageView =
            layout.findViewById<ImageView>(R.id.imageViewIcon)

        val deleteButton =
            layout.findViewById<LinearLayout>(R.id.deleteIconButton)

        val borderFl =
            layout.findViewById<FrameLayout>(R.id.iconFrameBorder)

        val expandButton =
            layout.findViewById<LinearLayout>(R.id.expandIconButton)

        borderFl.tag = true

        deleteButton.setOnClickListener {
            callback?.onDeleted(layout)
        }

        setIconBitmap(imageView, iconPath)

        expandButton.setOnTouchListener(touchListener)

        val fgIcon = StickerIcon(
            context,
            layout,
            iconPath,
            type,
            label,
            number
        )

        val iconView =
            layout.findViewById<View>(R.id.iconFrameLayout)

        attachGestures(layout, iconView, fgIcon)

        addIconView(layout, type, fgIcon)

        container.requestLayout()

        icons.add(fgIcon)

        selectedIcon = fgIcon

        return fgIcon
    }

    fun containsIcon(stickerIcon: StickerIcon): Boolean {
        return icons.isNotEmpty() && icons.contains(stickerIcon)
    }

    /**
     * Sizes a newly added icon's frame on its first layout pass: emoji get the medium size and
     * every other type gets the large size, plus margin.
     */
    private class IconLayoutListener(
        private val view: View,
        private val controller: StickerController,
        private val type: Int,
        private val icon: StickerIcon
    ) : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Removes itself before doing anything else, so later layout passes cannot size the
            // frame again.
            view.viewTreeObserver.removeOnGlobalLayoutListener(this)
            val frame = view.findViewById<FrameLayout>(R.id.iconFrameLayout)
            val iconMargin =
                (2 * controller.context.resources.getDimension(R.dimen.text_view_margin)).toInt()

            val p = sizes

            if (type == StickerType.EMOJI.value) {
                frame.layoutParams.height = p.getMediumSize() + iconMargin
                frame.layoutParams.width = p.getMediumSize() + iconMargin
            } else {
                frame.layoutParams.height = p.getLargeSize() + iconMargin
                frame.layoutParams.width = p.getLargeSize() + iconMargin
            }

            frame.requestLayout()

            // Preparing the icon, applying its size and showing it all wait 150 ms on the main
            // thread; until then the icon stays invisible.
            Handler(Looper.getMainLooper()).postDelayed(
                {

                    icon.prepare()
                    icon.applySize(
                        icon.getSize()
                    )

                    ViewExtensions.INSTANCE.show(icon.rootView)
                },
                150
            )
        }
    }
}
