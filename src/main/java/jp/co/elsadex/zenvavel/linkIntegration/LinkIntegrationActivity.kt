/*
 * Runs a two-step image flow. In the capture step, a live camera preview or a picked still image
 * is shown under a crop frame. Confirming builds an EditSession from the full image, the frame's
 * view rectangle and the cropped region. In the edit step, a bottom navigation bar switches that
 * session between denoise, erase, color and transform modes, while undo, redo and revert buttons
 * follow its history. The currentStep and currentSource fields decide which views and buttons are
 * visible, so they change only through setStep and setSource, which store the value and then
 * redraw. Results leave through the ImageCallback taken from the launch Intent, and picker, editor
 * and collection screens report back through onActivityResult into the same session setup.
 */
package jp.co.elsadex.zenvavel.linkIntegration

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.exifinterface.media.ExifInterface
import com.google.android.material.bottomnavigation.BottomNavigationView
import jp.co.elsadex.zenvavel.fragments.CameraPreviewFragment
import jp.co.elsadex.zenvavel.linkIntegration.imagepicker.EditImageActivityZenvavel
import jp.co.elsadex.zenvavel.linkIntegration.imagepicker.ImageSelectActivity
import jp.co.elsadex.zenvavel.still.views.StillImageView
import jp.co.elsadex.zenvavel.views.CropView
import jp.co.elsadex.zenvavel.views.StampEditView
import jp.co.elsadex.imagepickerlibrary.v2.ImagePickerActivity
import kotlin.math.atan2
import kotlin.math.max
import res.ColorResources
import res.DrawableResources
import res.LayoutIds
import res.StringIds
import res.ViewIds
import org.opencv.android.OpenCVLoader
import org.opencv.core.Mat
import app.base.BaseActivity
import configuration.FontgenicConfiguration
import configuration.IconNavigationConfiguration
import analytics.AnalyticsEvent
import app.analytics.AnalyticsTracker
import analytics.UrlLauncher
import callbacks.DialogCallback
import callbacks.ImageCallback
import app.media2.DialogFactory
import app.media2.ImageSource
import app.media2.StampParams
import utils.BitmapUtils
import utils.BitmapUtils.fitBitmap
import utils.ConfirmDialog
import utils.EditSource
import utils.NavigationAction
import utils.ViewEffects
import app.edit.EditSession
import app.colorpicker.BrushSizeFragment
import app.colorpicker.ColorPickerFragment
import app.colorpicker.EraserFragment
import app.imagepicker.fragments.ImagePickerActivityConfiguration
import app.imagepicker.fragments.EditStatus as PickerStyle

/**
 * Serves as its own camera, edit-session, color-picker, click and crop-frame listener, so every
 * callback below reads and updates the same activity fields.
 */
class LinkIntegrationActivity : BaseActivity(),
    CameraPreviewFragment.CameraCallback,
    EditSession.EditListener,
    ColorPickerFragment.PurchaseListener,
    View.OnClickListener,
    CropView.CropViewCallback {

    /**
     * Looked up from the layout in onCreate; photo capture, preview visibility and flash all go
     * through this fragment.
     */
    private lateinit var cameraPreviewFragment: CameraPreviewFragment
    /**
     * Null before the first capture and after cancelEditing. It is replaced rather than changed on
     * each capture, collection load and revert, then handed to the StampEditView and to the mode
     * fragments.
     */
    private var editorState: EditSession? = null
    /**
     * Holds the mode the activity last selected. onEditStateChanged compares it with the session's
     * own mode to bring the menu back in line when the session changes mode itself.
     */
    private var editorMode: EditSession.EditMode? = null
    private var flashEnabled = false
    /**
     * These three control fragments are rebuilt by initEditFragments, so a new or reverted session
     * gets fresh controls.
     */
    private lateinit var denoiseFragment: BrushSizeFragment
    private lateinit var eraserFragment: EraserFragment
    private lateinit var colorFragment: ColorPickerFragment
    /**
     * Set by handleEditResult before setSource(IMAGE), because applySource then calls
     * loadStillImage, which reads it.
     */
    private lateinit var editedCroppedImageUri: Uri
    /**
     * Comes from the picker result; openImageEditor does nothing while it is null.
     */
    private var selectedImageUri: Uri? = null
    /**
     * Set by loadStillImage with its longer side at most 2000 px. proceedFromCapture and
     * onCropChanged read it, so they need an image source to have been applied first.
     */
    private lateinit var stillImageBitmap: Bitmap
    /**
     * Starts from the configuration and is refreshed from the collection result; saveIcon refuses
     * new icons once it reaches 30.
     */
    private var savedIconCount = 0
    private lateinit var appConfig: FontgenicConfiguration
    private var sdkCallback: ImageCallback? = null
    /**
     * Created in onCreate before applyConfiguration, so the deferred collection load can set its
     * logo source. It is sent with every sendImage call.
     */
    private lateinit var fontCreationUserFlowModel: StampParams
    /**
     * Both start in the camera-capture state that onCreate then draws through setStep.
     */
    private var currentStep = ConfirmDialog.CAPTURE
    private var currentSource = EditSource.CAMERA

    /**
     * Each mode branch sets the session's mode, passes the session to that mode's control
     * fragment, swaps the fragment into editControlContainer under the tag EDIT_CONTROL and
     * records editorMode. Returning true lets the bar mark the item selected.
     */
    private val editItemListener =
        BottomNavigationView.OnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                ViewIds.menuDenoise -> {
                    // uncheckAllEditItems clears the checkable flag on entering the edit step, so
                    // the tapped item has to turn it back on to show as selected.
                    item.isCheckable = true
                    findViewById<StampEditView>(ViewIds.stampEditview)
                        .setBackgroundColor(ContextCompat.getColor(this, ColorResources.colorDefault))
                    editorState?.setEditMode(EditSession.EditMode.DENOISE)
                    // The presenter is set before the fragment is attached so its controls act on
                    // the current session. That session can still be null if no capture has
                    // happened.
                    denoiseFragment.setPresenter(editorState)
                    supportFragmentManager
                        .beginTransaction()
                        .replace(ViewIds.editControlContainer, denoiseFragment, "EDIT_CONTROL")
                        .commit()
                    editorMode = EditSession.EditMode.DENOISE
                    true
                }

                ViewIds.menuErase -> {
                    item.isCheckable = true
                    findViewById<StampEditView>(ViewIds.stampEditview)
                        .setBackgroundColor(ContextCompat.getColor(this, ColorResources.colorErase))
                    editorState?.setEditMode(EditSession.EditMode.ERASE)
                    eraserFragment.setPresenter(editorState)
                    supportFragmentManager
                        .beginTransaction()
                        .replace(ViewIds.editControlContainer, eraserFragment, "EDIT_CONTROL")
                        .commit()
                    editorMode = EditSession.EditMode.ERASE
                    true
                }

                ViewIds.menuColor -> {
                    item.isCheckable = true
                    findViewById<StampEditView>(ViewIds.stampEditview)
                        .setBackgroundColor(ContextCompat.getColor(this, ColorResources.colorDefault))
                    editorState?.setEditMode(EditSession.EditMode.COLOR)
                    editorMode = EditSession.EditMode.COLOR
                    colorFragment.setPresenter(editorState)
                    supportFragmentManager
                        .beginTransaction()
                        .replace(ViewIds.editControlContainer, colorFragment, "EDIT_CONTROL")
                        .commit()
                    editorMode = EditSession.EditMode.COLOR
                    true
                }

                ViewIds.menuTransform -> {
                    item.isCheckable = true
                    findViewById<StampEditView>(ViewIds.stampEditview)
                        .setBackgroundColor(ContextCompat.getColor(this, ColorResources.colorDefault))
                    editorState?.setEditMode(EditSession.EditMode.TRANSFORM)
                    // Transform mode has no control panel, so whatever fragment holds the
                    // EDIT_CONTROL tag is removed instead of replaced.
                    supportFragmentManager.findFragmentByTag("EDIT_CONTROL")?.let {
                        supportFragmentManager.beginTransaction().remove(it).commit()
                    }
                    editorMode = EditSession.EditMode.TRANSFORM
                    true
                }

                else -> {
                    // Ids outside the four edit items are not handled and leave the selection
                    // unchanged.
                    false
                }
            }
        }

    /**
     * Reads the launch configuration and acts on it. The configuration extra must be present and
     * of this type, since the plain cast throws otherwise.
     */
    private fun applyConfiguration() {
        appConfig = intent.getSerializableExtra("configuration") as FontgenicConfiguration
        savedIconCount = appConfig.iconCount

        if (appConfig.isFromCollection) {
            // Deferred to the decor view's message queue so it runs after onCreate returns, when
            // the crop view bounds that loadImageFromPath reads can have been laid out.
            window.decorView.post {
                loadImageFromPath(appConfig.imagePath!!)
            }
        }

        // 30 is the same icon limit that saveIcon enforces. At or above it, the user is offered
        // deletion through the collection screen right away.
        if (appConfig.iconCount >= 30) {
            showDeleteDialog(appConfig.isFromCollection)
        }

        // The tracking URL is opened only when tracking is enabled and a URL is present.
        if (appConfig.isTrackingEnabled && appConfig.trackingUrl != null) {
            UrlLauncher.launch(this, appConfig.trackingUrl!!)
        }
    }

    /**
     * Clears the checkable flag on every bottom-bar item so no edit mode appears selected. The
     * item listener and selectEditMenuItem set it again for one item.
     */
    private fun uncheckAllEditItems() {
        val menu = findViewById<BottomNavigationView>(ViewIds.iconEditButtons).menu
        for (i in 0 until menu.size()) {
            menu.getItem(i).isCheckable = false
        }
    }

    /**
     * Opens the URI twice because ExifInterface consumes the first stream. The decoded bitmap is
     * copied into a mutable ARGB_8888 bitmap and then turned by the EXIF orientation tag. Flip and
     * transpose tags fall to the else branch and come back unrotated. A null stream or undecodable
     * data ends in an exception rather than a null result.
     */
    private fun loadOrientedBitmap(uri: Uri): Bitmap {
        val exif =
            contentResolver.openInputStream(uri)!!.use { ExifInterface(it) }
        val originalBitmap =
            contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it) }
                .copy(Bitmap.Config.ARGB_8888, true)

        return when (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90 ->
                BitmapUtils.rotate(originalBitmap, 90f)

            ExifInterface.ORIENTATION_ROTATE_180 ->
                BitmapUtils.rotate(originalBitmap, 180f)

            ExifInterface.ORIENTATION_ROTATE_270 ->
                BitmapUtils.rotate(originalBitmap, 270f)

            else ->
                originalBitmap
        }
    }

    /**
     * Carries out the confirm or compose action for a picked still image; which action depends on
     * currentStep.
     */
    private fun proceedFromCapture() {
        when (currentStep) {
            // Mirrors the camera path in onImageCaptured, but works on stillImageBitmap and the
            // still crop frame.
            ConfirmDialog.CAPTURE -> {
                val cropStill = findViewById<CropView>(ViewIds.cropViewStill)
                val rect = Rect(
                    cropStill.left,
                    cropStill.top,
                    cropStill.right,
                    cropStill.bottom
                )
                // The factor maps crop-view pixels to bitmap rows. For example, a 2000 px tall
                // still in a 1000 px tall crop view gives 2.0.
                val cropped = BitmapUtils.crop(
                    stillImageBitmap,
                    cropStill.cropRect,
                    stillImageBitmap.height / rect.height().toFloat()
                )
                val previewRect = cropStill.cropRect
                // Shifts the rectangle down by the crop view's y position. A y of 120 moves a top
                // of 50 to 170.
                previewRect.offset(0, cropStill.y.toInt())

                val editor = EditSession(
                    stillImageBitmap,
                    rect,
                    previewRect,
                    cropped
                )
                editor.setEditListener(this)
                editorState = editor
                findViewById<StampEditView>(ViewIds.stampEditview).setStampEditor(editor)

                // The step change and flash effect touch views, so they are posted to the UI
                // thread.
                runOnUiThread {
                    setStep(ConfirmDialog.EDIT)
                    ViewEffects.flash(findViewById(ViewIds.stampEditview))
                }

                AnalyticsTracker.track(AnalyticsEvent.FONT_MAKE_COMPLETE)
            }

            // Renders the session onto a mutable copy, so stillImageBitmap itself stays unedited
            // for later crops and color picks.
            ConfirmDialog.EDIT -> {

                runOnUiThread {

                    val copy = stillImageBitmap.copy(stillImageBitmap.config, true)

                    editorState?.render(copy)?.let { bmp ->

                        fontCreationUserFlowModel.stampColor =
                            editorState?.getColor() ?: "none"

                        sdkCallback?.let { cb ->
                            cb.sendImage(
                                cropToPreviewAspect(bmp),
                                this,
                                fontCreationUserFlowModel
                            )
                        }

                        // The copy is released once the callback has returned.
                        copy.recycle()

                        AnalyticsTracker.track(AnalyticsEvent.LAUNCH_FINAL_PREVIEW)
                    }
                }
            }
        }
    }

    // Keeps the full width and takes up to a 3:4 region starting 10% below the top
    private fun cropToPreviewAspect(bitmap: Bitmap): Bitmap {

        // Both sizes come from the width, and width / 3 truncates before the multiply. A 1080x1920
        // bitmap gives cropHeight 1440 and top 192, so rows 192..1631 are kept. A shorter bitmap
        // keeps its rows from top down, as createBitmap needs top + height <= bitmap height.
        val topCropRatio = 0.10f
        val cropHeight =
            (bitmap.width / 3) * 4

        val top =
            (bitmap.height * topCropRatio).toInt()

        return Bitmap.createBitmap(
            bitmap,
            0,
            top,
            bitmap.width,
            minOf(cropHeight, bitmap.height - top)
        )
    }

    /**
     * Recovers the rotation angle from a matrix. In Android's layout, a rotation by 30 degrees
     * puts cos 30 in MSCALE_X and -sin 30 in MSKEW_X, so this returns -30. A uniform scale cancels
     * out in atan2. Rounding to whole degrees makes any rotation under half a degree return 0.
     */
    private fun getRotationDegrees(matrix: Matrix): Float {
        val values = FloatArray(9)
        matrix.getValues(values)

        val scaleX = values[Matrix.MSCALE_X]
        val skewX = values[Matrix.MSKEW_X]

        return Math.round(atan2(skewX.toDouble(), scaleX.toDouble()) * (180 / Math.PI)).toFloat()
    }

    private fun loadImageFromPath(path: String) {

        val imagePath = if (!path.startsWith("file://")) {

            Uri.parse("file://$path")
        } else {
            Uri.parse(path)
        }

        val loadedOriginalBitmap = loadOrientedBitmap(imagePath)

        // Uses the live camera crop frame's bounds, so the frame must have been laid out before
        // this runs.
        val srcRect = Rect(
            findViewById<CropView>(ViewIds.cropView).left,
            findViewById<CropView>(ViewIds.cropView).top,
            findViewById<CropView>(ViewIds.cropView).right,
            findViewById<CropView>(ViewIds.cropView).bottom
        )

        // Stretched to exactly 1080x1920 whatever the source's aspect; false turns off bilinear
        // filtering. The unscaled oriented bitmap is passed separately below.
        val stampEditBitmap =
            Bitmap.createScaledBitmap(loadedOriginalBitmap, 1080, 1920, false)

        val editor = EditSession(
            stampEditBitmap,
            srcRect,
            findViewById<CropView>(ViewIds.cropView).cropRect,
            loadedOriginalBitmap,
            true,
            true
        )
        editor.setEditListener(this)
        editorState = editor
        findViewById<StampEditView>(ViewIds.stampEditview).setStampEditor(editor)

        // Like the other session builders, the step switch is posted to the UI thread.
        runOnUiThread {
            setStep(ConfirmDialog.EDIT)
        }

        fontCreationUserFlowModel.logoSource = ImageSource.FROM_MY_COLLECTION
        AnalyticsTracker.track(AnalyticsEvent.FONT_MAKE_COMPLETE)
    }

    /**
     * PICKER and CROP are the request codes matched in onActivityResult; the collection screen
     * uses the literal 3.
     */
    companion object Launcher {
        private const val PICKER = 1
        private const val CROP = 2

        fun start(
            context: Context,
            configuration: FontgenicConfiguration,
            zenvavelSDKCallback: ImageCallback
        ) {
            // onCreate reads both extras back with getSerializableExtra under these same keys.
            val intent = Intent(context, LinkIntegrationActivity::class.java)
            intent.putExtra("callback", zenvavelSDKCallback)
            intent.putExtra("configuration", configuration)
            context.startActivity(intent)
        }
    }

    /**
     * Called on back or close in the edit step. An activity opened for a collection image ends
     * instead of returning to the camera.
     */
    private fun cancelEditing() {
        initEditFragments()
        removeEditControlFragment()

        if (appConfig.isFromCollection) {
            finish()
        } else {
            // Turns flash off, drops the session and returns to the camera capture step. setStep
            // runs before setSource, so applySource sees CAPTURE and restores the live crop frame.
            flashEnabled = false
            cameraPreviewFragment.setFlash(flashEnabled)
            editorState = null
            initEditFragments()
            setStep(ConfirmDialog.CAPTURE)
            setSource(EditSource.CAMERA)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // requestWindowFeature has to come before setContentView, which Android requires for
        // window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(LayoutIds.linkIntegration)

        // If OpenCV cannot be initialized, the error is reported through the callback and the
        // activity finishes.
        if (!OpenCVLoader.initDebug()) {
            sdkCallback = intent.getSerializableExtra("callback") as? ImageCallback
            sdkCallback?.reportError("Fail to initialize openCV library.", this)
            finish()
        }

        cameraPreviewFragment =
            supportFragmentManager.findFragmentById(ViewIds.cameraPreview)
                    as CameraPreviewFragment

        cameraPreviewFragment.setCameraCallback(this)

        // For a 4:3 camera, the camera container is set to 3:4, and the view container's bottom is
        // tied to the camera container so both end at the same edge.
        if (cameraPreviewFragment.is4to3()) {
            findViewById<ConstraintLayout>(ViewIds.cameraContainer).let {
                (it.layoutParams as ConstraintLayout.LayoutParams).dimensionRatio = "3:4"
            }
            findViewById<ConstraintLayout>(ViewIds.viewContainer).let {
                (it.layoutParams as ConstraintLayout.LayoutParams).bottomToBottom =
                    findViewById<ConstraintLayout>(ViewIds.cameraContainer).id
                it.requestLayout()
            }
        }

        findViewById<BottomNavigationView>(ViewIds.iconEditButtons).setOnNavigationItemSelectedListener(
            editItemListener
        )

        // The callback is optional; every use below goes through a safe call, except where it is
        // forced.
        sdkCallback = intent.getSerializableExtra("callback") as? ImageCallback

        initEditFragments()
        setupButtonListeners()
        setStep(ConfirmDialog.CAPTURE)

        fontCreationUserFlowModel = StampParams(ImageSource.FROM_CAMERA, ImageSource.FROM_CAMERA, "none")

        // Called last, because it may show a dialog and post a load that needs the fragments,
        // listeners and flow model set up above.
        applyConfiguration()
    }

    /**
     * Full-screen flags are reapplied on resume and whenever the window regains focus, for example
     * after a dialog closes.
     */
    override fun onResume() {
        super.onResume()
        hideSystemUi()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            hideSystemUi()
        }
    }

    private fun hideSystemUi() {
        window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                )
    }

    /**
     * Every button shares onClick, which tells them apart by comparing the clicked view with each
     * button.
     */
    private fun setupButtonListeners() {
        findViewById<ImageButton>(ViewIds.btnConfirm).setOnClickListener(this)
        findViewById<ImageButton>(ViewIds.btnRedo).setOnClickListener(this)
        findViewById<ImageButton>(ViewIds.btnRevert).setOnClickListener(this)
        findViewById<ImageButton>(ViewIds.btnUndo).setOnClickListener(this)
        findViewById<ImageButton>(ViewIds.btnClose).setOnClickListener(this)
        findViewById<ImageButton>(ViewIds.btnFlash).setOnClickListener(this)
        findViewById<ImageButton>(ViewIds.btnEditImageInEdit).setOnClickListener(this)
        findViewById<ImageButton>(ViewIds.btnPickImageAuto).setOnClickListener(this)
        findViewById<ImageButton>(ViewIds.btnSaveIcon).setOnClickListener(this)
        findViewById<ImageButton>(ViewIds.btnPickImage).setOnClickListener(this)
        findViewById<ImageButton>(ViewIds.btnEditImageInCapture).setOnClickListener(this)
        findViewById<ImageButton>(ViewIds.btnMyCollection).setOnClickListener(this)
        findViewById<ImageButton>(ViewIds.btnCompose).setOnClickListener(this)
        findViewById<ImageButton>(ViewIds.btnBackEdit).setOnClickListener(this)
        findViewById<ImageButton>(ViewIds.btnBackCapture).setOnClickListener(this)
        findViewById<ImageButton>(ViewIds.btnFinish).setOnClickListener(this)
    }

    /**
     * Creates new instances every time, so earlier presenters and control state are not carried
     * over.
     */
    private fun initEditFragments() {
        colorFragment = ColorPickerFragment.FACTORY.newInstance(true)
        denoiseFragment = BrushSizeFragment()
        eraserFragment = EraserFragment()
    }

    /**
     * Does nothing when the configuration has no collection category. The result comes back under
     * request code 3 in onActivityResult.
     */
    private fun openMyCollection(navigation: NavigationAction) {
        appConfig.collectionCategory?.let { category ->
            Intent("com.elsadex.instaxbod.action.MY_COLLECTION").apply {
                addCategory(category)
                putExtra("deleteNavigation", navigation)
            }.also {
                startActivityForResult(it, 3)
            }
        }
    }

    /**
     * Accepts a picker or editor result. A present edited_image_path switches the source to the
     * image; otherwise the source goes back to the camera.
     */
    private fun handleEditResult(data: Intent?) {
        data?.getStringExtra("edited_image_path")?.let {
            editedCroppedImageUri = Uri.parse(it)
            if (!editedCroppedImageUri.path!!.startsWith("file://")) {
                editedCroppedImageUri =
                    Uri.parse("file://" + editedCroppedImageUri.path)
            }
            setSource(EditSource.IMAGE)
        } ?: run {
            setSource(EditSource.CAMERA)
        }
    }

    /**
     * Leaves the buttons unchanged when there is no session. Otherwise, each button's enabled
     * state and icon follow the session's canUndo, canRedo and canRevert.
     */
    private fun refreshUndoRedoButtons() {
        val state = editorState ?: return

        findViewById<ImageButton>(ViewIds.btnUndo).apply {
            isEnabled = state.canUndo()
            setImageDrawable(
                getDrawable(
                    if (isEnabled)
                        DrawableResources.undoEnabled
                    else
                        DrawableResources.undoDisabled
                )
            )
        }

        findViewById<ImageButton>(ViewIds.btnRedo).apply {
            isEnabled = state.canRedo()
            setImageDrawable(
                getDrawable(
                    if (isEnabled)
                        DrawableResources.redoEnabled
                    else
                        DrawableResources.redoDisabled
                )
            )
        }

        // onClick reads the revert button's enabled state to decide whether closing needs a
        // confirmation.
        findViewById<ImageButton>(ViewIds.btnRevert).apply {
            isEnabled = state.canRevert()
            setImageDrawable(
                getDrawable(
                    if (isEnabled)
                        DrawableResources.revertEnabled
                    else
                        DrawableResources.revertDisabled
                )
            )
        }
    }

    /**
     * Removes the control fragment tagged EDIT_CONTROL, if one is attached.
     */
    private fun removeEditControlFragment() {
        supportFragmentManager.findFragmentByTag("EDIT_CONTROL")?.let {
            supportFragmentManager.beginTransaction().remove(it).commit()
        }
    }

    /**
     * Touches are blocked for the whole save. They are re-enabled after a successful save or by
     * either dialog button at the limit. A session must exist, since it is dereferenced with !!.
     */
    private fun saveIcon() {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )

        if (savedIconCount < 30) {
            val rotationDegrees = getRotationDegrees(editorState!!.getTransform())
            var bitmap = editorState!!.getEditedBitmap()

            // Turns the edited bitmap back by the session's rotation. A session rotated 30 degrees
            // gives -30 from getRotationDegrees, so postRotate turns by +30.
            if (rotationDegrees != 0f) {
                val matrix = Matrix()
                matrix.postRotate(-rotationDegrees)
                bitmap = Bitmap.createBitmap(
                    bitmap,
                    0,
                    0,
                    bitmap.width,
                    bitmap.height,
                    matrix,
                    true
                )
            }

            sdkCallback?.let {
                // The flag is true only when the session color equals "#FFFFFF" exactly; the
                // comparison is case-sensitive.
                val icon = BitmapUtils.prepareIcon(fitBitmap(bitmap))
                it.saveIcon(
                    icon,
                    editorState?.getColor() == "#FFFFFF",
                    this
                )
            }
            savedIconCount++
            val message = getString(StringIds.fgIconSaveSuccess)
            DialogFactory.INSTANCE
                .showTimedDialog(this, message)
                .show()
            AnalyticsTracker.track(AnalyticsEvent.FONT_SAVE)
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        } else {
            val message = getString(StringIds.fgMaxIconReached)
            DialogFactory.INSTANCE.createConfirmDialog(
                this,
                "",
                message,
                object : DialogCallback {
                    override fun onConfirmed() {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                        openMyCollection(NavigationAction.DELETE)
                    }

                    override fun onCancelled() {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                    }
                },
                getString(StringIds.fgDlgDelete),
                getString(StringIds.fgDlgCancel)
            ).show()
        }
    }

    /**
     * Selects the menu item for a mode as if the user had tapped it. Only the four listed modes
     * map to an item; any other mode yields null, and id!! then throws.
     */
    private fun selectEditMenuItem(mode: EditSession.EditMode) {
        val id = when (mode) {
            EditSession.EditMode.DENOISE ->
                ViewIds.menuDenoise

            EditSession.EditMode.ERASE ->
                ViewIds.menuErase

            EditSession.EditMode.COLOR ->
                ViewIds.menuColor

            EditSession.EditMode.TRANSFORM ->
                ViewIds.menuTransform

            else ->
                null
        }

        val view = findViewById<BottomNavigationView>(ViewIds.iconEditButtons).findViewById<View>(id!!)

        findViewById<BottomNavigationView>(ViewIds.iconEditButtons)
            .menu
            .findItem(id)
            ?.isCheckable = true

        // performClick runs editItemListener, which sets the session mode, swaps the control
        // fragment and updates editorMode.
        view.performClick()
    }

    /**
     * Works on the back button of the current step. The camera source dims it to 0.3 and disables
     * it; an image source shows it fully and enables it.
     */
    private fun refreshCameraButtons() {

        val targetButton =
            if (currentStep == ConfirmDialog.EDIT)
                findViewById<ImageButton>(ViewIds.btnBackEdit)
            else
                findViewById<ImageButton>(ViewIds.btnBackCapture)

        if (currentSource == EditSource.CAMERA) {
            targetButton.alpha = 0.3f
        } else {
            targetButton.alpha = 1.0f
        }

        targetButton.isEnabled =
            currentSource != EditSource.CAMERA
    }

    /**
     * Runs on the UI thread. The crop frames are swapped only in the capture step. The still crop
     * frame's callback is attached only for an image source, so onCropChanged fires only then.
     */
    private fun applySource(source: EditSource) {
        runOnUiThread {
            when (source) {

                EditSource.CAMERA -> {

                    if (currentStep == ConfirmDialog.CAPTURE) {
                        findViewById<CropView>(ViewIds.cropView)
                            .visibility = View.VISIBLE

                        cameraPreviewFragment.setPreviewVisible(true)

                        findViewById<CropView>(ViewIds.cropViewStill)
                            .apply {
                                visibility = View.GONE
                                cropViewCallback = null
                            }
                    }

                    findViewById<ConstraintLayout>(ViewIds.cameraPreviewContainer)
                        .visibility = View.VISIBLE

                    findViewById<ConstraintLayout>(ViewIds.stillImagePreviewContainer)
                        .visibility = View.GONE
                    refreshCameraButtons()
                    refreshImageEditButtons()
                }

                EditSource.IMAGE -> {

                    if (currentStep == ConfirmDialog.CAPTURE) {
                        findViewById<CropView>(ViewIds.cropView)
                            .visibility = View.GONE

                        cameraPreviewFragment.setPreviewVisible(false)

                        findViewById<CropView>(ViewIds.cropViewStill)
                            .apply {
                                visibility = View.VISIBLE
                                cropViewCallback = this@LinkIntegrationActivity
                            }
                    }

                    findViewById<ConstraintLayout>(ViewIds.cameraPreviewContainer)
                        .visibility = View.GONE


                    findViewById<ConstraintLayout>(ViewIds.stillImagePreviewContainer)
                        .visibility = View.VISIBLE
                    refreshCameraButtons()
                    refreshImageEditButtons()
                    // Loaded last; it reads editedCroppedImageUri, which handleEditResult sets
                    // just before switching to the image source.
                    loadStillImage()
                }
            }
        }
    }

    /**
     * Redraws the views for a step.
     */
    private fun showStep(step: ConfirmDialog) {

        when (step) {

            // Shows the camera, crop frame and capture controls, hides every edit view, and puts
            // the session in transform mode.
            ConfirmDialog.CAPTURE -> {

                findViewById<ConstraintLayout>(ViewIds.cameraPreviewContainer)
                    .visibility = View.VISIBLE

                findViewById<CropView>(ViewIds.cropView).visibility = View.VISIBLE


                findViewById<ConstraintLayout>(
                    ViewIds.captureControlLayout
                ).visibility = View.VISIBLE

                findViewById<ConstraintLayout>(
                    ViewIds.captureTopControlsParent
                ).visibility = View.VISIBLE

                findViewById<ConstraintLayout>(
                    ViewIds.captureTopControlsParent
                ).requestLayout()

                cameraPreviewFragment.setPreviewVisible(true)

                findViewById<ConstraintLayout>(ViewIds.stillImagePreviewContainer)
                    .visibility = View.GONE

                findViewById<CropView>(ViewIds.cropViewStill)
                    .visibility = View.GONE

                findViewById<StampEditView>(ViewIds.stampEditview)
                    .visibility = View.GONE

                findViewById<ConstraintLayout>(ViewIds.iconEditControl)
                    .visibility = View.GONE

                findViewById<ConstraintLayout>(ViewIds.stampEditCtl)
                    .visibility = View.GONE

                findViewById<ConstraintLayout>(ViewIds.iconEditCaptureControl)
                    .visibility = View.GONE

                editorState?.setEditMode(
                    EditSession.EditMode.TRANSFORM
                )
                editorMode = EditSession.EditMode.DENOISE
                refreshCameraButtons()
                refreshImageEditButtons()
            }

            ConfirmDialog.EDIT -> {
                // setStep stores EDIT before calling this, so the applySource triggered here skips
                // its crop-frame changes and leaves them to the lines below.
                setSource(EditSource.CAMERA)
                findViewById<CropView>(ViewIds.cropView).visibility = View.GONE
                findViewById<CropView>(ViewIds.cropViewStill).visibility = View.GONE

                findViewById<ConstraintLayout>(ViewIds.captureControlLayout)
                    .visibility = View.GONE

                findViewById<ConstraintLayout>(ViewIds.captureTopControlsParent)
                    .visibility = View.GONE

                cameraPreviewFragment.setPreviewVisible(false)

                findViewById<StampEditView>(ViewIds.stampEditview)
                    .visibility = View.VISIBLE

                findViewById<ConstraintLayout>(ViewIds.iconEditControl)
                    .visibility = View.VISIBLE

                findViewById<ConstraintLayout>(ViewIds.stampEditCtl)
                    .visibility = View.VISIBLE

                findViewById<ConstraintLayout>(ViewIds.iconEditCaptureControl)
                    .visibility = View.VISIBLE
                // No item appears selected on entering the edit step until one is tapped or
                // selected in code.
                uncheckAllEditItems()
                editorMode =
                    EditSession.EditMode.DENOISE
                refreshUndoRedoButtons()
                refreshCameraButtons()
                refreshImageEditButtons()
            }
        }
    }

    /**
     * Both setters store the value before redrawing, because the redraw methods read currentStep
     * and currentSource.
     */
    private fun setStep(step: ConfirmDialog) {
        currentStep = step
        showStep(step)
    }

    private fun setSource(source: EditSource) {
        currentSource = source
        applySource(source)
    }

    /**
     * Picks the image-edit button for the current step. The flash button is handled only in the
     * edit step; in the capture step it stays null and is not touched.
     */
    private fun refreshImageEditButtons() {

        val imageEditButton =
            if (currentStep == ConfirmDialog.EDIT)
                findViewById<ImageButton>(ViewIds.btnEditImageInEdit)
            else
                findViewById<ImageButton>(ViewIds.btnEditImageInCapture)

        val flashButton =
            if (currentStep == ConfirmDialog.EDIT)
                findViewById<ImageButton>(ViewIds.btnFlash)
            else
                null

        // The camera source hides image editing and shows flash; an image source does the
        // opposite.
        if (currentSource == EditSource.CAMERA) {
            imageEditButton.visibility = View.GONE
            flashButton?.visibility = View.VISIBLE
        } else {
            imageEditButton.visibility = View.VISIBLE
            flashButton?.visibility = View.GONE
        }
    }

    private fun loadStillImage() {
        val oriented = loadOrientedBitmap(editedCroppedImageUri)
        // Bitmaps whose longer side is over 2000 px are scaled down. A 4000x3000 image gets a
        // factor of 2000/4000 = 0.5.
        val maxSide = max(oriented.height, oriented.width)
        stillImageBitmap =
            if (maxSide > 2000) BitmapUtils.scale(oriented, 2000f / maxSide) else oriented
        findViewById<StillImageView>(ViewIds.stillImageView).setImageBitmap(stillImageBitmap)
    }

    /**
     * Shown when the icon limit is already reached at launch. Confirming opens the collection in
     * delete mode.
     */
    private fun showDeleteDialog(isFromCollection: Boolean) {
        var action = "delete"

        val message = if (isFromCollection)
            getString(StringIds.fgDeleteFromCollectionMsg)
        else
            getString(StringIds.fgDeleteWarningMsg)

        val dialog = DialogFactory.INSTANCE.createConfirmDialog(
            this,
            "",
            message,
            object : DialogCallback {
                override fun onConfirmed() {
                    action = "delete"
                    openMyCollection(NavigationAction.DELETE)
                }

                override fun onCancelled() {
                    action = "continue"
                }
            },
            getString(StringIds.fgDlgDelete),
            getString(StringIds.fgDlgCancel)
        )
        // A tap outside cannot dismiss the dialog, so the user must pick a button.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     * Camera errors and messages go to the callback. A cancel is passed on as an empty message.
     */
    override fun onCaptureError(exception: Exception) {
        sdkCallback?.showError(exception.message, this)
    }

    /**
     * Handles a captured photo. In the capture step it starts a session; in the edit step it
     * renders the current session onto the photo and sends it.
     */
    override fun onImageCaptured(captureImage: Bitmap) {

        if (currentStep == ConfirmDialog.CAPTURE) {
            val srcRect = Rect(
                findViewById<CropView>(ViewIds.cropView).left,
                findViewById<CropView>(ViewIds.cropView).top,
                findViewById<CropView>(ViewIds.cropView).right,
                findViewById<CropView>(ViewIds.cropView).bottom
            )

            // The scale factor is the photo's height over the crop view's height. A 1920-row photo
            // under a 960 px crop view gives 2.0.
            val cropped = BitmapUtils.crop(
                captureImage,
                findViewById<CropView>(ViewIds.cropView).cropRect,
                captureImage.height / srcRect.height().toFloat()
            )
            val editSession =
                EditSession(
                    captureImage,
                    srcRect,
                    findViewById<CropView>(ViewIds.cropView).cropRect,
                    cropped
                )

            editSession.setEditListener(this)
            editorState = editSession
            findViewById<StampEditView>(ViewIds.stampEditview).setStampEditor(
                editSession
            )

            runOnUiThread {
                setStep(ConfirmDialog.EDIT)
                ViewEffects.flash(findViewById(ViewIds.stampEditview))
            }
        } else if (currentStep == ConfirmDialog.EDIT) {
            // Needs an existing session, since it is forced with !!. This branch follows takePhoto
            // from the compose button in the edit step.
            val edited = editorState!!.render(captureImage)

            fontCreationUserFlowModel.stampColor = editorState?.getColor() ?: "none"
            sdkCallback?.sendImage(
                cropToPreviewAspect(edited),
                this,
                fontCreationUserFlowModel
            )

            AnalyticsTracker.track(AnalyticsEvent.LAUNCH_FINAL_PREVIEW)
        }
    }

    override fun onCameraMessage(message: String) {
        sdkCallback?.showError(message, this)
    }

    override fun onCameraCancelled() {
        sdkCallback?.showError("", this)
    }

    /**
     * Frames outside the capture step are released and ignored. Every path releases the Mat once
     * used.
     */
    override fun onPreviewFrame(captureImageMat: Mat) {
        if (currentStep != ConfirmDialog.CAPTURE) {
            captureImageMat.release()
            return
        }
        // One factor, from frame rows over crop-view height, scales both axes. With 1920 rows, a
        // 960 px crop view and a center of (300, 400), the sample is taken at column 600, row 800.
        val scaleFactor =
            captureImageMat.rows().toFloat() / findViewById<CropView>(ViewIds.cropView).height

        val previewRect = findViewById<CropView>(ViewIds.cropView).cropRect

        var colorPickPoint =
            Point(
                (previewRect.centerX() * scaleFactor).toInt(),
                (previewRect.centerY() * scaleFactor).toInt()
            )
        val pixel = captureImageMat.get(colorPickPoint.y, colorPickPoint.x)

        // Assumes a four-channel frame, with channels 0 to 2 used as red, green and blue and
        // channel 3 as alpha.
        val colorValue = Color.argb(pixel[3].toInt(), pixel[0].toInt(), pixel[1].toInt(), pixel[2].toInt())
        runOnUiThread {
            findViewById<CropView>(ViewIds.cropView).setCenterColor(colorValue)
        }

        captureImageMat.release()
    }

    /**
     * Handles the picker and editor request codes and code 3 from openMyCollection; cancelled
     * results change nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            PICKER -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        // Stores the picked path for later editing before the same data goes to
                        // handleEditResult.
                        selectedImageUri =
                            Uri.parse(data?.getStringExtra(ImagePickerActivity.imagePathKey))
                        handleEditResult(data)
                    }
                }
            }

            CROP -> {
                when (resultCode) {

                    Activity.RESULT_OK ->
                        handleEditResult(data)
                }
            }

            3 -> {
                if (resultCode == Activity.RESULT_OK) {
                    // The extra must be present, since the plain cast throws without it. The
                    // returned icon count replaces the local one, so deletions free slots for
                    // saveIcon.
                    val navigationConfig =
                        data?.getSerializableExtra("navigationConfiguration") as IconNavigationConfiguration
                    savedIconCount = navigationConfig.iconCount
                    if (navigationConfig.imagePath != null) {
                        window.decorView.post {
                            loadImageFromPath(navigationConfig.imagePath!!)
                        }
                    }
                }
            }
        }
    }

    /**
     * In the edit step, back returns to capture, or ends the activity when it was opened from the
     * collection.
     */
    override fun onBackPressed() {
        if (currentStep == ConfirmDialog.EDIT) {
            cancelEditing()
        } else {
            super.onBackPressed()
        }
    }

    override fun onClick(v: View?) {
        // Clicks can be held back by the base activity's isClickAllowed check.
        if (!isClickAllowed()) return

        when (v) {
            // An enabled revert button means the session has changes to discard, so closing asks
            // first. With no changes, closing cancels directly.
            findViewById<ImageButton>(ViewIds.btnClose) ->
                if (findViewById<ImageButton>(ViewIds.btnRevert)!!.isEnabled) {
                    confirmRevert(false)
                } else {
                    cancelEditing()
                }

            findViewById<ImageButton>(ViewIds.btnConfirm) -> {
                // The camera source takes a photo, whose result arrives in onImageCaptured. An
                // image source goes through proceedFromCapture instead.
                if (currentSource == EditSource.CAMERA) {
                    fontCreationUserFlowModel.logoSource = ImageSource.FROM_CAMERA
                    cameraPreviewFragment.takePhoto()
                    AnalyticsTracker.track(AnalyticsEvent.FONT_MAKE_COMPLETE)
                } else {
                    fontCreationUserFlowModel.logoSource = ImageSource.FROM_GALLERY
                    proceedFromCapture()
                }
            }

            findViewById<ImageButton>(ViewIds.btnRedo) -> {
                editorState?.redo()
                refreshUndoRedoButtons()
            }

            findViewById<ImageButton>(ViewIds.btnRevert) -> {
                confirmRevert(true)
            }
            findViewById<ImageButton>(ViewIds.btnUndo) -> {
                editorState?.undo()
                refreshUndoRedoButtons()
            }

            findViewById<ImageButton>(ViewIds.btnFlash) -> {
                flashEnabled = !flashEnabled
                cameraPreviewFragment.setFlash(flashEnabled)
            }

            // The auto flag is true only when the auto-pick button was tapped.
            findViewById<ImageButton>(ViewIds.btnPickImageAuto), findViewById<ImageButton>(ViewIds.btnPickImage) -> {
                openImagePicker(v == findViewById<ImageButton>(ViewIds.btnPickImageAuto))
            }

            findViewById<ImageButton>(ViewIds.btnEditImageInEdit), findViewById<ImageButton>(ViewIds.btnEditImageInCapture) -> {
                openImageEditor()
            }

            findViewById<ImageButton>(ViewIds.btnMyCollection) -> {
                openMyCollection(NavigationAction.ICON_PICK)
            }

            findViewById<ImageButton>(ViewIds.btnSaveIcon) -> {
                saveIcon()
            }

            // Records where the composite came from, then follows the same capture or render path
            // as confirm, chosen by source.
            findViewById<ImageButton>(ViewIds.btnCompose) -> {
                if (currentSource == EditSource.CAMERA) {
                    fontCreationUserFlowModel.compositeImageSource = ImageSource.FROM_CAMERA
                    cameraPreviewFragment.takePhoto()
                } else {
                    fontCreationUserFlowModel.compositeImageSource = ImageSource.FROM_GALLERY
                    proceedFromCapture()
                }
            }

            findViewById<ImageButton>(ViewIds.btnBackEdit), findViewById<ImageButton>(ViewIds.btnBackCapture) ->
                setSource(EditSource.CAMERA)

            findViewById<ImageButton>(ViewIds.btnFinish) ->
                finish()
        }
    }

    /**
     * Opens the picker with these settings; the result returns under PICKER.
     */
    private fun openImagePicker(autoEdit: Boolean) {
        ImagePickerActivityConfiguration().apply {
            maxCount = 3
            isAutoscaleEnabled = true
            columnCount = 2
            cancelLabel = getString(StringIds.fgImgPickerCancel)
            editStatus = PickerStyle.BASIC2
        }.also {
            startActivityForResult(
                ImageSelectActivity.createIntent(this, it, autoEdit),
                PICKER
            )
        }
    }

    /**
     * Edits the picked image, passing different flags for the capture and edit steps. Nothing
     * happens until an image has been picked.
     */
    private fun openImageEditor() {
        when {
            currentStep == ConfirmDialog.CAPTURE ->
                selectedImageUri?.let {
                    startActivityForResult(
                        EditImageActivityZenvavel.createIntent(this, it, false, true),
                        CROP
                    )
                }

            else ->
                selectedImageUri?.let {
                    startActivityForResult(
                        EditImageActivityZenvavel.createIntent(this, it, true, true),
                        CROP
                    )
                }
        }
    }

    /**
     * Touches are blocked until the dialog is answered, and both answers re-enable them.
     */
    private fun confirmRevert(isEdit: Boolean) {

        window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )

        DialogFactory.INSTANCE.createYesNoDialog(
            this,
            object : DialogCallback {

                override fun onConfirmed() {

                    window.clearFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    )

                    // Revert rebuilds the session from the current session's background, view
                    // rect, crop rect and image, keeping its mode, so the edit history starts
                    // over. A session must exist, since each value is forced.
                    if (isEdit) {

                        initEditFragments()

                        val currentMode =
                            editorState?.getEditMode()

                        val originalImage = editorState?.getImage()

                        val background = editorState?.getBackground()!!

                        val vRect = editorState?.getViewRect()!!

                        val cropRect = editorState?.getCropRect()!!

                        editorState = EditSession(
                            background,
                            vRect,
                            cropRect,
                            originalImage!!
                        )

                        editorState?.setEditMode(currentMode!!)

                        editorState?.setEditListener(this@LinkIntegrationActivity)

                        findViewById<StampEditView>(ViewIds.stampEditview)
                            .setStampEditor(editorState!!)

                        // Reattaches the new session to a fresh control fragment through the menu
                        // listener.
                        selectEditMenuItem(editorState?.getEditMode()!!)

                        refreshUndoRedoButtons()

                    } else {
                        cancelEditing()
                    }
                }

                override fun onCancelled() {
                    window.clearFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    )
                }
            }
        ).show()
    }

    override fun onPurchaseRequested() {
    }

    /**
     * Runs when the session reports a change. If the session's mode differs from the one recorded,
     * the menu is resynced to it. editorMode is updated first, so a state callback raised while
     * the menu click reapplies the mode finds them equal and stops.
     */
    override fun onEditStateChanged() {
        if (editorMode != null && editorState != null && editorMode != editorState?.getEditMode()
        ) {
            editorMode = editorState?.getEditMode()
            selectEditMenuItem(editorState?.getEditMode()!!)
        }
        refreshUndoRedoButtons()
    }

    /**
     * Fires only while the still crop frame has its callback attached, that is, with an image
     * source.
     */
    override fun onCropChanged() {
        val srcRect = Rect(
            findViewById<CropView>(ViewIds.cropViewStill).left,
            findViewById<CropView>(ViewIds.cropViewStill).top,
            findViewById<CropView>(ViewIds.cropViewStill).right,
            findViewById<CropView>(ViewIds.cropViewStill).bottom
        )
        // The factor is the still's height over the crop view's height. A still 2000 px tall under
        // a 1000 px view gives 2.0, so a center of (250, 300) samples pixel (500, 600).
        val scaleFactor = stillImageBitmap.height / srcRect.height().toFloat()
        val previewRect = findViewById<CropView>(ViewIds.cropViewStill).cropRect
        val colorPickPoint =
            Point(
                (previewRect.centerX() * scaleFactor).toInt(),
                (previewRect.centerY() * scaleFactor).toInt()
            )
        val colorValue = BitmapUtils.pickColor(stillImageBitmap, colorPickPoint)
        // A null pick leaves the frame's center color unchanged.
        if (colorValue != null) {
            runOnUiThread {
                findViewById<CropView>(ViewIds.cropViewStill).setCenterColor(colorValue)
            }
        }
    }
}
