/*
 * Loads an image from a URI given in the intent, lets the user frame a region of it with a crop
 * view, and then switches to an edit screen where that region is worked on as a stamp with
 * denoise, erase, color and transform tools. onCreate decodes the image, corrects its EXIF
 * orientation and downscales it, then shows the CAPTURE screen. captureBtnClicked crops the still
 * image and builds an EditSession, then moves to EDIT. In EDIT, the bottom navigation swaps the
 * tool control fragment shown in editControlFrame. EditSession callbacks keep that menu and the
 * undo, redo and revert buttons in step with the session. The fields screenState and editSession
 * are shared by every handler and decide what each click or camera callback does.
 */
package jp.co.elsadex.zenvavel.still

import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.google.android.material.bottomnavigation.BottomNavigationView

import app.colorpicker.BrushSizeFragment
import app.colorpicker.ColorPickerFragment
import app.colorpicker.EraserFragment

import app.edit.EditSession
import app.edit.EditSession.EditMode

import exif.ExifReader

import jp.co.elsadex.zenvavel.ZenvavelActivity
import jp.co.elsadex.zenvavel.fragments.CameraPreviewFragment
import jp.co.elsadex.zenvavel.still.views.StillImageView
import jp.co.elsadex.zenvavel.views.CropView
import jp.co.elsadex.zenvavel.views.StampEditView

import org.opencv.android.OpenCVLoader
import org.opencv.core.Mat

import res.ColorResources
import res.DrawableResources
import res.LayoutIds
import res.StringIds
import res.ViewIds

import utils.BitmapUtils
import utils.ViewEffects

/**
 * Acts as the listener for the camera preview, the edit session, the crop view and the color
 * picker; several of these callbacks only close the activity or do nothing.
 */
class ZenvavelStillActivity :
    AppCompatActivity(),
    CameraPreviewFragment.CameraCallback,
    EditSession.EditListener,
    CropView.CropCallback,
    ColorPickerFragment.PurchaseListener {

    companion object {
    }


    /**
     * Null until a crop is captured, reset to null by the back button and replaced on revert; most
     * EDIT-screen code dereferences it with !!, so it must exist whenever the EDIT screen is
     * showing.
     */
    private var editSession: EditSession? = null
    /**
     * Tool the UI last showed as selected; onEditStateChanged compares the session's tool against
     * it, and it is skipped while null.
     */
    private var lastEditMode: EditMode? = null
    /**
     * Read from the "zenvavelMorphology" extra (default true) and passed to every EditSession
     * built here.
     */
    private var morphologyEnabled = true
    private var isFrontCamera = false


    /**
     * Chooses which branch onImageCaptured takes; changed only through setScreenState.
     */
    private var screenState: ZenvavelActivity.ScreenState = ZenvavelActivity.ScreenState.CAPTURE

    private lateinit var viewFrame: ConstraintLayout
    private lateinit var cameraPreviewFragment: CameraPreviewFragment
    private lateinit var stillImageView: StillImageView
    private lateinit var cropView: CropView
    private lateinit var headerCtl: ConstraintLayout
    private lateinit var stampEditView: StampEditView
    private lateinit var takeStampCtl: ConstraintLayout
    private lateinit var stampEditCtl: ConstraintLayout
    private lateinit var stampEditCaptureCtl: ConstraintLayout
    private lateinit var bottomNavigationView: BottomNavigationView
    private lateinit var denoiseFragment: BrushSizeFragment
    private lateinit var eraserFragment: EraserFragment
    private lateinit var colorFragment: ColorPickerFragment
    /**
     * Set once in onCreate to the oriented and possibly downscaled image; captureBtnClicked and
     * onCropChanged both read it.
     */
    private lateinit var stillImage: Bitmap


    /**
     * Each known item makes itself checkable, sets the stamp background, switches the session tool
     * and installs that tool's control fragment under the single tag "EDIT_CONTROL". Returning
     * true lets the bottom navigation mark the item selected; unknown ids return false.
     */
    private val navigationListener =
        BottomNavigationView.OnNavigationItemSelectedListener { item: MenuItem ->
            val id = item.itemId
            if (id == ViewIds.navDenoise) {
                item.setCheckable(true)
                stampEditView.setBackgroundColor(
                    ContextCompat.getColor(this, ColorResources.stampBackground)
                )
                editSession?.setTool(EditMode.DENOISE)
                // The presenter is set before the transaction so the fragment is attached with the
                // current session.
                denoiseFragment.setPresenter(editSession)
                supportFragmentManager
                    .beginTransaction()
                    .replace(
                        ViewIds.editControlFrame,
                        denoiseFragment,
                        "EDIT_CONTROL"
                    )
                    .commit()
                lastEditMode = EditMode.DENOISE
                return@OnNavigationItemSelectedListener true
            } else if (id == ViewIds.navErase) {
                item.setCheckable(true)
                // Erase is the only tool that uses a different background color, so erased areas
                // show against it.
                stampEditView.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        ColorResources.eraseBackground
                    )
                )
                editSession?.setTool(EditMode.ERASE)
                eraserFragment.setPresenter(editSession)
                supportFragmentManager
                    .beginTransaction()
                    .replace(
                        ViewIds.editControlFrame,
                        eraserFragment,
                        "EDIT_CONTROL"
                    )
                    .commit()
                lastEditMode = EditMode.ERASE
                return@OnNavigationItemSelectedListener true
            } else if (id ==
                ViewIds.navColor
            ) {
                item.setCheckable(true)
                stampEditView.setBackgroundColor(
                    ContextCompat.getColor(this, ColorResources.stampBackground)
                )
                editSession?.setTool(EditMode.COLOR)
                lastEditMode = EditMode.COLOR
                colorFragment.setPresenter(editSession)
                supportFragmentManager
                    .beginTransaction()
                    .replace(ViewIds.editControlFrame, colorFragment, "EDIT_CONTROL")
                    .commit()
                lastEditMode = EditMode.COLOR
                return@OnNavigationItemSelectedListener true
            } else if (id ==
                ViewIds.navTransform
            ) {
                item.setCheckable(true)
                stampEditView.setBackgroundColor(
                    ContextCompat.getColor(this, ColorResources.stampBackground)
                )
                editSession?.setTool(EditMode.TRANSFORM)
                // Transform has no control panel, so any fragment left by another tool is removed
                // by its tag.
                supportFragmentManager.findFragmentByTag("EDIT_CONTROL")?.let {
                    supportFragmentManager.beginTransaction().remove(it).commit()
                }
                lastEditMode = EditMode.TRANSFORM
                return@OnNavigationItemSelectedListener true
            }

            return@OnNavigationItemSelectedListener false
        }


    /**
     * Makes every item non-checkable so that none shows as selected; the navigation listener makes
     * an item checkable again when it is chosen.
     */
    private fun uncheckMenuItems() {
        val menu = bottomNavigationView.menu
        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)
            item.setCheckable(false)
        }
    }

    /**
     * Maps EXIF Orientation 3, 6 and 8 to rotations of 180, 90 and 270 degrees; any other value,
     * including the default 1, returns the bitmap as decoded.
     */
    private fun loadBitmap(uri: Uri): Bitmap? {
        val exif = contentResolver.openInputStream(uri)!!.use { ExifReader(it) }
        // A second stream is opened because ExifReader has already consumed and closed the first
        // one.
        val stillImage = contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it) }
        return when (exif.getIntAttribute("Orientation", 1)) {
            3 -> BitmapUtils.rotate(stillImage, 180.0f)
            6 -> BitmapUtils.rotate(stillImage, 90.0f)
            8 -> BitmapUtils.rotate(stillImage, 270.0f)
            else -> stillImage
        }
    }

    private fun setupClickListeners() {
        // Drops the session and the old tool fragments; switching back to CAPTURE also resets the
        // tool and removes the control fragment.
        findViewById<ImageButton>(ViewIds.backBtn)
            .setOnClickListener { v: View? ->
                editSession = null
                initFragments()
                setScreenState(ZenvavelActivity.ScreenState.CAPTURE)
            }
        // Only plays a pulse effect on the save button.
        findViewById<ImageButton>(ViewIds.saveBtn).setOnClickListener { v: View? ->
            runOnUiThread {
                val decideCameraBtn =
                    findViewById<ImageButton>(ViewIds.saveBtn)
                ViewEffects.pulse(decideCameraBtn)
            }
        }
        // Button states are refreshed after each step because the availability of undo and redo
        // changes.
        findViewById<ImageButton>(ViewIds.undoBtn).setOnClickListener { v: View? ->
            editSession?.undo()
            updateUndoRedoButtons()
        }
        findViewById<ImageButton>(ViewIds.redoBtn).setOnClickListener { v: View? ->
            editSession?.redo()
            updateUndoRedoButtons()
        }
        // After confirmation, builds a new EditSession from the current session's source image,
        // view rect, crop rect and cropped image, and keeps the active tool. A session must
        // already exist, since every value is taken with !!.
        findViewById<ImageButton>(ViewIds.revertBtn).setOnClickListener { v: View? ->
            val builder =
                AlertDialog.Builder(
                    this@ZenvavelStillActivity
                )
            builder.setTitle(getString(StringIds.revert_title))
            builder.setMessage(getString(StringIds.revert_message))
            builder.setPositiveButton(
                getString(StringIds.ok)
            ) { dialog: DialogInterface?, which: Int ->
                initFragments()
                val tool =
                    editSession?.currentTool()
                val capturedImage =
                    editSession?.croppedImage()
                val imageMat =
                    editSession?.sourceImage()!!
                val stampRect =
                    editSession?.viewRect()!!
                val cropRect =
                    editSession?.cropRect()!!
                editSession =
                    EditSession(
                        imageMat,
                        stampRect,
                        cropRect,
                        capturedImage!!,
                        morphologyEnabled
                    )
                // The tool, the listener and the stamp view are all pointed at the new session
                // before selectMenuItem replays the menu click, which reinstalls the control
                // fragment.
                editSession?.setTool(tool!!)
                editSession?.setEditListener(this@ZenvavelStillActivity)
                stampEditView.setStampEditor(editSession!!)
                selectMenuItem(
                    editSession?.currentTool()!!
                )
                updateUndoRedoButtons()
            }
            builder.setNegativeButton(getString(StringIds.cancel)) { dialog: DialogInterface?, which: Int -> }
            val dialog = builder.create()
            dialog.show()
        }
    }

    private fun initFragments() {
        denoiseFragment = BrushSizeFragment()
        eraserFragment = EraserFragment()
        // The ColorPickerFragment is created through its FACTORY instead of a constructor.
        colorFragment = ColorPickerFragment.FACTORY.create(true)
    }

    /**
     * Enables the undo, redo and revert buttons from the session's canUndo, canRedo and canRevert,
     * and shows the on or off drawable to match. A session must exist.
     */
    private fun updateUndoRedoButtons() {
        val undoBtn = findViewById<ImageButton>(ViewIds.undoBtn)
        undoBtn.isEnabled = editSession!!.canUndo()
        undoBtn.setImageDrawable(getDrawable(
            if (undoBtn.isEnabled) DrawableResources.undo_on else DrawableResources.undo_off)
        )
        val redoBtn = findViewById<ImageButton>(ViewIds.redoBtn)
        redoBtn.isEnabled = editSession!!.canRedo()
        redoBtn.setImageDrawable(getDrawable(
            if (redoBtn.isEnabled) DrawableResources.redo_on else DrawableResources.redo_off)
        )
        val revertBtn = findViewById<ImageButton>(ViewIds.revertBtn)
        revertBtn.isEnabled = editSession!!.canRevert()
        revertBtn.setImageDrawable(getDrawable(
            if (revertBtn.isEnabled) DrawableResources.revert_on else DrawableResources.revert_off)
        )
    }

    /**
     * Turns a mode into its menu id and clicks that item's view, so the navigation listener runs
     * as if the user had tapped it. Only the four listed modes are valid, because id!! fails for
     * any other.
     */
    private fun selectMenuItem(mode: EditMode) {
        var id: Int? = null
        when (mode) {
            EditMode.DENOISE -> id = ViewIds.navDenoise
            EditMode.ERASE -> id = ViewIds.navErase
            EditMode.COLOR -> id = ViewIds.navColor
            EditMode.TRANSFORM -> id = ViewIds.navTransform
            else -> {}
        }
        val view = bottomNavigationView.findViewById<View>(id!!)
        val mi: MenuItem? = bottomNavigationView.menu.findItem(id)
        if (mi != null) {
            mi.isCheckable = true
        }
        // performClick drives the whole tool switch; setting the item checkable beforehand only
        // affects how it is displayed.
        view.performClick()
    }

    private fun setScreenState(mode: ZenvavelActivity.ScreenState) {
        screenState = mode
        updateScreenVisibility(mode)
    }

    /**
     * Any camera error closes the activity.
     */
    override fun onCameraError(e: Exception) {
        finish()
    }

    /**
     * In CAPTURE, the captured frame is cropped with the crop view's rect scaled by the height
     * ratio; for example, a 1500 px tall frame and a 750 px tall crop view give a scale of 2.0. In
     * EDIT, the frame is handed to the existing session and the activity finishes.
     */
    override fun onImageCaptured(captureImage: Bitmap) {
        if (screenState == ZenvavelActivity.ScreenState.CAPTURE) {
            val previewRect =
                Rect(
                    cropView.left,
                    cropView.top,
                    cropView.right,
                    cropView.bottom
                )
            val scale = captureImage.height / previewRect.height().toFloat()
            val cropImage = BitmapUtils.crop(captureImage, cropView.cropRect, scale)
            editSession =
                EditSession(
                    captureImage,
                    previewRect,
                    cropView.cropRect,
                    cropImage,
                    morphologyEnabled
                )
            editSession!!.setEditListener(this)
            stampEditView.setStampEditor(editSession!!)
            // Switching screens and flashing the stamp view are posted through runOnUiThread.
            runOnUiThread {
                setScreenState(ZenvavelActivity.ScreenState.EDIT)
                ViewEffects.flash(stampEditView)
            }
        } else if (screenState == ZenvavelActivity.ScreenState.EDIT) {
            editSession!!.setCapturedImage(captureImage)
            finish()
        }
    }

    /**
     * Toggles the flip state and passes it to the preview.
     */
    fun cameraRotateClicked(view: View) {
        isFrontCamera = !isFrontCamera
        cameraPreviewFragment.setFlipped(isFrontCamera)
    }

    /**
     * Builds the session from the still image instead of a camera frame; for example, a 2000 px
     * tall image shown in a 1000 px tall crop view gives a scale of 2.0 for the crop.
     */
    fun captureBtnClicked(view: View) {
        val previewRect =
            Rect(
                cropView.left,
                cropView.top,
                cropView.right,
                cropView.bottom
            )
        val scale = stillImage.height / previewRect.height().toFloat()
        val cropImage = BitmapUtils.crop(stillImage, cropView.cropRect, scale)
        val cropRect = cropView.cropRect
        // Shifts the rect down by the crop view's y so that it lies in the same coordinates as
        // viewRect, which covers the whole view frame.
        cropRect.offset(0, cropView.y.toInt())
        val viewRect =
            Rect(
                viewFrame.left,
                viewFrame.top,
                viewFrame.right,
                viewFrame.bottom
            )
        editSession =
            EditSession(stillImage, viewRect, cropRect, cropImage, morphologyEnabled)
        editSession!!.setEditListener(this)
        stampEditView.setStampEditor(editSession!!)
        runOnUiThread {
            setScreenState(ZenvavelActivity.ScreenState.EDIT)
            ViewEffects.flash(stampEditView)
        }
    }

    /**
     * Only stops the camera preview.
     */
    fun editFinishClicked(view: View) {
        cameraPreviewFragment.stopPreview()
    }

    override fun onErrorMessage(message: String) {
        finish()
    }

    /**
     * The image must load before any view setup; if it fails, the method returns early so no
     * lateinit view is touched.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activity_zenvavel_still)
        getWindow()
            .addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        intent.getSerializableExtra("zenvavelStillCallback")

        // The extra is stored before any EditSession can be created, since each session receives
        // it.
        morphologyEnabled = intent.getBooleanExtra("zenvavelMorphology", true)

        cameraPreviewFragment =
            supportFragmentManager.findFragmentById(ViewIds.cameraPreviewFragment) as CameraPreviewFragment
        cameraPreviewFragment.setCameraCallback(this)

        val imageUri = intent.getStringExtra("imageUri")

        // A missing URI or a failed decode closes the activity right away.
        if (imageUri != null) {
            val uri = Uri.parse(imageUri)
            val loadedBitmap = loadBitmap(uri)
            if (loadedBitmap != null) {
                // Large images are scaled down so their longer side is 2000 px
                stillImage =
                    if (Math.max(
                            loadedBitmap.height,
                            loadedBitmap.width
                        ) > 2000
                    ) {
                        // A 4000x3000 image gives a scale of 2000/4000 = 0.5, producing 2000x1500;
                        // images whose longer side is 2000 px or less are kept unchanged.
                        val scale =
                            2000.toFloat() / Math.max(
                                loadedBitmap.height,
                                loadedBitmap.width
                            )
                        BitmapUtils.scale(loadedBitmap, scale)
                    } else {
                        loadedBitmap
                    }
            } else {
                finish()
                return
            }
        } else {
            finish()
            return
        }


        viewFrame = findViewById(ViewIds.viewFrame)
        stillImageView = viewFrame.findViewById(ViewIds.stillImageView)
        stillImageView
            .setImageBitmap(stillImage)
        cropView = viewFrame.findViewById(ViewIds.cropView)
        stampEditView = viewFrame.findViewById(ViewIds.stampEditview)
        takeStampCtl = findViewById(ViewIds.takeStampCtl)
        stampEditCtl = findViewById(ViewIds.stampEditCtl)
        stampEditCaptureCtl = findViewById(ViewIds.editCaptureCtl)
        bottomNavigationView = stampEditCtl.findViewById(ViewIds.bottomNavigation)
        // The listener is attached before any selectMenuItem call, so the replayed clicks reach
        // it.
        bottomNavigationView.setOnNavigationItemSelectedListener(navigationListener)
        initFragments()
        headerCtl = findViewById(ViewIds.header_ctl)

        cropView.setCropViewCallback(this)
        // Runs only after all views are assigned, because updateScreenVisibility writes to them.
        setScreenState(ZenvavelActivity.ScreenState.CAPTURE)
        setupClickListeners()

        // If OpenCV fails to initialise, the activity closes.
        if (!OpenCVLoader.initDebug()) {
            finish()
        }
    }


    /**
     * Immersive fullscreen flags are set again each time focus returns.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            getWindow().decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        }
    }

    /**
     * When the session's tool differs from the one the UI shows, selectMenuItem replays the menu
     * click; the listener then updates lastEditMode as well. The buttons are refreshed on every
     * change.
     */
    override fun onEditStateChanged() {
        if (lastEditMode != null) {
            if (lastEditMode !== editSession!!.currentTool()) {
                lastEditMode = editSession!!.currentTool()
                selectMenuItem(
                    editSession!!.currentTool()
                )
            }
        }
        updateUndoRedoButtons()
    }

    /**
     * Maps the crop center into bitmap pixels by the height ratio; for example, a center of (300,
     * 400) at scale 2.0 samples pixel (600, 800). The crop view is updated only when pickColor
     * returns a color.
     */
    override fun onCropChanged() {
        val previewRect =
            Rect(
                cropView.left,
                cropView.top,
                cropView.right,
                cropView.bottom
            )
        val scale = stillImage.height / previewRect.height().toFloat()
        val cropRect = cropView.cropRect
        val cropCenter = Point((cropRect.centerX() * scale).toInt(), (cropRect.centerY() * scale).toInt())
        val centerColor = BitmapUtils.pickColor(stillImage, cropCenter)
        if (centerColor != null) {
            runOnUiThread { cropView.setCenterColor(centerColor) }
        }
    }

    /**
     * CAPTURE shows the still image and crop view, hides the edit UI, sets the tool to TRANSFORM
     * and removes any control fragment. EDIT shows the camera preview and edit controls, clears
     * the menu selection and refreshes the buttons, so it needs a session.
     */
    private fun updateScreenVisibility(mode: ZenvavelActivity.ScreenState) {
        runOnUiThread {
            when (mode) {
                ZenvavelActivity.ScreenState.CAPTURE -> {
                    cameraPreviewFragment.view?.setVisibility(View.GONE)
                    stillImageView.visibility = View.VISIBLE
                    cropView.visibility = View.VISIBLE
                    takeStampCtl.visibility = View.VISIBLE
                    headerCtl.visibility = View.GONE
                    stampEditView.visibility = View.GONE
                    stampEditCtl.visibility = View.GONE
                    stampEditCaptureCtl.visibility = View.GONE
                    editSession?.setTool(EditMode.TRANSFORM)
                    // A non-null value here lets onEditStateChanged sync the menu once editing
                    // starts.
                    lastEditMode = EditMode.DENOISE
                    stampEditView
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                this@ZenvavelStillActivity,
                                ColorResources.stampBackground
                            )
                        )

                    supportFragmentManager.findFragmentByTag("EDIT_CONTROL")?.let {
                        supportFragmentManager.beginTransaction().remove(it).commit()
                    }
                }
                ZenvavelActivity.ScreenState.EDIT -> {
                    cameraPreviewFragment.view?.setVisibility(View.VISIBLE)
                    cropView.visibility = View.GONE
                    stillImageView.visibility = View.GONE
                    cropView.visibility = View.GONE
                    stampEditView.visibility = View.VISIBLE
                    takeStampCtl.visibility = View.GONE
                    headerCtl.visibility = View.VISIBLE
                    stampEditCtl.visibility = View.VISIBLE
                    stampEditCaptureCtl.visibility = View.VISIBLE
                    uncheckMenuItems()
                    // Reset so that the session's first reported tool differs from it whenever
                    // that tool is not DENOISE.
                    lastEditMode = EditMode.DENOISE
                    updateUndoRedoButtons()
                }
                else -> {}
            }
        }
    }

    /**
     * Purchase requests and Mat captures are accepted but do nothing.
     */
    override fun onPurchaseRequested() {}
    override fun onMatCaptured(captureImageMat: Mat) {}


    /**
     * A back request from a fragment closes the activity.
     */
    override fun onBackRequested() {
        finish()
    }

}
