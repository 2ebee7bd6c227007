/*
 * Runs a screen that places a print history picture over a chosen background, either a solid or
 * adjustable colour or a picked photo, and saves the result as an image or, for video entries, as
 * a video. The picture to place is composed once in loadPreview into weldevikBitmap, and each save
 * path reads that bitmap. Mode buttons set screenMode, and the edit buttons set editStep.
 * updateEditVisibility then shows the matching panels, with many steps also sliding them into
 * place. The seekbars and the CustomImageView preview are kept in step by hand, since handlers
 * react only to user changes. Decoding, blurring and video work run on plain threads and return
 * results through runOnUiThread, while setWindowLocked blocks touches during loads and saves.
 */
package com.elsadex.instaxbod.ui.printhistory

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.ColorMatrix
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.elsadex.instaxbod.WeldevikApplication
import com.elsadex.instaxbod.components.CustomImageView
import com.elsadex.instaxbod.components.DialogHelper
import com.elsadex.instaxbod.components.HorizontalCircularScrollManager
import com.elsadex.instaxbod.model.BgColorProperties
import com.elsadex.instaxbod.ui.MainActivity
import com.elsadex.instaxminiLink.R

import jp.co.elsadex.imagepickerlibrary.v2.ImagePickerActivity

import android.widget.SeekBar

import sectionlist.ThumbnailAdapter
import analytics3.FilterType as AnalyticsFilter
import analytics3.AnalyticsLogger
import analytics3.CaptureMode
import analytics3.ConfirmAnswer
import analytics3.ContentKind
import analytics3.PrintFeature
import analytics3.ShootMode
import com.elsadex.instaxbod.ui.BaseActivity
import base.CommandListener
import app.itemgrid.ItemAdapter
import app.analytics.AnalyticsTracker
import app.history.entity.PrintHistoryEntitiesModel
import app.log.LogHub
import app.weldevik.state.EditMode
import app.weldevik.state.SaveToGalleryEvent
import app.imagepicker.fragments.MediaType
import analytics4.ScreenTracker
import uriutils.UriUtils
import app.image.AppUtils
import app.image.AspectRatio
import app.image.ImageRotator
import app.image.BitmapBlurrer
import app.image.ErrorCode
import app.image.ImageFormat
import app.image.ImageSaver
import app.image.ImageUtils
import app.image.MediaSaver
import app.image.MemeType
import app.image.PreviewImageBuilder
import app.image.VideoStatus
import utils.ViewUtils
import video.VideoCreator

import java.io.File
import java.io.FileNotFoundException
import java.util.UUID

/**
 * Holds all screen state in fields and reads seekbar progress back from the views when it needs a
 * value, so view progress doubles as state for saving, logging and the discard checks.
 */
class PrintHistorySaveToGalleryActivity : BaseActivity() {

    /**
     * Which background the user works on: the two COLOR modes show previewBackgroundColor and the
     * two IMAGE modes show the picked photo in previewBackgroundImageView; most checks treat both
     * members of a pair alike.
     */
    private enum class ScreenMode {
        COLOR_SELECT_MODE, COLOR_EDIT_MODE,
        IMAGE_SELECT_MODE, IMAGE_EDIT_MODE
    }

    /**
     * Names the edit panel now open; updateEditVisibility reads it to choose which controls to
     * show and where to slide the panel, and NONE slides the panel down out of the way.
     */
    enum class EditStep {
        NONE,
        COLOR_BG,
        IMAGE,
        GRADIENT,
        CORRECTION,
        EDIT,
        FILTER
    }

    /**
     * Starts in colour select mode, matching onCreate, which shows the colour view and hides the
     * image view.
     */
    private var screenMode: ScreenMode = ScreenMode.COLOR_SELECT_MODE
    /**
     * Read from the "print_history" extra in onCreate; stays null when the extra is missing or of
     * another type, and getImagePath then returns null.
     */
    private var printHistory: PrintHistoryEntitiesModel? = null
    /**
     * File holding the auto corrected copy of the picked image; filled on the first AUTO choice
     * and cleared by resetFilter, so AUTO is computed at most once per picked image.
     */
    private var autoFilterUri: Uri? = null

    private var pickedUri: Uri? = null // Selected image uri by the user after resizing

    /**
     * Last colour matrix from a filter choice; it is what applyFilter and resetToAutoFilter hand
     * to the preview.
     */
    private var colorMatrix: ColorMatrix? = null
    /**
     * Scale bar progress recorded 500 ms after a picked image loads; hasCorrections treats any
     * other scale value as an edit.
     */
    private var scaleProgressValue: Int = 0
    /**
     * Unblurred source for blurring; holds the scaled pick or the image last decoded by
     * applyBlurOrPreview, and startBlur only logs when it is null.
     */
    private var originalBitmap: Bitmap? = null
    /**
     * The print history picture composed by loadPreview; both save paths need it and do nothing
     * without it.
     */
    private var weldevikBitmap: Bitmap? = null
    /**
     * Blur radius in the 0 to 25 range set by startBlur and zeroed by resetAdjustments; applyBlur
     * leaves images untouched at 0.
     */
    private var blurRadius: Float = 0f
    /**
     * The blur worker last started; startBlur checks whether it is still alive before starting
     * another.
     */
    private var blurThread: Thread? = null
    /**
     * Set in onCreate before any path that can blur, since applyBlur uses it without a check.
     */
    private lateinit var blurBuilder: BitmapBlurrer
    /**
     * Current background colour state: the chosen colour name, the colour as tapped
     * (originalBgColor) and the colour after HSB edits (currentBgColorWithHSB), which the colour
     * save uses.
     */
    private var bgColorProperties: BgColorProperties = BgColorProperties()
    /**
     * Filter shown on the preview; its value doubles as the filter list position, so the selected
     * icon and the analytics mapping both depend on it.
     */
    private var filterType = ImageUtils.FilterType.NONE
    /**
     * Replaced each time the filter panel or colour list builds a layout manager.
     */
    private lateinit var horizontalCircularScrollManager: HorizontalCircularScrollManager
    /**
     * Starts at NONE; every change is followed by updateEditVisibility so the panels match it.
     */
    private var editStep = EditStep.NONE
    private var colorListPosition = 2 //Initialize with default position white

    /**
     * Reset to IMAGE on every save and set to VIDEO only through the save dialog, so
     * saveEditedBitmap picks the video path just after that dialog.
     */
    private var mediaKind: MediaKind = MediaKind.IMAGE
    /**
     * Kept so filter changes can call notifyDataSetChanged and redraw which icon shows as
     * selected.
     */
    private var filterAdapter: ThumbnailAdapter<String>? = null

    /**
     * One dialog at a time: showProgressDialog creates a new one only when none is showing.
     */
    private  var progressDialog: Dialog? = null

    private var requestId = 0 // Request id reported with video creation errors

    /**
     * Starts the screen with the chosen entry passed as the "print_history" extra, which onCreate
     * reads back with the same key; the model must be Serializable for the cast there to succeed.
     */
    companion object {
        /**
        * Method to start the activity
        */
        fun start(context: Context, printHistoryEntitiesModel: PrintHistoryEntitiesModel) {
            val intent = Intent(context, PrintHistorySaveToGalleryActivity::class.java)
            intent.putExtra("print_history", printHistoryEntitiesModel)
            context.startActivity(intent)
        }
    }

    /**
     * Scale bitmap to fit the provided size, maintaining aspect ratio
     */
    private fun scaleToFit(bitmap: Bitmap, selectedImageHeight: Int = 1280): Bitmap {
        var imgWidth = bitmap.width
        var imgHeight = bitmap.height
        // A ratio above 1 means landscape: 4000 x 3000 gives 1.333 and becomes 1280 x 960, and a
        // 640 x 480 image is enlarged to the same size. Portrait taller than 1280, such as 3000 x
        // 4000, becomes 960 x 1280, while square or shorter portrait images keep their size.
        val imageRatio = imgWidth.toFloat() / imgHeight
        if (imageRatio > 1) {
            // for width that is larger than height
            imgHeight = (selectedImageHeight / imageRatio).toInt()
            imgWidth = selectedImageHeight
        } else if (bitmap.height > selectedImageHeight) { //when image height is larger that selectedImageHeight
            imgHeight = selectedImageHeight
            imgWidth = (selectedImageHeight * imageRatio ).toInt()
        }
        return Bitmap.createScaledBitmap(bitmap, imgWidth, imgHeight, true)
    }

    /**
     * Display the filter panel for selecting a filter
     */
    private fun showFilterPanel() {
        // Opens the filter step before the list is built so the filter list is already visible
        // when its adapter is attached.
        editStep = EditStep.FILTER
        updateEditVisibility()
        // The list order must match FilterType values, because createFilterAdapter maps a tapped
        // position straight to a filter and bindItem marks the item whose position equals
        // filterType.value.
        val filterList = ArrayList<String>()
        filterList.add(getString(R.string.label_print_history_none))
        filterList.add(getString(R.string.label_print_history_monochrome))
        filterList.add(getString(R.string.label_print_history_sepia))
        filterList.add(getString(R.string.label_print_history_automatic))
        // The lambda passed here is empty; filter taps are handled inside the adapter's
        // onItemClick, which calls applyFilter.
        filterAdapter = createFilterAdapter (
            filterList
        ) { }
        val scrollItemSize = AppUtils.dpToPx(38f)
        horizontalCircularScrollManager = HorizontalCircularScrollManager(this, Gravity.END,
            0, AppUtils.getScaledDimension().toInt(), scrollItemSize, true
        )
        findViewById<RecyclerView>(R.id.filter_recycle_view).layoutManager = horizontalCircularScrollManager
        AppUtils.enableAntiAliasing(findViewById<RecyclerView>(R.id.filter_recycle_view))
        findViewById<RecyclerView>(R.id.filter_recycle_view).adapter = filterAdapter
        // Lifts the edit panel above the bottom menu plus 20 dp, the same spot
        // animateEditPanelUpDefault uses.
        findViewById<View>(R.id.editPanelLayout).animate()
            .translationY(-findViewById<View>(R.id.bottomMenuLayout).height.toFloat() - AppUtils.dpToPx(
                20f
            ))
    }

    /**
     * Check whether the storage access permission is granted or not and request image picker
     */
    private fun requestImagePick() {
        // On API 33 and above the picker needs both the image and the video read permissions;
        // older versions need the single external storage read permission.
        val status =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) //check permission status if android version >= 33
                (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED) &&
                        (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED)
            else
                (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
        //convert status to granted or denied for easy processing
        if (("granted" == if (status) "granted" else "denied")) {
            // Picker limited to images; the result comes back through onActivityResult under
            // ImagePickerActivity.requestCode.
            val config = buildMediaDialogOptions(MediaType.IMAGE_ONLY)
            startActivityForResult(
                ImagePickerActivity.createIntent(this, config),
                ImagePickerActivity.requestCode
            )
        } else { // request for storage permission
            LogHub.instance.logInfo("Request for storage access permission in save to gallery image pick ")
            // Android 12 and newer get their own guidance text; request code 100 is passed to the
            // base class permission settings dialog.
            val message =
                if (isAndroid12OrNewer())
                    getString(R.string.guidance_permission_android_twelve_and_above)
                else
                    getString(R.string.guidance_permission)
            showPermissionSettingsDialog(this, message, 100)
        }
    }

    /**
     * Show image options switch layout with the provided y-axis offset
     * @param offsetY - float value used for transition
     */
    private fun showImgOptions(offsetY: Float = 0f) {
        // Offset is a dp amount that lowers the switch layout; 0 or a negative value leaves it 7
        // dp above the bottom menu.
        var offset = 0
        if (offsetY > 0) {
            offset = AppUtils.dpToPx(offsetY)
        }
        ViewUtils.show(findViewById<View>(R.id.imgOptionsSwitchLayout))
        findViewById<View>(R.id.imgOptionsSwitchLayout).animate()
            .translationY(-findViewById<View>(R.id.bottomMenuLayout).height.toFloat() - AppUtils.dpToPx(
                7f
            ) + offset)
    }

    /**
     * Uses invisible, not gone, so hidden views keep their place in the layout.
     */
    private fun hideViews(vararg views: View) {
        views.forEach {
            ViewUtils.invisible(it)
        }
    }

    private fun showViews(vararg views: View) {
        views.forEach {
            ViewUtils.show(it)
        }
    }

    /**
     * Skips creating a dialog while one is already showing, so repeated calls during a save leave
     * one dialog.
     */
    private fun showProgressDialog(){
        if (progressDialog == null || !progressDialog!!.isShowing) {
            progressDialog = DialogHelper.createProgressDialog(this)
            progressDialog?.show()
        }
    }

    /**
     * Both buttons are first set as if album mode were on, then the when block sets the button,
     * icon and text of the active mode; every ScreenMode falls into one branch.
     */
    private fun updateModeSelection() {
        findViewById<View>(R.id.colorModeButton).isSelected = false
        findViewById<View>(R.id.albumModeButton).isSelected = true
        when (screenMode) {
            ScreenMode.COLOR_SELECT_MODE, ScreenMode.COLOR_EDIT_MODE -> {
                findViewById<View>(R.id.colorModeButton).isSelected = true
                findViewById<View>(R.id.albumModeButton).isSelected = false
                findViewById<View>(R.id.imgColorIcon).isSelected = true
                findViewById<View>(R.id.imgAlbumIcon).isSelected = false
                findViewById<TextView>(R.id.colorModeText).isSelected = true
                findViewById<TextView>(R.id.albumModeText).isSelected = false
            }
            ScreenMode.IMAGE_SELECT_MODE, ScreenMode.IMAGE_EDIT_MODE -> {
                findViewById<View>(R.id.albumModeButton).isSelected = true
                findViewById<View>(R.id.colorModeButton).isSelected = false
                findViewById<View>(R.id.imgAlbumIcon).isSelected = true
                findViewById<View>(R.id.imgColorIcon).isSelected = false
                findViewById<TextView>(R.id.colorModeText).isSelected = false
                findViewById<TextView>(R.id.albumModeText).isSelected = true
            }
        }
    }


    /**
     * Clears both mode buttons without touching screenMode, so the preview keeps showing the
     * current background while the panel slides away.
     */
    private fun resetSelectionModes() {
        findViewById<View>(R.id.albumModeButton).isSelected = false
        findViewById<View>(R.id.colorModeButton).isSelected = false

        editStep = EditStep.NONE

        updateEditVisibility()
    }

    /**
     * Hides every optional control first and then shows only those of editStep. With status false
     * the correction and scale groups keep their visibility; onCreate uses this and lets
     * setupTextLabels hide them once layout has positioned their labels.
     */
    private fun updateEditVisibility(status: Boolean = true) {
        ViewUtils.hide(findViewById<RecyclerView>(R.id.colorListRecyclerView))
        ViewUtils.hide(findViewById<RecyclerView>(R.id.filter_recycle_view))
        ViewUtils.hide(findViewById<View>(R.id.btnRotateImageView))
        if (status) {
            ViewUtils.hide(findViewById<View>(R.id.correctionsSeekbarLayout))
            ViewUtils.hide(findViewById<View>(R.id.correctionViewGroup))
            ViewUtils.hide(findViewById<View>(R.id.scaleRotateGroup))
            ViewUtils.hide(findViewById<View>(R.id.correctionGroup))
        }
        ViewUtils.hide(findViewById<View>(R.id.btnResetEdits))
        ViewUtils.hide(findViewById<View>(R.id.imgOptionsSwitchLayout))
        when (editStep) {
            // NONE moves the panel down past the bottom menu by 20 dp, taking it off the working
            // area.
            EditStep.NONE -> {
                ViewUtils.hide(findViewById<View>(R.id.btnReplacementImageView))
                findViewById<View>(R.id.editPanelLayout).animate()
                    .translationY(findViewById<View>(R.id.bottomMenuLayout).height.toFloat() + AppUtils.dpToPx(
                        20f
                    ))
            }

            // Image step shows the switch for edit, filter and correction, plus replace and reset
            // buttons, while the panel itself stays lowered.
            EditStep.IMAGE -> {
                ViewUtils.show(findViewById<View>(R.id.imgOptionsSwitchLayout))
                ViewUtils.show(findViewById<View>(R.id.btnReplacementImageView))
                ViewUtils.show(findViewById<View>(R.id.btnResetEdits))
                ViewUtils.show(findViewById<View>(R.id.btnReplacementImageView))
                showImgOptions()
                findViewById<View>(R.id.editPanelLayout).animate()
                    .translationY(findViewById<View>(R.id.bottomMenuLayout).height.toFloat() + AppUtils.dpToPx(
                        20f
                    ))
            }

            // Colour step shows only the colour list and lifts the panel 8 dp above the bottom
            // menu.
            EditStep.COLOR_BG -> {
                ViewUtils.hide(findViewById<View>(R.id.btnReplacementImageView))
                ViewUtils.show(findViewById<RecyclerView>(R.id.colorListRecyclerView))
                findViewById<View>(R.id.editPanelLayout).animate()
                    .translationY(-findViewById<View>(R.id.bottomMenuLayout).height.toFloat() - AppUtils.dpToPx(
                        8f
                    ))
            }

            // Gradient step shows the HSB seekbars in correctionGroup; the reset button here
            // restores originalBgColor through resetEditsClick.
            EditStep.GRADIENT -> {
                findViewById<View>(R.id.circular_seekbars_layout).setPadding(0, AppUtils.dpToPx(5f), 0, 0)
                ViewUtils.hide(findViewById<View>(R.id.btnReplacementImageView))
                ViewUtils.show(findViewById<View>(R.id.btnResetEdits))
                findViewById<View>(R.id.editPanelLayout).animate()
                    .translationY(-findViewById<View>(R.id.bottomMenuLayout).height.toFloat() - AppUtils.dpToPx(
                        20f
                    ))
                ViewUtils.show(findViewById<View>(R.id.correctionGroup))
            }

            // Correction step lifts the panel 72 dp, higher than the other steps, and pushes the
            // switch layout 42 dp along with it to fit the taller correction seekbars.
            EditStep.CORRECTION -> {
                findViewById<View>(R.id.correctionsSeekbarLayout).setPadding(0, AppUtils.dpToPx(14f), 0, 0)
                animateImgOptions(42f)
                findViewById<View>(R.id.editPanelLayout).animate()
                    .translationY(-findViewById<View>(R.id.bottomMenuLayout).height.toFloat() - AppUtils.dpToPx(
                        72f
                    ))
                ViewUtils.show(findViewById<View>(R.id.correctionsSeekbarLayout))
                ViewUtils.show(findViewById<View>(R.id.correctionViewGroup))
                ViewUtils.show(findViewById<View>(R.id.btnResetEdits))
                findViewById<View>(R.id.correctionBtn).isSelected = true
                findViewById<View>(R.id.editBtn).isSelected = false
                findViewById<View>(R.id.filterBtn).isSelected = false
            }

            // Edit step shows rotation and scale controls and marks the edit button as the one
            // selected, which restoreModeFromSelection later reads.
            EditStep.EDIT -> {
                findViewById<View>(R.id.circular_seekbars_layout).setPadding(0, AppUtils.dpToPx(14f), 0, 0)
                animateImgOptions()
                animateEditPanelUpDefault()
                ViewUtils.show(findViewById<View>(R.id.scaleRotateGroup))
                ViewUtils.show(findViewById<View>(R.id.btnResetEdits))
                ViewUtils.show(findViewById<View>(R.id.btnRotateImageView))
                findViewById<View>(R.id.correctionBtn).isSelected = false
                findViewById<View>(R.id.editBtn).isSelected = true
                findViewById<View>(R.id.filterBtn).isSelected = false
            }

            // The reset button is hidden here; filters are undone by choosing the None entry
            // instead.
            EditStep.FILTER -> {
                animateImgOptions()
                animateEditPanelUpDefault()
                ViewUtils.hide(findViewById<View>(R.id.btnResetEdits))
                ViewUtils.show(findViewById<RecyclerView>(R.id.filter_recycle_view))
                findViewById<View>(R.id.correctionBtn).isSelected = false
                findViewById<View>(R.id.editBtn).isSelected = false
                findViewById<View>(R.id.filterBtn).isSelected = true
            }
        }
    }

    /**
     * Return true if corrections or transforms have been made to the current bitmap
     */
    private fun hasCorrections(): Boolean {
        // Compares every bar with its neutral value: 50 for brightness, contrast, saturation and
        // rotation, 0 for blur, and the scale recorded after load. Any mismatch or a filter other
        // than NONE counts as an edit and triggers the discard warning in handleBack and
        // onReplacementClick.
        return (findViewById<SeekBar>(R.id.seekbarCorrectionBrightness).progress != 50
                || findViewById<SeekBar>(R.id.seekbarCorrectionContrast).progress != 50
                || findViewById<SeekBar>(R.id.seekbarCorrectionSaturation).progress != 50
                || filterType !== ImageUtils.FilterType.NONE
                || findViewById<SeekBar>(R.id.rotationSeekbar).progress != 50
                || findViewById<SeekBar>(R.id.scaleSeekbar).progress != scaleProgressValue
                || findViewById<SeekBar>(R.id.seekbarCorrectionBlur).progress != 0)
    }

    /*
   Logs the save event with the current edit settings
   */
    private fun logSaveEvent() {
        // Video and converted status come from the entry's imageType, independent of the media
        // kind chosen in the save dialog.
        val isVideo = (printHistory?.printHistory?.imageType == VideoStatus.WELDEVIK_AIR_VIDEO.code)
        val shootMode = if (isVideo) ShootMode.VIDEO else ShootMode.STILL
        val converted = (printHistory?.printHistory?.imageType == VideoStatus.DOWNLOADED.code)
        val confirmAnswer = if (converted) ConfirmAnswer.YES else ConfirmAnswer.NO
        val capturedModes = when (mediaKind) {
            MediaKind.VIDEO -> CaptureMode.VIDEO
            else -> CaptureMode.STILL
        }
        val captureAspect = when (screenMode) {
            ScreenMode.COLOR_EDIT_MODE, ScreenMode.COLOR_SELECT_MODE -> ContentKind.COLOR
            else -> ContentKind.IMAGE
        }
        val textColor = bgColorProperties.selectedColorName
        val scale = findViewById<SeekBar>(R.id.scaleSeekbar).progress
        val rotation = findViewById<SeekBar>(R.id.rotationSeekbar).progress
        // Maps FilterType values 1, 2 and 3 to the analytics filters; NONE and any other value log
        // as NONE.
        val appliedFilter = when (filterType.value) {
            1 -> AnalyticsFilter.MONO
            2 -> AnalyticsFilter.SEPIA
            3 -> AnalyticsFilter.AUTO
            else -> AnalyticsFilter.NONE
        }
        val brightness = findViewById<SeekBar>(R.id.seekbarCorrectionBrightness).progress
        val contrast = findViewById<SeekBar>(R.id.seekbarCorrectionContrast).progress
        val saturation = findViewById<SeekBar>(R.id.seekbarCorrectionSaturation).progress
        val blur = findViewById<SeekBar>(R.id.seekbarCorrectionBlur).progress
        AnalyticsLogger.getInstance().logPrintHistorySave(
            shootMode,
            confirmAnswer,
            capturedModes,
            captureAspect,
            textColor,
            scale,
            rotation,
            appliedFilter,
            brightness,
            contrast,
            saturation,
            blur
        )
    }

    /**
     * Reloads the preview from the auto corrected or the picked image
     */
    private fun reloadPreview() {
        // With AUTO the preview reloads from the auto corrected file and does nothing until that
        // file exists; other filters reload from the picked file, and with neither file nothing
        // changes.
        if (filterType === ImageUtils.FilterType.AUTO) {
            if (autoFilterUri != null) {
                applyBlurOrPreview(autoFilterUri!!)
            }
        } else if (pickedUri != null) {
            applyBlurOrPreview(pickedUri!!)
        }
    }

    /*
    Logs the edit settings
    */
    private fun logEditEvent() {
        // Colour mode logs only the edit type and colour name; image mode also logs media type,
        // edit usage, corrections and filter.
        if ((screenMode == ScreenMode.COLOR_EDIT_MODE) || (screenMode == ScreenMode.COLOR_SELECT_MODE)) {
            // Handle color edit mode
            AnalyticsTracker.trackSaveToGallery(
                SaveToGalleryEvent.BG_EDIT_TYPE,
                EditMode.COLOR_EDIT.key
            )
            AnalyticsTracker.trackSaveToGallery(
                SaveToGalleryEvent.BG_COLOR,
                bgColorProperties.selectedColorName
            )
        } else { // Handle image edit mode
            AnalyticsTracker.trackSaveToGallery(
                SaveToGalleryEvent.BG_EDIT_TYPE,
                EditMode.IMAGE_EDIT.key
            )
            if (mediaKind == MediaKind.VIDEO) {
                AnalyticsTracker.trackSaveToGallery(
                    SaveToGalleryEvent.SAVED_MEDIA_TYPE,
                    EditMode.VIDEO.key
                )
            } else {
                AnalyticsTracker.trackSaveToGallery(
                    SaveToGalleryEvent.SAVED_MEDIA_TYPE,
                    EditMode.IMAGE.key
                )
            }
            // Scale counts as used whenever it is not 0 here, while hasCorrections compares it
            // with the value recorded after load.
            AnalyticsTracker.trackImageEditUsage(
                findViewById<SeekBar>(R.id.scaleSeekbar).progress != 0,
                findViewById<SeekBar>(R.id.rotationSeekbar).progress != 50
            )
            AnalyticsTracker.trackImageCorrection(
                findViewById<SeekBar>(R.id.seekbarCorrectionBrightness).progress != 50,
                findViewById<SeekBar>(R.id.seekbarCorrectionContrast).progress != 50,
                findViewById<SeekBar>(R.id.seekbarCorrectionSaturation).progress != 50,
                findViewById<SeekBar>(R.id.seekbarCorrectionBlur).progress != 0
            )
            AnalyticsTracker.trackFilter(filterType)
        }
    }

    /**
     * Lets the window receive touches when [status] is true, blocks them otherwise
     */
    private fun setWindowLocked(status: Boolean) {
        // True clears FLAG_NOT_TOUCHABLE and false sets it, so a true call undoes the block set by
        // a false one; callers pair false at the start of work with true when it ends.
        if (status) {
            val window: Window? = this.window
            window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        } else {
            val window: Window? = this.window
            window?.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            )
        }
    }
    /**
     * Hue bar progress is used as it stands, while saturation and brightness are divided by 100
     * into 0 to 1; bars at 180, 50 and 100 give hsvToColor(180, 0.5, 1). Only bar-driven calls
     * store the colour for saving.
     */
    private fun applyColorBackground(fromSeekbar: Boolean) {
        val progressHue: Float = findViewById<SeekBar>(R.id.hueSeekbar).progress.toFloat()
        val progressSaturation: Float = findViewById<SeekBar>(R.id.saturationSeekbar).progress.toFloat() / 100
        val progressBrightness: Float = findViewById<SeekBar>(R.id.brightnessSeekbar).progress.toFloat() / 100
        val backgroundColor: Int = ImageUtils.INSTANCE.hsvToColor(progressHue, progressSaturation, progressBrightness)
        if (fromSeekbar) {
            bgColorProperties.currentBgColorWithHSB = backgroundColor
        }
        findViewById<View>(R.id.previewBackgroundColor).setBackgroundColor(backgroundColor)
    }
    /**
     * Shows a message dialog when the save flow ends
     */
    private fun showDownloadCompleted(msg: String) {
        // Ends any save by closing the progress dialog, lifting the touch block set at save start
        // and showing msg with an OK button.
        if (progressDialog != null) {
            dismissSafely(progressDialog!!)
        }
        setWindowLocked(true)
        DialogHelper.createSingleButtonDialog(
            this,
            description = msg,
            positiveButtonString = getString(R.string.print_history_download_popup_completed_ok), positiveButtonCallback = { }
        ).show()
    }
    /**
     * Start the blur processing from seekbar progress
     * @param progress - the progress of the seekbar
     * @param fromSeekbar - any progress change from seekbar
     */
    private fun startBlur(progress: Int, fromSeekbar: Boolean = false): Boolean {
        // Calculate the blur radius using a normalized factor
        blurRadius = progress / (findViewById<SeekBar>(R.id.seekbarCorrectionBlur).max / 25f)
        // The radius maps the bar onto 0..25, the range applyBlur accepts; with a max of 100,
        // progress 40 gives 40 / 4 = 10. While an earlier blur thread is still alive, no new one
        // starts: the call stores the new radius, with fromSeekbar retries once that thread ends,
        // and returns true. It returns false when it has started a thread.
        if (blurThread != null && blurThread?.isAlive == true) {
            // The retry runs on its own thread so join does not block the UI, then reads the bar's
            // progress at that moment, so the last position reached is blurred even after several
            // quick releases.
            if (fromSeekbar) {
                val running = blurThread
                Thread {
                    running?.join()
                    runOnUiThread { startBlur(findViewById<SeekBar>(R.id.seekbarCorrectionBlur).progress, fromSeekbar) }
                }.start()
            }
            return true
        }
        // The worker blurs whatever originalBitmap and blurRadius hold when it runs, so a later
        // change to either before it starts is picked up.
        blurThread = Thread {
            // Apply blur effect to the original bitmap
            originalBitmap?.let { bitmap ->
                val blurUpdatedBitmap = applyBlur(bitmap)
                // Update the preview background image view on the UI thread
                runOnUiThread {
                    findViewById<CustomImageView>(R.id.previewBackgroundImageView).imageView.setImageBitmap(blurUpdatedBitmap)
                }
            } ?: run {
                LogHub.instance.logInfo("processBlurFromSeekBarProgress : original bitmap not available")
            }
        }
        blurThread?.start()
        return false
    }

    /**
     * Save the edited bitmap
     */
    private fun saveEditedBitmap(mainBitmap: Bitmap) {
        // Colour mode save: the video path merges the colour behind the picture and builds a video
        // off the UI thread, the image path saves straight to the gallery; both log the save right
        // after starting it.
        if (mediaKind == MediaKind.VIDEO) {
            saveWithBackgroundFromFile(null, bgColorProperties.currentBgColorWithHSB, mainBitmap)
        } else {
            saveWithBackground(null, bgColorProperties.currentBgColorWithHSB, mainBitmap)
        }

        logSaveEvent()
        logEditEvent()
    }

    /**
     * Loads the image at the uri, applies the current blur and sets it to the preview
     * @param uri - picked uri from user
     */
    private fun applyBlurOrPreview(uri: Uri) {
        // Decodes on the calling thread with EXIF orientation applied, and the decoded image
        // replaces originalBitmap so later blur changes use the same source as the preview.
        val filePath = UriUtils.getFilePath(uri)
        val bitmap = ImageUtils.INSTANCE.decodeOriented(filePath)
        bitmap?.let {
            originalBitmap = it
            val updatedBitmap = applyBlur(it)
            findViewById<CustomImageView>(R.id.previewBackgroundImageView).imageView.setImageBitmap(updatedBitmap)
        } ?: run {
            LogHub.instance.logInfo("processBackgroundImageUriAndSetToPreview : getBitmapApplyingExifOrientation() not available")
        }
    }

    private fun saveEdited(mainBitmap: Bitmap) {
        // The preview is captured before the crop runs. The capture becomes the background
        // layer under mainBitmap.
        val bitmapPreview = findViewById<CustomImageView>(R.id.previewBackgroundImageView).drawToBitmap()
        // Image mode save continues inside EditedImageCropListener, which receives the preview
        // capture, this activity and the picture to place.
        findViewById<CustomImageView>(R.id.previewBackgroundImageView).cropAndSave(EditedImageCropListener(bitmapPreview, this, mainBitmap), false, false)
    }

    /*
  Loading actual picked image
     */
    private fun loadPickedImage(uri: Uri) {
        // Touches stay blocked from here until loadPreviewImageAsync finishes or the decode fails.
        setWindowLocked(false)
        Thread {
            val bitmap = ImageUtils.INSTANCE.decodeOriented(UriUtils.getFilePath(uri))
            var success = false
            if (bitmap != null) {
                success = true
                val previewImageBitmap = scaleToFit(bitmap)
                // A fixed name in the temp directory, so each pick writes to the same file name;
                // pickedUri points at this scaled copy, capped by scaleToFit.
                val fileName = "saveToGallery"
                val cacheDir = MediaSaver.INSTANCE.getTempDirectory(this)
                pickedUri = MediaSaver.INSTANCE.saveBitmapToFile(previewImageBitmap, cacheDir, fileName)
                originalBitmap = previewImageBitmap
                // Order matters: enterImageEditMode sets editStep to IMAGE, so resetEditsAfterLoad
                // resets the colour corrections and blur, not rotation and scale; editStep then
                // becomes EDIT before the image loads into the cropper.
                runOnUiThread {
                    enterImageEditMode()
                    resetFilter()
                    resetEditsAfterLoad()
                    editStep = EditStep.EDIT
                    updateEditVisibility()
                    loadPreviewImageAsync { setWindowLocked(true) }
                }
            }
            // A null decode shows the unsupported image dialog and lifts the touch block, leaving
            // pickedUri and the preview unchanged.
            if (!success) {
                runOnUiThread {
                    showUnsupportedImageDialog(false)
                    setWindowLocked(true)
                }
            }
        }.start()
    }

    /**
     * Does nothing when pickedUri is null, and then onLoadingCompleted is never called, so callers
     * that locked the window must not rely on it in that case.
     */
    private fun loadPreviewImageAsync(onLoadingCompleted: () -> Unit) {
        pickedUri?.let { uri ->
            LogHub.instance.logInfo("Picked image uri :  $pickedUri")
            // Posting waits until the preview view is attached and laid out before loading with a
            // square ratio.
            findViewById<CustomImageView>(R.id.previewBackgroundImageView).post {
                findViewById<CustomImageView>(R.id.previewBackgroundImageView).loadWithRatio(
                    uri,
                    AspectRatio.SQUARE,
                    object : CustomImageView.ScaleRotateListener {
                        override fun onRotateChanged(progress: Int) {
                            // Mirrors the view's rotation onto the bar, with one edge case: when
                            // the bar is at 0 and the view reports 99, the bar goes to 1; when the
                            // bar is at 0 and the view reports anything else, or the bar is above
                            // 0 and the view reports 99, the bar keeps its value.
                            if (findViewById<SeekBar>(R.id.rotationSeekbar).progress != 0 && progress != 99)
                            findViewById<SeekBar>(R.id.rotationSeekbar).progress = progress
                            else if (findViewById<SeekBar>(R.id.rotationSeekbar).progress == 0 && progress == 99)
                            findViewById<SeekBar>(R.id.rotationSeekbar).progress = 1
                        }
                        override fun onScaleChanged(progress: Int) {
                            findViewById<SeekBar>(R.id.scaleSeekbar).progress = progress
                        }
                    },
                    object : CustomImageView.LoadListener {
                        // A failed load clears pickedUri, so the album button will ask for a new
                        // pick; either way, after 500 ms the scale bar value becomes the baseline
                        // for hasCorrections and the callback runs.
                        override fun onLoadResult(success: Boolean) {
                            if (!success) pickedUri = null
                            Handler(Looper.getMainLooper()).postDelayed({
                                scaleProgressValue = findViewById<SeekBar>(R.id.scaleSeekbar).progress
                                onLoadingCompleted()
                            }, 500)
                        }
                    }
                )
            }
        }
    }

    /**
     * In the edit step this resets rotation and scale; in any other step it resets brightness,
     * contrast, saturation and blur.
     */
    private fun resetEditsAfterLoad() {
        if (editStep == EditStep.EDIT) {
            resetCorrectionSeekbars()
        } else {
            resetAdjustments()
        }
    }

    /**
     * Reset filter for preview
     */
    private fun resetFilter() {
        // Clearing autoFilterUri forces the next AUTO choice to compute a new corrected file for
        // the current image.
        autoFilterUri = null
        filterType = ImageUtils.FilterType.NONE
        val matrix: ColorMatrix? = ImageUtils.INSTANCE.getFilterMatrix(filterType)
        findViewById<CustomImageView>(R.id.previewBackgroundImageView).setFilter(matrix)
    }

    /**
     * Resets adjustments like color, blur, and effects to their default values.
     */
    private fun resetAdjustments() {
        // 50, 50, 50 is the neutral matrix; it is applied directly because setting the bars below
        // does not reach their listeners, which react only to user changes.
        findViewById<CustomImageView>(R.id.previewBackgroundImageView).setColours(ImageUtils.INSTANCE.buildColorMatrix(50, 50, 50))
        findViewById<SeekBar>(R.id.seekbarCorrectionBrightness).progress = 50
        findViewById<SeekBar>(R.id.seekbarCorrectionContrast).progress = 50
        findViewById<SeekBar>(R.id.seekbarCorrectionSaturation).progress = 50
        findViewById<SeekBar>(R.id.seekbarCorrectionBlur).progress = 0
        // With the radius at 0, reloadPreview reloads the picked or auto file without blur.
        blurRadius = 0f
        reloadPreview()
    }

    /**
     * The animated path zooms to scaleForResetting around the image pivot, the other sets scale 0
     * at once; both finish by fitting the image back inside the crop bounds.
     */
    private fun resetCorrectionSeekbars(animate: Boolean = true) {
        findViewById<SeekBar>(R.id.rotationSeekbar).progress = 50
        findViewById<SeekBar>(R.id.scaleSeekbar).progress = 0
        findViewById<CustomImageView>(R.id.previewBackgroundImageView).setRotationProgress(50)
        if (animate) {
            val imageView = findViewById<CustomImageView>(R.id.previewBackgroundImageView).imageView
            findViewById<CustomImageView>(R.id.previewBackgroundImageView).imageView.zoomInImage(
                findViewById<CustomImageView>(R.id.previewBackgroundImageView).scaleForResetting,
                imageView.pivotX,
                imageView.pivotY
            )
        } else {
            findViewById<CustomImageView>(R.id.previewBackgroundImageView).setScaleProgress(0)
        }
        findViewById<CustomImageView>(R.id.previewBackgroundImageView).wrapCropBounds()
    }

    /**
     * Function to dismiss the dialog, if running.
     */
    private fun dismissSafely(dialog: Dialog) {
        // Dismisses only while the dialog shows and the activity is neither finishing nor
        // destroyed; in other cases the call does nothing.
        if (dialog.isShowing && !isFinishing && !isDestroyed) {
            dialog.dismiss()
        }
    }

    /*
    Merges the image with the background and saves it as an image
    */
    fun saveWithBackground(prevBackground: Bitmap?, bgColor: Int = 0, image: Bitmap) {
        // With a previous background the layers are that background then image; without one only
        // image is drawn, over bgColor, which defaults to 0.
        val layers = if (prevBackground != null) arrayOf(prevBackground, image) else arrayOf(image)
        val mergedBackgroundBitmap = ImageUtils.INSTANCE.blendBitmaps(image, bgColor, *layers)

        // The window is unlocked before saving because saveFinalBitmap shows its own dialog on
        // success and on a failed gallery save.
        setWindowLocked(true)
        saveFinalBitmap(mergedBackgroundBitmap)
        reloadPreview()
    }

    /**
     * Video variant: the progress dialog stays up until showDownloadCompleted closes it on success
     * or failure.
     */
    fun saveWithBackgroundFromFile(prevBackground: Bitmap?, bgColor: Int = 0, image: Bitmap) {
        showProgressDialog()
        // Unlike saveWithBackground, image is not added as a layer, so without prevBackground only
        // image and bgColor go into the blend.
        val layers = if (prevBackground != null) arrayOf(prevBackground) else emptyArray<Bitmap>()
        val mergedBackgroundBitmap = ImageUtils.INSTANCE.blendBitmaps(image, bgColor, *layers)
        reloadPreview()
        // A missing video path or a path with no file on disk both end with the failure text
        // followed by the FILE_NOT_EXIST code in parentheses, as in "failed(code)".
        printHistory?.weldevikAirVideoEntity?.savedVideoPath?.let { file ->
            if (File(file).exists()) {
                Thread {
                    saveToMiniLink( File(file), mergedBackgroundBitmap)
                }.start()
            } else {
                showDownloadCompleted(getString(R.string.print_history_background_download_failed) + "(" + ErrorCode.FILE_NOT_EXIST.code + ")")
            }
        } ?: showDownloadCompleted(getString(R.string.print_history_background_download_failed) + "(" + ErrorCode.FILE_NOT_EXIST.code + ")")
    }

    /**
     * Blocks touches first; every later branch is expected to lift the block, either here on a
     * missing bitmap or through the save dialogs.
     */
    private fun saveEditedImage() {
        setWindowLocked(false)
        // Both branches need the weldevik bitmap built in loadPreview; without it, the window is
        // unlocked again and nothing is saved.
        weldevikBitmap?.let { mainBitmap ->
            if (screenMode == ScreenMode.IMAGE_EDIT_MODE || screenMode == ScreenMode.IMAGE_SELECT_MODE) {
                saveEdited(mainBitmap)
            } else {
                saveEditedBitmap(mainBitmap)
            }
        } ?: run {
            LogHub.instance.logInfo("saveEditedImageToGallery : weldevikImageBitmap is not available ")
            setWindowLocked(true)
        }
    }

    /**
     * Saves the final edited bitmap to the gallery.
     * @param mergedBackgroundBitmap To get the final merged bitmap with background and image
     */
    private fun saveFinalBitmap(
        mergedBackgroundBitmap: Bitmap,
        ext: String = ImageFormat.PNG.extension,
        format: MemeType = MemeType.PNG
    ) {
        // The merged bitmap is first written to the external cache under a random UUID name plus
        // ext, and ImageSaver saves that file to the gallery named after the print history image,
        // so "photo.jpg" leads to a gallery file named "photo".
        val cacheDir = externalCacheDir?.absolutePath
        cacheDir?.let {
            val imagePath = getImagePath()
            // Without a cache directory or image path the save stops after a log line and no
            // dialog appears.
            imagePath?.let {path ->
                MediaSaver.INSTANCE.saveBitmapToFile(mergedBackgroundBitmap, File(cacheDir), UUID.randomUUID().toString() + ext).path?.let { tempPathMergedBitmap ->
                    val imageSaver = ImageSaver(this, tempPathMergedBitmap,
                        File(path).nameWithoutExtension, format, ext)
                    // The result is compared with true, so a null result counts as failure and
                    // shows the failure dialog.
                    imageSaver.save(false) { isImageSavedSuccessfully ->
                        if (isImageSavedSuccessfully == true) {
                            DialogHelper.createSingleButtonDialog(
                                this,
                                description = getString(R.string.print_history_download_popup_completed_content),
                                positiveButtonString = getString(R.string.print_history_download_popup_completed_ok),
                                positiveButtonCallback = { }
                            ).show()
                        } else {
                            LogHub.instance.logInfo("saveFinalBitmapToGallery :  image saving failed : $isImageSavedSuccessfully")
                            DialogHelper.createSingleButtonDialog(
                                this,
                                description = getString(R.string.print_history_background_download_failed),
                                positiveButtonString = getString(R.string.print_history_download_popup_completed_ok),
                                positiveButtonCallback = { }
                            ).show()
                        }
                    }
                }
            } ?: run {
                LogHub.instance.logInfo("saveFinalBitmapToGallery :  printGalleryEntity?.imagePath  is not available")
            }
        } ?: run {
            LogHub.instance.logInfo("saveFinalBitmapToGallery : externalCacheDir?.absolutePath  is not available")
        }
    }

    /**
     * Labels are placed relative to half the screen width: each x is that half minus 20 percent of
     * the scaled dimension, minus the label's own width and 13 dp, and all labels share one y
     * offset derived from the same dimension.
     */
    private fun setupTextLabels() {
        // Resources.getSystem gives the whole display width, not the width of this window.
        val screenWidth: Int = Resources.getSystem().displayMetrics.widthPixels / 2
        val size: Float = AppUtils.getScaledDimension()
        val offsetX = size * 0.2
        ViewUtils.doOnLayoutReady(findViewById<View>(R.id.circular_seekbars_layout)) {
            findViewById<TextView>(R.id.tvBrightnessPlus).translationX = (screenWidth - offsetX).toFloat() - (findViewById<TextView>(R.id.tvBrightnessPlus).measuredWidth + AppUtils.dpToPx(13f))
            findViewById<TextView>(R.id.tvSaturationPlus).translationX = (screenWidth - offsetX).toFloat() - (findViewById<TextView>(R.id.tvSaturationPlus).measuredWidth + AppUtils.dpToPx(13f))
            findViewById<TextView>(R.id.tvContrastPlus).translationX = (screenWidth - offsetX).toFloat() - (findViewById<TextView>(R.id.tvContrastPlus).measuredWidth + AppUtils.dpToPx(13f))
            // The groups are hidden only after this layout pass, once the labels inside them have
            // measured widths.
            findViewById<TextView>(R.id.tvBrightnessPlus).translationY = size - 0.98162717f * size
            findViewById<TextView>(R.id.tvSaturationPlus).translationY = size - 0.98162717f * size
            findViewById<TextView>(R.id.tvContrastPlus).translationY = size - 0.98162717f * size
            findViewById<TextView>(R.id.tvTime).translationX = (screenWidth - offsetX).toFloat() - (findViewById<TextView>(R.id.tvTime).measuredWidth + AppUtils.dpToPx(13f))
            findViewById<TextView>(R.id.tvBlur).translationX = (screenWidth - offsetX).toFloat() - (findViewById<TextView>(R.id.tvBlur).measuredWidth + AppUtils.dpToPx(13f))
            findViewById<TextView>(R.id.tvTime).translationY = size - 0.98162717f * size
            findViewById<TextView>(R.id.tvBlur).translationY = size - 0.98162717f * size
            ViewUtils.hide(findViewById<View>(R.id.scaleRotateGroup))
            ViewUtils.hide(findViewById<View>(R.id.correctionGroup))
        }
        // The same placement runs for the correction seekbar labels, after which that layout is
        // hidden until the correction step opens.
        ViewUtils.doOnLayoutReady(findViewById<View>(R.id.correctionsSeekbarLayout)) {
            findViewById<TextView>(R.id.tvContrast).translationX = (screenWidth - offsetX).toFloat() - (findViewById<TextView>(R.id.tvContrast).measuredWidth + AppUtils.dpToPx(13f))
            findViewById<TextView>(R.id.tvBrightness).translationX = (screenWidth - offsetX).toFloat() - (findViewById<TextView>(R.id.tvBrightness).measuredWidth + AppUtils.dpToPx(13f))
            findViewById<TextView>(R.id.tvSaturation).translationX = (screenWidth - offsetX).toFloat() - (findViewById<TextView>(R.id.tvSaturation).measuredWidth + AppUtils.dpToPx(13f))
            findViewById<TextView>(R.id.tvBlurPlus).translationX = (screenWidth - offsetX).toFloat() - (findViewById<TextView>(R.id.tvBlurPlus).measuredWidth + AppUtils.dpToPx(13f))
            findViewById<TextView>(R.id.tvContrast).translationY = size - 0.98162717f * size
            findViewById<TextView>(R.id.tvBrightness).translationY = size - 0.98162717f * size
            findViewById<TextView>(R.id.tvSaturation).translationY = size - 0.98162717f * size
            findViewById<TextView>(R.id.tvBlurPlus).translationY = size - 0.98162717f * size
            ViewUtils.hide(findViewById<View>(R.id.correctionsSeekbarLayout))
            ViewUtils.hide(findViewById<View>(R.id.correctionViewGroup))
        }
    }

    private fun setupCorrectionSeekbars() {
        // Each colour bar rebuilds the full matrix from all three bars, taking its own new
        // progress, so the preview always shows the combined brightness, contrast and saturation.
        setSeekBarListener(findViewById<SeekBar>(R.id.seekbarCorrectionBrightness), { progress, isFromUser ->
            if (isFromUser) {
                findViewById<CustomImageView>(R.id.previewBackgroundImageView).setColours(
                    ImageUtils.INSTANCE.buildColorMatrix(progress,
                        findViewById<SeekBar>(R.id.seekbarCorrectionContrast).progress, findViewById<SeekBar>(R.id.seekbarCorrectionSaturation).progress
                    )
                )
            }
        })

        setSeekBarListener(findViewById<SeekBar>(R.id.seekbarCorrectionContrast), { progress, isFromUser ->
            if (isFromUser) {
                findViewById<CustomImageView>(R.id.previewBackgroundImageView).setColours(
                    ImageUtils.INSTANCE.buildColorMatrix(
                        findViewById<SeekBar>(R.id.seekbarCorrectionBrightness).progress, progress,
                        findViewById<SeekBar>(R.id.seekbarCorrectionSaturation).progress
                    )
                )
            }
        })

        setSeekBarListener(findViewById<SeekBar>(R.id.seekbarCorrectionSaturation), { progress, isFromUser ->
            if (isFromUser) {
                findViewById<CustomImageView>(R.id.previewBackgroundImageView).setColours(
                    ImageUtils.INSTANCE.buildColorMatrix(
                        findViewById<SeekBar>(R.id.seekbarCorrectionBrightness).progress,
                        findViewById<SeekBar>(R.id.seekbarCorrectionContrast).progress, progress
                    )
                )
            }
        })

        // While dragging, each change tries a blur without retry; on release it retries until the
        // running blur ends, so the final position is always applied.
        setSeekBarListener(findViewById<SeekBar>(R.id.seekbarCorrectionBlur), { progress, isFromUser ->
            if (isFromUser) startBlur(progress)
        }, {
            startBlur(findViewById<SeekBar>(R.id.seekbarCorrectionBlur).progress, true)
        })
    }

    /**
     * Shared by the edit and filter steps: panel 20 dp above the bottom menu.
     */
    private fun animateEditPanelUpDefault() {
        findViewById<View>(R.id.editPanelLayout).animate()
            .translationY(-findViewById<View>(R.id.bottomMenuLayout).height.toFloat() - AppUtils.dpToPx(
                20f
            ))
    }

    /**
     * Setup seekbars for edit control
     */
    private fun setupEditSeekbars() {
        // Only user moves reach the view; code that sets the bar must also call
        // setRotationProgress, as rotateTo does.
        setSeekBarListener(findViewById<SeekBar>(R.id.rotationSeekbar), { progress, isFromUser ->
            if (isFromUser) findViewById<CustomImageView>(R.id.previewBackgroundImageView).setRotationProgress(progress)
        })

        // On release the view refits the image to the crop area.
        setSeekBarListener(findViewById<SeekBar>(R.id.scaleSeekbar), { progress, isFromUser ->
            if (isFromUser) findViewById<CustomImageView>(R.id.previewBackgroundImageView).setScaleProgress(progress)
        }, {
            findViewById<CustomImageView>(R.id.previewBackgroundImageView).wrapCropBounds(true)
        }
        )
    }

    /**
     * Returns the input itself when the radius is 0 or above 25; otherwise blurs and scales the
     * result back to the input's size, and a null blur result also returns the input.
     */
    private fun applyBlur(originalBitmap: Bitmap): Bitmap {
        var bitmap = originalBitmap

        if (blurRadius > 0f && blurRadius <= 25.0f) {
            bitmap = blurBuilder.blur(originalBitmap, blurRadius)?.let {
                Bitmap.createScaledBitmap(it, originalBitmap.width, originalBitmap.height, true)
            } ?: originalBitmap
        }

        return bitmap
    }

    private fun createFilterAdapter(
        list: ArrayList<String>,
        onItemSelected: (ImageUtils.FilterType) -> Unit
    ): ThumbnailAdapter<String> {
        return ThumbnailAdapter(list, R.layout.item_circular_control, object : ThumbnailAdapter.ItemClickListener<String> {
            override fun onItemClick(position: Int) {
                // Positions match filter values; a position beyond the four entries falls back to
                // NONE.
                val selectedFilter = when (position) {
                    ImageUtils.FilterType.NONE.value -> ImageUtils.FilterType.NONE
                    ImageUtils.FilterType.MONOCHROME.value -> ImageUtils.FilterType.MONOCHROME
                    ImageUtils.FilterType.SEPIA.value -> ImageUtils.FilterType.SEPIA
                    ImageUtils.FilterType.AUTO.value -> ImageUtils.FilterType.AUTO
                    else -> ImageUtils.FilterType.NONE
                }

                // The matrix is stored before applyFilter, which overwrites it again for every
                // filter except the AUTO path before the file exists.
                colorMatrix = ImageUtils.INSTANCE.getFilterMatrix(selectedFilter)
                Log.i("filter", "start")
                applyFilter(selectedFilter)
            }

            override fun bindItem(itemView: View, model: String, position: Int) {
                val tvTitle = itemView.findViewById<View>(R.id.title) as TextView
                val imgThumb = itemView.findViewById<View>(R.id.image) as ImageView
                tvTitle.text = model

                // Set icon resource based on selected item in the list
                var iconRes = R.drawable.icon_adjustment_orijinal_normal
                // Icons are chosen by comparing the label with string resources, so an item whose
                // text matches no filter label shows the original icon.
                if (model == getString(R.string.label_print_history_monochrome)) {
                    iconRes = R.drawable.icon_adjustment_monochrome_normal
                } else if (model == getString(R.string.label_print_history_sepia)) {
                    iconRes = R.drawable.icon_adjustment_sepia_normal
                } else if (model == getString(R.string.label_print_history_automatic)) {
                    iconRes = R.drawable.icon_adjustment_auto_normal
                }

                // if the icon is selected
                if (position == filterType.value) {
                    // The item at the position equal to filterType.value gets the selected variant
                    // of its icon.
                    iconRes = R.drawable.icon_adjustment_orijinal_selected
                    if (model == getString(R.string.label_print_history_monochrome)) {
                        iconRes = R.drawable.icon_adjustment_monochrome_selected
                    } else if (model == getString(R.string.label_print_history_sepia)) {
                        iconRes = R.drawable.icon_adjustment_sepia_selected
                    } else if (model == getString(R.string.label_print_history_automatic)) {
                        iconRes = R.drawable.icon_adjustment_auto_selected
                    }
                    Glide.with(this@PrintHistorySaveToGalleryActivity).load(iconRes)
                        .apply(RequestOptions().centerCrop()).into(imgThumb)
                    AppUtils.enableAntiAliasing(imgThumb)
                } else {
                    Glide.with(this@PrintHistorySaveToGalleryActivity).load(iconRes)
                        .apply(RequestOptions().centerCrop()).into(imgThumb)
                    AppUtils.enableAntiAliasing(imgThumb)
                }
            }
        })
    }

    /**
     * Applies a background color to the preview and weldevik frame, along with corresponding HSV adjustments.
     * @param inputColor The initial background color in ARGB format
     */
    private fun applyBgColor(inputColor: Int) {
        // Background and bars are updated, but currentBgColorWithHSB is not, so a reset through
        // this path restores both display and stored colour only when the caller sets the stored
        // colour too, as resetEditsClick does.
        val backgroundColorHsv: BgColorProperties = ImageUtils.INSTANCE.colorToProperties(inputColor)
        findViewById<View>(R.id.previewBackgroundColor).setBackgroundColor(inputColor)
        // Update seekbars based on color properties
        if (backgroundColorHsv.colorBrightness == 0f) {
            // Black has no meaningful hue or saturation, so both bars keep their present values
            // and only brightness follows the colour.
            applyHsb(
                backgroundColorHsv,
                bgColorProperties.colorHue,
                bgColorProperties.colorSaturation
            )
        } else {
            if (backgroundColorHsv.colorSaturation == 0f) {
                // A grey tone keeps the current hue
                applyHsb(
                    backgroundColorHsv,
                    bgColorProperties.colorHue
                )
            } else {
                // Apply the chosen color's own values
                applyHsb(backgroundColorHsv)
            }
        }
    }

    private fun applyFilter(type: ImageUtils.FilterType) {
        // Filters need a picked image; without one the tap changes nothing.
        pickedUri ?: return

        if (type === ImageUtils.FilterType.AUTO) {
            if (autoFilterUri == null) {
                // The auto corrected file is made once per image; a null result leaves the filter
                // as it was, and a file result is applied on the UI thread.
                ImageRotator.applyAutoFilter(this, pickedUri!!) { uri ->
                    if (uri != null) {
                        autoFilterUri = uri
                        runOnUiThread {
                            resetToAutoFilter()
                        }
                    }
                }
            } else {
                resetToAutoFilter()
            }
        } else {
            // For non-auto filters the type is stored before notifying the adapter so the new item
            // draws as selected, then the preview reloads from the picked file.
            filterType = type
            filterAdapter?.notifyDataSetChanged()
            colorMatrix = ImageUtils.INSTANCE.getFilterMatrix(
                filterType
            )
            findViewById<CustomImageView>(R.id.previewBackgroundImageView).setFilter(colorMatrix)
            reloadPreview()
        }
    }

    /**
     * Each value defaults to the colour's own component; callers pass current values to keep a bar
     * where it is.
     */
    private fun applyHsb(
        colorHsv: BgColorProperties,
        hue: Float = colorHsv.colorHue,
        saturation: Float = colorHsv.colorSaturation,
        brightness: Float = colorHsv.colorBrightness
    ) {
        // Floats are truncated, so a hue of 200.7 sets the bar to 200; these programmatic changes
        // do not reach the listeners in setupColorSeekbars.
        findViewById<SeekBar>(R.id.hueSeekbar).progress = hue.toInt()
        findViewById<SeekBar>(R.id.saturationSeekbar).progress = saturation.toInt()
        findViewById<SeekBar>(R.id.brightnessSeekbar).progress = brightness.toInt()
    }

    /**
     * Applies the AUTO matrix, marks AUTO as selected and reloads the preview, which now uses
     * autoFilterUri.
     */
    private fun resetToAutoFilter() {
        colorMatrix = ImageUtils.INSTANCE.getFilterMatrix(ImageUtils.FilterType.AUTO)
        findViewById<CustomImageView>(R.id.previewBackgroundImageView).setFilter(colorMatrix)
        filterType = ImageUtils.FilterType.AUTO
        filterAdapter?.notifyDataSetChanged()
        reloadPreview()
        // autoFilterUri is kept, so later reloads and AUTO choices reuse it until resetFilter
        // clears it.
    }

    /**
     * Set background color using the picked color seekbar
     */
    private fun setupColorSeekbars() {

        setSeekBarListener(findViewById<SeekBar>(R.id.hueSeekbar), { progress, isFromUser ->
            if (isFromUser) {
                // Hue is kept between 1 and max minus 1: with a max of 360, progress 0 becomes 1
                // and 360 becomes 359; the correction re-enters the listener as a non-user change
                // and is ignored there.
                if (progress !in 1 until findViewById<SeekBar>(R.id.hueSeekbar).max) {
                    if (progress < 1) {
                        findViewById<SeekBar>(R.id.hueSeekbar).progress = 1
                    } else {
                        findViewById<SeekBar>(R.id.hueSeekbar).progress = findViewById<SeekBar>(R.id.hueSeekbar).max - 1
                    }
                }
                applyColorBackground(true)
            }
        })

        setSeekBarListener(findViewById<SeekBar>(R.id.saturationSeekbar), { _, isFromUser ->
            if (isFromUser) {
                applyColorBackground(true)
            }
        })

        setSeekBarListener(findViewById<SeekBar>(R.id.brightnessSeekbar), { _, isFromUser ->
            if (isFromUser) {
                applyColorBackground(true)
            }
        })
    }

    /**
     * Sets screenMode before updateModeSelection so the album button, icon and text are marked,
     * then swaps the colour view for the image view.
     */
    private fun enterImageEditMode() {
        screenMode = ScreenMode.IMAGE_EDIT_MODE
        updateModeSelection()
        showViews(findViewById<CustomImageView>(R.id.previewBackgroundImageView))
        hideViews(findViewById<View>(R.id.previewBackgroundColor))
        editStep = EditStep.IMAGE
        updateEditVisibility()
    }

    /**
     * Enter the select image mode
     */
    private fun enterImageSelectMode() {
        // Same as enterImageEditMode apart from the mode stored; both open the image step.
        screenMode = ScreenMode.IMAGE_SELECT_MODE
        updateModeSelection()
        showViews(findViewById<CustomImageView>(R.id.previewBackgroundImageView))
        hideViews(findViewById<View>(R.id.previewBackgroundColor))
        editStep = EditStep.IMAGE
        updateEditVisibility()
    }

    /**
     * Shows the weldevik preview built from the print history image
     */
    private fun loadPreview() {
        // Without a source path or a built weldevik bitmap the activity finishes, since saving needs
        // weldevikBitmap.
        getImagePath()?.let { imagePath ->
            weldevikBitmap = PreviewImageBuilder(this, imagePath).composeImage()
            weldevikBitmap?.let {
                findViewById<ImageView>(R.id.weldevikImageView).setImageBitmap(it)
            } ?: run {
                LogHub.instance.logInfo("Weldevik image creation failed")
                finish()
            }
        } ?: run {
            LogHub.instance.logInfo("Source image not available for preview")
            finish()
        }
    }

    /**
     * Restore the selected edit mode based on the toggled button
     */
    private fun restoreModeFromSelection() {
        // Reopens the first edit, filter or correction panel whose button is still selected; with
        // none selected the image step set just before stays.
        if (true == findViewById<View>(R.id.editBtn).isSelected) {
            editStep = EditStep.EDIT
            updateEditVisibility()
        } else if (true == findViewById<View>(R.id.filterBtn).isSelected) {
            editStep = EditStep.FILTER
            updateEditVisibility()
        } else if (true == findViewById<View>(R.id.correctionBtn).isSelected) {
            editStep = EditStep.CORRECTION
            updateEditVisibility()
        }
    }

    /**
     * Runs on a worker thread. The video is built from videoFile and the merged background, named
     * by the entry's printId or a random UUID, and every callback hops to the UI thread before
     * touching views.
     */
    private fun saveToMiniLink(videoFile: File, backgroundBitmap: Bitmap) {
        val videoService = VideoCreator(this@PrintHistorySaveToGalleryActivity)

        val identifier: Any = printHistory?.weldevikAirVideoEntity?.printId ?: UUID.randomUUID()

        videoService.create(
            identifier.toString(),
            backgroundBitmap,
            videoFile,
            object : VideoCreator.Callback {
                override fun onFailure(code: Int, message: String) {
                    LogHub.instance.logInfo("videoCreation failed : $message")
                    runOnUiThread { showFailureMessageText(code) }
                }

                override fun onStart() {}

                @Throws(FileNotFoundException::class)
                override fun onSuccess(outputFile: File) {
                    // On success the output is copied into a public "mini Link" folder under its
                    // own file name, and either result closes the progress dialog through
                    // showDownloadCompleted.
                    val fileName = outputFile.name
                    MediaSaver.INSTANCE.saveVideoToPublicDir(
                        this@PrintHistorySaveToGalleryActivity,
                        outputFile,
                        "mini Link",
                        fileName,
                        {
                            runOnUiThread {
                                showDownloadCompleted(getString(R.string.print_history_download_popup_completed_content))
                            }
                        },
                        {
                            runOnUiThread {
                                showDownloadCompleted(getString(R.string.print_history_background_download_failed))
                            }
                        }
                    )
                }
            }
        )
    }

    /**
     * Show failure dialog when the video creation fails
     */
    private fun showFailureMessageText(errorCode: Int) {
        // The failure text ends with the code in parentheses, and the same code goes to native
        // error logging with the feature, last printer type and requestId.
        val failureMessage = getString(R.string.print_history_background_download_failed) + "(" + errorCode + ")"
        val lastVisitedPrinterType = WeldevikApplication.preferences.printerType
        AnalyticsTracker.logNativeError(errorCode, "videoCreation failed : ${PrintFeature.WELDEVIK_AIR} $lastVisitedPrinterType $requestId")
        showDownloadCompleted(failureMessage)
    }
    /**
     * Set up the color list
     */
    private fun setupColorList() {
        // The list is built per call, so the click listener indexes the same list the adapter
        // shows.
        val colorList: ArrayList<CommandListener> = buildColorList()
        val onItemClickedListener = object : ItemAdapter.ItemCallback {
            override fun onItemClick(position: Int, adapter: ItemAdapter, holder: RecyclerView.ViewHolder) {
                // The tapped colour becomes the mode and name before the gradient check, so the
                // early return below still leaves them changed.
                colorListPosition = position //set the position of selected color
                screenMode = ScreenMode.COLOR_EDIT_MODE
                val selectedColor = colorList[position]
                bgColorProperties.selectedColorName = selectedColor.name
                if (selectedColor.isGradient) {
                    // The gradient entry edits the last solid colour; while originalBgColor is 0
                    // the tap returns before the selection moves.
                    if (bgColorProperties.originalBgColor == 0) return

                    applyBgColor(bgColorProperties.currentBgColorWithHSB)
                    hideViews(findViewById<RecyclerView>(R.id.colorListRecyclerView))

                    editStep = EditStep.GRADIENT
                    updateEditVisibility()
                } else {
                    // A solid colour resets both stored colours, so later gradient edits and
                    // resets start from this colour.
                    val color = selectedColor.getColor(this@PrintHistorySaveToGalleryActivity)
                    bgColorProperties.currentBgColorWithHSB = color
                    bgColorProperties.originalBgColor = color
                    /*
                     * Load transparent background image properly without color on the background.
                     */
                    if (selectedColor.isTransparent) {
                        findViewById<View>(R.id.previewBackgroundColor).setBackgroundResource(R.drawable.bg_transparent_square_checkbox)
                    } else {
                        findViewById<View>(R.id.previewBackgroundColor).setBackgroundColor(color)
                    }
                }
                // Moves the tick to the tapped item; gradient taps reach here too after opening
                // the HSB bars.
                adapter.setSelectedPosition(position)
            }

            // Only the tick reflects selection; the colour icon is the same whether or not the
            // item is selected.
            override fun onItemBound(itemView: View, model: Any, position: Int, isSelected: Boolean) {
                val colorImageView = itemView.findViewById<ImageView>(R.id.colorIcon)
                val tickImageView = itemView.findViewById<ImageView>(R.id.focusTickIcon)
                colorImageView.setImageResource((model as CommandListener).iconRes)
                tickImageView.visibility = if (isSelected) View.VISIBLE else View.INVISIBLE
            }
        }

        // The adapter takes its own ArrayList copy, and colorListPosition, 2 by default, marks
        // white when first shown.
        val mAdapter = ItemAdapter(
            ArrayList<Any>(colorList), R.layout.color_item_layout, findViewById<RecyclerView>(R.id.colorListRecyclerView), 2,
            true, onItemClickedListener
        )

        findViewById<RecyclerView>(R.id.colorListRecyclerView).setPadding(AppUtils.dpToPx(24f), 0, 0, 0)
        findViewById<RecyclerView>(R.id.colorListRecyclerView).clipToPadding = false

        // Open the color list unless it is already shown
        if (editStep != EditStep.COLOR_BG && editStep != EditStep.GRADIENT) {
            // The list opens only when neither the colour nor the gradient step is active; from
            // those steps the call closes the panel to NONE. onColorModeBtnClick sets COLOR_BG
            // right after calling this, so from that button the list always ends open.
            findViewById<RecyclerView>(R.id.colorListRecyclerView).layoutManager = createColorLayoutManager()
            AppUtils.enableAntiAliasing(findViewById<RecyclerView>(R.id.colorListRecyclerView))
            findViewById<RecyclerView>(R.id.colorListRecyclerView).adapter = mAdapter

            mAdapter.setSelectedPosition(colorListPosition)

            findViewById<RecyclerView>(R.id.colorListRecyclerView).scrollToPosition(colorListPosition)
            editStep = EditStep.COLOR_BG
            updateEditVisibility()
            return
        }
        editStep = EditStep.NONE
        updateEditVisibility()
    }

    /**
     * Sets both view and bar because programmatic bar changes do not reach the rotation listener.
     */
    private fun rotateTo(progress: Int) {
        findViewById<CustomImageView>(R.id.previewBackgroundImageView).setRotationProgress(progress)
        findViewById<SeekBar>(R.id.rotationSeekbar).progress = progress
    }

    /**
     * Unlike showImgOptions, this also subtracts the switch layout's own height, placing it above
     * the raised panel; a positive offsetY raises it further.
     */
    private fun animateImgOptions(offsetY: Float = 0f) {
        var offset = 0
        if (offsetY > 0) {
            offset = AppUtils.dpToPx(offsetY)
        }

        ViewUtils.show(findViewById<View>(R.id.imgOptionsSwitchLayout))
        findViewById<View>(R.id.imgOptionsSwitchLayout).animate()
            .translationY(
                - findViewById<View>(R.id.bottomMenuLayout).height.toFloat() - findViewById<View>(R.id.imgOptionsSwitchLayout).height +
                        AppUtils.dpToPx(7f)- offset
            )
    }

    /**
     * The new manager is also stored in horizontalCircularScrollManager, replacing any earlier one
     * from the filter panel.
     */
    private fun createColorLayoutManager(): HorizontalCircularScrollManager {
        val cellItemSize: Int = AppUtils.dpToPx(64f)
        return HorizontalCircularScrollManager(this, Gravity.END,
            0, AppUtils.getScaledDimension().toInt(), cellItemSize, true
        ).also { horizontalCircularScrollManager = it }
    }

    /**
     * Order matters: index 0 is the gradient entry the click handler checks, and index 2 is white,
     * the default colourListPosition and the colour handleBack treats as unchanged.
     */
    private fun buildColorList(): ArrayList<CommandListener> {
        return arrayListOf(
            CommandListener(
                R.drawable.item_color_gradation,
                R.color.bg_color_02, "gradient", true
            ),
            CommandListener(
                R.drawable.item_color_013,
                R.color.bg_color_01, "transparent"
            ),
            CommandListener(
                R.drawable.item_color_002,
                R.color.bg_color_02, "white"
            ),
            CommandListener(
                R.drawable.item_color_003,
                R.color.bg_color_03, "black"
            ),
            CommandListener(
                R.drawable.item_color_004,
                R.color.bg_color_04, "pink"
            ),
            CommandListener(
                R.drawable.item_color_005,
                R.color.bg_color_05, "red"
            ),
            CommandListener(
                R.drawable.item_color_006,
                R.color.bg_color_06, "orange"
            ),
            CommandListener(
                R.drawable.item_color_007,
                R.color.bg_color_07, "yellow"
            ),
            CommandListener(
                R.drawable.item_color_008,
                R.color.bg_color_08, "green"
            ),
            CommandListener(
                R.drawable.item_color_009,
                R.color.bg_color_09, "cyan"
            ),
            CommandListener(
                R.drawable.item_color_010,
                R.color.bg_color_10, "blue"
            ),
            CommandListener(
                R.drawable.item_color_011,
                R.color.bg_color_11, "violet"
            )
        )
    }

    /**
     * Colour mode leaves without a warning only when white is chosen and no image was picked;
     * image mode warns only when hasCorrections finds an edit. With isHome, MainActivity is
     * started instead of finishing this screen.
     */
    private fun handleBack(isHome: Boolean = false) {
        if (screenMode == ScreenMode.COLOR_EDIT_MODE || screenMode == ScreenMode.COLOR_SELECT_MODE) {
            if (bgColorProperties.selectedColorName == "white" && pickedUri == null) {
                if (isHome) {
                    MainActivity.start(this)
                } else {
                    finish()
                }
            } else {
                showDiscardWarning {
                    if (isHome) {
                        MainActivity.start(this)
                    } else {
                        finish()
                    }
                }
            }
        } else {
            if (hasCorrections()) {
                showDiscardWarning {
                    if (isHome) {
                        MainActivity.start(this)
                    } else {
                        finish()
                    }
                }
            } else {
                if (isHome) {
                    MainActivity.start(this)
                } else {
                    finish()
                }
            }
        }
    }

    /**
     * Get the image path from print history
     */
    private fun getImagePath(): String? {
        // Prefers the print history image path, then the video entity's image path without QR
        // code; null when neither exists.
        printHistory?.let { history ->
            return history.printHistory?.imagePath
                ?: history.weldevikAirVideoEntity?.imagePathWithoutQRCode
        } ?: return null
    }

    /**
     * The back button follows the same rules as the system back key.
     */
    override fun backClick(view: View) {
        handleBack()
    }

    fun correctionClick(view: View) {
        editStep = EditStep.CORRECTION
        updateEditVisibility()
    }

    fun editClick(view: View) {
        editStep = EditStep.EDIT
        updateEditVisibility()
    }

    /**
     * Steps rotation through quarter marks: 25 to 49 goes to 50, 50 to 74 to 75, 75 to 99 to 100,
     * and anything else, 0 to 24 or 100, wraps to 25, so 100 becomes 25.
     */
    fun editRotateBtnClick(view: View) {
        val progress = findViewById<SeekBar>(R.id.rotationSeekbar).progress
        when {
            progress in 25..49 -> {
                rotateTo(50)
            }

            progress in 50..74 -> {
                rotateTo(75)
            }

            progress in 75..99 -> {
                rotateTo(100)
            }

            else -> {
                rotateTo(25)
            }
        }
    }

    /**
     * The panel is rebuilt with a new adapter and layout manager on every tap.
     */
    fun filterClick(view: View) {
        showFilterPanel()
    }

    /**
     * Only picker results are handled: an accepted image is checked and loaded, an invalid one
     * shows the unsupported dialog. Other results of the picker reach super only when an image was
     * already picked.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (requestCode == ImagePickerActivity.requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // The picker returns a path string in imagePathKey; Uri.parse of a null string
                // throws, so the picker must supply it on RESULT_OK.
                val sourceImageUri = Uri.parse(intent?.getStringExtra(ImagePickerActivity.imagePathKey))
                if (!ImageUtils.INSTANCE.isValidBitmap(sourceImageUri)) {
                    showUnsupportedImageDialog(false)
                    return
                }
                loadPickedImage(sourceImageUri)
            } else if (pickedUri != null) {
                super.onActivityResult(requestCode, resultCode, intent)
            }
        }
    }

    /**
     * A selected album button closes the panels; otherwise a first tap with no image opens the
     * picker, and later taps return to the image with the last used edit panel.
     */
    fun onAlbumModeBtnClick(view: View) {
        if (findViewById<View>(R.id.albumModeButton).isSelected) {
            resetSelectionModes()
        } else {
            if (screenMode != ScreenMode.IMAGE_SELECT_MODE) {
                // Pick an image when none has been picked yet
                if (pickedUri == null) {
                    requestImagePick()
                } else {
                    findViewById<View>(R.id.albumModeButton).isSelected = true
                    enterImageSelectMode()
                    restoreModeFromSelection()
                }
            } else {
                findViewById<View>(R.id.albumModeButton).isSelected = true
                enterImageSelectMode()
                restoreModeFromSelection()
            }
        }
    }

    /**
     * Tapping the selected colour button only lowers the panel and clears the button, leaving
     * screenMode and the shown background as they are.
     */
    fun onColorModeBtnClick(view: View) {
        if (findViewById<View>(R.id.colorModeButton).isSelected) {
            findViewById<View>(R.id.editPanelLayout).animate()
                .translationY(findViewById<View>(R.id.bottomMenuLayout).height.toFloat() + AppUtils.dpToPx(
                    20f
                ))
            findViewById<View>(R.id.colorModeButton).isSelected = false
        } else {
            findViewById<View>(R.id.colorModeButton).isSelected = true
            hideViews(findViewById<CustomImageView>(R.id.previewBackgroundImageView))
            showViews(findViewById<View>(R.id.previewBackgroundColor))
            screenMode = ScreenMode.COLOR_SELECT_MODE
            updateModeSelection()
            setupColorList()
            editStep = EditStep.COLOR_BG
            updateEditVisibility()
        }
    }

    /**
     * Order matters: blurBuilder and printHistory are set before any method that uses them, and
     * loadPreview may finish the activity when no picture can be built.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_print_history_save_to_gallery)
        val screenTracker = ScreenTracker()
        screenTracker.trackPrintHistorySaveToGallery()
        findViewById<TextView>(R.id.headerTextView).text = resources.getString(R.string.title_print_history_save_to_gallery)
        blurBuilder = BitmapBlurrer(this)
        // The safe cast leaves printHistory null for a missing or mismatched extra, which makes
        // loadPreview finish the screen.
        printHistory = intent.getSerializableExtra("print_history") as? PrintHistoryEntitiesModel
        val imagePath = getImagePath()
        Glide.with(this).load(imagePath ?: "").placeholder(R.drawable.place_holder).error(R.drawable.place_holder).into(findViewById<ImageView>(R.id.printHistoryImageView))
        loadPreview()
        // The screen opens in colour mode with the colour view visible.
        hideViews(findViewById<CustomImageView>(R.id.previewBackgroundImageView))
        showViews(findViewById<View>(R.id.previewBackgroundColor))
        // False leaves the correction and scale groups to setupTextLabels, which hides them after
        // positioning their labels.
        updateEditVisibility(false)
        setupTextLabels()
        setupCorrectionSeekbars()
        setupEditSeekbars()
        setupColorSeekbars()
    }

    /**
     * Tapping the empty area clears both mode buttons and lowers the panel.
     */
    fun onEditScreenBackgroundClick(view: View) {
        resetSelectionModes()
    }

    /**
     * In colour mode with white chosen the tap does nothing. For image edits the resets run right
     * after the picker opens, not after a new image arrives, so a cancelled pick still loses the
     * edits.
     */
    fun onReplacementClick(view: View) {
        if (screenMode == ScreenMode.COLOR_EDIT_MODE || screenMode == ScreenMode.COLOR_SELECT_MODE) {
            if (bgColorProperties.selectedColorName != "white") {
                showDiscardWarning {
                    requestImagePick()
                }
            }
        } else if (hasCorrections()) {
            showDiscardWarning {
                requestImagePick()
                resetCorrectionSeekbars()
                resetFilter()
                resetAdjustments()
                editStep = EditStep.EDIT
                updateEditVisibility()
            }
        } else {
            requestImagePick()
        }
    }

    fun onSaveToGalleryButtonClick(view: View) {
        if (!shouldHandleClick()) return

        // mediaKind returns to IMAGE on every save. A video save is offered, through the media
        // type dialog, only for WELDEVIK_AIR_VIDEO or DOWNLOADED entries.
        mediaKind = MediaKind.IMAGE
        // Same entry type checks as logSaveEvent; only these two kinds open the dialog where
        // mediaKind may become VIDEO.
        val isVideo = (printHistory?.printHistory?.imageType == VideoStatus.WELDEVIK_AIR_VIDEO.code)
        val converted = (printHistory?.printHistory?.imageType == VideoStatus.DOWNLOADED.code)
        if (!isVideo && !converted ) {
            // To save the user edits as image without processing
            saveEditedImage()
        } else {
            // The dialog returns the chosen media kind, which the save path reads through
            // mediaKind.
            DialogHelper.createPrintHistorySaveDialog(this) {
                mediaKind = it
                saveEditedImage()
            }.show()
        }
    }

    /**
     * The gradient step restores the colour as tapped; other steps reset per resetEditsAfterLoad,
     * so the edit step resets rotation and scale and other steps reset colour corrections and
     * blur.
     */
    fun resetEditsClick(view: View) {
        if (editStep == EditStep.GRADIENT) {
            bgColorProperties.currentBgColorWithHSB = bgColorProperties.originalBgColor
            applyBgColor(bgColorProperties.originalBgColor)
        } else {
            resetEditsAfterLoad()
        }
    }

    /**
     * Home follows handleBack with isHome, starting MainActivity after any discard warning.
     */
    override fun topClick(view: View) {
        handleBack(true)
    }

    override fun onBackPressed() {
        handleBack()
    }

    /**
     * Read-only view of the media kind chosen for the current save; internal visibility opens it
     * to other code in the module.
     */
    internal val currentMediaKind: MediaKind
        get() = mediaKind

    /**
     * Closes the progress dialog only if one exists, under the same conditions as dismissSafely.
     */
    internal fun dismissProgress() {
        progressDialog?.let { dismissSafely(it) }
    }

    /** Logs the save once the cropped background has been saved. */
    internal fun finishSaving() {
        // Logs the same events as saveEditedBitmap, for the path that saves through the crop
        // listener.
        logSaveEvent()
        logEditEvent()
    }

    /** Unlocks the window (when [unlock]) and tells the user the image could not be used. */
    internal fun reportSaveError(unlock: Boolean) {
        // The flag follows setWindowLocked, so true lifts the touch block and false keeps touches
        // blocked.
        setWindowLocked(unlock)
        showUnsupportedImageDialog(false)
    }

    /**
     * Closes any progress dialog, lifts the touch block and shows msg.
     */
    internal fun showMessage(msg: String) {
        showDownloadCompleted(msg)
    }

    /** The view as it shows now, drawn on a new bitmap of its size. */
    private fun View.drawToBitmap(): Bitmap =
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { draw(android.graphics.Canvas(it)) }

    /**
     * Replaces any listener already on the bar; onChanged receives every change with the fromUser
     * flag, and onStopped, when given, runs on release.
     */
    private fun setSeekBarListener(seekBar: SeekBar, onChanged: (Int, Boolean) -> Unit, onStopped: (() -> Unit)? = null) {
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) = onChanged(progress, fromUser)
            override fun onStartTrackingTouch(bar: SeekBar) {}
            override fun onStopTrackingTouch(bar: SeekBar) {
                onStopped?.invoke()
            }
        })
    }
}
