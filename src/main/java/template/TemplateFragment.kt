/*
 * Places a picked photo under one of the template frames loaded from assets, lets the user move,
 * filter and recolour it, and produces a print image. onCreateView reads the "image" and "id"
 * arguments and builds the thumbnail adapter. It loads the photo through loadImage, processImage
 * and showProcessedImage, and posts selectTemplate so the frame overlay appears once the view
 * exists. Three pieces of state are shared: sourceUri is the current photo, imageUri caches its
 * auto-filter result, and selectedIndex points into templates. requestPrint stacks the photo, the
 * print-quality frame and the text layer into one bitmap, then saves and compresses it.
 */
package template

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.Paint
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.doOnLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.elsadex.instaxbod.WeldevikApplication
import com.elsadex.instaxbod.components.CustomImageView
import com.elsadex.instaxbod.components.DialogHelper
import com.elsadex.instaxbod.components.WeldevikCardView
import com.elsadex.instaxbod.model.PrintedImageData
import com.elsadex.instaxbod.model.TemplateModel
import com.elsadex.instaxbod.ui.imagepicker.ImageAndVideoSelectActivity
import com.elsadex.instaxminiLink.R
import app.compress.ImageCompressor
import app.print.PrintFragment
import app.analytics.AnalyticsTracker
import app.image.AppUtils
import app.image.ImageRotator
import app.image.ImageUtils
import app.image.ImageUtils.FilterType
import app.image.MediaSaver
import app.image.PrintCategory
import app.image.VideoStatus
import app.weldevik.state.TemplatePrintEvent
import app.res2.ResourceIds
import print.PrintTypeInfo
import sectionlist.ThumbnailAdapter

/**
 * Hooks called by the hosting screen (filters, colours, zoom, rotation, print) are overridden here
 * and all act on cardImageView.
 */
class TemplateFragment : PrintFragment() {

    /**
     * Assigned in onCreateView; any hook that touches it before then throws.
     */
    private lateinit var cardImageView: CustomImageView

    /**
     * Index into templates; captureCard, loadFrameEdit and saveSelectedFrame read templates at
     * this index directly.
     */
    private var selectedIndex: Int = 0
    /**
     * Frame overlay view, recreated on each selectTemplate call. requestPrint dereferences it with
     * !!, so a template must have been applied first.
     */
    private var templateImageView: ImageView? = null

    /**
     * Auto-filter output for the current sourceUri; loadImage sets it to null so a new photo gets
     * a fresh auto result.
     */
    private var imageUri: Uri? = null
    /**
     * The photo currently shown; hasImage and changeFilter depend on it being non-null, and a
     * failed load clears it.
     */
    private var sourceUri: Uri? = null
    /**
     * Cache copy of the photo passed in the arguments only; picking a new photo in
     * onActivityResult does not update it.
     */
    private var originalUri: Uri? = null
    /**
     * Last filter actually applied; finishAutoFilter reports this value when an auto run yields
     * nothing.
     */
    private var filterType: FilterType = FilterType.NONE
    /**
     * Filled in onCreateView only when arguments are present.
     */
    lateinit var templates: ArrayList<TemplateModel>
    private var templateAdapter: ThumbnailAdapter<TemplateModel>? = null

    companion object {
        /**
         * Stores the photo URI string under "image" and the template index under "id", which
         * onCreateView reads back.
         */
        fun newInstance(image: String?, id: Int): TemplateFragment {
            val fragment = TemplateFragment()
            val args = Bundle()
            args.putString("image", image)
            args.putInt("id", id)
            fragment.arguments = args
            return fragment
        }
    }

    /*----------------------------------------------
     * Select frame image
     * ---------------------------------------------*/

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_weldevik_cardview, container, false)
        listener?.setTitle(resources.getString(R.string.template_print))

        // Create the image view that shows the picked image
        cardImageView = CustomImageView(context!!, null)
        // The same card container is looked up by this id each time a subview is needed.
        val resid = ResourceIds.weldevikCardView
        rootView.findViewById<WeldevikCardView>(resid)
            .replaceWithView(cardImageView)

        // Setup template Ids
        arguments?.run {
            // getInt yields 0 when "id" is absent, so the first template is the default.
            selectedIndex = getInt("id")
            // Falls back to an empty list without a context.
            templates = context?.let { ctx -> AppUtils.loadTemplates(ctx) } ?: arrayListOf()
            templateAdapter = ThumbnailAdapter(
                items = templates,
                layoutId = R.layout.item_circular_template,
                itemClickListener = object : ThumbnailAdapter.ItemClickListener<TemplateModel> {

                    // Runs for each thumbnail. notifyDataSetChanged in selectTemplate rebinds
                    // every row, which moves the border to the new selection.
                    override fun bindItem(itemView: View, item: TemplateModel, position: Int) {
                        val textView = itemView.findViewById<View>(R.id.title) as TextView
                        val imageView = itemView.findViewById<View>(R.id.image) as ImageView
                        val borderView = itemView.findViewById<View>(R.id.border) as ImageView
                        textView.visibility = View.INVISIBLE

                        // Software layers with anti-alias and bitmap filtering smooth the scaled
                        // frame preview.
                        val paintRender = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
                        imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, paintRender)
                        borderView.setLayerType(View.LAYER_TYPE_SOFTWARE, paintRender)

                        // Only the selected row shows its border; the others are GONE, not just
                        // hidden.
                        borderView.visibility = if (position == getSelectedIndex()) View.VISIBLE else View.GONE
                        // Set image data on screen using Glide
                        Glide.with(this@TemplateFragment)
                            .load(Uri.parse("file:///android_asset/${item.frameEdit}"))
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(imageView)
                    }

                    // Tapping a thumbnail goes through the same path as the initial selection.
                    override fun onItemClick(position: Int) {
                        selectTemplate(position)
                    }
                }
            )
            // Marks the starting template in the host before the delayed selectTemplate runs.
            listener?.highlightIndex(selectedIndex)

            // Get image and template info and load image
            getString("image")?.let { uriString ->
                val uri = Uri.parse(uriString)
                // Set before loading so hasImage is true at once and AutoFilterCallback can
                // compare against it.
                sourceUri = uri
                sourceUri?.let { loadImage(it) }
                // Copies the photo to a fixed cache file name, so each new fragment overwrites the
                // previous copy.
                originalUri = context?.let { ctx -> MediaSaver.INSTANCE.copyUriToCache(ctx, Uri.parse(uriString), "userSelectedOriginal.png") }
            }
            // Without a starting image the placeholder still opens the picker
            cardImageView.setImageClickListner(View.OnClickListener { onImageClicked(this@TemplateFragment, it) })
            // Both the photo and the empty placeholder lead to confirmExit, so a photo can be
            // picked even without a starting image.
            cardImageView.setPlaceHolderTouchListner(View.OnClickListener { onPlaceholderClicked(this@TemplateFragment, it) })

            // Apply the Template on Screen
            Handler(Looper.getMainLooper()).postDelayed({
                // Delayed because selectTemplate calls requireView, which throws while
                // onCreateView has not yet returned.
                selectTemplate(selectedIndex)
            }, 500)

            // Hands the card's subviews to the host, which drives swipe-to-print and text editing
            // on them.
            listener?.setSwipeToPrintToView(rootView.findViewById<WeldevikCardView>(resid).getCardView())
            listener?.setupEditViews(rootView.findViewById<WeldevikCardView>(resid).getTextContainerLayout(), rootView.findViewById<WeldevikCardView>(resid).getTextGuidelineView(),
                rootView.findViewById<WeldevikCardView>(resid).getImageMagnifierLayout(), rootView.findViewById<WeldevikCardView>(resid).getContentHolder())
            listener?.setTextContainer(rootView.findViewById<WeldevikCardView>(resid).getTextContainerLayout())
        }

        return rootView
    }

    // Composes the picked image, the template frame and the text layer into one bitmap
    private fun captureCard(
        baseLayer: View,
        templateImageView: View,
        textImageView: View
    ): Bitmap {
        // 1. Create bitmap the size of the template view
        val bitmap = Bitmap.createBitmap(
            templateImageView.measuredWidth,
            templateImageView.measuredHeight,
            Bitmap.Config.ARGB_8888
        )

        // 2. Create Canvas
        val canvas = Canvas(bitmap)

        // 3. Draw white background
        canvas.drawColor(Color.WHITE)

        // 4. Draw baseLayer (the picked image view)
        baseLayer.draw(canvas)

        // 5. Get destination rect (the whole bitmap)
        val dstRect = Rect(0, 0, bitmap.width, bitmap.height)

        // 6. Prepare paint for bilinear filtering
        val paint = Paint(Paint.FILTER_BITMAP_FLAG)

        // 7. Load overlay template from the assets
        val stream = context!!.assets.open(templates.get(selectedIndex).framePrint)
        // use closes the asset stream after decoding.
        val tplBitmap = stream.use { BitmapFactory.decodeStream(it) }

        // 8. Draw tplBitmap over the baseLayer
        canvas.drawBitmap(
            tplBitmap,
            null,           // draw full template
            dstRect,        // scale to the bitmap bounds
            paint           // filter bitmap for smoothing
        )

        // 9. Draw text or overlay content
        textImageView.draw(canvas)

        // 10. Recycle template bitmap
        tplBitmap.recycle()
        // The canvas takes the frame view's measured size: for 600×800 the photo, the frame scaled
        // to 600×800, and the text layer are drawn in that order, so text sits above the frame.
        // The result is then cropped by cropTo34.
        return ImageUtils.INSTANCE.cropTo34(bitmap)
    }

    /**
     * Clears the cached auto result so the new photo never reuses one computed for an earlier
     * photo.
     */
    private fun loadImage(uri: Uri) {
        imageUri = null
        // Process the image once the view has been laid out
        cardImageView.post {
            // post plus doOnLayout defers processing until cardImageView has a size, because
            // fixOrientationForView is given that view.
            cardImageView.doOnLayout { processImage(uri, this@TemplateFragment) }
        }
        // Without a context or resources the listeners are not reattached.
        val ctx = context ?: return
        if (ctx.resources == null) return
        // Set callback for when the user chooses another image
        cardImageView.setImageClickListner(View.OnClickListener { onImageClicked(this@TemplateFragment, it) })
        cardImageView.setPlaceHolderTouchListner(View.OnClickListener { onPlaceholderClicked(this@TemplateFragment, it) })
    }

    private fun processImage(filePath: Uri, fragment: TemplateFragment) {
        // The URI returned after orientation fixing is the one shown; the photo appears 150 ms
        // later.
        val fullURI = ImageUtils.INSTANCE.fixOrientationForView(filePath, this@TemplateFragment.cardImageView)
        Handler(Looper.getMainLooper()).postDelayed({ showProcessedImage(fragment, fullURI) }, 150)
    }

    /*----------------------------------------------
     * Apply frame
     * ---------------------------------------------*/

    fun selectTemplate(index: Int) {
        // Updates the index first, so the rebinding triggered next draws the border on the new
        // row.
        selectedIndex = index
        templateAdapter?.notifyDataSetChanged()
        listener?.highlightIndex(selectedIndex)

        templateImageView?.apply {
            // Removes the previous overlay so only one frame view sits on the card.
            requireView().findViewById<WeldevikCardView>(ResourceIds.weldevikCardView).removeContentView(this)
        }

        // Without a context this returns after the old overlay is removed, and no new frame is
        // added.
        val ctx = context ?: return
        templateImageView = ImageView(ctx).apply {
            // FIT_XY stretches the frame to the card bounds, matching the full-bitmap destination
            // rect used in captureCard.
            scaleType = ImageView.ScaleType.FIT_XY
        }

        val resid = ResourceIds.weldevikCardView
        // The overlay is added on top of the card content.
        requireView().findViewById<WeldevikCardView>(resid).replaceWithView(templateImageView!!)

        // Loads after the new view is attached, so Glide has a target to fill.
        templateImageView?.post {
            loadFrameEdit(this@TemplateFragment)
        }
    }

    private fun loadFrameEdit(this_: TemplateFragment) {
        // Any exception from the Glide load is caught and ignored, leaving the frame view empty.
        try {
            Glide.with(this_).load(Uri.parse("file:///android_asset/${this_.templates[this_.selectedIndex].frameEdit}"))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(this_.templateImageView!!)
        } catch (ex: Exception) {

        }
    }

    /*----------------------------------------------
     * Exit & Image pick Handling
     * ---------------------------------------------*/

    private fun confirmExit(this_: TemplateFragment) {
        // A null listener counts as having edits, so the discard dialog is shown. Yes opens the
        // picker; No does nothing.
        if (this_.listener?.hasEdits(false, false) ?: true) {
            DialogHelper.createAlertDialog(
                this_.activity!!,
                "",
                this_.getString(R.string.image_edit_discard_warning),
                this_.getString(R.string.yes),
                this_.getString(R.string.no), { openImagePicker(this_) }, {}
            ).show()
        } else {
            openImagePicker(this_)
        }
    }

    /**
     * Result handler passed to ImageRotator.applyAutoFilter; it carries the requested filter and
     * the caller's completion.
     */
    private inner class AutoFilterCallback(
        private val filterType: FilterType,
        private val colorMatrix: ColorMatrix?,
        private val completion: () -> Unit
    ) : (Uri?) -> Unit {
        /**
         * Snapshot of the photo at request time, compared against sourceUri when the result
         * arrives.
         */
        private val source = sourceUri

        /**
         * invoke may arrive off the main thread, so both branches hop to the UI thread before
         * touching views. A result for an image that has since been replaced is not kept.
         */
        override fun invoke(result: Uri?) {

            if (result != null && source == sourceUri) {
                // Stored before the UI hop, so a later AUTO request in changeFilter reuses it
                // without recomputing.
                imageUri = result
                // Apply the auto result
                activity?.runOnUiThread {
                    applyFilter(this@TemplateFragment, filterType, colorMatrix, completion)
                }
            } else {
                activity?.runOnUiThread {
                    finishAutoFilter(this@TemplateFragment, completion)
                }
            }
        }

        /**
         * Fallback path: stops the spinner and reports the previously applied filterType, because
         * the field was never updated to AUTO.
         */
        private fun finishAutoFilter(
            this_: TemplateFragment,
            completion: () -> Unit
        ) {
            this_.requireView().findViewById<WeldevikCardView>(ResourceIds.weldevikCardView).setLoading(false)
            this_.listener?.setFilterType(this_.filterType)
            completion()
        }
    }

    /**
     * Clears the host selection before leaving for the picker.
     */
    private fun openImagePicker(this_: TemplateFragment) {
        this_.listener?.clearSelection()
        val config = this_.buildPickerConfig(null)
        val printParams = PrintTypeInfo(PrintCategory.TEMPLATE, 0)
        ImageAndVideoSelectActivity.companion.startForResult(
            this_,
            config,
            printParams
        )
    }

    /**
     * Ignored unless the fragment is interactive; otherwise identical to onImageClicked.
     */
    private fun onPlaceholderClicked(this_: TemplateFragment, it: View?) {
        if (this_.isInteractive()) {
            confirmExit(this_)
        }
    }

    private fun onImageClicked(this_: TemplateFragment, it: View?) {
        if (this_.isInteractive()) {
            confirmExit(this_)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 1001 with RESULT_OK is handled here; everything else goes to super. A
        // URI that does not parse is dropped silently.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            val data = data?.getStringExtra("dataImagePickUri")
            ImageUtils.INSTANCE.parseUriOrNull(data)?.let {
                if (ImageUtils.INSTANCE.isValidBitmap(it)) {
                    // A valid pick replaces the photo: the view is reset, the host is told, and
                    // loading restarts, which also clears imageUri.
                    sourceUri = it
                    cardImageView.reset()
                    listener?.onImageChanged()
                    loadImage(it)
                } else {
                    // An unreadable bitmap leaves the current photo in place and shows an error
                    // instead.
                    showSourceError(false)
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /*----------------------------------------------
     * Print
     * ---------------------------------------------*/

    override fun requestPrint(
        isQr: Boolean,
        id: String,
        printHistoryType: VideoStatus,
        isMultiple: Boolean,
        completion: (PrintedImageData) -> Unit
    ) {
        // Settles the crop bounds first so the captured image matches what is on screen.
        cardImageView.wrapCropBounds()
        // Capture Bitmap
        val capturedBitmap = captureCard(
            cardImageView,
            templateImageView!!,
            requireView().findViewById<WeldevikCardView>(ResourceIds.weldevikCardView).getTextContainerLayout()
        )
        // Save the captured bitmap
        val tempUri = MediaSaver.INSTANCE.saveBitmapToFile(
            capturedBitmap, MediaSaver.INSTANCE.getTempDirectory(
                context!!
            ), "template_img"
        )
        // Quality comes from the app preferences and is passed to the compressor.
        val imageQuality = WeldevikApplication.preferences.imageQuality

        // The saved card is compressed to the print size at the preferred quality, and completion
        // receives the compressed paths.
        val compressedFilePaths = ImageCompressor.compress(
            tempUri.path, imageQuality, MediaSaver.INSTANCE.getTempDirectory(context!!)
        )

        // completion receives only the compressed paths; the other fields are null or false.
        completion(PrintedImageData(compressedFilePaths, null, false, null))
    }

    /*----------------------------------------------
     * Apply color filter
     * ---------------------------------------------*/

    override fun changeFilter(colorMatrix: ColorMatrix?, filterType: FilterType, completion: () -> Unit) {
        // Without a photo there is nothing to filter, so the caller is released at once.
        if (sourceUri == null) {
            completion()
            return
        }

        if (filterType == FilterType.AUTO) {
            // The auto result is computed once per photo: null means first request (asynchronous,
            // with spinner), non-null means reuse.
            val baseUri = imageUri
            if (baseUri == null) {
                val resid = ResourceIds.weldevikCardView
                // Show the loading indicator
                requireView().findViewById<WeldevikCardView>(resid).setLoading(true)
                ImageRotator.applyAutoFilter(activity!!, sourceUri!!, AutoFilterCallback(filterType,
                    colorMatrix, completion)
                )
            }

            // Reuse the existing auto result
            else {
                // Example: AUTO, then another filter, then AUTO again; the third call lands here
                // and shows the cached result immediately.
                applyFilter(this@TemplateFragment, filterType, colorMatrix, completion)
            }
        } else {
            this@TemplateFragment.filterType = filterType
            // Check if currently using auto preview and change to source if not auto
            if (this@TemplateFragment.cardImageView.currentUri == imageUri) {
                this@TemplateFragment.cardImageView.setImageUri(sourceUri!!)
                listener?.let { cardImageView.setColours(it.getColours()) }
            }

            // Hide the loading indicator
            requireView().findViewById<WeldevikCardView>(ResourceIds.weldevikCardView).setLoading(false)

            // Set the current filter
            this@TemplateFragment.cardImageView.setFilter(colorMatrix)

            // This branch is synchronous, so completion runs before returning.
            completion()
        }
    }

    private fun applyFilter(
        this_: TemplateFragment,
        filterType: FilterType,
        colorMatrix: ColorMatrix?,
        completion: () -> Unit
    ) {
        // Records the filter before any view work, so finishAutoFilter and later calls see it.
        this_.filterType = filterType

        this_.requireView().findViewById<WeldevikCardView>(ResourceIds.weldevikCardView).setLoading(false)

        // Requires imageUri to be set; both callers reach here only after it is non-null.
        this_.cardImageView.setImageUri(this_.imageUri!!)
        this_.listener?.let { this_.cardImageView.setColours(it.getColours()) }
        this_.cardImageView.setFilter(colorMatrix)

        completion()
    }

    override fun applyColours(
        colorMatrix: ColorMatrix, colourRed: Int?, colourGreen: Int?, colourBlue: Int?) {
        // The colour matrix goes straight to the card view.
        this.cardImageView.setColours(colorMatrix)
    }

    override fun setCardRotation(brightness: Int) {
        // The value is forwarded as the card's rotation progress.
        cardImageView.setRotationProgress(brightness)
    }

    override fun setCardZoom(contrast: Int) {
        // The value is forwarded as the card's scale progress.
        cardImageView.setScaleProgress(contrast)
    }

    /*----------------------------------------------
     * General
     * ---------------------------------------------*/

    override fun setImageTouchBlocked(touchBlocked: Boolean) {
        cardImageView.setImageTouchBlocked(touchBlocked)
    }

    override fun hasImage(): Boolean {
        // True from the moment a photo URI is assigned, until a load reports failure.
        return sourceUri != null
    }

    fun setBlocked(blocked: Boolean) {
        // Same effect as setImageTouchBlocked, for callers without the override.
        cardImageView.setImageTouchBlocked(blocked)
    }

    fun getSelectedIndex(): Int {
        return this.selectedIndex
    }

    fun getTemplateAdapter() : ThumbnailAdapter<TemplateModel>? {
        return templateAdapter
    }

    // Stores the name of the selected frame
    fun saveSelectedFrame() {
        // Reports the selected template's name under SELECTED_FRAME.
        AnalyticsTracker.trackTemplateFrame(
            TemplatePrintEvent.SELECTED_FRAME, templates[selectedIndex].name)
    }

    fun getOriginalUri(): Uri? {
        return originalUri
    }

    /**
     * Loads the processed image into the card and forwards scale and rotation
     * changes to the callbacks.
     */
    private fun showProcessedImage(fragment: TemplateFragment, fPath: Uri) {
        // Gestures on the card are reported back so the host's zoom and rotation controls stay in
        // step.
        val callbacks: CustomImageView.ScaleRotateListener = object : CustomImageView.ScaleRotateListener {
            override fun onScaleChanged(scale: Int) {

                // Forward the value to the callbacks
                this@TemplateFragment.listener?.onCardZoomChanged(scale)
            }

            override fun onRotateChanged(rotateDeg: Int) {

                // Forward the value to the callbacks
                this@TemplateFragment.listener?.onCardRotationChanged(rotateDeg)
            }
        }
        val loadListener: CustomImageView.LoadListener = object : CustomImageView.LoadListener {
            override fun onLoadResult(loaded: Boolean) {
                // A failed load clears sourceUri, so hasImage turns false and changeFilter becomes
                // a no-op.
                if (!loaded) {
                    sourceUri = null
                }
            }
        }

        fragment.cardImageView.load(fPath, callbacks, loadListener)
        // Applied right after load so the new photo starts within the crop bounds.
        fragment.cardImageView.wrapCropBounds()
    }

}
