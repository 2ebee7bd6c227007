package jp.co.elsadex.zenvavel

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.google.android.material.bottomnavigation.BottomNavigationView
import jp.co.elsadex.zenvavel.fragments.CameraPreviewFragment
import jp.co.elsadex.zenvavel.views.CropView
import jp.co.elsadex.zenvavel.views.StampEditView
import app.edit.EditSession
import app.edit.editMode
import org.opencv.android.OpenCVLoader
import org.opencv.core.Mat
import app.colorpicker.BrushSizeFragment
import app.colorpicker.ColorPickerFragment
import app.colorpicker.EraserFragment
import utils.BitmapUtils
import utils.ViewEffects

/**
 * [ZenvavelActivity] hosts the camera preview and editing flow used to create a stamp.
 *
 * The activity coordinates three major phases:
 * 1. **Capture** – preview frames are streamed from [CameraPreviewFragment] and the colour at the centre
 *    of [CropView] is shown while the user frames the shot.
 * 2. **Cropping** – once a still image is captured the [CropView] bounds are used to create an
 *    [EditSession], which powers the [StampEditView] display.
 * 3. **Editing** – the hosted [StampEditView] renders the working stamp, while the bottom
 *    navigation menu, undo/redo buttons and tool fragments allow the user to tweak the output.
 */
class ZenvavelActivity : AppCompatActivity(), CameraPreviewFragment.CameraCallback, EditSession.EditListener,
    ColorPickerFragment.PurchaseListener {

    /**
     * Controls whether the UI renders the capture viewport or the editing surface.
     */
    enum class Mode {
        CAPTURE,
        EDIT
    }

    /** The still-picture stamp screen's name of the same two steps. */
    enum class ScreenState {
        CAPTURE,
        EDIT
    }

    companion object

    private var cameraFlipped: Boolean = false

    private lateinit var cameraPreviewFragment: CameraPreviewFragment
    private lateinit var cropView: CropView
    private lateinit var headerCtl: ConstraintLayout
    private lateinit var stampEditView: StampEditView
    private lateinit var takeStampCtl: ConstraintLayout
    private lateinit var stampEditCtl: ConstraintLayout
    private lateinit var stampEditCaptureCtl: ConstraintLayout
    private lateinit var bottomNavigationView: BottomNavigationView

    private lateinit var denoiseFragment: BrushSizeFragment
    private lateinit var colorFragment: ColorPickerFragment
    private lateinit var eraserFragment: EraserFragment

    private var morphology = true

    private var editSession: EditSession? = null
    private var selectedTool: EditSession.EditMode? = null

    /**
     * Bottom navigation listener dispatching tool changes to the hosted fragments and
     * updating the [StampEditView] background shading to reflect the active tool.
     */
    private val navigationListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        when (item.itemId) {
            R.id.nav_fix -> {
                // Items are checkable only once picked, so the bar shows no highlight until a tool
                // is chosen.
                item.isCheckable = true
                stampEditView.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_color_front))
                editSession?.editMode = EditSession.EditMode.DENOISE
                // The presenter is set before the commit, so the fragment has the session when it
                // is attached.
                denoiseFragment.setPresenter(editSession)
                // Each tool fragment is added under the same tag, so the edit area holds one tool
                // at a time. Transform and capture mode find it by that tag to remove it.
                supportFragmentManager.beginTransaction().replace(R.id.edit_control, denoiseFragment, "EDIT_CONTROL")
                    .commit()
                selectedTool = EditSession.EditMode.DENOISE
                true
            }

            R.id.nav_erase -> {
                item.isCheckable = true
                // The erase tool gets its own background so erased areas stand out. All other
                // tools use the front colour.
                stampEditView.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_color_erase))
                editSession?.editMode = EditSession.EditMode.ERASE
                eraserFragment.setPresenter(editSession)
                supportFragmentManager.beginTransaction().replace(R.id.edit_control, eraserFragment, "EDIT_CONTROL")
                    .commit()
                selectedTool = EditSession.EditMode.ERASE
                true
            }

            R.id.nav_color -> {
                item.isCheckable = true
                stampEditView.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_color_front))
                editSession?.editMode = EditSession.EditMode.COLOR
                selectedTool = EditSession.EditMode.COLOR
                colorFragment.setPresenter(editSession)
                supportFragmentManager.beginTransaction().replace(R.id.edit_control, colorFragment, "EDIT_CONTROL")
                    .commit()
                selectedTool = EditSession.EditMode.COLOR
                true
            }

            R.id.nav_transform -> {
                item.isCheckable = true
                stampEditView.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_color_front))
                editSession?.editMode = EditSession.EditMode.TRANSFORM
                // Transform has no control panel, so any tool fragment is removed instead of
                // replaced.
                supportFragmentManager.findFragmentByTag("EDIT_CONTROL")?.let {
                    supportFragmentManager.beginTransaction().remove(it).commit()
                }
                selectedTool = EditSession.EditMode.TRANSFORM
                true
            }

            else -> false
        }
    }

    /**
     * Resets all menu items so that none of them appear highlighted by default.
     */
    private fun uncheckAllMenuItems() {
        val menu = bottomNavigationView.menu
        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)
            // Non-checkable items draw no highlight, so this clears the selection look without
            // picking a tool.
            item.isCheckable = false
        }
    }

    /**
     * Registers listeners for the UI buttons, delegating work to helpers in this activity.
     */
    private fun bindButtons() {
        findViewById<ImageButton>(R.id.closeButton).setOnClickListener { _ ->
            editSession = null
            initFragments()
            cameraFlipped = false
            cameraPreviewFragment.setCameraFlipped(cameraFlipped)
            setMode(Mode.CAPTURE)
        }

        findViewById<ImageButton>(R.id.saveBtn).setOnClickListener { _ ->
            runOnUiThread {
                val btn = findViewById<ImageButton>(R.id.saveBtn)
                ViewEffects.pulse(btn)
            }
            getNullModel(this)
        }

        findViewById<ImageButton>(R.id.undoBtn).setOnClickListener { _ ->
            editSession?.undo()
            updateButtonStates()
        }

        findViewById<ImageButton>(R.id.redoBtn).setOnClickListener { _ ->
            editSession?.redo()
            updateButtonStates()
        }

        findViewById<ImageButton>(R.id.revertBtn).setOnClickListener { _ ->
            val builder = AlertDialog.Builder(this)
            builder.setTitle(getString(R.string.confirm_photo_title))
            builder.setMessage(getString(R.string.confirm_photo_message))
            builder.setPositiveButton(getString(R.string.ok)) { _, _ ->
                // Reset editing session
                initFragments()
                // Mode and cropped image are read before the reassignment. The constructor
                // arguments are also evaluated from the old session before the new one replaces
                // it.
                val currentMode = editSession?.editMode
                val oldCropImage = editSession?.getImage()
                editSession = EditSession(
                    editSession!!.getBackground(),
                    editSession!!.getViewRect(),
                    editSession!!.getCropRect(),
                    oldCropImage!!,
                    morphology
                )
                editSession!!.editMode = currentMode!!
                // Listener and view are wired before the tool click, so the click's presenter and
                // state updates reach the new session.
                editSession!!.setEditListener(this)
                stampEditView.setStampEditor(editSession!!)
                selectToolItem(editSession!!.editMode)
                updateButtonStates()
            }
            builder.setNegativeButton(getString(R.string.cancel), NoOpOnClickListener)
            builder.create().show()
        }
    }

    private fun initFragments() {
        colorFragment = ColorPickerFragment.FACTORY.create(true)
        denoiseFragment = BrushSizeFragment()
        eraserFragment = EraserFragment()
    }

    private fun updateButtonStates() {
        findViewById<ImageButton>(R.id.undoBtn).let {
            // Requires a live edit session. With none, the non-null assertion throws.
            it.isEnabled = editSession?.canUndo()!!
            // The icon is swapped alongside the enabled flag, since the drawable itself shows the
            // state.
            it.setImageDrawable(getDrawable(if (it.isEnabled) R.drawable.undo_active else R.drawable.undo_inactive))
        }

        findViewById<ImageButton>(R.id.redoBtn).let {
            it.isEnabled = editSession?.canRedo()!!
            it.setImageDrawable(getDrawable(if (it.isEnabled) R.drawable.redo_active else R.drawable.redo_inactive))
        }

        findViewById<ImageButton>(R.id.revertBtn).let {
            it.isEnabled = editSession?.canRevert()!!
            it.setImageDrawable(getDrawable(if (it.isEnabled) R.drawable.pictures_active else R.drawable.pictures_inactive))
        }
    }

    /**
     * Highlights the requested tool in the navigation bar and forwards a click event.
     */
    private fun selectToolItem(tool: EditSession.EditMode) {
        // Exhaustive over EditMode, so a new mode will not compile until it is mapped to a menu
        // item.
        val navItem = when (tool) {
            EditSession.EditMode.DENOISE -> R.id.nav_fix
            EditSession.EditMode.ERASE -> R.id.nav_erase
            EditSession.EditMode.COLOR -> R.id.nav_color
            EditSession.EditMode.TRANSFORM -> R.id.nav_transform
        }
        val menuItem = bottomNavigationView.findViewById<View>(navItem)
        bottomNavigationView.menu.findItem(navItem)?.let {
            it.isCheckable = true
        }
        // Clicking the item view runs the navigation listener, the same path as a user tap.
        menuItem.performClick()
    }

    /**
     * Switches between capture and edit modes so the prior mode object is replaced.
     */
    private fun setMode(newMode: Mode) {
        // Mode is stored at once, while its visual changes are posted to the UI thread.
        mode = newMode
        applyMode(mode)
    }

    /**
     * Handles a captured still image: in capture mode it starts an edit session and moves into edit mode,
     * in edit mode it commits the image and finishes the activity.
     */
    override fun onImageCaptured(captureImage: Bitmap) {
        if (mode == Mode.CAPTURE) {
            // Carve out the cropView area and convert to a bitmap
            val headerRect = Rect(
                cropView.left,
                cropView.top,
                cropView.right,
                cropView.bottom
            )
            // Scale from view pixels to capture pixels, taken from heights only. For example, a
            // 3000 px tall capture over a 1500 px tall crop view gives 2.0, so a crop rect 200 px
            // wide cuts 400 px of the image.
            val scale = captureImage.height / headerRect.height().toFloat()
            val croppedImage = BitmapUtils.cropBitmap(captureImage, cropView.cropRect, scale)

            editSession =
                EditSession(
                    captureImage,
                    headerRect,
                    cropView.cropRect,
                    croppedImage,
                    morphology
                )
            editSession!!.setEditListener(this)
            stampEditView.setStampEditor(editSession!!)
            // View and mode changes are posted to the UI thread because this callback may arrive
            // on another thread.
            runOnUiThread {
                setMode(Mode.EDIT)
                ViewEffects.animateStamp(stampEditView)
            }
        } else if (mode == Mode.EDIT) {
            editSession!!.commit(captureImage)
            finish()
        }
    }

    /**
     * Toggles the camera flip state and pushes the change to the preview fragment.
     */
    fun cameraRotateClicked(view: View) {
        // The View parameter matches the form needed for a layout onClick handler and is not read.
        cameraFlipped = !cameraFlipped
        cameraPreviewFragment.setCameraFlipped(cameraFlipped)
    }

    /**
     * Starts the capture process and transitions to edit mode once the callback fires.
     */
    fun captureBtnClicked(view: View) {
        cameraPreviewFragment.capture()
    }

    /**
     * Triggers a capture; in edit mode the result is committed and the activity finishes.
     */
    fun editFinishClicked(view: View) {
        // Same capture call as the capture button. onImageCaptured chooses what to do from the
        // current mode.
        cameraPreviewFragment.capture()
    }

    /**
     * Receives preview frames to support live colour picking within the crop region.
     */
    override fun onPreviewFrame(captureImageMat: Mat) {
        // Frames are ignored while editing, so the centre colour stops updating.
        if (mode != Mode.CAPTURE) {
            captureImageMat.release()
            return
        }
        // Maps crop-view coordinates to frame rows and columns by height. For example, 1080 frame
        // rows over a 540 px view gives 2.0, so a centre at (200, 150) samples pixel (400, 300).
        val previewScale: Float = captureImageMat.rows().toFloat() / cropView.height.toFloat()
        val cropRect = cropView.cropRect
        val p = Point(
            (cropRect.centerX() * previewScale).toInt(),
            (cropRect.centerY() * previewScale).toInt()
        )
        // Mat.get takes row then column, so y comes first.
        val colorData = captureImageMat.get(p.y, p.x)
        // Channels are read as R, G, B, A, which assumes a four-channel RGBA frame.
        val centerColor = Color.argb(
            colorData[3].toInt(),
            colorData[0].toInt(),
            colorData[1].toInt(),
            colorData[2].toInt()
        )
        runOnUiThread {
            cropView.setCenterColor(centerColor)
        }
        // The native frame buffer is freed here once the colour has been read.
        captureImageMat.release()
    }

    /**
     * Wires up the Activity, caches view references and reads the options passed in the intent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fullscreen)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        intent.getSerializableExtra("zenvavelCallback")
        // Defaults to true. The value is passed into every EditSession this activity builds.
        morphology = intent.getBooleanExtra("zenvavelMorphology", true)

        cameraPreviewFragment =
            (supportFragmentManager.findFragmentById(R.id.camera_preview_fragment) as CameraPreviewFragment).apply {
                setCameraCallback(this@ZenvavelActivity)
            }

        cropView = findViewById(R.id.cropView)
        stampEditView = findViewById(R.id.stampEditview)
        takeStampCtl = findViewById(R.id.takeStampCtl)
        stampEditCtl = findViewById(R.id.stampEditCtl)
        stampEditCaptureCtl = findViewById(R.id.editCaptureCtl)
        bottomNavigationView = stampEditCtl.findViewById(R.id.bottomNavigation)
        // The listener and fragments are set before setMode, and buttons are bound after the views
        // are cached.
        bottomNavigationView.setOnNavigationItemSelectedListener(navigationListener)
        initFragments()
        headerCtl = findViewById(R.id.header_ctl)
        setMode(Mode.CAPTURE)
        bindButtons()

        // Loads the OpenCV native library in-process so Mat frames can be used.
        OpenCVLoader.initDebug()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // Reapplied whenever focus returns, since these flags can be cleared while the window
            // is unfocused, for example behind the revert dialog.
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    or View.SYSTEM_UI_FLAG_FULLSCREEN) // hide status bar
        }
    }

    override fun onError(error: Exception) {
    }

    /**
     * Called by [EditSession] whenever the underlying state changes (undo/redo/tool change).
     */
    override fun onEditStateChanged() {
        selectedTool?.let {
            // The bar is only resynced when a tool was chosen and the session's mode has moved
            // away from it.
            if (selectedTool != editSession?.editMode) {
                selectedTool = editSession?.editMode
                selectToolItem(editSession?.editMode!!)
            }
        }
        updateButtonStates()
    }


    /**
     * Applies UI visibility rules for the requested [Mode], toggling fragments and buttons.
     */
    private fun applyMode(m: Mode) {
        runOnUiThread {
            when (m) {
                Mode.EDIT -> {
                    cropView.visibility = View.GONE
                    stampEditView.visibility = View.VISIBLE
                    cameraPreviewFragment.setCaptureEnabled(false)
                    takeStampCtl.visibility = View.GONE
                    headerCtl.visibility = View.VISIBLE
                    stampEditCtl.visibility = View.VISIBLE
                    stampEditCaptureCtl.visibility = View.VISIBLE
                    // Entering edit mode starts with no highlighted item and denoise as the
                    // remembered tool.
                    uncheckAllMenuItems()
                    selectedTool = EditSession.EditMode.DENOISE
                    updateButtonStates()
                }

                Mode.CAPTURE -> {
                    cropView.visibility = View.VISIBLE
                    cameraPreviewFragment.setCaptureEnabled(true)
                    takeStampCtl.visibility = View.VISIBLE
                    headerCtl.visibility = View.GONE
                    stampEditView.visibility = View.GONE
                    stampEditCtl.visibility = View.GONE
                    stampEditCaptureCtl.visibility = View.GONE
                    // Set background colour on capture
                    editSession?.editMode = (EditSession.EditMode.TRANSFORM)
                    selectedTool = EditSession.EditMode.DENOISE
                    stampEditView.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_color_front))
                    supportFragmentManager.findFragmentByTag("EDIT_CONTROL")?.let {
                        supportFragmentManager.beginTransaction().remove(it).commit()
                    }
                }
            }
        }
    }

    private fun getNullModel(activity: ZenvavelActivity) {
        return
    }

    override fun onPurchaseRequested() {

    }

    override fun onMessage(message: String) {
    }

    override fun onReady() {
    }

    /**
     * Starts in capture mode. onCreate applies it again through setMode.
     */
    private var mode: Mode = Mode.CAPTURE

}
