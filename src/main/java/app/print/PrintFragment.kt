package app.print

import android.content.Context
import android.graphics.ColorMatrix
import android.view.View
import androidx.fragment.app.Fragment
import app.image.ImageUtils
import app.imagepicker.fragments.ImagePickerActivityConfiguration
import app.imagepicker.fragments.MediaType
import app.image.VideoStatus
import app.sticker.StickerController
import app.textedit.menu.TextEditorOverlay
import com.elsadex.instaxbod.model.PrintedImageData
import com.elsadex.instaxbod.ui.BaseActivity

/**
 * Base of the editor's print fragments (simple, template, combination, card). The editor activity
 * hosting them is their [Listener]; the activity asks them for the print through [requestPrint].
 */
abstract class PrintFragment : Fragment() {

    /** What a print fragment tells its host editor. */
    interface Listener {
        fun getColours(): ColorMatrix
        /** True when leaving or replacing the picture would discard edits, so the user is asked first. */
        fun hasEdits(includeText: Boolean, includeStickers: Boolean): Boolean
        fun onBeforeImagePick()
        fun onImageChanged()
        fun onCardZoomChanged(progress: Int)
        fun onCardRotationChanged(progress: Int)
        fun setFilterType(type: ImageUtils.FilterType)
        fun setTitle(title: String)
        fun setSwipeToPrintToView(view: View)
        fun setupEditViews(textContainer: View, guidelineView: View, magnifierLayout: View, contentHolder: View?)
        fun setTextContainer(view: View)
        fun setQrView(view: View)
        fun setAirDrawingView(view: View)
        fun highlightIndex(index: Int)
        fun clearSelection()
        /** Forgets the edit state (colours, filter, edits) of the picture being replaced. */
        fun reset()
        /** The editors of the picture (or half of a collage) last touched. */
        var stickerEditor: StickerController
        var textEditor: TextEditorOverlay?
    }

    /** The host, when it is a [Listener]; null while detached. */
    var listener: Listener? = null
        private set

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? Listener
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    /** Builds the print image and hands its paths to [completion] (a null print path: nothing to print). */
    abstract fun requestPrint(
        keepOriginal: Boolean,
        imagePath: String,
        printHistoryType: VideoStatus,
        duplicateForGallery: Boolean,
        completion: (PrintedImageData) -> Unit
    )

    /* The editing hooks below change nothing unless a fragment edits its picture. */

    open fun changeFilter(colorMatrix: ColorMatrix?, type: ImageUtils.FilterType, completion: () -> Unit) {
        completion()
    }

    open fun applyColours(colorMatrix: ColorMatrix, hue: Int?, saturation: Int?, luminance: Int?) {}

    open fun hasImage(): Boolean = true

    open fun setCardZoom(progress: Int) {}

    open fun setCardRotation(progress: Int) {}

    open fun setImageTouchBlocked(blocked: Boolean) {}

    open fun setSwipeEnabled(enabled: Boolean) {}

    open fun clearViewCache() {}

    open fun findViewCached(id: Int): View? = view?.findViewById(id)

    /** The picker set-up for replacing the picture; [mediaType] null offers images and videos. */
    fun buildPickerConfig(mediaType: MediaType?): ImagePickerActivityConfiguration =
        (requireActivity() as BaseActivity).buildMediaDialogOptions(mediaType ?: MediaType.IMAGE_AND_VIDEO)

    /** True while the fragment is on a screen that takes input. */
    fun isInteractive(): Boolean = isAdded && !requireActivity().isFinishing

    /** Tells the user the picked picture can't be used. */
    fun showSourceError(errorPage: Boolean) {
        (activity as? BaseActivity)?.showUnsupportedImageDialog(errorPage)
    }
}
