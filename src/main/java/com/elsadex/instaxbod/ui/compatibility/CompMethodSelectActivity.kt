/*
 * Lets the user build a compatibility picture from one image filling the whole card or from two
 * images filling its top and bottom halves, then saves a snapshot for CompDiagnoseSelectActivity.
 * Method buttons and taps on the card open an in-layout overlay offering camera or album; either
 * choice stores currentEvent and starts an activity for result with a RequestCode.
 * onActivityResult turns the returned path or Uri into a preview through showPreview, which also
 * sets isSplitted. The next button reads currentEvent and isSplitted to capture the full card,
 * capture the halves, or ask for the bottom half.
 */
package com.elsadex.instaxbod.ui.compatibility

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.View.MeasureSpec
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.elsadex.instaxbod.components.CustomImageView
import app.analytics.AnalyticsTracker
import app.weldevik.state.CompatibilityScenario as AnalyticsEvent
import app.image.ImageUtils as ImageLoader
import app.image.MediaSaver as ImageSaver
import utils.Constants
import com.elsadex.instaxbod.ui.BaseActivity
import com.elsadex.instaxbod.ui.instaxcamera.CameraActivity
import com.elsadex.instaxminiLink.R

import java.io.File

import jp.co.elsadex.imagepickerlibrary.v2.ImagePickerActivity
import app.imagepicker.fragments.MediaType

import android.widget.FrameLayout
import com.elsadex.instaxbod.components.WeldevikCardView

class CompMethodSelectActivity : BaseActivity() {
    /**
     * Becomes true once a two-shot image or a bottom-half image has been previewed, and false
     * again when back leaves the preview. For a one-by-one method, the next button captures the
     * halves only when this is true and otherwise asks for the bottom half.
     */
    private var isSplitted     = false
    /**
     * Compatibility card view built in onCreate and shown inside weldevik_card. Every preview,
     * capture and clear step finds its children through this view rather than through the
     * activity.
     */
    private lateinit var preview : View
    /**
     * Method last chosen in the camera or album step. It is lateinit, so showCameraDialogue or
     * showImagePicker must set it before the next button or request code 100 reads it.
     */
    private lateinit var currentEvent: CompMethod

    /**
     * Single entry point for other screens; the intent carries no extras.
     */
    companion object Launcher {
        fun start(context: Context) {
            context.startActivity(Intent(context, CompMethodSelectActivity::class.java))
        }
    }

    /**
     * Which slot a picked image fills: the whole card, or the top or bottom half of the split
     * layout.
     */
    private enum class CompMethod {
        TWO_SHOT,
        ONE_BY_ONE_1,
        ONE_BY_ONE_2
    }

    /**
     * Each value pairs a source (album or camera) with a slot, so onActivityResult can tell the
     * results apart.
     */
    enum class RequestCode(val requestCode: Int) {
        IMAGE_SELECT_FOR_ONE_BY_ONE_1(11),
        IMAGE_SELECT_FOR_ONE_BY_ONE_2(12),
        CAMERA_FOR_ONE_BY_ONE_1(21),
        CAMERA_FOR_ONE_BY_ONE_2(22),
        IMAGE_SELECT_FOR_TWO_SHOT(1),
        CAMERA_FOR_TWO_SHOT(2)
        ;

        companion object RequestCodeLookup {
            /**
             * Reverse lookup from the raw int back to the enum. It lists the numbers again rather
             * than reading requestCode, so changing a constructor value also needs the matching
             * branch changed. Unknown codes, such as 100, give null.
             */
            fun fromRequestCode(requestCode: Int): RequestCode? {
                return when(requestCode) {
                    11   -> IMAGE_SELECT_FOR_ONE_BY_ONE_1
                    12   -> IMAGE_SELECT_FOR_ONE_BY_ONE_2
                    21   -> CAMERA_FOR_ONE_BY_ONE_1
                    22   -> CAMERA_FOR_ONE_BY_ONE_2
                    1    -> IMAGE_SELECT_FOR_TWO_SHOT
                    2    -> CAMERA_FOR_TWO_SHOT
                    else -> null
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comp_method_select)
        setToolbarTitle(getString(R.string.select_a_photo_preparation))

        val inflater =
                getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // Inflated with no parent, so the root's XML layout params are not applied. The view is
        // then handed to weldevik_card.
        preview = inflater.inflate(R.layout.item_camera_compatibility, null)
        // The card view displays preview, so the image views used below live inside it and are
        // reached through preview.findViewById.
        findViewById<WeldevikCardView>(R.id.weldevik_card).setPreview(preview)

        // Both method buttons open the same album/camera overlay; the one-by-one button always
        // starts with the top half.
        findViewById<View>(R.id.diagnose_2shot_button).setOnClickListener {
            showSelectDialogue(CompMethod.TWO_SHOT)
        }

        findViewById<View>(R.id.diagnose_1by1_button).setOnClickListener {
            showSelectDialogue(CompMethod.ONE_BY_ONE_1)
        }

        setupViews(arrayOf<View>(
                findViewById<View>(R.id.next_button)
        ))

        // Tapping the full card lets the user replace the two-shot image.
        preview.findViewById<CustomImageView>(R.id.cardImageView)
                .setImageClickListner {
                    showSelectDialogue(CompMethod.TWO_SHOT)
                }

        // Both the empty placeholder and a loaded image of each half reopen the dialogue for that
        // same half, so a half can be refilled at any time.
        preview.findViewById<CustomImageView>(R.id.photo_image_split_1)
                .setPlaceHolderTouchListner {
                    showSelectDialogue(CompMethod.ONE_BY_ONE_1)
                }

        //This is top half of the image.
        preview.findViewById<CustomImageView>(R.id.photo_image_split_1)
                .setImageClickListner {
                    showSelectDialogue(CompMethod.ONE_BY_ONE_1)
                }

        // Bottom half of the image.
        preview.findViewById<CustomImageView>(R.id.photo_image_split_2)
                .setPlaceHolderTouchListner {
                    showSelectDialogue(CompMethod.ONE_BY_ONE_2)
                }

        preview.findViewById<CustomImageView>(R.id.photo_image_split_2)
                .setImageClickListner {
                    showSelectDialogue(CompMethod.ONE_BY_ONE_2)
                }

        // Acts only when isValidSelection allows. The branch is then chosen by currentEvent first
        // and by isSplitted second.
        findViewById<View>(R.id.next_button).setOnClickListener {
            if(isValidSelection()) {
                if (currentEvent == CompMethod.TWO_SHOT) {
                    // Two-shot: the full card view is rendered to a bitmap, saved under the name
                    // compatibility_img in ImageSaver's output directory, and passed on as a file.
                    val cardImageView = preview.findViewById<CustomImageView>(R.id.cardImageView)

                    val file = ImageSaver.saveBitmap(
                            captureBitmap(cardImageView),
                            ImageSaver.getOutputDirectory(this),
                            "compatibility_img"
                    )

                    CompDiagnoseSelectActivity.start(
                            this,
                            file
                    )
                } else if (isSplitted) {
                    // The split container must be visible and laid out with a real size before
                    // captureBitmap reads its width and height; a zero size would make
                    // Bitmap.createBitmap throw.
                    if(preview.findViewById<LinearLayout>(R.id.split_photos).visibility != View.VISIBLE)
                        preview.findViewById<LinearLayout>(R.id.split_photos).visibility = View.VISIBLE

                    // Posting defers the capture to a later pass of the main thread's queue, after
                    // the visibility change has been queued for layout.
                    preview.findViewById<LinearLayout>(R.id.split_photos).post {
                        val ll = preview.findViewById<LinearLayout>(R.id.split_photos)

                        val file = ImageSaver.saveBitmap(
                                captureBitmap(ll),
                                ImageSaver.getOutputDirectory(this),
                                "compatibility_img"
                        )
                        CompDiagnoseSelectActivity.start(
                                this,
                                file
                        )
                    }
                } else {
                    // One-by-one with only the top half done (isSplitted still false): the tap
                    // asks for the bottom half instead of continuing.
                    showSelectDialogue(CompMethod.ONE_BY_ONE_2)
                }
            }
        }
    }

    /**
     * Shows a dialog with Camera/Album options
     */
    private fun showSelectDialogue(compMethod: CompMethod) {

        // Initiate content view
        val inflater: LayoutInflater = layoutInflater
        // Inflated against overlay_dialogue only for its layout params and not attached. It is
        // added explicitly at the end, so each call adds one more child until a dismissal clears
        // them all.
        val view = inflater.inflate(
                R.layout.item_comp_dialogue_1,
                findViewById<FrameLayout>(R.id.overlay_dialogue),
                false
        )

        // Configure "Camera" button
        val cameraBtn = view.findViewById<RelativeLayout>(R.id.take_photo_button)
        val views = arrayOf<View>(
                cameraBtn
        )
        setupViews(views)

        // Configure "Album" button
        val albumBtn = view.findViewById<RelativeLayout>(R.id.select_from_camera_roll)
        val albumViews = arrayOf<View>(
                albumBtn
        )
        setupViews(albumViews)

        // Create on close function
        val onClose = DismissOverlayAction(this)

        // Monitor close button
        view.findViewById<ImageView>(R.id.btnCloseCompDialogue).setOnClickListener(
                OverlayClickListener(onClose)
        )

        // The overlay is closed first, then the next step starts with the same compMethod, so the
        // slot choice travels through unchanged.
        cameraBtn.setOnClickListener {
            onClose.dismiss()
            showCameraDialogue(compMethod)
        }

        albumBtn.setOnClickListener {
            onClose.dismiss()
            showImagePicker(compMethod)
        }

        // The overlay frame is made visible here; onBackPressed and DismissOverlayAction hide it
        // and remove its children.
        findViewById<FrameLayout>(R.id.overlay_dialogue).addView(view)
        findViewById<FrameLayout>(R.id.overlay_dialogue).visibility = View.VISIBLE
    }

    private fun showCameraDialogue(compMethod: CompMethod) {

        // Save in class scope as call
        // to onActivityResult needs access to it
        currentEvent = compMethod

        // The launch happens only when bindAction runs this block for the given key; currentEvent
        // is already set either way.
        bindAction("btnWeldevikCamera") {

            when(compMethod) {
                CompMethod.TWO_SHOT -> {
                    val intent = CameraActivity.createCompatibilityIntent(this, CameraActivity.CompatibilityType.TWO_SHOT)
                    startActivityForResult(intent, RequestCode.CAMERA_FOR_TWO_SHOT.requestCode)
                }
                // Both halves use the single-shot camera type and differ only in request code,
                // which is what later routes the result to the right half.
                CompMethod.ONE_BY_ONE_1 -> {
                    val intent = CameraActivity.createCompatibilityIntent(this, CameraActivity.CompatibilityType.ONE_SHOT)
                    startActivityForResult(intent, RequestCode.CAMERA_FOR_ONE_BY_ONE_1.requestCode)
                }
                CompMethod.ONE_BY_ONE_2 -> {
                    val intent = CameraActivity.createCompatibilityIntent(this, CameraActivity.CompatibilityType.ONE_SHOT)
                    startActivityForResult(intent, RequestCode.CAMERA_FOR_ONE_BY_ONE_2.requestCode)
                }
            }

            // Tracked right after the launch call, before any result is known.
            AnalyticsTracker.trackCompatibilityPrint(AnalyticsEvent.IMAGE_FROM_CAMERA)
        }
    }

    @Suppress("DEPRECATION")
    private fun showImagePicker(compMethod: CompMethod) {

        // Save in class scope as call
        // to onActivityResult needs access to it
        currentEvent = compMethod

        val config = createPickerConfig(mediaType = MediaType.IMAGE_ONLY)

        // Maps the slot to its picker request code; onActivityResult relies on this code, not on
        // currentEvent, to place the image.
        val requestCode = when(compMethod) {
            CompMethod.TWO_SHOT -> {
                RequestCode.IMAGE_SELECT_FOR_TWO_SHOT.requestCode
            }
            CompMethod.ONE_BY_ONE_1 -> {
                RequestCode.IMAGE_SELECT_FOR_ONE_BY_ONE_1.requestCode
            }
            CompMethod.ONE_BY_ONE_2 -> {
                RequestCode.IMAGE_SELECT_FOR_ONE_BY_ONE_2.requestCode
            }
        }

        startActivityForResult(
                ImagePickerActivity.createIntent(this, config),
                requestCode
        )

        // Counted at launch, so cancelled picks are tracked too.
        AnalyticsTracker.trackCompatibilityPrint(AnalyticsEvent.IMAGE_FROM_PICKER)
    }

    /**
     * Renders a view at its current on-screen size into a new bitmap. It re-measures the view to
     * exactly that size but does not lay it out again, so the view must already have been laid
     * out; a 0×0 view makes createBitmap throw.
     */
    private fun captureBitmap(view: View) : Bitmap {
        val width = view.width
        val height = view.height
        view.measure(
            MeasureSpec.makeMeasureSpec(
                width, MeasureSpec.EXACTLY
            ), MeasureSpec.makeMeasureSpec(
                height, MeasureSpec.EXACTLY
            )
        )

        // ARGB_8888 uses four bytes per pixel, so, for example, a 1000×800 view costs 3,200,000
        // bytes.
        val b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val c = Canvas(b)
        // White fill first, so transparent parts of the view come out white in the saved file.
        c.drawColor(Color.WHITE)
        view.draw(c)
        return b
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(
            requestCode: Int,
            resultCode: Int,
            data: Intent?
    ) {
        // Only successful results update the preview; other result codes leave the screen as it
        // was.
        if(resultCode == Activity.RESULT_OK) {

            // The title switches to preview before the image is checked, so it changes even when
            // the image proves invalid or the data is missing.
            setToolbarTitle(getString(R.string.preview))

            var location: Uri? = null

            // Each result is routed by its request code rather than by currentEvent; a code
            // outside RequestCode falls into the null branch and does nothing here.
            when(RequestCode.fromRequestCode(requestCode)) {
                RequestCode.IMAGE_SELECT_FOR_ONE_BY_ONE_1 -> {
                    // Album results for the top half come back as a path string under the picker's
                    // result key, not as data.data.
                    val gallery_uri = data?.getStringExtra(ImagePickerActivity.resultPathKey())

                    // A non-empty path has Constants.PICKER_PATH_PREFIX removed and becomes a file
                    // Uri; an empty one goes through Uri.parse instead.
                    when (gallery_uri != "") {
                        true -> {
                            location = Uri.fromFile(File(gallery_uri?.replace(Constants.PICKER_PATH_PREFIX, "")))
                        }

                        false -> {
                            location = Uri.parse(gallery_uri)
                        }
                    }

                    // Only an image that ImageLoader accepts reaches showPreview; otherwise the
                    // error view is shown with quickSave off.
                    when(ImageLoader.isValidImage(location)) {
                        true -> {
                            showPreview(
                                    RequestCode.IMAGE_SELECT_FOR_ONE_BY_ONE_1,
                                    location!!
                            )
                        }

                        false -> {
                            showImageError(quickSave = false)
                        }
                    }

                }

                RequestCode.IMAGE_SELECT_FOR_ONE_BY_ONE_2 -> {

                    // This slot reads the Uri from data.data; if that is null, nothing beyond the
                    // title change happens.
                    data?.data?.let {
                        when(ImageLoader.isValidImage(it)) {
                            true -> {
                                showPreview(
                                        RequestCode.IMAGE_SELECT_FOR_ONE_BY_ONE_2,
                                        it
                                )
                            }

                            false -> {
                                showImageError(quickSave = false)
                            }
                        }
                    }
                }

                // Camera results for the top half are read through the picker's result path key
                // and go through the same prefix handling as the album case.
                RequestCode.CAMERA_FOR_ONE_BY_ONE_1 -> {
                    val gallery_uri = data?.getStringExtra(ImagePickerActivity.resultPathKey())

                    when (gallery_uri != "") {
                        true -> {
                            location = Uri.fromFile(File(gallery_uri?.replace(Constants.PICKER_PATH_PREFIX, "")))
                        }

                        false -> {
                            location = Uri.parse(gallery_uri)
                        }
                    }

                    when(ImageLoader.isValidImage(location)) {
                        true -> {
                            showPreview(
                                    RequestCode.CAMERA_FOR_ONE_BY_ONE_1,
                                    location!!
                            )
                        }

                        false -> {
                            showImageError(quickSave = false)
                        }
                    }

                }
                // Like the bottom-half album case, the Uri comes from data.data and a null one is
                // ignored.
                RequestCode.CAMERA_FOR_ONE_BY_ONE_2 -> {
                    data?.data?.let {
                        when(ImageLoader.isValidImage(it)) {
                            true -> {
                                showPreview(
                                        RequestCode.CAMERA_FOR_ONE_BY_ONE_2,
                                        it
                                )
                            }

                            false -> {
                                showImageError(quickSave = false)
                            }
                        }
                    }
                }
                // The two-shot album result uses the same path-string handling as the top half.
                RequestCode.IMAGE_SELECT_FOR_TWO_SHOT -> {
                    val data_uri = data?.getStringExtra(ImagePickerActivity.resultPathKey())

                    when (data_uri != "") {
                        true -> {
                            location = Uri.fromFile(File(data_uri?.replace(Constants.PICKER_PATH_PREFIX, "")))
                        }

                        false -> {
                            location = Uri.parse(data_uri)
                        }
                    }

                    when(ImageLoader.isValidImage(location)) {
                        true -> {
                            showPreview(
                                    RequestCode.IMAGE_SELECT_FOR_TWO_SHOT,
                                    location!!
                            )
                        }

                        false -> {
                            showImageError(quickSave = false)
                        }
                    }
                }
                // The two-shot camera result reads data.data, like the bottom-half cases.
                RequestCode.CAMERA_FOR_TWO_SHOT -> {

                    data?.data?.let {
                        when(ImageLoader.isValidImage(it)) {
                            true -> {
                                showPreview(
                                        RequestCode.CAMERA_FOR_TWO_SHOT,
                                        it
                                )
                            }

                            false -> {
                                showImageError(quickSave = false)
                            }
                        }
                    }
                }
                null -> {}
            }
        }

        // Checked outside the RESULT_OK block, so request code 100 reopens the camera step for the
        // saved currentEvent whatever the result code was.
        if(requestCode  == 100)
            showCameraDialogue(currentEvent)
    }

    /**
     * Shows the preview screen and switches the card between its full-image and split layouts. It
     * then loads the image after a 700 ms delay, on a Handler bound to the calling thread's
     * Looper.
     */
    private fun showPreview(requestCode: RequestCode, location: Uri) {
        findViewById<View>(R.id.previewScreen).visibility = View.VISIBLE

        // Two-shot: the full card and background are shown, both split containers are hidden, and
        // isSplitted is set.
        if (requestCode == RequestCode.CAMERA_FOR_TWO_SHOT || requestCode == RequestCode.IMAGE_SELECT_FOR_TWO_SHOT) {
            isSplitted  = true
            preview.findViewById<CustomImageView>(R.id.cardImageView).visibility =
                View.VISIBLE

            preview.findViewById<ConstraintLayout>(R.id.background_layer).visibility = View.VISIBLE
            preview.findViewById<LinearLayout>(R.id.split_photos).visibility = View.GONE
            preview.findViewById<LinearLayout>(R.id.split_border).visibility = View.GONE

            Handler().postDelayed({

                // Camera images pass through ImageLoader.fixCameraImage before loading; album
                // images are loaded as they are.
                if (requestCode == RequestCode.CAMERA_FOR_TWO_SHOT)
                    ImageLoader.fixCameraImage(location, preview)

                preview.findViewById<CustomImageView>(R.id.cardImageView).loadFullImage(location)
                preview.findViewById<CustomImageView>(R.id.cardImageView).refresh()
            }, 700)
        } else {
            // Split layout: the full card and background are hidden and the border and halves are
            // shown, so the half views can get their sizes before the delayed load reads them.
            preview.findViewById<CustomImageView>(R.id.cardImageView).visibility =
                    View.GONE
            preview.findViewById<ConstraintLayout>(R.id.background_layer).visibility = View.GONE
            preview.findViewById<LinearLayout>(R.id.split_border).visibility = View.VISIBLE
            preview.findViewById<LinearLayout>(R.id.split_photos).visibility = View.VISIBLE

            // Top half: isSplitted is left unchanged, so the next button will still ask for the
            // bottom half.
            if (requestCode == RequestCode.IMAGE_SELECT_FOR_ONE_BY_ONE_1 || requestCode == RequestCode.CAMERA_FOR_ONE_BY_ONE_1) {
                Handler().postDelayed({

                    if (requestCode == RequestCode.CAMERA_FOR_ONE_BY_ONE_1)
                        ImageLoader.fixCameraImage(location, preview.findViewById<CustomImageView>(R.id.photo_image_split_1))

                    // The target size passed to loadImage is the half view's width and height at
                    // the moment the delayed block runs.
                    preview.findViewById<CustomImageView>(R.id.photo_image_split_1)
                            .loadImage(
                                    location,
                                    preview.findViewById<CustomImageView>(R.id.photo_image_split_1).width.toFloat(),
                                    preview.findViewById<CustomImageView>(R.id.photo_image_split_1).height
                            )
                    preview.findViewById<CustomImageView>(R.id.photo_image_split_1).setSelection(false)
                    preview.findViewById<CustomImageView>(R.id.photo_image_split_1).refresh()
                }, 700)
            } else {
                // Bottom half filled: isSplitted becomes true, which enables the split capture on
                // the next tap.
                isSplitted  = true
                Handler().postDelayed({
                    if (requestCode == RequestCode.CAMERA_FOR_ONE_BY_ONE_2)
                        ImageLoader.fixCameraImage(location, preview.findViewById<CustomImageView>(R.id.photo_image_split_2))

                    preview.findViewById<CustomImageView>(R.id.photo_image_split_2)
                            .loadImage(
                                    location,
                                    preview.findViewById<CustomImageView>(R.id.photo_image_split_2).width.toFloat(),
                                    preview.findViewById<CustomImageView>(R.id.photo_image_split_2).height
                            )
                    preview.findViewById<CustomImageView>(R.id.photo_image_split_2).setSelection(false)
                    preview.findViewById<CustomImageView>(R.id.photo_image_split_2).refresh()
                }, 700)
            }
        }
    }

    /**
     * Each press undoes one layer. With the preview open, an overlay is closed first, and only a
     * further press clears all three image views, resets isSplitted and returns to the method
     * choice. Without a preview, an open overlay is closed; otherwise the activity finishes.
     * Example: a preview with an overlay on top takes two presses to reach the method choice and a
     * third to finish.
     */
    override fun onBackPressed() {
        if (findViewById<View>(R.id.previewScreen).visibility == View.VISIBLE) {
            if(findViewById<FrameLayout>(R.id.overlay_dialogue).visibility ==  View.VISIBLE) {
                findViewById<FrameLayout>(R.id.overlay_dialogue).removeAllViews()
                findViewById<FrameLayout>(R.id.overlay_dialogue).visibility = View.GONE
            } else {
                isSplitted  = false
                preview.findViewById<CustomImageView>(R.id.cardImageView).clear()
                preview.findViewById<CustomImageView>(R.id.photo_image_split_1).clear()
                preview.findViewById<CustomImageView>(R.id.photo_image_split_2).clear()
                findViewById<View>(R.id.previewScreen).visibility = View.GONE
                setToolbarTitle(getString(R.string.select_a_photo_preparation))
            }
        } else if (findViewById<FrameLayout>(R.id.overlay_dialogue).visibility == View.VISIBLE) {
            findViewById<FrameLayout>(R.id.overlay_dialogue).removeAllViews()
            findViewById<FrameLayout>(R.id.overlay_dialogue).visibility = View.GONE
        } else {
            finish()
        }
    }

    /**
     * The toolbar back button follows the same layered steps as the system back press.
     */
    override fun backClick(view: View) {
        onBackPressed()
    }
}
