/*
 * Keeps a set of movable text boxes over an image: addText inflates a box, gives it a generated
 * view id and a fresh TextProperties under that id, and hands its frame to a TouchGestureHandler
 * for dragging, scaling and rotating. The box's expansion button sends its touches to onTouch,
 * which resizes the frame directly. One box at a time is tracked in selectedView, and the colour,
 * background, typeface, gravity, shadow and hue setters act on that box and also write into its
 * TextProperties. The close button and the taps on a box only notify the TextEditListener; the box
 * is removed or selected when removeTextView or selectTextView is called. An eyedropper view
 * placed in the magnifier container samples a snapshot of the image and passes each picked colour
 * to the text or background setter.
 */
package app.textedit.menu

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.core.graphics.ColorUtils
import selmenia.SelmeNiaView
import selmenia.GuidelineView
import com.elsadex.instaxbod.texteditor.components.AutoResizeTextView
import com.elsadex.instaxminiLink.R
import app.gesture.TouchGestureHandler
import app.text.TextColorSource
import app.text.TextProperties
import app.image.AppConfig
import app.image.AppUtils
import textedit.TextFilter
import java.util.LinkedHashMap
import kotlin.math.roundToInt

/**
 * Copies every setting from the Builder in init and creates its own eyedropper view there.
 */
class TextEditorOverlay(builder: Builder) : View.OnTouchListener {
    private val inflater: LayoutInflater
    /**
     * Told about scale changes by applyHeight, restoreOriginalSize and the gesture handlers; the
     * handlers read it through viewListener.
     */
    private var activeViewListener: ActiveViewListener? = null
    /**
     * Created in init, put into the magnifier container by showMagnifier and taken out again when
     * that container is cleared.
     */
    private var selmeNiaView: SelmeNiaView?
    private var colorTarget: ColorTarget = ColorTarget.TEXT_COLOR
    private var context: Context
    private var guidelineView: GuidelineView
    private var imageContainer: ViewGroup
    /**
     * Comes from the builder and is passed straight into every TouchGestureHandler.
     */
    private var isAutoMeasureEnabled: Boolean = false

    // the first color pick after the dropper is shown is ignored
    private var skipColorPick: Boolean = true
    private var magnifierView: RelativeLayout
    /**
     * Builder anchor view, given to each TouchGestureHandler as its first argument.
     */
    private var mainView: View? = null
    private var previewReceiver: TextEditListener? = null
    private var rootView: RelativeLayout
    private var secondView: View? = null
    /**
     * Root of the box the setters act on; it becomes null after deselect or removeTextView, and
     * activeView reads it.
     */
    private var selectedView: View? = null
    /**
     * Receives add, remove, select, edit and delete events; editListener reads it.
     */
    private var editReceiver: TextEditListener? = null

    /**
     * Keyed by each box root's generated view id. getTextStates walks textViews rather than this
     * map, so the order and membership of its result follow textViews.
     */
    private var textSavedStates: LinkedHashMap<Int, TextProperties> = LinkedHashMap()
    /**
     * Box roots currently inside rootView, kept in the order they were added.
     */
    private var textViews: ArrayList<View> = arrayListOf()
    /**
     * Gets every root that removeTextView takes out of rootView.
     */
    private var textViewsToRemove: ArrayList<View> = arrayListOf()
    private var typeface: Typeface? = null

    companion object {
        /**
         * 700 dp and 70 dp converted to pixels by AppUtils.dpToPx and truncated to Int.
         */
        val MAX_SIZE = AppUtils.dpToPx(700f).toInt()
        val MIN_SIZE = AppUtils.dpToPx(70f).toInt()
    }

    /**
     * Called with the box that was scaled or rotated, by resizing, restoring and the gesture
     * handlers.
     */
    interface ActiveViewListener {
        fun onViewRotated(view: View)

        fun onViewScaled(view: View)
    }

    /**
     * onColorEditCompleted has an empty default body, so implementers may leave it out. It fires
     * on long press, onEditCompleted on double tap of the selected box, onSelected on tap,
     * onTextDeleted from the close button, and onAdded and onRemoved with the new box count.
     */
    interface TextEditListener {
        fun onColorEditCompleted(rootView: View, text: String, @ColorInt colorCode: Int) {}

        fun onEditCompleted(view: View, text: String)

        fun onAdded(textCount: Int)

        fun onRemoved(textCount: Int)

        fun onSelected(view: View)

        fun onTextDeleted(view: View)

    }

    /**
     * onTouch resizes in DRAG only. ZOOM, which is set when a second finger lands far enough away,
     * makes move events be ignored until a pointer goes up or a new ACTION_DOWN arrives.
     */
    private enum class DragMode(private val steps: Int) {
        NONE(0),
        DRAG(1),
        ZOOM(2)
    }

    /**
     * Chosen through useTextColor and useBackgroundColor, and decides which setter gets eyedropper
     * colours.
     */
    private enum class ColorTarget {
        TEXT_COLOR,
        BACKGROUND_COLOR
    }

    /**
     * Only the five constructor values can be supplied. anchorView, secondView and typeface start
     * as null and autoMeasure starts as true, and init reads all of them through the getters.
     */
    class Builder(
        private val context: Context,
        private val parentLayout: RelativeLayout,
        private val guidelineView: GuidelineView,
        private var imageMagnifierView: RelativeLayout,
        private var imageViewHolder: ViewGroup
    ) {
        fun build(): TextEditorOverlay = TextEditorOverlay(this)

        fun getContext(): Context = context

        fun getParentLayout(): RelativeLayout = parentLayout

        fun getGuidelineView(): GuidelineView = guidelineView

        fun getMagnifierView(): RelativeLayout = imageMagnifierView

        fun getImageViewHolder(): ViewGroup = imageViewHolder

        fun getAnchorView(): View? = anchorView

        fun getSecondView(): View? = secondView

        fun getTypeface(): Typeface? = typeface

        fun isAutoMeasure(): Boolean = autoMeasure

        private var anchorView: View? = null
        private var secondView: View? = null
        private var autoMeasure: Boolean = true
        private var typeface: Typeface? = null
    }

    /**
     * In a vertical drag the width and x are applied as given. In a horizontal drag the text size
     * is pinned by setting both limits to the current size, and the box may always widen but may
     * shrink only while measured width plus deltaX stays at least one text size. For example, with
     * a 60 px text size, a width of 100 and a deltaX of -50, the result is 50 < 60, so nothing
     * changes.
     */
    private fun applyWidth(
        resizeView: View,
        newW: Int,
        newX: Float,
        contentView: AutoResizeTextView,
        deltaX: Int
    ) {
        if (verticalDrag) {
            resizeView.layoutParams.width = newW
            resizeView.x = newX
        } else {
            contentView.maximumTextSize = contentView.textSize
            contentView.minTextSize = contentView.textSize
            if (contentView.measuredWidth + deltaX >= contentView.textSize || deltaX > 0) {
                resizeView.layoutParams.width = newW
                resizeView.x = newX
            }
        }
    }

    /**
     * A vertical drag changes height and y and reports the scale. A horizontal drag only pins the
     * text size, and its height is then set by fitTextHeight.
     */
    private fun applyHeight(
        resizeView: View,
        newH: Int,
        newY: Float,
        contentView: AutoResizeTextView
    ) {
        if (verticalDrag) {
            resizeView.layoutParams.height = newH
            resizeView.y = newY
            activeViewListener?.onViewScaled(resizeView)
            return
        }
        contentView.maximumTextSize = contentView.textSize
        contentView.minTextSize = contentView.textSize
    }

    /**
     * Progress 50 means no rotation and each step is 3.6 degrees. For example, 75 gives 25 * 3.6 =
     * 90 and 20 gives -(30 * 3.6) = -108. Subtracting the current rotation and then adding the
     * difference leaves the frame at that absolute angle.
     */
    private fun rotateText(progress: Int) {
        val activeRoot = activeView ?: return
        val txtFrame: FrameLayout = activeRoot.findViewById(R.id.txtFrameLayout) ?: return

        var total = progress - 50
        var angle = if (total < 0) -((50 - progress) * 3.6f) else total * 3.6f
        angle -= txtFrame.rotation
        txtFrame.rotation += angle
    }

    private fun resizeText(progress: Int) {
        val activeRoot = activeView ?: return
        val txtFrame: FrameLayout = activeRoot.findViewById(R.id.txtFrameLayout) ?: return

        // Target width comes from AppUtils.percentToPixels for the given progress.
        val newWidth = AppUtils.percentToPixels(progress, context).toInt()
        val currentWidth = txtFrame.measuredWidth
        var widthDelta = newWidth - currentWidth

        // The height changes by the same amount as the width. For example, a 300x200 frame with a
        // target width of 350 gives a width delta of 50 and a new height of 250.
        var heightDelta = widthDelta + txtFrame.measuredHeight

        // Margin counted on both sides; the same padding widens every min and max bound in this
        // class.
        val padding = (2 * context.resources.getDimension(R.dimen.text_view_margin)).toInt()
        val minDimension = AppConfig.smallSizePx + padding
        val maxDimension = AppConfig.largeSizePx + padding

        // scale width
        if (newWidth in minDimension..maxDimension) {
            // Each side is applied on its own, so a width in range can change while an
            // out-of-range height stays as it was.
            txtFrame.layoutParams.width = newWidth
        }

        // scale height
        if (heightDelta in minDimension..maxDimension) {
            txtFrame.layoutParams.height = heightDelta
        }

        // keep center pivot
        adjustPivot(txtFrame, txtFrame.layoutParams.width.toFloat() / 2f, txtFrame.layoutParams.height.toFloat() / 2f, true)

        txtFrame.requestLayout()
    }

    /**
     * Rotates and then resizes; each step returns without effect when no box is selected.
     */
    fun applyRotationAndScale(scale: Int, rotation: Int) {
        rotateText(rotation)
        resizeText(scale)
    }

    /**
     * The listener removes itself on its first callback, so the block runs once after the box's
     * first layout.
     */
    private fun observeLayout(textViewRoot: View) {
        textViewRoot.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                textViewRoot.viewTreeObserver.removeOnGlobalLayoutListener(this)

                val contentTextView: AutoResizeTextView =
                    textViewRoot.findViewById(R.id.contentTextView)
                val txtFrameLayout: FrameLayout = textViewRoot.findViewById(R.id.txtFrameLayout)

                var height = txtFrameLayout.measuredHeight
                var width = txtFrameLayout.measuredWidth

                val padding = (2 * context.resources.getDimension(R.dimen.text_view_margin)).toInt()
                // Raises either side to at least the small size plus padding.
                if (width < AppConfig.smallSizePx + padding) width = AppConfig.smallSizePx + padding
                if (height < AppConfig.smallSizePx + padding) height = AppConfig.smallSizePx + padding

                // apply the minimum size
                txtFrameLayout.layoutParams.height = height
                txtFrameLayout.layoutParams.width = width

                // These sizes become the original layout size that restoreOriginalSize returns the
                // frame to.
                contentTextView.setOriginalLayoutSize(width, height)
                contentTextView.refitText()
                // Stores the fitted size as baseTextSize, which the API 28 width adjustment in
                // onTouch divides by.
                baseTextSize = contentTextView.textSize.also { baseTextSize = it }

                txtFrameLayout.requestLayout()
            }
        })
    }

    /**
     * Shows or hides the border drawable and both corner buttons together, and stores the
     * visibility as a Boolean tag on the border frame; addText starts that tag at true.
     */
    private fun setBorderVisible(textViewRoot: View, visible: Boolean) {
        val closeButton: ImageView = textViewRoot.findViewById(R.id.textViewClose)
        val txtFrameLayout: FrameLayout = textViewRoot.findViewById(R.id.txtFrameBorder)
        val resizeButton: ImageView = textViewRoot.findViewById(R.id.textViewExpansion)

        txtFrameLayout.setBackgroundResource(if (visible) R.drawable.text_editor_text_view_border else 0)
        closeButton.visibility = if (visible) View.VISIBLE else View.GONE
        resizeButton.visibility = if (visible) View.VISIBLE else View.GONE
        txtFrameLayout.tag = visible
    }

    /**
     * A new handler is created on each call and replaces the target's touch listener.
     * selectTextView calls this again, and deselect replaces the handler with the select-only
     * listener from setupSelectTouch.
     */
    private fun attachListeners(textViewRoot: View, target: View) {
        val contentTextView: TextView = target.findViewById(R.id.contentTextView)
        val handler: TouchGestureHandler = createTouchHandler()

        handler.setTarget(target)
        handler.setGestureCallbacks(object : TouchGestureHandler.GestureCallbacks {
            override fun onLongPress() {
                val currentText = contentTextView.text.toString()
                val currentColor = contentTextView.currentTextColor
                editListener?.onColorEditCompleted(textViewRoot, currentText, currentColor)
            }

            // Reports an edit only when the tapped frame belongs to the selected box, so a double
            // tap on another box does nothing.
            override fun onDoubleTap() {
                val clickedTarget: FrameLayout? = activeView?.findViewById(R.id.txtFrameLayout)
                if (target == clickedTarget) {
                    val currentText = contentTextView.text.toString()
                    editListener?.onEditCompleted(textViewRoot, currentText)
                }
            }

            override fun onTap() {
                editListener?.onSelected(textViewRoot)
            }
        })

        handler.setTransformCallbacks(object : TouchGestureHandler.TransformCallbacks {
            override fun onScaleChanged(view: View) {
                viewListener?.onViewScaled(view)
            }

            override fun onRotationChanged(view: View) {
                viewListener?.onViewRotated(view)
            }

            override fun onTransformEnded(horizontalGuidesVisible: Boolean, verticalGuidesVisible: Boolean) {
                guidelineView.setVisible(verticalGuidesVisible, horizontalGuidesVisible)
            }

            override fun onTransformStarted(view: View) {}
        })

        target.setOnTouchListener(handler)
    }



    /**
     * Resize-drag state shared by onTouch, startDrag and stopDrag; it is reset per gesture, not
     * per box.
     */
    private var previousDistance = 0f
    private var touchMode: DragMode = DragMode.NONE
    private var verticalDrag = false
    /**
     * Set on ACTION_DOWN and not updated while moving, so each move's delta is measured from the
     * down position.
     */
    private var touchX = 0f
    private var touchY = 0f
    /**
     * Set by startDrag so that the first applied move fixes the drag direction.
     */
    private var firstMove = false
    private var pointerId = 0
    /**
     * Counts the non-zero moves that are skipped before resizing begins; reset on pointer up.
     */
    private var steps = 0

    /**
     * Placeholder until observeLayout stores the fitted text size.
     */
    private var baseTextSize = 66f

    /**
     * Installed on each box's expansion button. It consumes every event, and it ignores events
     * when no box is selected or when the view's id differs from the selected box's expansion
     * button.
     */
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        val scaledView = activeView ?: return true
        val textView: AutoResizeTextView =
            scaledView.findViewById<View>(R.id.contentTextView) as AutoResizeTextView
        val resizeTarget: ImageView? = scaledView.findViewById(R.id.textViewExpansion)

        if (resizeTarget == null || view.id != resizeTarget.id) {
            return true
        }
        when (event.action and MotionEvent.ACTION_MASK) {
            // Ends the drag and resets the move delay and direction flag, so the next drag starts
            // over.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_UP -> {
                stopDrag()
                firstMove = false
                steps = 0
            }

            MotionEvent.ACTION_DOWN -> {
                startDrag(textView, event)
            }

            MotionEvent.ACTION_MOVE -> {
                val resizeView: FrameLayout? = scaledView.findViewById(R.id.txtFrameLayout)
                if (touchMode != DragMode.DRAG || resizeView == null) {
                    return true
                }

                // Restores the default size limits before each move; applyWidth and applyHeight
                // may pin them again.
                textView.minTextSize = textView.minimumDefaultTextSize
                textView.maximumTextSize = textView.maximumDefaultTextSize

                // Follows the pointer that went down first, so a second finger does not move the
                // handle.
                val moveIndex = event.findPointerIndex(pointerId)
                val moveX = event.getX(moveIndex)
                val moveY = event.getY(moveIndex)
                val deltaX: Int = (moveX - touchX).roundToInt()
                val deltaY: Int = (moveY - touchY).roundToInt()

                // Zero moves return before the delay counter, so they do not count toward the
                // three skipped moves.
                if (deltaX == 0 && deltaY == 0) {
                    return true
                }

                // 3 step delay
                if (steps < 3) {
                    // The first three non-zero moves are dropped; the fourth is the first one
                    // applied.
                    steps += 1
                    return true
                }

                if (firstMove) {
                    firstMove = false
                    // Direction is locked once per drag and ties count as vertical. For example,
                    // deltaX 5 and deltaY -5 give a vertical drag.
                    verticalDrag = Math.abs(deltaY) >= Math.abs(deltaX)
                }

                // The position moves by half the size change. For example, deltaX 40 widens the
                // box by 40 and shifts x by 20.
                var newX = resizeView.x + deltaX / 2f
                val newY = resizeView.y + deltaY / 2f


                var newHeight = deltaY + resizeView.measuredHeight
                var newWidth = deltaX + resizeView.measuredWidth
                val padding = (2 * context.resources.getDimension(R.dimen.text_view_margin)).toInt()



                val parentView: ViewGroup = resizeView.parent as ViewGroup
                val centerX = parentView.measuredWidth / 2f
                val centerY = parentView.measuredHeight / 2f

                // extra minimum width on API 28
                var fix: Int
                // On API 28 only, the minimum width is raised in step with the text size. For
                // example, a textSize twice baseTextSize gives 2 * 24 dp + 8 dp = 56 dp extra; a
                // smaller size gives 8 dp.
                if (Build.VERSION.SDK_INT == 28) {
                    val textSize = textView.textSize
                    fix = (if (textSize > baseTextSize) {
                        textSize / baseTextSize * AppUtils.dpToPx(24f) + AppUtils.dpToPx(8f)
                    } else {
                        AppUtils.dpToPx(8f)
                    }).toInt()
                } else {
                    fix = 0
                }


                val minWidth = AppConfig.smallSizePx + padding + fix
                val minHeight = AppConfig.smallSizePx + padding
                val maxDimension = AppConfig.largeSizePx + padding

                // resize width
                if (newWidth in minWidth..maxDimension) {
                    // Growing is always allowed. Shrinking is allowed only while the box's
                    // horizontal translation is under half the parent's width.
                    if (Math.abs(resizeView.translationX) < centerX || newWidth > resizeView.measuredWidth) {
                        applyWidth(resizeView, newWidth, newX, textView, deltaX)
                    }
                }

                // resize height
                if (newHeight in minHeight..maxDimension) {
                    // Same rule vertically, using half the parent's height.
                    if (Math.abs(resizeView.translationY) < centerY || newHeight > resizeView.measuredHeight) {
                        applyHeight(resizeView, newHeight, newY, textView)
                    }
                }

                // Re-centres the pivot on the new size and corrects the translation so the box
                // does not jump on screen.
                adjustPivot(
                    resizeView, resizeView.layoutParams.width.toFloat() / 2f,
                    resizeView.layoutParams.height.toFloat() / 2f, false
                )

                resizeView.requestLayout()

                // After a horizontal drag the height is refitted to the text laid out at the new
                // width.
                if (!verticalDrag) {
                    fitTextHeight(textView, resizeView, deltaX)
                }
            }

            // Two fingers more than 10 px apart switch to ZOOM, which blocks resizing for the rest
            // of the gesture.
            MotionEvent.ACTION_POINTER_DOWN -> {
                previousDistance = AppUtils.getFingerSpacing(event)
                if (previousDistance > 10f) {
                    touchMode = DragMode.ZOOM
                }
            }
        }
        return true
    }

    /**
     * Lays out the text at the current width minus padding and the current size, and takes the
     * difference between that height and the view's measured height.
     */
    private fun fitTextHeight(
        contentTextView: AutoResizeTextView,
        contentFrameView: View,
        deltaX: Int
    ) {
        val padding = (2 * context.resources.getDimension(R.dimen.text_view_margin)).toInt()
        val textWidth = contentTextView.measuredWidth - padding

        val textSize = contentTextView.textSize
        val textBounds = contentTextView.buildLayout(textWidth, textSize)
        val textHeight = textBounds.height

        val deltaY = textHeight - contentTextView.measuredHeight

        // When narrowing, the frame only grows to fit taller text. When widening, any difference
        // below 3 dp is applied, including negative ones. For example, a deltaY of -20 shrinks the
        // frame by 20.
        if (deltaX < 0) {
            if (deltaY > 0) {
                growHeight(contentFrameView, deltaY, padding, this)
            }
        } else if (deltaX > 0) {
            if (deltaY < AppUtils.dpToPx(3f)) {
                growHeight(contentFrameView, deltaY, padding, this)
            }
        }
    }

    /**
     * Adds deltaY to the frame's layout height within the padded small and large bounds and
     * re-centres the pivot; out-of-range results are ignored. The overlay argument receives this
     * instance.
     */
    private fun growHeight(
        contentFrameView: View,
        deltaY: Int,
        padding: Int,
        overlay: TextEditorOverlay
    ) {
        val newHeight = contentFrameView.layoutParams.height + deltaY
        val minDimension = AppConfig.smallSizePx + padding
        val maxDimension = AppConfig.largeSizePx + padding

        if (newHeight in minDimension..maxDimension) {
            contentFrameView.layoutParams.height = newHeight
            overlay.adjustPivot(
                contentFrameView, contentFrameView.layoutParams.width.toFloat() / 2f,
                contentFrameView.layoutParams.height.toFloat() / 2f, true
            )
            contentFrameView.requestLayout()
        }
    }

    /**
     * Records where the first pointer went down and its id, and sets firstMove so that direction
     * is chosen on the first applied move.
     */
    private fun startDrag(textView: AutoResizeTextView, event: MotionEvent) {
        touchMode = DragMode.DRAG
        textView.maxLines = 0
        textView.minLines = 1
        touchX = event.x
        touchY = event.y
        firstMove = true
        pointerId = event.getPointerId(0)
    }

    private fun stopDrag() {
        touchMode = DragMode.NONE
    }

    /**
     * Always adds vertical centring to the view's gravity, but stores only the given flag in the
     * box's TextProperties.
     */
    fun setTextGravity(flag: Int) {
        val activeRoot = activeView ?: return
        val contentTextView: TextView = activeRoot.findViewById(R.id.contentTextView)
        contentTextView.gravity = flag or Gravity.CENTER_VERTICAL
        val props = textSavedStates[activeRoot.id]
        props?.setAlignment(flag)
    }

    /**
     * The colour source and list index are stored only when the box has a state entry; a null
     * index leaves the stored index unchanged.
     */
    fun setBackgroundColor(
        @ColorInt color: Int, colorSource: TextColorSource,
        textColorListIndex: Int? = null
    ) {
        val activeRoot = activeView ?: return

        val props = textSavedStates[activeRoot.id]
        props?.setTextBGColorSource(colorSource)

        if (textColorListIndex != null) {
            props?.setTextBGColorListIndex(textColorListIndex)
        }

        val backgroundView = activeRoot.findViewById<FrameLayout>(R.id.textBackground)
        backgroundView.setBackgroundColor(color)
    }

    /**
     * On API 31 and above an enabled shadow is recoloured so that its alpha follows the new text
     * colour.
     */
    fun setTextColor(
        @ColorInt color: Int, colorSource: TextColorSource,
        textColorListIndex: Int? = null
    ) {
        val activeRoot = activeView ?: return

        val props = textSavedStates[activeRoot.id]
        props?.setTextColorSource(colorSource)

        if (textColorListIndex != null) {
            props?.setTextColorListIndex(textColorListIndex)
        }

        val contentTextView: TextView = activeRoot.findViewById(R.id.contentTextView)
        contentTextView.setTextColor(color)

        if (props?.getHasShadow() == true) {
            if (Build.VERSION.SDK_INT >= 31) {
                applyShadowColor(contentTextView)
            }
        }
    }

    /**
     * Stores the font index, refits the text for the new typeface and asks the box's parent for a
     * new layout.
     */
    fun setTypeface(typeface: Typeface, fontIndex: Int) {
        val activeRoot = activeView ?: return

        val props = textSavedStates[activeRoot.id]
        props?.setFontIndex(fontIndex)

        val contentTextView: AutoResizeTextView =
            activeRoot.findViewById<View>(R.id.contentTextView) as AutoResizeTextView
        contentTextView.setTypeface(typeface)
        contentTextView.refitText()

        val parent: ViewGroup = activeRoot.parent as ViewGroup
        parent.requestLayout()
    }

    /**
     * The previous box loses its border, and its frame goes back to the listener that only reports
     * selection.
     */
    fun deselect() {
        val prevSelected = activeView

        if (prevSelected != null) {
            hideBorder(prevSelected)
            setupSelectTouch(prevSelected)
        }

        selectedView = null
    }

    /**
     * Removes the eyedropper from the magnifier and re-arms the ignore-first-pick flag; the text
     * boxes stay.
     */
    fun clearAll() {
        selmeNiaView?.removeAllViews()
        magnifierView.removeAllViews()
        skipColorPick = true
    }

    /**
     * Views not tracked here are ignored. The selection is cleared even if another box was
     * selected, and the listener gets the remaining count.
     */
    fun removeTextView(viewToRemove: View) {
        if (textViews.isNotEmpty() && textViews.contains(viewToRemove)) {
            rootView.removeView(viewToRemove)
            textViews.remove(viewToRemove)
            textViewsToRemove.add(viewToRemove)
            selectedView = null
            editReceiver?.onRemoved(textViews.size)
        }
    }

    val textCount: Int
        get() = textViews.size

    /**
     * Returns a read-only snapshot in box order; boxes without a state entry are skipped.
     */
    fun getTextStates(): List<TextProperties> {
        val states = ArrayList<TextProperties>()
        for (textView in textViews) {
            val tag = textView.id

            val state = textSavedStates[tag]
            if (state != null) {
                states.add(state)
            }
        }
        return states.toList()
    }

    fun isTextView(view: View): Boolean {
        return textViews.isNotEmpty() && textViews.contains(view)
    }

    fun restoreOriginalSize() {
        val activeRoot = activeView ?: return
        val contentTextView = activeRoot.findViewById<View>(R.id.contentTextView) as AutoResizeTextView
        val contentFrameView: FrameLayout = activeRoot.findViewById(R.id.txtFrameLayout)

        contentFrameView.layoutParams.height = contentTextView.originalLayoutHeight
        contentFrameView.layoutParams.width = contentTextView.originalLayoutWidth
        contentFrameView.requestLayout()

        adjustPivot(contentFrameView, contentFrameView.layoutParams.width.toFloat() / 2f, contentFrameView.layoutParams.height.toFloat() / 2f, true)

        activeViewListener?.onViewScaled(activeRoot)
    }

    /**
     * Text hue or saturation, read from activeState.
     */
    fun getOffsetX(hue: Boolean): Float {
        return if (hue) activeState.getTextHue() else activeState.getTextSaturation()
    }

    /**
     * Background hue or saturation, read from activeState.
     */
    fun getOffsetY(hue: Boolean): Float {
        return if (hue) activeState.getBackgroundHue() else activeState.getBackgroundSaturation()
    }

    /**
     * Falls back to a new TextProperties that is not stored, so changes made to that fallback are
     * lost.
     */
    val activeState: TextProperties
        get() {
            val activeTextId = selectedView?.id
            val props: TextProperties? = textSavedStates[activeTextId]

            return props ?: TextProperties()
        }

    /**
     * Returns white when nothing is selected. For the background it returns 0 when no drawable is
     * set; otherwise it reads the ColorDrawable that FrameLayout.setBackgroundColor installs.
     */
    fun getColor2(isBackground: Boolean): Int {
        var color = Color.WHITE

        val activeRoot = activeView ?: return color

        val contentTextView: TextView = activeRoot.findViewById(R.id.contentTextView)

        if (isBackground) {
            val bgView: FrameLayout = activeRoot.findViewById(R.id.textBackground)

            if (bgView.background != null) {
                val background = bgView.background as ColorDrawable
                color = background.color
            } else {
                color = 0
            }
        } else {
            color = contentTextView.currentTextColor
        }

        return color
    }

    /**
     * Writes text hue or saturation into the selected box's state; nothing happens without a
     * selection or a state entry.
     */
    fun setOffsetX(value: Float, isHue: Boolean) {
        val activeId = activeView?.id ?: return

        val props: TextProperties? = textSavedStates[activeId]
        if (isHue) {
            props?.setTextHue(value)
        } else {
            props?.setTextSaturation(value)
        }
    }

    /**
     * Same as setOffsetX, but for the background hue or saturation.
     */
    fun setOffsetY(value: Float, isHue: Boolean) {
        val activeId = activeView?.id ?: return

        val props = textSavedStates[activeId]
        if (isHue) {
            props?.setBackgroundHue(value)
        } else {
            props?.setBackgroundSaturation(value)
        }
    }

    val activeView: View?
        get() = selectedView

    val viewListener: ActiveViewListener?
        get() = activeViewListener

    val editListener: TextEditListener?
        get() = editReceiver

    /**
     * Compares view ids, not instances.
     */
    fun isSelected(rootView: View): Boolean {
        return selectedView != null && selectedView!!.id == rootView.id
    }

    init {
        context = builder.getContext()
        rootView = builder.getParentLayout()
        textViewsToRemove = ArrayList()
        textViews = ArrayList()
        skipColorPick = true
        magnifierView = builder.getMagnifierView()
        imageContainer = builder.getImageViewHolder()
        guidelineView = builder.getGuidelineView()
        mainView = builder.getAnchorView()
        secondView = builder.getSecondView()
        isAutoMeasureEnabled = builder.isAutoMeasure()
        typeface = builder.getTypeface()
        selmeNiaView = SelmeNiaView(context)
        inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    /**
     * Inflated without a parent; addTextView supplies the layout params. Centring and the typeface
     * are applied only when the builder supplied a typeface.
     */
    private fun createTextView(): View {
        val textViewRoot: View = inflater.inflate(R.layout.item_text_editor_textview, null)
        val contentTextView: TextView? = textViewRoot.findViewById(R.id.contentTextView)

        if (contentTextView != null && typeface != null) {
            contentTextView.gravity = Gravity.CENTER
            contentTextView.typeface = typeface
        }

        return textViewRoot
    }

    private fun createTouchHandler(): TouchGestureHandler {
        return TouchGestureHandler(mainView, rootView, isAutoMeasureEnabled, true, false, context)
    }

    /**
     * Every touch event on the frame, not just taps, reports onSelected and is consumed, so the
     * box cannot be dragged until it is selected again.
     */
    private fun setupSelectTouch(view: View) {
        val txtFrameLayout: FrameLayout = view.findViewById(R.id.txtFrameLayout)

        txtFrameLayout.setOnTouchListener { v, event ->
            editReceiver?.onSelected(view)
            true
        }
    }

    fun addText(text: String?, filter: TextFilter?) {
        val textViewRoot: View = createTextView()
        // The id must exist before the state entry is created, because it is the map key.
        textViewRoot.id = View.generateViewId()

        val contentTextView: TextView = textViewRoot.findViewById(R.id.contentTextView)
        val closeButton: ImageView = textViewRoot.findViewById(R.id.textViewClose)
        val borderFrame: FrameLayout = textViewRoot.findViewById(R.id.txtFrameBorder)
        borderFrame.setTag(true)
        val resizeButton: ImageView = textViewRoot.findViewById(R.id.textViewExpansion)


        if (Build.VERSION.SDK_INT < 28) {
            contentTextView.setLayerType(1, null)
        }

        contentTextView.text = text
        if (filter != null) {
            filter.apply(contentTextView)
        }

        // assign view state
        textSavedStates[textViewRoot.id] = TextProperties()

        // The close button only notifies onTextDeleted; removal waits for removeTextView.
        closeButton.setOnClickListener { v -> this.onCloseClicked(textViewRoot, v) }
        resizeButton.setOnTouchListener(this)

        val txtFrameLayout: FrameLayout = textViewRoot.findViewById(R.id.txtFrameLayout)
        // Gesture handling is attached before the box is added, and observeLayout then fixes its
        // size after the first layout.
        attachListeners(textViewRoot, txtFrameLayout)
        addTextView(textViewRoot)

        rootView.requestLayout()
        // The new box becomes the selected one directly, without going through selectTextView.
        selectedView = textViewRoot
        val props = textSavedStates[textViewRoot.id]
        props?.setTextValue(text.toString())
    }

    /**
     * The root fills rootView. Both receivers get the count after the add.
     */
    private fun addTextView(textViewRoot: View) {
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )

        rootView.addView(textViewRoot, params)
        textViews.add(textViewRoot)
        observeLayout(textViewRoot)
        previewReceiver?.onAdded(textViews.size)

        editReceiver?.onAdded(textViews.size)
    }

    private fun onCloseClicked(textViewRoot: View, closeButton: View) {
        editReceiver?.onTextDeleted(textViewRoot)
    }

    private fun showBorder(view: View?) {
        if (view != null) {
            setBorderVisible(view, true)
        }
    }

    fun hideBorder(view: View?) {
        if (view != null) {
            setBorderVisible(view, false)
        }
    }

    /**
     * Deselects first, so the previous box is reset. Then it brings the root and its frame to the
     * front, shows the border and attaches a new gesture handler.
     */
    fun selectTextView(rootView: View) {
        deselect()

        selectedView = rootView

        val contentFrameLayout: FrameLayout? =
            rootView.findViewById(R.id.txtFrameLayout)

        if (contentFrameLayout != null) {
            selectedView!!.bringToFront()

            showBorder(selectedView)
            contentFrameLayout.bringToFront()
            attachListeners(selectedView!!, contentFrameLayout)
        }
    }

    fun setActiveViewListener(listener: ActiveViewListener?) {
        activeViewListener = listener
    }

    fun setEditListener(listener: TextEditListener?) {
        editReceiver = listener
    }

    fun useBackgroundColor() {
        colorTarget = ColorTarget.BACKGROUND_COLOR
    }

    fun useTextColor() {
        colorTarget = ColorTarget.TEXT_COLOR
    }

    /**
     * Only tracked roots are updated; updateViewLayout with the same params makes rootView lay the
     * box out again.
     */
    fun updateText(rootView: View, inputText: String) {
        val contentTextView: TextView? = rootView.findViewById(R.id.contentTextView)
        if (contentTextView != null && textViews.contains(rootView)) {
            contentTextView.text = inputText
            this.rootView.updateViewLayout(rootView, rootView.layoutParams)
            val i = textViews.indexOf(rootView)
            if (i > -1) textViews[i] = rootView
        }
    }

    /**
     * Without a selection it returns early. On API 31 and above the shadow's alpha follows the
     * text colour; below that a fixed dark-gray shadow is used. A zero radius with colour 0 turns
     * the shadow off.
     */
    fun setShadowEnabled(isEnabled: Boolean) {
        val activeTextId = activeView?.id ?: return

        val props = textSavedStates[activeTextId]
        props?.setHasShadow(isEnabled)

        val contentTextView: TextView = activeView!!.findViewById(R.id.contentTextView)
        if (isEnabled) {
            if (Build.VERSION.SDK_INT >= 31) {
                applyShadowColor(contentTextView)
            } else {
                contentTextView.setShadowLayer(4.0f, 3.0f, 3.0f, Color.DKGRAY)
            }
        } else {
            contentTextView.setShadowLayer(0.0f, 0.0f, 0.0f, 0)
        }
    }

    /**
     * For example, a text colour with alpha 128 gives a dark-gray shadow at alpha 128, offset by 3
     * px with a 4 px radius.
     */
    fun applyShadowColor(contentTextView: TextView) {
        val alphaComponent: Int = Color.alpha(contentTextView.currentTextColor)
        contentTextView.setShadowLayer(
            4f, 3f, 3f,
            ColorUtils.setAlphaComponent(Color.DKGRAY, alphaComponent)
        )
    }

    /** Takes the dropper off the magnifier (the colour menu closes). */
    fun hideMagnifier() {
        // Re-arms the flag so the first callback after the next showMagnifier is ignored again.
        magnifierView.removeAllViews()
        skipColorPick = true
    }

    fun showMagnifier() {
        // Does nothing while the container has children, so repeated calls do not add the view
        // twice or take a new snapshot.
        if (magnifierView.getChildCount() == 0) {
            // Snapshot of the image container at this moment; later changes to the image are not
            // seen until the dropper is shown again.
            val bitmap: Bitmap = captureBitmap(imageContainer)
            magnifierView.addView(selmeNiaView)

            selmeNiaView?.bitmap = bitmap
            selmeNiaView?.viewHeight = imageContainer.getHeight().toFloat()
            selmeNiaView?.viewWidth = imageContainer.getWidth().toFloat()
            selmeNiaView?.bringToFront()

            selmeNiaView?.setListener(object : SelmeNiaView.OnColorPickListener {
                override fun onColorPicked(color: String) {
                    // The first callback after showing is dropped. Later colours go to the current
                    // colorTarget; Color.parseColor throws IllegalArgumentException for strings it
                    // cannot parse.
                    if (!skipColorPick) {
                        val parsedColor: Int = Color.parseColor(color)

                        if (colorTarget == ColorTarget.TEXT_COLOR) {
                            setTextColor(parsedColor, TextColorSource.IMAGE_DROPPER)
                        } else {
                            setBackgroundColor(parsedColor, TextColorSource.IMAGE_DROPPER)
                        }
                    }
                    skipColorPick = false
                }
            })
        }
    }

    /**
     * Draws the view into an ARGB_8888 bitmap of its measured size; Bitmap.createBitmap throws if
     * either measured side is zero, so the view must have been laid out.
     */
    private fun captureBitmap(imageComponent: View): Bitmap {
        val bitmap = Bitmap.createBitmap(
            imageComponent.measuredWidth,
            imageComponent.measuredHeight,
            Bitmap.Config.ARGB_8888
        )

        val canvas = Canvas(bitmap)
        imageComponent.draw(canvas)

        return bitmap
    }


    // moves the pivot; unless keepTranslation is set, the translation is corrected so the view stays in place
    private fun adjustPivot(view: View, pivotX: Float, pivotY: Float, keepTranslation: Boolean) {
        // Maps the local origin through the view matrix before and after moving the pivot. For
        // example, at scale 2, moving the pivot from 0 to 50 moves the origin from 0 to 50 * (1 -
        // 2) = -50, so the translation gains 50 to cancel it.
        val pointBefore: FloatArray = floatArrayOf(0f, 0f)

        // before
        view.matrix.mapPoints(pointBefore)

        // modify
        view.pivotX = pivotX
        view.pivotY = pivotY

        // after
        val pointAfter: FloatArray = floatArrayOf(0f, 0f)
        view.matrix.mapPoints(pointAfter)
        val deltaX = pointAfter[0] - pointBefore[0]
        val deltaY = pointAfter[1] - pointBefore[1]

        if (!keepTranslation) {
            view.translationX = view.translationX - deltaX
            view.translationY = view.translationY - deltaY
        }
    }
}
