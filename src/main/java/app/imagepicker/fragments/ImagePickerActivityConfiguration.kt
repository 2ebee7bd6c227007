package app.imagepicker.fragments

import android.content.Context
import com.elsadex.instaxminiLink.R
import java.io.Serializable

/**
 * Settings a screen hands to the image picker and its album, moment and image lists. Passed in
 * the intent and fragment arguments as a Serializable under "configuration".
 */
class ImagePickerActivityConfiguration : Serializable {
    var mediaType: MediaType = MediaType.IMAGE_ONLY
    var editStatus: EditStatus = EditStatus.BASIC
    var colorTheme: ColorTheme = ColorTheme.DARK

    /** Grid of the image and moment lists; spacing in px. */
    var columnCount: Int = 3
    var itemSpacing: Int = 4
    var maxCount: Int = 1
    var isAutoscaleEnabled: Boolean = false

    /** Texts; unset ones are filled from the resources by [loadResources]. */
    var titleLabel: String? = null
    var cancelLabel: String? = null
    var momentsLabel: String? = null
    var allMomentsLabel: String? = null
    var albumsLabel: String? = null

    /** Tab the picker opens on. */
    var initialTab: Int = 0
    val defaultTab: Int = 0

    /** Folder (share code) the picker opens first, if any. */
    var initialDirectory: String? = null

    var isArrowVisible: Boolean = true
    var isCropEnabled: Boolean = false

    /** Output of the picked photo: as is, or copied into [outputDirectory] at [quality]. */
    var isRawOutput: Boolean = false
    var isNoProcessing: Boolean = false
    var outputDirectory: String? = null
    var quality: Int = 100

    /** The one-screen (v3) picker's names: its grid is [columnCount] wide, [itemSpacing] apart. */
    val spanCount: Int get() = columnCount
    val spacing: Int get() = itemSpacing

    /** The v3 picker hands back a copy, not the photo's own path, when the v2 picker would process it. */
    val isCopyRequired: Boolean get() = !isRawOutput && !isNoProcessing

    /** Name of that copy in the external cache dir (saveImage's default name). */
    var cacheFolder: String = "imgtoedit.png"

    fun attach(context: Context) = loadResources(context)

    fun loadResources(context: Context) {
        if (momentsLabel == null) momentsLabel = context.getString(R.string.image_picker_moments)
        if (allMomentsLabel == null) allMomentsLabel = context.getString(R.string.image_picker_all_moments)
        if (albumsLabel == null) albumsLabel = context.getString(R.string.image_picker_albums)
    }

    companion object {
        private const val serialVersionUID = 1L
    }
}
