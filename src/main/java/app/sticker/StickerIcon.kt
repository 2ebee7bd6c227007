package app.sticker

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.image.AppUtils
import com.elsadex.instaxminiLink.R
import java.io.File

/**
 * One sticker placed by StickerController: its inflated [rootView] (frame, image, border and
 * buttons), the image path, its [StickerType] value and, for collection stickers, the pack label
 * and number.
 */
class StickerIcon(
    val context: Context,
    val rootView: View,
    val path: String,
    val type: Int,
    val label: String?,
    val number: Int?
) {
    private val frame: FrameLayout? = rootView.findViewById(R.id.iconFrameLayout)
    private val border: View? = rootView.findViewById(R.id.iconFrameBorder)
    private val deleteButton: View? = rootView.findViewById(R.id.deleteIconButton)
    private val expandButton: View? = rootView.findViewById(R.id.expandIconButton)

    /** Sticker id: the pack label, or the image file's name for stickers without one. */
    fun getId(): String = label ?: File(path).nameWithoutExtension

    fun getKey(): String = number?.toString() ?: ""

    /** Collection stickers (with a number) are listed by StickerController.getIconKeys. */
    fun isPersistent(): Boolean = number != null

    fun getSize(): Int = frame?.layoutParams?.width ?: 0

    fun applySize(size: Int) {
        val frame = frame ?: return
        frame.layoutParams.width = size
        frame.layoutParams.height = size
        frame.requestLayout()
    }

    /** The scale bar's value for the sticker's size (StickerEditorController's bar, 1..100). */
    fun getScale(): Int = getScaleProgress()

    /** Sizes the sticker from the scale bar's value, over the size range text boxes use. */
    fun setScale(progress: Int) = applySize(AppUtils.percentToPixels(progress, context).toInt())

    /** The frame's width as a percentage of that size range. */
    fun getScaleProgress(): Int = (AppUtils.pixelsToPercent(getSize(), context) * 100).toInt()

    /** The rotation bar's value: 0..100, 50 upright, each 25 a quarter turn. */
    fun getRotation(): Int = Math.round((frame?.rotation ?: 0f) / 3.6f) + 50

    fun setRotation(progress: Int) {
        frame?.rotation = (progress - 50) * 3.6f
    }

    /** Centres the sized frame in its parent before it is first shown. */
    fun prepare() {
        val frame = frame ?: return
        val parent = frame.parent as? ViewGroup ?: return
        frame.x = (parent.width - frame.layoutParams.width) / 2f
        frame.y = (parent.height - frame.layoutParams.height) / 2f
    }

    /** Shows the border and its buttons: the sticker is the selected one. */
    fun onAttached() = setBorderVisible(true)

    fun hideBorder() = setBorderVisible(false)

    /**
     * Called when the sticker loses the selection; [onRemoved] gets it when it was dragged
     * entirely off its parent, so the owner can drop it.
     */
    fun onDeselect(onRemoved: (StickerIcon) -> Unit) {
        val frame = frame ?: return
        val parent = frame.parent as? ViewGroup ?: return
        val left = frame.x
        val top = frame.y
        if (left + frame.width <= 0 || top + frame.height <= 0 || left >= parent.width || top >= parent.height) {
            onRemoved(this)
        }
    }

    private fun setBorderVisible(visible: Boolean) {
        border?.setBackgroundResource(if (visible) R.drawable.sticker_border else 0)
        border?.tag = visible
        deleteButton?.visibility = if (visible) View.VISIBLE else View.GONE
        expandButton?.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
