/*
 * Drives the text editor's bottom menu. Taps on the color, scale/rotate, font, align and confirm
 * groups pass a 200 ms debounce and reach onMenuItemClick, which sets editMode and calls
 * changeEditMode to slide panels, swap the RecyclerView adapter or show the circular seekbars,
 * then retint the buttons. Edits are pushed to the TextEditorOverlay held in textEditor, and
 * refreshMenu pulls the overlay's active state back into whichever control is open. In color mode,
 * listMode picks the color list, HSBA seekbars or image dropper, and textColorTarget picks text or
 * background color. The inner SeekbarPanel owns the rotation, scale and HSBA seekbars and shares
 * these fields with the outer class.
 */
package app.textedit.menu

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.image.AppUtils
import app.text.TextColorSource
import app.text.TextProperties
import com.elsadex.instaxbod.components.CircularSeekBar
import com.elsadex.instaxbod.components.HorizontalCircularScrollManager
import com.elsadex.instaxbod.texteditor.components.AutoResizeTextView
import com.elsadex.instaxminiLink.R

/**
 * Controls the bottom menu UI for text editing.
 * - Manages click callbacks
 * - Handles menu selection and highlighting
 * - Sets up scroll managers
 */
class TextEditMenuController(

        private val context: Context,
        textEditor: TextEditorOverlay,
        private val bottomMenuLayout: ViewGroup,
        private val textEditOptionsLayout: ViewGroup,
        private val textColorSwitchLayout: ViewGroup,
        private val menuClickCallback:(ConfirmBtn: Boolean,onlyFromColorMenu: Boolean) -> Unit
    )
{
    /**
     * Which bottom-menu panel is open; NONE means every panel is closed and no menu button is
     * highlighted.
     */
    enum class EditMode
    {NONE,CHANGE_COLOR_MODE,CHANGE_FONT_MODE,CHANGE_ALIGN_MODE,CHANGE_SCALE_POS_MODE}
/**
 * Serves two roles: textColorTarget only ever holds TEXT_COLOR or TEXT_BG_COLOR, while listMode
 * only holds COLOR_LIST, HSBA_COLOR or IMAGE_DROPPER.
 */
enum class ColorTarget
{TEXT_COLOR,TEXT_BG_COLOR,COLOR_LIST,HSBA_COLOR,IMAGE_DROPPER}
/**
 * Adapter position of the color item to scroll to, set by buildColorAdapter and read by
 * scrollToSelected and scrollToSelectedColor.
 */
private var selectedIndex = 0
    private var editMode = EditMode.NONE
    /**
     * Which color UI is shown inside color mode; it is reset to COLOR_LIST on confirm, on
     * closeMenu and when leaving color mode.
     */
    private var listMode = ColorTarget.COLOR_LIST
    private var textColorTarget = ColorTarget.TEXT_COLOR
    // ------------------- Views -------------------
    private var lastClickTime: Long = 0
    /**
     * Kept as a mutable property so setTextEditor can swap the overlay; callbacks read it when
     * they run, not when they are created.
     */
    private var textEditor = textEditor
    private val txtColorSwitch: ImageView
    private val txtBgColorSwitch: ImageView
    private val btnResetEdits: ImageView
    private val btnRotateText90: ImageView
    private val editRecycler: RecyclerView
    private val seekbarsLayout: ConstraintLayout
    private lateinit var scrollManager: HorizontalCircularScrollManager
    /**
     * Kotlin runs initializers in declaration order, so these view lookups finish before the
     * seekbarPanel initializer below uses seekbarsLayout, btnResetEdits and btnRotateText90.
     */
    init
    {
        txtColorSwitch = this@TextEditMenuController.textColorSwitchLayout.findViewById(R.id.btnSwitchTextColor)
        txtBgColorSwitch = this@TextEditMenuController.textColorSwitchLayout.findViewById(R.id.btnSwitchTextBgColor)
        btnResetEdits = this@TextEditMenuController.textEditOptionsLayout.findViewById(R.id.btnTxtResetEdits)
        btnRotateText90 = this@TextEditMenuController.textEditOptionsLayout.findViewById(R.id.btnRotateText90)
        editRecycler = this@TextEditMenuController.textEditOptionsLayout.findViewById(R.id.textEditRecycleView)
        seekbarsLayout = this@TextEditMenuController.textEditOptionsLayout.findViewById(R.id.txtSeekbarsLayout)

        // Only installs click listeners here; seekbarPanel is not built yet, but it is reached
        // only later from clicks.
        initializeMenuListeners()

    }

    // ------------------- Menu logic -------------------
    private val seekbarPanel = SeekbarPanel(
        seekbarsLayout,
        btnResetEdits,
        btnRotateText90,
        onColorCallback = { color ->
            if (textColorTarget == ColorTarget.TEXT_COLOR) {
                // The qualifier reaches the property rather than the constructor parameter of the
                // same name, so the callback follows whatever editor setTextEditor installed.
                this@TextEditMenuController.textEditor.setTextColor(color, TextColorSource.HSBA_COLOR)
            } else {
                this@TextEditMenuController.textEditor.setBackgroundColor(color, TextColorSource.HSBA_COLOR)
            }
        }
    )
    /**
     * Item 0 of the list opens the HSBA picker and item 1 the image dropper, with list colors
     * after them.
     */
    private fun buildColorAdapter(showImageDropper: Boolean):ConfirmDialog {
        val factory = MenuAdapterFactory(context)
        val active=textEditor.activeState
        // Reads the source and list index of whichever color the switches target, so the list
        // highlights the matching entry.
        val colorSrc = if (textColorTarget == ColorTarget.TEXT_COLOR) active.textColorSource else active.textBGColorSource
        val colorIndex = if (textColorTarget == ColorTarget.TEXT_COLOR) active.textColorListIndex else active.textBGColorListIndex
        val colorList = factory.buildColorList(showImageDropper)
        if (colorSrc == TextColorSource.COLOR_LIST) {
            // Shifts the stored list index by four and clamps it to the last item; for example,
            // index 3 in a 6-item list gives 7, which is clamped to 5.
            selectedIndex = colorIndex + 2+2
            if (selectedIndex >= colorList.size - 1) selectedIndex = colorList.size - 1
        } else if (colorSrc == TextColorSource.HSBA_COLOR) selectedIndex = 0
        else if (colorSrc == TextColorSource.IMAGE_DROPPER) selectedIndex = 1
        // The argument passed in is true only when the text color, not the background, is the
        // target.
        val colorAdapter = MenuAdapterFactory(context).buildColorAdapter(
            colorList,
            colorSrc,
            colorIndex
        ) { index, selectedColor ->
            // index 0 opens the HSBA picker, index 1 the image dropper, the rest are list colors
            when (index) {
                0 -> {
                    // Keeps the previous list mode so updateListMode can act on the transition,
                    // such as hiding the recycler when coming from COLOR_LIST.
                    val combined = listMode
                    setListMode(ColorTarget.HSBA_COLOR)
                    applyListMode(combined)
                }
                1 -> {
                    val combined = listMode
                    setListMode(ColorTarget.IMAGE_DROPPER)
                    applyListMode(combined)
                }
                else -> {
                    // A null color on a list item is ignored, so no color is applied.
                    if (selectedColor != null) {
                        if (textColorTarget == ColorTarget.TEXT_COLOR) {
                            // Subtracts the two leading picker items so the editor stores a
                            // position within the color list itself.
                            textEditor.setTextColor(selectedColor, TextColorSource.COLOR_LIST , index - 2)
                        } else {
                            textEditor.setBackgroundColor(selectedColor, TextColorSource.COLOR_LIST,index - 2)
                        }

                    }

                }
            }
        }
        return colorAdapter
    }
    /**
     * INVISIBLE keeps the layout measured, so its height stays valid for the translation math in
     * showColorSwitches and closeMenu; clearing the listeners stops taps while hidden.
     */
    fun hideColorSwitches()
    {
        textColorSwitchLayout.visibility = View.INVISIBLE
        txtColorSwitch.setOnClickListener(null)
        txtBgColorSwitch.setOnClickListener(null)
    }
    private fun onMenuItemClick(view: View) {
        // Saved so changeEditMode can tell a first open, a switch between panels and a second tap
        // on the same button.
        val lastModeEd = editMode
        when (view.id) {
            R.id.btnTextEditColor -> editMode = EditMode.CHANGE_COLOR_MODE
            R.id.btnTextEditScaleRotate -> editMode = EditMode.CHANGE_SCALE_POS_MODE
            R.id.btnTextEditFont -> editMode = EditMode.CHANGE_FONT_MODE
            R.id.btnTextEditAlign -> editMode = EditMode.CHANGE_ALIGN_MODE
            // Confirm closes any open panel and resets the color state, then reports true to the
            // host and skips changeEditMode.
            R.id.btnTextEditConfirm -> {
                if (editMode != EditMode.NONE) closeMenu()
                textColorTarget = ColorTarget.TEXT_COLOR
                listMode = ColorTarget.COLOR_LIST
                menuClickCallback(true,false)
                return
            }
        }
        // The second flag tells the host whether the tap left the menu in color mode.
        menuClickCallback(false,editMode == EditMode.CHANGE_COLOR_MODE)
        changeEditMode(lastModeEd)
    }

    private fun tintIcon(icon: ImageView, active: Boolean) {
        // MULTIPLY with white leaves the icon's colors as they are, so only the active one is
        // visibly tinted pink.
        icon.setColorFilter(if (!active) Color.WHITE else ContextCompat.getColor(context, R.color.pinkTint), android.graphics.PorterDuff.Mode.MULTIPLY)
    }

    private fun tintLabel(label: TextView, active: Boolean) {
        label.setTextColor(if (!active) Color.WHITE else ContextCompat.getColor(context, R.color.pinkTint))
    }

    /**
     * Rebuilds the RecyclerView for the current mode; scale/rotate mode gets a null adapter
     * because it uses seekbars instead.
     */
    private fun updateOptionsList() {
        var edAdapter: RecyclerView.Adapter<*>?=null
        val active=textEditor.activeState
        val beforeMode = editMode
        when (beforeMode) {
            EditMode.CHANGE_COLOR_MODE -> {
                edAdapter = buildColorAdapter(textColorTarget == ColorTarget.TEXT_COLOR)
            }

            EditMode.CHANGE_FONT_MODE -> {
                // Shadow appears as one item of the font list and toggles on each tap, while any
                // other item applies its typeface with its position as the font index.
                edAdapter = MenuAdapterFactory(context).buildFontAdapter(active.hasShadow, active.fontIndex) { pos, fontModelInfo ->
                    if (fontModelInfo.isShadow) {
                        if (fontModelInfo.isSelected) {
                            fontModelInfo.isSelected = false
                            textEditor.setShadowEnabled(false)
                        } else {
                            fontModelInfo.isSelected = true
                            textEditor.setShadowEnabled(true)
                        }
                    } else {
                        fontModelInfo.isSelected = true
                        textEditor.setTypeface(fontModelInfo.typeface, pos)
                    }
                    // Redraws every item so the changed selection flags are shown.
                    editRecycler.adapter?.notifyDataSetChanged()
                }
            }

            EditMode.CHANGE_ALIGN_MODE -> {
                edAdapter = MenuAdapterFactory(context).buildAlignAdapter(active.alignment) { align ->
                    textEditor.setTextGravity(align)
                }
            }

            else -> {}
        }
        // A new layout manager is made each time because createLayoutManager sizes items by the
        // current mode.
        editRecycler.layoutManager = createLayoutManager()
        editRecycler.adapter = edAdapter
        val afterMode = editMode
        if (afterMode == EditMode.CHANGE_COLOR_MODE) {
            // Posting waits until the RecyclerView has laid out the new adapter before scrolling.
            editRecycler.post{scrollToSelected()}
            // The left padding with clipToPadding off lets the first color items scroll into the
            // padded area instead of being cut off.
            editRecycler.setPadding(AppUtils.dpToPx(24f), 0, 0, 0)
            editRecycler.clipToPadding = false
        } else if (afterMode == EditMode.CHANGE_FONT_MODE) {
            editRecycler.post{scrollToFontIndex(active)}
            editRecycler.setPadding(0, 0, 0, 0)
            editRecycler.clipToPadding = true
        } else {
            editRecycler.setPadding(0, 0, 0, 0)
            editRecycler.clipToPadding = true
        }
    }
    private fun scrollToSelected(){editRecycler.scrollToPosition(selectedIndex)}

    private fun scrollToFontIndex( textProps: TextProperties){editRecycler.scrollToPosition(textProps.fontIndex)}

    /**
     * Raises the options panel above the bottom menu by its height plus a mode-specific gap; with
     * a 150 px menu and a 30 px gap the panel sits at translationY -180.
     */
    private fun moveOptionsPanel(needAnimate: Boolean) {
        val editSize = when (editMode) {
            EditMode.CHANGE_COLOR_MODE -> AppUtils.dpToPx(8f)
            EditMode.CHANGE_ALIGN_MODE -> AppUtils.dpToPx(8f)
            else -> AppUtils.dpToPx(20f)
        }
        if (needAnimate) {
            textEditOptionsLayout.animate().translationY((-bottomMenuLayout.height - editSize).toFloat())
        } else {
            textEditOptionsLayout.translationY = (-bottomMenuLayout.height - editSize).toFloat()
        }
    }

    /**
     * Wires the text and background switches and places them just above the bottom menu,
     * overlapping it by 8 dp.
     */
    private fun showColorSwitches(slideDownFirst: Boolean) {
        textColorSwitchLayout.visibility = View.VISIBLE
        updateSwitchTints()
        txtColorSwitch.setOnClickListener {onTextColorSwitchClick(it)}
        txtBgColorSwitch.setOnClickListener { onTextBgColorSwitchClick(it) }
        if (slideDownFirst) {
            // Clearing the listener matters because a ViewPropertyAnimator keeps it; otherwise the
            // hide listener left by closeMenu would hide the switches again when this slide ends.
            textColorSwitchLayout.animate().setListener(null).translationY((-bottomMenuLayout.height - textColorSwitchLayout.height + AppUtils.dpToPx(8f)).toFloat())
        } else {
            textColorSwitchLayout.translationY = (-bottomMenuLayout.height - textColorSwitchLayout.height + AppUtils.dpToPx(8f)).toFloat()
        }
    }

    /**
     * Passing the current listMode as the previous one rebuilds the list for COLOR_LIST and keeps
     * the dropper active; HSBA needs an explicit seekbar sync because updateListMode does nothing
     * for it here.
     */
    private fun onTextColorSwitchClick(v: View) {
        textColorTarget = ColorTarget.TEXT_COLOR
        updateSwitchTints()
        textEditor.useTextColor()
        updateListMode(listMode)
        if (listMode == ColorTarget.HSBA_COLOR) seekbarPanel.syncColorSeekbars()
    }

    private fun onTextBgColorSwitchClick(v: View) {
        textColorTarget = ColorTarget.TEXT_BG_COLOR
        updateSwitchTints()
        // Same flow as the text switch, aimed at the background color.
        textEditor.useBackgroundColor()
        updateListMode(listMode)
        if (listMode == ColorTarget.HSBA_COLOR) seekbarPanel.syncColorSeekbars()
    }

    private fun updateMenuHighlights() {
        val menuButtons = arrayOf(
            R.id.btnTextEditColor,
            R.id.btnTextEditScaleRotate,
            R.id.btnTextEditFont,
            R.id.btnTextEditAlign
        )
        // Only direct children of each group are tinted; views nested deeper keep their colors.
        for (id in menuButtons) {
            val group = findMenuGroup(id)
            val isActive = when (group.id) {
                R.id.btnTextEditColor -> editMode == EditMode.CHANGE_COLOR_MODE
                R.id.btnTextEditScaleRotate -> editMode == EditMode.CHANGE_SCALE_POS_MODE
                R.id.btnTextEditFont -> editMode == EditMode.CHANGE_FONT_MODE
                R.id.btnTextEditAlign -> editMode == EditMode.CHANGE_ALIGN_MODE
                else -> false
            }
            // ImageView is tested first, so an ImageView is never treated as a label.
            for (i in 0 until group.childCount) {
                val child = group.getChildAt(i)
                when (child) {
                    is ImageView -> tintIcon(child, isActive)
                    is TextView -> tintLabel(child, isActive)
                }
            }
        }
    }

    private fun updateSwitchTints() {
        tintIcon(txtColorSwitch, textColorTarget == ColorTarget.TEXT_COLOR)
        tintIcon(txtBgColorSwitch, textColorTarget == ColorTarget.TEXT_BG_COLOR)
    }

    /**
     * Every menu group click passes through here, so taps within 200 ms of the last accepted one
     * are dropped.
     */
    private fun onMenuClick(view: View) {
        if (isClickAllowed()) onMenuItemClick(view)
    }

    /**
     * Moves the options panel below the bottom menu and moves the switches, then shows the
     * magnifier used to pick a color from the image.
     */
    private fun slideOutPanels() {
        textEditOptionsLayout.animate().translationY((bottomMenuLayout.height + AppUtils.dpToPx(20f)).toFloat())
        textColorSwitchLayout.animate().translationY((-bottomMenuLayout.height + AppUtils.dpToPx(20f)).toFloat())
        textEditor.showMagnifier()
    }

    /**
     * Only in HSBA mode, raises the switches and options panel higher than usual to make room for
     * the four color seekbars.
     */
    private fun adjustForColorPicker() {
        if (listMode == ColorTarget.HSBA_COLOR) {
            textColorSwitchLayout.animate().setListener(null).translationY((-bottomMenuLayout.height - AppUtils.dpToPx(56f) - textColorSwitchLayout.height).toFloat())
            seekbarsLayout.setPadding(0, AppUtils.dpToPx(10f), 0, 0)
            textEditOptionsLayout.animate().translationY((-bottomMenuLayout.height - AppUtils.dpToPx(72f)).toFloat())
        }
    }
    /**
     * Takes the previous list mode; COLOR_LIST is rebuilt from scratch, and leaving it hides the
     * recycler for HSBA or slides the panels out for the dropper.
     */
    private fun updateListMode(before: ColorTarget) {
        if (listMode == ColorTarget.COLOR_LIST) {
            editRecycler.layoutManager = createLayoutManager()
            val colorAdapter = buildColorAdapter(textColorTarget == ColorTarget.TEXT_COLOR)
            editRecycler.adapter = colorAdapter
            editRecycler.post { scrollToSelectedColor() }
        }
        if (before == ColorTarget.COLOR_LIST) {
            if (listMode == ColorTarget.HSBA_COLOR) {
                editRecycler.visibility = View.GONE
                seekbarPanel.showColorControls()
                adjustForColorPicker()
            } else if (listMode == ColorTarget.IMAGE_DROPPER) slideOutPanels()
        } else if (listMode == ColorTarget.IMAGE_DROPPER) slideOutPanels()
    }

    private fun scrollToSelectedColor() {
        editRecycler.smoothScrollToPosition(selectedIndex)
    }

    /**
     * Tapping the button of the panel that is already open closes the menu instead of rebuilding
     * it.
     */
    private fun changeEditMode(before: EditMode) {
        if (editMode != EditMode.NONE && before == editMode) { closeMenu(); return }
        if (editMode == EditMode.CHANGE_SCALE_POS_MODE) {
            editRecycler.visibility = View.GONE
            seekbarPanel.showRotationControls()
        } else {
            editRecycler.visibility = View.VISIBLE
            seekbarPanel.hideSeekbars()
            updateOptionsList()
        }
        // From a closed menu the switches and panel animate in; when switching between panels the
        // switches are placed without animation after the panel moves.
        if (before == EditMode.NONE) {
            if (editMode == EditMode.CHANGE_COLOR_MODE) showColorSwitches(true)
            moveOptionsPanel(true)
        } else {
            // Leaving color mode drops any HSBA or dropper state so color mode reopens on the list
            // next time.
            if (before == EditMode.CHANGE_COLOR_MODE) {
                listMode = ColorTarget.COLOR_LIST
                hideColorSwitches()
                textEditor.hideMagnifier()
            }
            moveOptionsPanel(true)
            if (editMode == EditMode.CHANGE_COLOR_MODE) showColorSwitches(false)
        }
        updateMenuHighlights()
    }
    /**
     * Inner class so its listeners can read editMode, textColorTarget and textEditor from the
     * controller directly.
     */
    inner class SeekbarPanel(
        private val seekbarLayout: ConstraintLayout,
        private val btnResetEdits: ImageView,
        private val btnRotate90: ImageView,
        private val onColorCallback: (Int) -> Unit
    )
    {
        private lateinit var rotationSeekbar : CircularSeekBar
        private lateinit var scaleSeekbar: CircularSeekBar
        private lateinit var colorHueSeekbar: CircularSeekBar
        private lateinit var colorSatSeekbar: CircularSeekBar
        private lateinit var colorBrightSeekbar: CircularSeekBar
        private lateinit var colorAlphaSeekbar: CircularSeekBar
        /**
         * Label positioning is delayed so the labels have measured widths; the reset and rotate
         * buttons stay hidden until showRotationControls.
         */
        init {scheduleLabelPositioning(); bindSeekbars();bindClickListeners();  btnResetEdits.visibility = View.INVISIBLE; btnRotate90.visibility = View.INVISIBLE }
        private fun bindClickListeners() {
            btnResetEdits.setOnClickListener { onRotateResetClick(it) }
            btnRotate90.setOnClickListener { onRotateButtonClick(it) }
        }

        /**
         * Only acts in scale/rotate mode; progress 50 removes the rotation before the editor
         * restores the original size.
         */
        private fun onRotateResetClick(v: View) {
            if (editMode == EditMode.CHANGE_SCALE_POS_MODE) {
                rotationSeekbar.progress = 50
                applyScaleAndRotation()
                textEditor.restoreOriginalSize()
            }
        }

        private fun onRotateButtonClick(v: View) { snapRotation() }

        private fun bindSeekbars() {
            scaleSeekbar = seekbarLayout.findViewById(R.id.txtScaleSeekbar)
            rotationSeekbar = seekbarLayout.findViewById(R.id.txtRotationSeekbar)
            colorHueSeekbar = seekbarLayout.findViewById(R.id.txtColorHueSeekbar)
            colorSatSeekbar = seekbarLayout.findViewById(R.id.txtColorSatSeekbar)
            colorBrightSeekbar = seekbarLayout.findViewById(R.id.txtColorBrightSeekbar)
            colorAlphaSeekbar = seekbarLayout.findViewById(R.id.txtColorAlphaSeekbar)

            // Only changes flagged fromUser are applied; values set from code in the sync methods
            // go through setters here.
            scaleSeekbar.setOnSeekBarChangeListener(object : CircularSeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(circularSeekBar: CircularSeekBar, progress: Int, fromUser: Boolean) {
                    if (fromUser){
                        // Resets the auto-resize state of the active text view before scaling, so
                        // it is measured again at the new size.
                        textEditor.activeView?.let { (it.findViewById<View>(R.id.contentTextView) as AutoResizeTextView).resetSizesAndLines() }
                        onScaleOrRotationChanged()
                    }

                }
            })

            rotationSeekbar.setOnSeekBarChangeListener(object : CircularSeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(circularSeekBar: CircularSeekBar, progress: Int, fromUser: Boolean) {
                    if (fromUser) onScaleOrRotationChanged()
                }
            })

            colorHueSeekbar.setOnSeekBarChangeListener(object : CircularSeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(circularSeekBar: CircularSeekBar, progress: Int, fromUser: Boolean)
                {
                    if (fromUser)
                    {
                        // keeps the hue inside 1 until max - 1
                        if(progress < 1 ||progress >= circularSeekBar.max) {
                            if (progress < 1) colorHueSeekbar.progress = 1
                            else colorHueSeekbar.progress = colorHueSeekbar.max - 1
                            onColorChanged()
                            return
                        }
                        onColorChanged()

                    }
                }
            })

            colorSatSeekbar.setOnSeekBarChangeListener(object : CircularSeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(circularSeekBar: CircularSeekBar, progress: Int, fromUser: Boolean) { if (fromUser) onColorChanged() }
            })

            colorBrightSeekbar.setOnSeekBarChangeListener(object : CircularSeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(circularSeekBar: CircularSeekBar, progress: Int, fromUser: Boolean) { if (fromUser) onColorChanged() }
            })

            colorAlphaSeekbar.setOnSeekBarChangeListener(object : CircularSeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(circularSeekBar: CircularSeekBar, progress: Int, fromUser: Boolean) { if (fromUser) onColorChanged() }
            })
        }

        /**
         * Places each label so its right edge plus 13 dp ends at xOffset; with a 1080 px screen,
         * scale 1000, a 60 px label and 39 px for 13 dp, xOffset is 540 - 200 = 340 and
         * translationX is 241.
         */
        private fun positionLabels() {
            val labels = arrayOf(
                seekbarLayout.findViewById<TextView>(R.id.txtseek_label1),
                seekbarLayout.findViewById<TextView>(R.id.txtseek_label2),
                seekbarLayout.findViewById<TextView>(R.id.txtseek_label3),
                seekbarLayout.findViewById<TextView>(R.id.txtseek_label4),
                seekbarLayout.findViewById<TextView>(R.id.seek_label_textscale),
                seekbarLayout.findViewById<TextView>(R.id.seek_label_textrotation)
            )
            val screenWidth = Resources.getSystem().displayMetrics.widthPixels
            val halfScreenWidth = (screenWidth / 2)
            val scale = AppUtils.getScaledDimension()
            val floatScale = 0.2
            val xOffset = halfScreenWidth - floatScale * scale
            for (l in labels) l.translationX = xOffset.toFloat() - (l.measuredWidth + AppUtils.dpToPx(13f)).toFloat()
            val yOffset = scale - 0.98162717f * scale
            for (l in labels) l.translationY = yOffset.toFloat()
        }

        private fun onColorChanged() { applyHsbaColor() }

        /**
         * Hue progress is used directly as degrees, and saturation and brightness progress divide
         * by 100, so hue 0, saturation 100, brightness 100 and alpha 128 give argb(128, 255, 0,
         * 0).
         */
        private fun applyHsbaColor() {
            val hsba = FloatArray(3)
            val hue = colorHueSeekbar.progress.toFloat()
            val sat = colorSatSeekbar.progress.toFloat() / 100f
            val bright = colorBrightSeekbar.progress.toFloat() / 100f
            val alpha = colorAlphaSeekbar.progress
            val isBg = textColorTarget == ColorTarget.TEXT_BG_COLOR
            // Stores the raw saturation and hue progress for the current target; syncColorSeekbars
            // reads them back when the color alone no longer carries the hue or saturation.
            textEditor.setOffsetY(colorSatSeekbar.progress.toFloat(), isBg)
            textEditor.setOffsetX(colorHueSeekbar.progress.toFloat(), isBg)
            hsba[0] = hue
            hsba[1] = sat
            hsba[2] = bright
            val rgbColor = Color.HSVToColor(hsba)
            val finalColor = Color.argb(alpha, Color.red(rgbColor), Color.green(rgbColor), Color.blue(rgbColor))
            onColorCallback.invoke(finalColor)
        }

        /**
         * Rotation progress moves in steps of 3.6 degrees, so each jump of 25 is a quarter turn;
         * 25..49 goes to 50, 50..74 to 75, 75..99 to 100, and anything else, including 0..24 and
         * 100, wraps to 25.
         */
        private fun snapRotation() {
            val progress = rotationSeekbar.progress
            if (progress in 25..49) setRotationProgress(50)
            else if (progress in 50..74) setRotationProgress(75)
            else if (progress in 75..99) setRotationProgress(100)
            else setRotationProgress(25)
        }

        private fun setRotationProgress(value: Int) { rotationSeekbar.progress = value; applyScaleAndRotation() }
        /**
         * Floats are truncated, so a saturation of 75.5 sets progress 75.
         */
        private fun setHsbaProgress(alpha: Int, h: Float, s: Float, b: Float) {
            colorHueSeekbar.progress = h.toInt()
            colorSatSeekbar.progress = s.toInt()
            colorBrightSeekbar.progress = b.toInt()
            colorAlphaSeekbar.progress = alpha
        }

        fun hideSeekbars() {
            seekbarLayout.visibility = View.GONE
            btnResetEdits.visibility = View.INVISIBLE
            btnRotate90.visibility = View.INVISIBLE
        }

        /**
         * Shows the HSBA group in place of the scale/rotate group and loads the current color into
         * it.
         */
        fun showColorControls() {
            val rotationGroup = seekbarLayout.findViewById<Group>(R.id.txtScaleRotateGroup)
            val colorGroup = seekbarLayout.findViewById<Group>(R.id.txtColorGroup)
            seekbarLayout.visibility = View.VISIBLE
            colorGroup.visibility = View.VISIBLE
            rotationGroup.visibility = View.INVISIBLE
            rotationGroup.requestLayout()
            syncColorSeekbars()
        }

        /**
         * Shows the scale/rotate group and its buttons, loads the active frame's current rotation
         * and scale, and listens for gesture changes on it.
         */
        fun showRotationControls() {
            val rotationGroup = seekbarLayout.findViewById<Group>(R.id.txtScaleRotateGroup)
            val colorGroup = seekbarLayout.findViewById<Group>(R.id.txtColorGroup)
            seekbarLayout.visibility = View.VISIBLE
            seekbarLayout.setPadding(0, AppUtils.dpToPx(14f), 0, 0)
            rotationGroup.visibility = View.VISIBLE
            colorGroup.visibility = View.INVISIBLE
            btnResetEdits.visibility = View.VISIBLE
            btnRotate90.visibility = View.VISIBLE
            syncRotationFromFrame()
            syncScaleFromFrame()
            bindFrameListener()
            colorGroup.requestLayout()
        }

        /**
         * Reads the targeted color from the editor and converts it to HSV with sat and bright
         * scaled to 0..100.
         */
        fun syncColorSeekbars() {
            val color = textEditor.getColor2(textColorTarget == ColorTarget.TEXT_BG_COLOR)
            val alpha = Color.alpha(color)
            val hsb = FloatArray(3)
            Color.colorToHSV(color, hsb)
            val hue = hsb[0]
            val sat = hsb[1] * 100f
            val bright = hsb[2] * 100f
            val isBg = textColorTarget == ColorTarget.TEXT_BG_COLOR
            // At brightness 0 the HSV conversion returns no hue or saturation, so both come from
            // the stored offsets; at saturation 0 only the hue does, which keeps the sliders where
            // the user left them.
            if (bright == 0f) { setHsbaProgress(alpha, textEditor.getOffsetX(isBg), textEditor.getOffsetY(isBg), bright) }
            else if (sat == 0f) { setHsbaProgress(alpha, textEditor.getOffsetX(isBg), sat, bright) }
            else setHsbaProgress(alpha, hue, sat, bright)
        }

        fun syncRotationFromFrame() {
            try {
                val frame = textEditor.activeView
                    ?.findViewById<FrameLayout>(R.id.txtFrameLayout)
                // progress 50 means no rotation, one step is 3.6 degrees
                val progress = (50 + frame!!.rotation / 3.6f).toInt()
                if (progress >= 0 && progress <= 100) rotationSeekbar.progress = progress
            } catch (e: Exception) { e.printStackTrace() }
        }

        fun syncScaleFromFrame() {
            val frame = textEditor.activeView?.findViewById<FrameLayout>(R.id.txtFrameLayout)
            if (frame != null) {
                try {
                    val widthScale = frame.layoutParams.width
                    // Progress is the editor's percentage times 100, and it is applied only when
                    // it falls between 1 and the seekbar's max.
                    val progress = (AppUtils.pixelsToPercent(widthScale,context).toFloat() * 100f).toInt()
                    if (progress > 0 && progress <= scaleSeekbar.max) scaleSeekbar.progress = progress
                } catch (e: Exception) { e.printStackTrace() }
            }
        }

        /**
         * Replaces the overlay's active-view listener so pinch and rotate gestures keep both
         * seekbars in step.
         */
        private fun bindFrameListener() {
            textEditor.setActiveViewListener(object : TextEditorOverlay.ActiveViewListener {
                override fun onViewScaled(view: View) { syncScaleFromFrame() }
                override fun onViewRotated(view: View) { syncRotationFromFrame() }
            })
        }

        /**
         * Sends raw progress values; the overlay does the conversion to scale and angle.
         */
        private fun applyScaleAndRotation() {
            val scale = scaleSeekbar.progress
            val rotation = rotationSeekbar.progress
            textEditor.applyRotationAndScale(scale,rotation)
        }

        private fun onScaleOrRotationChanged() { applyScaleAndRotation() }
        /**
         * Handler() binds to the calling thread's looper, so positionLabels runs on it one second
         * after the panel is built.
         */
        private fun scheduleLabelPositioning() { android.os.Handler().postDelayed({ positionLabels() }, 1000) }

    }

    // ignores clicks that come within 200 ms of the last accepted one
    fun isClickAllowed(): Boolean {
        // The timestamp only advances when a click is accepted, so a rapid series still lets one
        // click through every 200 ms.
        if (android.os.SystemClock.elapsedRealtime() - lastClickTime < 200) return false
        lastClickTime = android.os.SystemClock.elapsedRealtime()
        return true
    }

    /**
     * Slides the options panel below the bottom menu; in color mode the switches slide away too
     * and are hidden only when their animation ends.
     */
    fun closeMenu() {
        textEditOptionsLayout.animate().translationY((bottomMenuLayout.height + AppUtils.dpToPx(20f)).toFloat())
        if (editMode == EditMode.CHANGE_COLOR_MODE) {
            textColorSwitchLayout.animate().setListener(object : android.animation.AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: android.animation.Animator) { hideColorSwitches() }
            }).translationY((bottomMenuLayout.height + textColorSwitchLayout.height).toFloat())
            textEditor.hideMagnifier()
        } else {
            textColorSwitchLayout.translationY = (bottomMenuLayout.height + textColorSwitchLayout.height).toFloat()
            hideColorSwitches()
        }
        // Reset after the animations start and before updating highlights, so every menu button is
        // drawn white.
        editMode = EditMode.NONE
        listMode = ColorTarget.COLOR_LIST
        updateMenuHighlights()
    }

    private fun applyListMode(before: ColorTarget) { updateListMode(before) }
    private fun setListMode(mode: ColorTarget) { listMode = mode }
    /**
     * Item width depends on editMode, so editMode must be set before this is called.
     */
    private fun createLayoutManager(): HorizontalCircularScrollManager {
        val itemSize = when (editMode) {
            EditMode.CHANGE_COLOR_MODE -> AppUtils.dpToPx(64f)
            EditMode.CHANGE_ALIGN_MODE -> AppUtils.dpToPx(60f)
            else -> AppUtils.dpToPx(38f)
        }
        // Also kept in scrollManager, which always points at the latest manager built.
        scrollManager = HorizontalCircularScrollManager(context, Gravity.END, 0, AppUtils.getScaledDimension().toInt(), itemSize, true)
        return scrollManager
    }
    private fun findMenuGroup(id: Int): ViewGroup = bottomMenuLayout.findViewById(id)
    /**
     * All five groups, confirm included, use the same debounced handler.
     */
    private fun initializeMenuListeners() {
        val clickAction = { v: View -> onMenuClick(v) }
        val menuGroupIds = arrayOf(
            R.id.btnTextEditColor,
            R.id.btnTextEditScaleRotate,
            R.id.btnTextEditFont,
            R.id.btnTextEditAlign,
            R.id.btnTextEditConfirm
        )
        for (id in menuGroupIds) {
            findMenuGroup(id).setOnClickListener { clickAction(it) }
        }
    }
    /**
     * Pulls the editor's current state into whichever control is open; in dropper mode nothing is
     * refreshed.
     */
    fun refreshMenu()
    {
        if (editMode == EditMode.CHANGE_SCALE_POS_MODE)
        {
            seekbarPanel.syncRotationFromFrame()
            seekbarPanel.syncScaleFromFrame()
        }
        else if (editMode == EditMode.CHANGE_COLOR_MODE)
        {
            if(listMode == ColorTarget.COLOR_LIST)
            {
                updateOptionsList()
            }
            else if(listMode == ColorTarget.HSBA_COLOR)
            {
                seekbarPanel.syncColorSeekbars()
            }
        }
        else if (editMode == EditMode.CHANGE_FONT_MODE)
        {
            updateOptionsList()
        }
        else if (editMode == EditMode.CHANGE_ALIGN_MODE)
        {
      updateOptionsList()
        }
    }
    /**
     * Later callbacks and rebuilt adapters use the new overlay, since they read this property when
     * they run.
     */
    fun setTextEditor(textEditor2: TextEditorOverlay) {this.textEditor = textEditor2;
    }
}
