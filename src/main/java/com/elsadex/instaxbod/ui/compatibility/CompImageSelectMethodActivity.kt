/*
 * Lets the user pick either one photo or two split photos from the camera or a picker, previews
 * them, and captures the preview into an image file. Depending on the diagnosis type from the
 * launching intent, it then opens a precise-diagnosis start dialog, a quick-diagnosis print
 * confirmation, or the color diagnosis screen. The quick path builds a random trivia result,
 * renders it over the chosen photo, compresses it and sends it to the printer. Printing runs as a
 * chain of callbacks: LED pattern, color pattern, image transfer, then print start, with logging,
 * upload and history saving after success. The fields selectedImages, currentEvent, printTask,
 * printDialog and isSending carry state between these steps. isSending works as a cancel flag for
 * the whole chain.
 */
package com.elsadex.instaxbod.ui.compatibility

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import tracker.EventTracker as AnalyticsTracker
import analytics3.AnalyticsLogger
import analytics3.ColorTone
import analytics3.ImageSourceType
import analytics3.LinkAction
import analytics3.PrintFeature
import analytics3.PrintQuality
import analytics3.StepOption
import com.elsadex.instaxbod.WeldevikApplication
import com.elsadex.instaxbod.components.CurvedTextView
import com.elsadex.instaxbod.components.CustomImageView
import com.elsadex.instaxbod.components.DialogHelper
import com.elsadex.instaxbod.components.WeldevikCardView
import com.elsadex.instaxbod.components.TraitPointIndication
import com.elsadex.instaxbod.model.TriviaQuestion
import com.elsadex.instaxbod.model.TriviaResult
import com.elsadex.instaxbod.ui.BaseActivity
import com.elsadex.instaxbod.ui.settings.BtConnectionActivity
import com.elsadex.instaxminiLink.R
import debug.AppLog
import app.weldevik.state.CompatibilityScenario
import tracker.FeatureType
import events.PrintEventParams
import app.weldevik.state.Screen
import tracker.TestType
import app.history.entity.PrintHistory
import jp.co.elsadex.imagepickerlibrary.v2.ImagePickerActivity
import kotlin.jvm.internal.Ref
import analytics4.ScreenTracker as ScreenLogger
import org.json.JSONObject
import app.imagepicker.fragments.MediaType
import app.bluetooth.device.WeldevikPrinter
import app.bluetooth.device.ResultCode
import com.elsadex.instaxbod.ui.compatibility.PrintStepCallback as TaskCallback
import weldevik.enums.ErrorDetail
import app.compress.ImageCompressor
import weldevik.enums.PatternMode
import weldevik.enums.PrintMode
import weldevik.task.ImageTransferTask
import weldevik.task.WeldevikTask
import weldevik.task.PrintImageHandler as PrintTask
import trivia.TriviaQuestionLoader as TriviaSource
import app.analysis.ImageAnalyzer as ImageUploader
import app.image.AppUtils
import app.image.ColorPatternBuilder
import utils.Constants
import app.image.DateUtils2
import app.image.DiagnosisMode
import android.app.Dialog
import utils.HistoryType
import app.image.ImageUtils
import app.image.MediaSaver
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.util.ArrayList
import java.util.Date
import java.util.Random
import java.util.UUID

/**
 * Expects the "diagnos_type" extra that launch puts in the intent. The companion object also
 * exposes hooks that let the retry and LED step helpers drive this instance's print pipeline.
 */
class CompImageSelectMethodActivity : BaseActivity() {
    /**
     * Holds the captured preview file once Next is pressed, not the original pick.
     * navigateToDiagnosis, both dialogs and showTriviaResult read it, so none of them may run
     * before Next has set it.
     */
    private lateinit var imageUri: Uri
    private lateinit var preview: View
    /**
     * Set by launchImagePicker and launchCamera before the other screen opens. The Next button and
     * the request-100 branch of onActivityResult read it, so a source must have been launched
     * before either of them runs.
     */
    private lateinit var currentEvent: ShotMode
    /**
     * Read once from the intent in onCreate. It picks the branch in navigateToDiagnosis and the
     * analytics screens after a print. trackPrintStart maps 10, 11 and 12 to PRECISE, QUICK and
     * COLOR.
     */
    private var diagnosType = 0
    /**
     * Despite the name, true means the current print must not go on. The dialog's cancel sets it,
     * and so does a failed transfer. sendImage reads it to skip both the follow-on print and the
     * error dialog. printImage resets it to false at the start of each attempt.
     */
    private var isSending = false
    /**
     * Created lazily by printImage with a cancel action. After a successful transfer it is
     * replaced by a second dialog that has no cancel button.
     */
    private var printDialog: Dialog? = null
    /**
     * Shared holder for the running transfer task. The cancel lambda is built before the task
     * exists, and sendImage's onStart fills the holder later, so cancel can reach whichever task
     * is current.
     */
    private val printTask = Ref.ObjectRef<WeldevikTask?>()
    /**
     * Remembers which split slot (0 or 1) filled index 0 of selectedImages while only one split
     * image exists.
     */
    private var splitSlotOfFirst = 0
    /**
     * True once a preview is complete: the single image, or the second split image. Next captures
     * the preview when it is true. When it is false in split mode, Next asks for the missing
     * second photo.
     */
    private var showingPreview = false
    /**
     * Stops the trivia result from being built and printed twice from repeated confirm taps. A
     * failed transfer clears it so the user can try again.
     */
    private var resultShown = false
    /**
     * Starts from the stored preference. nextTotalPoint overwrites it, and createTriviaResult then
     * adds a small random offset.
     */
    private var totalPoints: Int = WeldevikApplication.preferences.compatibilityPoints
    /**
     * Source of the single or first split image, and the source of the second split image. Both
     * are passed unchanged to analytics and to the next screens.
     */
    private var sourceFirst: ImageSourceType? = null
    private var sourceSecond: ImageSourceType? = null
    /**
     * Path of the last compressed result image, kept so that a retry can print the same file.
     */
    private var outputPath: String? = null
    /**
     * Original picks copied by onActivityResult. It is empty after a frame tap, holds one entry in
     * single mode and up to two in split mode. The uploads after a successful print read it.
     */
    private var selectedImages: ArrayList<Uri?> =
        ArrayList()
    /**
     * Sent to analytics and the next screens. The single-photo frame sets ONE and the split frame
     * sets TWO.
     */
    private var shotCount: StepOption = StepOption.ONE

    /**
     * Request codes passed to startActivityForResult, one per source (picker or camera) and per
     * slot.
     */
    enum class RequestCode(val code: Int) {
        IMAGE_SELECT_FOR_ONE_BY_ONE_1(0x0B),
        IMAGE_SELECT_FOR_ONE_BY_ONE_2(0x0C),
        CAMERA_FOR_ONE_BY_ONE_1(0x15),
        CAMERA_FOR_ONE_BY_ONE_2(0x16),
        IMAGE_SELECT_FOR_TWO_SHOT(0x01),
        CAMERA_FOR_TWO_SHOT(0x02);

        companion object {
            /**
             * Reverse lookup for onActivityResult. For example, 0x0C gives
             * IMAGE_SELECT_FOR_ONE_BY_ONE_2. Any other code gives null, which falls into the empty
             * else branch there.
             */
            fun fromCode(code: Int): RequestCode? {
                return when (code) {
                    0x01 -> IMAGE_SELECT_FOR_TWO_SHOT
                    0x02 -> CAMERA_FOR_TWO_SHOT
                    0x0B -> IMAGE_SELECT_FOR_ONE_BY_ONE_1
                    0x0C -> IMAGE_SELECT_FOR_ONE_BY_ONE_2
                    0x15 -> CAMERA_FOR_ONE_BY_ONE_1
                    0x16 -> CAMERA_FOR_ONE_BY_ONE_2
                    else -> null
                }
            }
        }
    }

    /**
     * Which slot a pick fills: the single card image, or the first or second split image.
     */
    internal enum class ShotMode {
        TWO_SHOT, ONE_BY_ONE_1, ONE_BY_ONE_2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comp_method_select)
        ScreenLogger().logMethodSelect()
        setToolbarTitle(getString(R.string.select_a_photo_preparation))
        val layoutInflater =
            getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated without a parent because WeldevikCardView.addContent attaches it. Every later
        // lookup of preview views goes through this instance.
        preview = layoutInflater.inflate(R.layout.item_camera_compatibility, null)
        val view: WeldevikCardView = findViewById(R.id.flContainer)
        view.addContent(preview)
        val bundle = intent.extras
        // The extras must be present, because a null bundle throws here. Bundle.getInt returns 0
        // when the key is absent.
        diagnosType = bundle!!.getInt("diagnos_type")
        // Starts the single-photo flow from scratch: earlier picks are dropped before the source
        // dialog opens.
        findViewById<View>(R.id.llWeldevikShooterFrame).setOnClickListener { view1: View? ->
            selectedImages.clear()
            shotCount = StepOption.ONE
            showSourceDialog(ShotMode.TWO_SHOT)
        }
        // Starts the split flow for the first slot, again from an empty list.
        findViewById<View>(R.id.llTwoShotFrame).setOnClickListener { view1: View? ->
            selectedImages.clear()
            shotCount = StepOption.TWO
            showSourceDialog(ShotMode.ONE_BY_ONE_1)
        }
        addTouchEffect(findViewById<RelativeLayout>(R.id.next_button))
        // Preview image listeners
        preview.findViewById<CustomImageView>(R.id.cardImageView).setImageClickListner { view1: View? -> showSourceDialog(
            ShotMode.TWO_SHOT) }
        // Tapping a filled preview image opens the source dialog again for that slot, so the user
        // can replace the picture.
        preview.findViewById<CustomImageView>(R.id.photo_image_split_1).setImageClickListner { view1: View? -> showSourceDialog(
            ShotMode.ONE_BY_ONE_1) }
        // The second split slot reacts to a touch on its placeholder as well as to image clicks,
        // so it can be filled while still empty.
        preview.findViewById<CustomImageView>(R.id.photo_image_split_2).setPlaceHolderTouchListner { view1: View? -> showSourceDialog(
            ShotMode.ONE_BY_ONE_2) }
        preview.findViewById<CustomImageView>(R.id.photo_image_split_2).setImageClickListner { view1: View? -> showSourceDialog(
            ShotMode.ONE_BY_ONE_2) }
        findViewById<View>(R.id.next_button).setOnClickListener { view1: View? ->
            if (canClick()) {
                // The mode of the last launched source decides what is captured.
                if (currentEvent == ShotMode.TWO_SHOT) {
                    val view1 = preview.findViewById<CustomImageView>(R.id.cardImageView)
                    // The card view is rendered on white and written to a file. That file, not the
                    // original pick, becomes imageUri for the diagnosis steps.
                    imageUri = MediaSaver.saveBitmap(captureView(view1), MediaSaver.getOutputDir(this@CompImageSelectMethodActivity), "compatibility_img")
                    navigateToDiagnosis()
                } else {
                    if (showingPreview) {
                        val root = preview.findViewById<View>(R.id.split_photos) as LinearLayout
                        // The split container must be visible before it can be captured.
                        if (root.visibility != View.VISIBLE) {
                            preview.findViewById<View>(R.id.split_photos).visibility = View.VISIBLE
                        }
                        // The capture is posted to the view's queue instead of running inline, so
                        // it runs after the visibility change has been handled.
                        preview.findViewById<View>(R.id.split_photos).post { // Take a screenshot of the preview view

                            val finalBitmap =
                                captureView(preview.findViewById(R.id.split_photos))

                            // Save the bitmap to a file
                            imageUri = MediaSaver.saveBitmap(
                                finalBitmap,
                                MediaSaver.getOutputDir(this@CompImageSelectMethodActivity),
                                "compatibility_img"
                            )
                            navigateToDiagnosis()
                        }

                    } else {
                        // With only the first split image chosen, Next asks for the second photo
                        // instead of moving on.
                        showSourceDialog(ShotMode.ONE_BY_ONE_2)
                    }
                }
            }
        }
    }

    /**
     * Each diagnosis type has its own continuation. A value that matches none of the three modes
     * leaves the user on this screen.
     */
    private fun navigateToDiagnosis() {
        // Handle the navigation to diagnosis based on the type
        if (diagnosType == DiagnosisMode.PRECISION_DIAGNOSIS.value) {
            showDiagnosisStartDialog()
        } else if (diagnosType == DiagnosisMode.QUICK_DIAGNOSIS.value) {
            showPrintConfirmDialog()
        } else if (diagnosType == DiagnosisMode.COLOR_DIAGNOSIS.value) {
            AnalyticsTracker.trackGeneralEvent(CompatibilityScenario.COLOR_DIAGNOSIS)
            // Color diagnosis skips the local dialogs and hands the captured image URI as a string
            // to the color screen.
            ColorCompatabilityActivity.start(
                this,
                imageUri.toString(),
                PrintQuality.COLOR,
                shotCount,
                sourceFirst,
                sourceSecond
            )
        }
    }

    /**
     * Not cancelable, so only the start button or the close icon can dismiss it.
     */
    private fun showDiagnosisStartDialog() {
        ScreenLogger().logDiagnosisStart()
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.item_diagnosis_start_layout)
        addTouchEffect(dialog.findViewById<RelativeLayout>(R.id.start_first_diagnosis))
        val tvStart = dialog.findViewById<View>(R.id.start_first_diagnosis)
        val imgClDialog = dialog.findViewById<ImageView>(R.id.ivClDialog)
        tvStart.setOnClickListener {
            dialog.dismiss()
            AnalyticsTracker.trackGeneralEvent(CompatibilityScenario.PRECISE_DIAGNOSIS)
            // The precise flow receives both the captured composite (imageUri) and the original
            // picks (selectedImages).
            CompQuestionsActivity.start3(
                this,
                imageUri,
                selectedImages,
                PrintQuality.PRECISE,
                shotCount,
                sourceFirst,
                sourceSecond
            )
        }
        imgClDialog.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Called only after a print reports OK, with the same printId later used for the upload and
     * the edit log.
     */
    private fun trackPrintStart(printId: String) {
        val connectedDevice = WeldevikPrinter.getInstance().connectedDevice
        val printerModelName = connectedDevice?.modelName ?: ""
        // A stored link type value of 1 selects LINK2, and every other value selects LINK.
        val link = if (WeldevikApplication.preferences.linkType
                .value == 1
        ) LinkAction.LINK2 else LinkAction.LINK
        val printQuality =
            if (WeldevikApplication.preferences.isRichMode) ColorTone.RICH else ColorTone.NATURAL
        // Each call covers one print, so the count is fixed at 1.
        val printCount = 1
        val currentDate = DateUtils2.formatNow("yyyyMMddHHmmss")
        // For example, diagnosType 11 is logged as QUICK. Any value outside 10 to 12 is logged as
        // null.
        val qualityTrack: PrintQuality? = when (diagnosType) {
            10 -> PrintQuality.PRECISE
            11 -> PrintQuality.QUICK
            12 -> PrintQuality.COLOR
            else -> null
        }
        AnalyticsLogger.getInstance().logMatchTestPrint(
            printId,
            printerModelName,
            link,
            printCount,
            printQuality,
            currentDate,
            qualityTrack,
            shotCount,
            sourceFirst,
            sourceSecond
        )
    }

    /**
     * Called for every transfer that does not end in OK.
     */
    private fun trackPrintFailure(status: ResultCode, error: ErrorDetail?) {
        val feature: PrintFeature = PrintFeature.MATCH_TEST
        val connectedDevice = WeldevikPrinter.getInstance().connectedDevice
        val printerModelName = connectedDevice?.modelName ?: ""
        val link = if (WeldevikApplication.preferences.linkType
                .value == 1
        ) LinkAction.LINK2 else LinkAction.LINK
        // A cancel is logged as a cancel and carries no error code.
        if (status == ResultCode.CANCELLED) {
            AnalyticsLogger.getInstance().logPrintCancelled(feature, printerModelName, link)
        } else {
            // The printer's detailed error code wins when present, otherwise the status code is
            // used. For example, a null error with a failed status logs that status's code as
            // text.
            val errorCode = (error?.code ?: status.code).toString()
            AnalyticsLogger.getInstance().logPrintError(feature, printerModelName, link, errorCode)
        }
    }

    /**
     * Reuses the color-picker completion layout: the palette is hidden and the four texts are
     * replaced with the quick-diagnosis wording.
     */
    private fun showPrintConfirmDialog() {
        ScreenLogger().logPrintConfirm()
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_color_picker_complete)
        dialog.findViewById<LinearLayout>(R.id.llColorPalette).visibility = View.GONE
        dialog.findViewById<TextView>(R.id.tvFixParams)
            .setText(getString(R.string.quick_diagnosis_print_confirmation_dialogue_title))
        dialog.findViewById<TextView>(R.id.tvsaveImage)
            .setText(getString(R.string.quick_diagnosis_print_confirmation_content))
        dialog.findViewById<TextView>(R.id.tvSave)
            .setText(getString(R.string.quick_diagnosis_print_confirmation_ok))
        dialog.findViewById<TextView>(R.id.tvOutput)
            .setText(getString(R.string.quick_diagnosis_print_confirmation_cancel))
        // The llRGB button carries the confirm text.
        dialog.findViewById<View>(R.id.llRGB).setOnClickListener { view1: View? ->
            if (WeldevikApplication.companion.isPowerOffEnabled) {
                // Blocks all touches on the activity while the result is rendered and printed.
                // printImage and the failure paths clear the flag again.
                window.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                )
                AnalyticsTracker.trackGeneralEvent(CompatibilityScenario.ONE_OFF_DIAGNOSIS)
                // Builds the trivia result only once per attempt. Without this guard, a second tap
                // would render and print a second result.
                if (!resultShown) {
                    showTriviaResult(createTriviaResult(TriviaSource.getQuestions(this)))
                }
            } else {
                // When WeldevikApplication.companion.isPowerOffEnabled is false, the user is sent
                // to the Bluetooth connection screen after the location permission check. The
                // touch block is cleared first.
                checkLocationPermissions("btnSettings") {
                    window.clearFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    )
                    BtConnectionActivity.start(this)
                }
            }
        }
        // The llCmyk button carries the cancel text. It returns to the diagnosis selection and
        // closes this screen.
        dialog.findViewById<View>(R.id.llCmyk).setOnClickListener { view1: View? ->
            CompDiagnoseSelectActivity.start(
                this
            )
            finish()
        }
        dialog.show()
    }


    /**
     * Makes one upload per selected image, and all of them share the printId of the successful
     * print.
     */
    private fun uploadSelectedImages(printId: String) {
        val handler = ImageUploader()
        for (imagePath in this.selectedImages) {
            handler.upload(
                this,
                Uri.parse("file://$imagePath"),
                MatchTestSaver(printId)
            )
        }
    }

    /**
     * Logs the print count from shotCount (1 or 2) in two positions and zero in every other
     * position.
     */
    private fun trackMatchTest(printId: String) {
        val feature: PrintFeature = PrintFeature.MATCH_TEST
        val printCount = shotCount.value
        AnalyticsLogger.getInstance().logImageEdit(
            printId,
            feature,
            printCount,
            0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, printCount, 0, 0, 0
        )
    }

    /**
     * Entry point of the print pipeline, also reached by a retry through startPrinting. The screen
     * stays on until the print finishes, fails or is cancelled.
     */
    private fun printImage(path: String) {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val response = printTask
        // Clears any task and cancel flag left over from a previous attempt, so a retry starts
        // clean.
        response.element = null
        isSending = false
        // The dialog and its cancel action are created only once. Later attempts reuse the dialog,
        // and the lambda reads the shared holder and the field, not values captured at creation.
        if (printDialog == null) {
            printDialog = DialogHelper.createPrintingDialog(
                this
            ) { dialog: Dialog ->
                this@CompImageSelectMethodActivity.isSending = true
                val printTransfer: WeldevikTask? =
                    response.element
                printTransfer?.cancel()
                WeldevikApplication.companion.isConnected = false
                window.clearFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                )
                // The LED goes back to the normal button pattern when cancel is pressed.
                val dominant_rgb = AppUtils.loadColorPattern(
                    this,
                    AppUtils.UiAction.BUTTON_CLICK
                )
                changeLedPattern(
                    PatternMode.NORMAL, dominant_rgb
                ) { }
                dialog.dismiss()
            }
        }
        var view: TextView? = null
        // The title view is handed down the pipeline so the progress callbacks can write
        // percentages into it.
        if (printDialog != null) view = printDialog!!.findViewById(R.id.txtPrintTitle)
        val file = File(path)
        // The whole file is read into memory, because the printer call takes a byte array.
        val size = file.length().toInt()
        val bytes = ByteArray(size)
        try {
            val buf = BufferedInputStream(FileInputStream(file))
            buf.read(bytes, 0, size)
            buf.close()
            view?.text = getString(R.string.sending)
            // The dialog is not shown again if it is already visible or the activity is closing.
            if (!printDialog!!.isShowing && !this.isFinishing) {
                printDialog?.show()
            }
            // Restores touches so the dialog's cancel can be tapped during the transfer.
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            sendPrintImage(this, path, response, view, bytes)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        } catch (e: IOException) {
            e.printStackTrace()
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        }
    }

    /**
     * Sends the color pattern of the image to the printer, then the image itself
     *
     * @param imagePath Path of the image file
     * @param response  Holder of the running image transfer task
     * @param imageText Title text of the print dialog
     * @param imageByteArray Bytes from image
     */
    private fun sendPrintImage(
        context: CompImageSelectMethodActivity,
        imagePath: String,
        response: Ref.ObjectRef<WeldevikTask?>,
        imageText: TextView?,
        imageByteArray: ByteArray
    ) {
        // The connected flag stays set during the transfer. Every end path clears it again:
        // cancel, failure and print completion.
        WeldevikApplication.companion.isConnected = true
        val postImageMessageRgb = AppUtils.loadColorPattern(
            context,
            AppUtils.UiAction.SENDPRINT_IMAGE
        )
        // Three LED patterns are loaded up front: one for announcing the send, one for the print
        // stage, and one used to fill the color list.
        val rgb = AppUtils.loadColorPattern(
            context,
            AppUtils.UiAction.PRINT_COMPLETE
        )
        // The color-pattern settings come from a JSON asset. The object under COLOR_PATTERN_KEY
        // supplies both the color-finding parameters and the total duration.
        val inputStream = context.assets.open(Constants.COLOR_PATTERN_JSON)
        val text = inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
        val json = JSONObject(text)
            .getJSONObject(Constants.COLOR_PATTERN_KEY)
        val myBitmap = BitmapFactory.decodeFile(imagePath)
        // These are colors taken from the image to be printed, and they open the LED sequence.
        val myRgb = ColorPatternBuilder
            .instance.findColors(myBitmap, json)
        val printRgb = AppUtils.loadColorPattern(
            context,
            AppUtils.UiAction.POST_DOMINENT_COLOR
        )
        // The duration is split evenly over the image colors. For example, a duration of 3000 with
        // 6 colors gives 300 per color. An empty color list would make this an integer division by
        // zero.
        val m = json.getInt(Constants.PATTERN_DURATION_KEY) / myRgb.size
        val i = ArrayList<Any?>()
        i.addAll(myRgb)
        // The list is padded with the fill pattern and then trimmed, so it always holds exactly
        // 100 entries. For example, 7 image colors plus ten rounds of a 10-entry pattern give 107,
        // and the last 7 are removed.
        while (i.size < 100) {
            i.addAll(printRgb.getRgb24Patterns())
        }
        while (i.size > 100) {
            i.removeAt(i.size - 1)
        }
        // The steps are chained through callbacks: LED switch, color pattern upload, print-stage
        // LED, then the image transfer. Each step starts only when the previous one reports back.
        context.changeLedPattern(
            PatternMode.PATTERN_SWITCH, postImageMessageRgb
        ) {
            WeldevikPrinter.getInstance().sendColorPattern(
                PatternMode.ON_PRINT, m, 0, i
            ) {
                context.changeLedPattern(PatternMode.ON_PRINT, rgb) {
                    sendImage(response, context, imageText, imagePath, imageByteArray)
                }
            }
        }
    }

    /**
     * Sends the prepared bytes. A successful transfer leads to startPrint, and every other outcome
     * runs the failure cleanup.
     */
    private fun sendImage(
        response: Ref.ObjectRef<WeldevikTask?>,
        activity: CompImageSelectMethodActivity,
        imageText: TextView?,
        path: String,
        imageByteArray: ByteArray
    ) {
        WeldevikPrinter.getInstance().sendImage(
            imageByteArray,
            PrintMode.NONE,
            callback = object : TaskCallback<ImageTransferTask> {
                override fun onStart(task: ImageTransferTask) {
                    // Stores the task in the shared holder, which lets the dialog's cancel stop
                    // it.
                    response.element = task
                    AppLog.info("$TAG, sending image")
                }

                override fun onComplete(status: ResultCode, error: ErrorDetail?) {
                    AppLog.info("$TAG, send print image : $status($error)")
                    activity.runOnUiThread {
                        // Printing goes on only if the transfer succeeded and nobody cancelled in
                        // the meantime. A late OK after cancel ends in the failure branch.
                        if (status == ResultCode.OK && !activity.isSending) {
                            activity.runOnUiThread {
                                activity.isSending = false
                                if (activity.printDialog?.isShowing!!) {
                                    activity.printDialog?.dismiss()
                                }
                                // The new printing dialog has an empty cancel action and hides its
                                // cancel text, so the print itself cannot be cancelled from the
                                // UI.
                                activity.printDialog = DialogHelper.createPrintingDialog(activity) { }
                                if (!activity.isFinishing && !activity.isDestroyed) {
                                    val title = activity.printDialog?.findViewById<TextView>(R.id.txtPrintTitle)
                                    title?.text = activity.getString(R.string.printing_dialog_printing)
                                    val cancel = activity.printDialog?.findViewById<TextView>(R.id.txtPrintCancel)
                                    cancel?.visibility = View.GONE
                                    activity.printDialog?.show()
                                }
                                // The original title view is still passed on, so startPrint's
                                // progress texts go to the view captured in printImage.
                                startPrint(activity, imageText, path)
                            }
                        } else {
                            // Failure cleanup: touches are restored, the result may be shown
                            // again, the connection flag and dialog are cleared, and the LED
                            // returns to normal.
                            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                            activity.resultShown = false
                            WeldevikApplication.companion.isConnected = false
                            activity.printDialog?.dismiss()
                            // No error dialog is shown for a plain cancel, or when the cancel flag
                            // was already set.
                            if (status != ResultCode.CANCELLED && !activity.isSending) {
                                activity.showSendError(status, error)
                            }
                            activity.trackPrintFailure(status, error)
                            // Marks the attempt as finished, so anything still pending treats it
                            // as cancelled.
                            activity.isSending = true
                            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                            val pattern = AppUtils.loadColorPattern(activity, AppUtils.UiAction.BUTTON_CLICK)
                            activity.changeLedPattern(PatternMode.NORMAL, pattern) { }
                        }
                    }
                }

                override fun onProgress(progress: Int) {
                    activity.runOnUiThread {
                        // For example, progress 40 shows the sending string followed by " 40%".
                        imageText?.text = activity.getString(R.string.sending) + " " + progress + "%"
                    }
                }

                override fun onWaiting() {}
            }
        )
    }

    /**
     * Starts the printout of the transferred image. Completion cleanup runs whatever the status
     * is.
     */
    private fun startPrint(activity: CompImageSelectMethodActivity, imageText: TextView?, path: String) {
        WeldevikPrinter.getInstance().startPrint(object : TaskCallback<PrintTask> {
            override fun onStart(task: PrintTask) {
                AppLog.info("$TAG, printing starts")
            }

            override fun onComplete(status: ResultCode, error: ErrorDetail?) {
                AppLog.info("$TAG, print image : $status($error)")
                // The print-finished preference update, print state reset and connection flag
                // reset run before any UI work, on the callback's thread.
                WeldevikApplication.preferences.onPrintFinished()
                AppUtils.resetPrintState(activity)
                WeldevikApplication.companion.isConnected = false
                activity.runOnUiThread {
                    // The title is set to 100% just before the dialog is dismissed.
                    imageText?.text = activity.getString(R.string.printing) + " 100%"
                    Thread.sleep(100L)
                    activity.printDialog?.dismiss()
                    if (status == ResultCode.OK) {
                        // A fresh printId links the three success logs and the uploads of this
                        // print.
                        val printId = UUID.randomUUID().toString()
                        activity.trackPrintStart(printId)
                        activity.uploadSelectedImages(printId)
                        activity.trackMatchTest(printId)
                        AnalyticsTracker.trackFeatureUse(FeatureType.COMPATIBILITY_TEST, TestType.QUICK.value)
                        // The success alert is shown only while the activity is still alive. Its
                        // OK closes this screen and opens the diagnosis selection.
                        if (!activity.isFinishing and !activity.isDestroyed) {
                            AppUtils.showAlertDialog(activity) {
                                setTitle("")
                                setMessage(R.string.dialog_printed)
                                setPositiveButton(R.string.ok) { _, _ ->
                                    activity.finish()
                                    CompDiagnoseSelectActivity.start(activity)
                                }
                            }
                        }
                        // The printed file is renamed to a random UUID jpg in the output dir.
                        // Gallery saving and history insertion happen only if the rename succeeds.
                        val newId = UUID.randomUUID()
                        if (File(path).renameTo(File(MediaSaver.getOutputDir(activity) + "/" + newId + ".jpg"))) {
                            // The gallery copy and the database insert run on a separate thread,
                            // outside the UI thread.
                            object : Thread() {
                                override fun run() {
                                    val uri = Uri.parse(MediaSaver.getOutputDir(activity) + "/" + newId + ".jpg")
                                    val savedUri = MediaSaver.saveToGallery(activity, uri)
                                    val history = PrintHistory(
                                        imagePath = savedUri.toString(),
                                        createdAt = Date(),
                                        type = HistoryType.COMPATIBILITY.value
                                    )
                                    // The id returned by the insert is written back into the
                                    // entity before saveHistory receives it.
                                    history.id = activity.getAppDatabase().printHistoryDao().insertPrint(history).toInt()
                                    MediaSaver.saveHistory(history, activity.getAppDatabase())
                                }
                            }.start()
                        }
                    } else {
                        activity.showSendError(status, error)
                    }
                    activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                }
                // Runs for every status, after the UI work has been posted: the LED returns to the
                // normal pattern and the print result is tracked.
                val pattern = AppUtils.loadColorPattern(activity, AppUtils.UiAction.BUTTON_CLICK)
                activity.changeLedPattern(PatternMode.NORMAL, pattern) { }
                val params = PrintEventParams()
                params.printed = true
                val deviceId = WeldevikPrinter.getInstance().connectedDevice?.deviceId
                params.deviceId = deviceId!!
                AnalyticsTracker.trackPrintResult(CompatibilityScenario.COMPATIBILITY_TEST_PRINT, status, error?.code)
                AnalyticsTracker.trackPrint(Screen.COMPATIBILITY_TEST, params, null)
                // A successful print is counted once for the general compatibility screen and once
                // more for the screen of its diagnosis type.
                if (status == ResultCode.OK) {
                    AnalyticsTracker.trackPrintSuccess(Screen.COMPATIBILITY_TEST, params.category, params.label)
                    val type = activity.diagnosType
                    if (type == DiagnosisMode.PRECISION_DIAGNOSIS.value) {
                        AnalyticsTracker.trackPrintSuccess(Screen.COMPATIBILITY_PRECISE, params.category, params.label)
                    } else if (type == DiagnosisMode.QUICK_DIAGNOSIS.value) {
                        AnalyticsTracker.trackPrintSuccess(Screen.COMPATIBILITY_QUICK, params.category, params.label)
                    } else if (type == DiagnosisMode.COLOR_DIAGNOSIS.value) {
                        AnalyticsTracker.trackPrintSuccess(Screen.COMPATIBILITY_COLOR, params.category, params.label)
                    }
                }
            }

            override fun onProgress(progress: Int) {
                activity.runOnUiThread {
                    imageText?.text = activity.getString(R.string.printing) + " " + progress + "%"
                }
            }

            override fun onWaiting() {}
        })
    }

    /**
     * Handles every result code for the six known requests, plus request 100. Request 100 is not a
     * RequestCode and is handled after the when.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks change nothing, so the previous selection and preview stay as they were.
        if (resultCode == RESULT_OK) {
            setToolbarTitle(getString(R.string.preview))
            when (RequestCode.fromCode(requestCode)) {
                RequestCode.CAMERA_FOR_TWO_SHOT -> {
                    // The source is recorded before validation, so it is also set for an image
                    // that is then rejected.
                    sourceFirst = ImageSourceType.CAMERA
                    // A camera result without data is ignored silently, with no preview and no
                    // error.
                    data?.data?.let {
                        if (ImageUtils.isValidImage(it)) {
                            // Single mode keeps its copy in selectedImages[0]. The preview shows
                            // the returned URI, not the copy.
                            setSingleImage(MediaSaver.copyImage(this, it, "userSelectedOriginal.png"))
                            showPreview(RequestCode.CAMERA_FOR_TWO_SHOT, it)
                        } else {
                            showInvalidImageDialog(false)
                        }
                    }
                }
                RequestCode.IMAGE_SELECT_FOR_TWO_SHOT -> {
                    sourceFirst = ImageSourceType.PHOTO
                    val stringExtra = data?.getStringExtra(ImagePickerActivity.RESULT_IMAGE_PATH)
                    // The picker returns a path with a known prefix, which is removed before
                    // building a file URI. An empty string is parsed as is.
                    val selectedImageURI = if (stringExtra != "") {
                        Uri.fromFile(File(stringExtra?.replace(Constants.PICKER_PATH_PREFIX, "")))
                    } else {
                        Uri.parse(stringExtra)
                    }
                    if (ImageUtils.isValidImage(selectedImageURI)) {
                        setSingleImage(MediaSaver.copyImage(this, selectedImageURI, "userSelectedOriginal.png"))
                        showPreview(RequestCode.IMAGE_SELECT_FOR_TWO_SHOT, selectedImageURI)
                    } else {
                        showInvalidImageDialog(false)
                    }
                }
                RequestCode.CAMERA_FOR_ONE_BY_ONE_1 -> {
                    sourceFirst = ImageSourceType.CAMERA
                    data?.data?.let {
                        if (ImageUtils.isValidImage(it)) {
                            // The first split slot is copied to its own file name and stored
                            // through setSplitImage with index 0.
                            setSplitImage(MediaSaver.copyImage(this, it, "userSelectedOriginal0.png"), 0)
                            showPreview(RequestCode.CAMERA_FOR_ONE_BY_ONE_1, it)
                        } else {
                            showInvalidImageDialog(false)
                        }
                    }
                }
                RequestCode.CAMERA_FOR_ONE_BY_ONE_2 -> {
                    sourceSecond = ImageSourceType.CAMERA
                    data?.data?.let {
                        if (ImageUtils.isValidImage(it)) {
                            // The second split slot uses index 1 and its own file name.
                            setSplitImage(MediaSaver.copyImage(this, it, "userSelectedOriginal1.png"), 1)
                            showPreview(RequestCode.CAMERA_FOR_ONE_BY_ONE_2, it)
                        } else {
                            showInvalidImageDialog(false)
                        }
                    }
                }
                RequestCode.IMAGE_SELECT_FOR_ONE_BY_ONE_1 -> {
                    sourceFirst = ImageSourceType.PHOTO
                    val stringExtra = data?.getStringExtra(ImagePickerActivity.RESULT_IMAGE_PATH)
                    val selectedImageURI = if (stringExtra != "") {
                        Uri.fromFile(File(stringExtra?.replace(Constants.PICKER_PATH_PREFIX, "")))
                    } else {
                        Uri.parse(stringExtra)
                    }
                    if (ImageUtils.isValidImage(selectedImageURI)) {
                        setSplitImage(MediaSaver.copyImage(this, selectedImageURI, "userSelectedOriginal0.png"), 0)
                        showPreview(RequestCode.IMAGE_SELECT_FOR_ONE_BY_ONE_1, selectedImageURI)
                    } else {
                        showInvalidImageDialog(false)
                    }
                }
                RequestCode.IMAGE_SELECT_FOR_ONE_BY_ONE_2 -> {
                    sourceSecond = ImageSourceType.PHOTO
                    val stringExtra = data?.getStringExtra(ImagePickerActivity.RESULT_IMAGE_PATH)
                    val selectedImageURI = if (stringExtra != "") {
                        Uri.fromFile(File(stringExtra?.replace(Constants.PICKER_PATH_PREFIX, "")))
                    } else {
                        Uri.parse(stringExtra)
                    }
                    if (ImageUtils.isValidImage(selectedImageURI)) {
                        setSplitImage(MediaSaver.copyImage(this, selectedImageURI, "userSelectedOriginal1.png"), 1)
                        showPreview(RequestCode.IMAGE_SELECT_FOR_ONE_BY_ONE_2, selectedImageURI)
                    } else {
                        showInvalidImageDialog(false)
                    }
                }
                else -> {}
            }
        }
        // Request 100 relaunches the camera for the last mode, whatever the result code was.
        if (requestCode == 100) {
            launchCamera(currentEvent)
        }
    }

    /**
     * On an empty list the uri is added, and with two entries it replaces the one at index. With
     * one entry it replaces that entry when the index is the same slot, and is appended otherwise,
     * so until both exist the order follows pick order, not slot.
     */
    private fun setSplitImage(uri: Uri?, index: Int) {
        this.selectedImages.let { images ->
            if (images.isEmpty()) {
                // The first split image always goes to index 0, whichever slot it came from. For
                // example, picking slot 1 first gives a list holding only that image, with
                // splitSlotOfFirst 1.
                splitSlotOfFirst = index
                images.add(uri)
            } else if(images.size==2) {
                images.set(
                    index,
                    uri
                )
            }
            else if (index == splitSlotOfFirst) {
                // Re-picking the slot that filled index 0 replaces it instead of adding a second
                // entry.
                images[0] = uri
            }
            else {
                images.add(uri)
            }
        }
    }

    /**
     * Keeps the single image at index 0 and replaces it on a re-pick, so the list never grows in
     * single mode.
     */
    private fun setSingleImage(uri: Uri?) {
        this.selectedImages.let { images ->
            if (images.isEmpty()) {
                images.add(uri)
            } else {
                images[0] = uri
            }
        }
    }

    /**
     * Switches the preview area between single and split layouts. The image is drawn 700 ms later
     * on the main-thread Handler.
     */
    private fun showPreview(code: RequestCode, imageUri: Uri) {
        findViewById<View>(R.id.rlPreview).visibility = View.VISIBLE
        if (code === RequestCode.CAMERA_FOR_TWO_SHOT || code === RequestCode.IMAGE_SELECT_FOR_TWO_SHOT) {
            // A single image completes the preview, so Next will capture it.
            showingPreview = true
            preview.findViewById<CustomImageView>(R.id.cardImageView).visibility =
                View.VISIBLE
            preview.findViewById<ConstraintLayout>(R.id.ivClForGalleryOne).visibility =
                View.VISIBLE
            preview.findViewById<View>(R.id.split_photos).visibility = View.GONE
            preview.findViewById<View>(R.id.rllFooter).visibility =
                View.GONE
            Handler().postDelayed({ showTwoShotImage(code, imageUri) }, 700L)
        } else {
            preview.findViewById<CustomImageView>(R.id.cardImageView).visibility = View.GONE
            preview.findViewById<ConstraintLayout>(R.id.ivClForGalleryOne).visibility =
                View.GONE
            preview.findViewById<View>(R.id.split_photos).visibility = View.VISIBLE
            preview.findViewById<View>(R.id.rllFooter).visibility =
                View.VISIBLE
            // A first split image leaves showingPreview unchanged, so Next still asks for the
            // second picture.
            if (code === RequestCode.IMAGE_SELECT_FOR_ONE_BY_ONE_1 || code === RequestCode.CAMERA_FOR_ONE_BY_ONE_1) {
                Handler().postDelayed({ showFirstSplitImage(code, imageUri) }, 700L)
            } else {
                // The second split image completes the split preview.
                showingPreview = true
                Handler().postDelayed({ showSecondSplitImage(code, imageUri) }, 700L)
            }
        }
    }

    private fun showTwoShotImage(requestCode: RequestCode, imageUri: Uri) {
        // Only camera results go through fixCameraImage before display. Picker images are shown
        // directly.
        if (requestCode === RequestCode.CAMERA_FOR_TWO_SHOT) ImageUtils.fixCameraImage(
            imageUri,
            preview
        )
        val rectangularView1 =
            preview.findViewById<CustomImageView>(R.id.cardImageView)
        rectangularView1.setImage(imageUri)
        preview.findViewById<CustomImageView>(R.id.cardImageView)
            .refreshImage()
    }

    private fun showFirstSplitImage(requestCode: RequestCode, imageUri: Uri) {
        if (requestCode === RequestCode.CAMERA_FOR_ONE_BY_ONE_1) {
            val imgSelectOne = preview.findViewById<CustomImageView>(
                R.id.photo_image_split_1
            )
            ImageUtils.fixCameraImage(imageUri, imgSelectOne)
        }
        val rectangularView =
            preview.findViewById<CustomImageView>(R.id.photo_image_split_1)
        // The image is fitted to the view's current width and height, taken when the delayed draw
        // runs.
        val width =
            preview.findViewById<CustomImageView>(R.id.photo_image_split_1).width
                .toFloat()
        val height =
            preview.findViewById<CustomImageView>(R.id.photo_image_split_1).height
                .toFloat()
        rectangularView.setImageWithSize(
            imageUri,
            width,
            height
        )
        // The image is drawn unselected and then refreshed. The same steps follow for the second
        // split image.
        preview.findViewById<CustomImageView>(R.id.photo_image_split_1)
            .setSelection(
                false
            )
        preview.findViewById<CustomImageView>(R.id.photo_image_split_1)
            .refreshImage()
    }

    private fun showSecondSplitImage(requestCode: RequestCode, imageUri: Uri) {
        if (requestCode === RequestCode.CAMERA_FOR_ONE_BY_ONE_2) {
            val imgSelectTwo = preview.findViewById<CustomImageView>(
                R.id.photo_image_split_2
            )
            ImageUtils.fixCameraImage(imageUri, imgSelectTwo)
        }
        val rectangularView =
            preview.findViewById<CustomImageView>(R.id.photo_image_split_2)
        val width = preview.findViewById<CustomImageView>(R.id.photo_image_split_2).width
            .toFloat()
        val height =
            preview.findViewById<CustomImageView>(R.id.photo_image_split_2).height
                .toFloat()
        rectangularView.setImageWithSize(
            imageUri,
            width,
            height
        )
        preview.findViewById<CustomImageView>(R.id.photo_image_split_2)
            .setSelection(
                false
            )
        preview.findViewById<CustomImageView>(R.id.photo_image_split_2)
            .refreshImage()
    }

    /**
     * Back closes one layer at a time: first the source dialog, then the preview, and only then
     * the activity.
     */
    override fun onBackPressed() {
        if (findViewById<View>(R.id.rlPreview).visibility == View.VISIBLE) {
            if (findViewById<View>(R.id.llAdditionalSourceDialog).visibility
                == View.VISIBLE
            ) {
                findViewById<LinearLayout>(R.id.llAdditionalSourceDialog).removeAllViews()
                findViewById<View>(R.id.llAdditionalSourceDialog).visibility = View.GONE
            } else {
                // Leaving the preview resets all three image views and showingPreview.
                // selectedImages stays as it is until the next frame tap clears it.
                showingPreview = false
                preview.findViewById<CustomImageView>(R.id.cardImageView).reset()
                preview.findViewById<CustomImageView>(R.id.photo_image_split_1).reset()
                preview.findViewById<CustomImageView>(R.id.photo_image_split_2).reset()
                findViewById<View>(R.id.rlPreview).visibility = View.GONE
                setToolbarTitle(getString(R.string.select_a_photo_preparation))
            }
        } else if (findViewById<View>(R.id.llAdditionalSourceDialog).visibility == View.VISIBLE) {
            findViewById<LinearLayout>(R.id.llAdditionalSourceDialog).removeAllViews()
            findViewById<View>(R.id.llAdditionalSourceDialog).visibility = View.GONE
        } else {
            finish()
        }
    }

    /**
     * Clears and hides the source dialog container on the UI thread.
     */
    private fun dismiss() {
        runOnUiThread {
            findViewById<LinearLayout>(R.id.llAdditionalSourceDialog).removeAllViews()
            findViewById<View>(R.id.llAdditionalSourceDialog).visibility =
                View.GONE
        }
    }

    /**
     * Each call adds one freshly inflated chooser into the container. dismiss removes all of them
     * together.
     */
    private fun showSourceDialog(imgSelectFor: ShotMode) {
        ScreenLogger().logSourceSelect()
        val layoutInflater = layoutInflater
        // Inflated with the container as parent for layout parameters but not attached, because
        // addView below attaches it.
        val imageSelectDialogue = layoutInflater.inflate(
            R.layout.item_comp_dialogue_1,
            findViewById<LinearLayout>(R.id.llAdditionalSourceDialog),
            false
        )
        addTouchEffect(imageSelectDialogue.findViewById<RelativeLayout>(R.id.take_photo_button))
        addTouchEffect(imageSelectDialogue.findViewById<RelativeLayout>(R.id.select_from_camera_roll))
        val close = imageSelectDialogue.findViewById<ImageView>(R.id.close)
        close.setOnClickListener {
            dismiss()
        }
        val rlCamera = imageSelectDialogue.findViewById<RelativeLayout>(R.id.take_photo_button)
        // Both choices close the chooser first and then launch with the mode this dialog was
        // opened for.
        rlCamera.setOnClickListener { view1: View? ->
            dismiss()
            launchCamera(imgSelectFor)
        }
        val rlPhotos = imageSelectDialogue.findViewById<RelativeLayout>(R.id.select_from_camera_roll)
        rlPhotos.setOnClickListener { view1: View? ->
            dismiss()
            launchImagePicker(imgSelectFor)
        }
        findViewById<LinearLayout>(R.id.llAdditionalSourceDialog).addView(imageSelectDialogue)
        findViewById<View>(R.id.llAdditionalSourceDialog).visibility = View.VISIBLE
    }

    private fun launchImagePicker(currentShot: ShotMode) {
        // The mode is recorded before the picker opens, so the Next button and later results know
        // which slot is being filled.
        currentEvent = currentShot
        val config = createPickerConfig(MediaType.IMAGE_ONLY)
        // Each mode maps to its own picker request code, which onActivityResult turns back into a
        // slot.
        val requestCode = when (currentShot) {
            ShotMode.TWO_SHOT -> RequestCode.IMAGE_SELECT_FOR_TWO_SHOT.code
            ShotMode.ONE_BY_ONE_1 -> RequestCode.IMAGE_SELECT_FOR_ONE_BY_ONE_1.code
            ShotMode.ONE_BY_ONE_2 -> RequestCode.IMAGE_SELECT_FOR_ONE_BY_ONE_2.code
        }
        startActivityForResult(ImagePickerActivity.createIntent(this, config), requestCode)
        AnalyticsTracker.trackGeneralEvent(CompatibilityScenario.IMAGE_FROM_PICKER)
    }

    private fun launchCamera(currentShot: ShotMode) {
        // The mode is recorded even if the camera permission check does not go on to launch the
        // camera.
        currentEvent = currentShot
        checkCameraPermissions("btnWeldevikCamera") {
            val requestCode = when (currentShot) {
                ShotMode.TWO_SHOT -> RequestCode.CAMERA_FOR_TWO_SHOT.code
                ShotMode.ONE_BY_ONE_1 -> RequestCode.CAMERA_FOR_ONE_BY_ONE_1.code
                ShotMode.ONE_BY_ONE_2 -> RequestCode.CAMERA_FOR_ONE_BY_ONE_2.code
            }
            // A standard capture intent without an output URI. onActivityResult reads the image
            // from the returned data URI.
            startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), requestCode)
        }
    }

    /**
     * Draws 1 to 100 uniformly and buckets the draw into a multiple of 10 from 0 to 90. The bucket
     * sizes give 8% for 90, 15% for 80, 18% each for 70 and 60, 15% for 50, 10% for 40, 7% for 30,
     * 5% for 20, 3% for 10 and 1% for 0. For example, a draw of 65 returns 70.
     */
    private fun randomPoint(): Int {
        val point = Random().nextInt(100) + 1
        if (point > 92) return 90
        if (point > 77) return 80
        if (point > 59) return 70
        if (point > 41) return 60
        if (point > 26) return 50
        if (point > 16) return 40
        if (point > 9) return 30
        if (point > 4) return 20
        if (point > 1) return 10
        return 0
    }

    // Picks a new point that differs from the previous one by more than 10
    private fun nextTotalPoint(): Int {
        val point = randomPoint()
        // The previous value is the stored multiple of 10. A previous value of -1 means there is
        // none, so the check is skipped. Otherwise at most three of the ten outcomes are rejected,
        // so the recursion ends quickly. With a previous 60, a draw of 50, 60 or 70 is drawn again.
        val previous = WeldevikApplication.preferences.compatibilityPoints
        if (previous != -1 && (point == previous || (point == (previous + 10) || point == (previous - 10)))) {
            return nextTotalPoint()
        }
        // The accepted value becomes the base of totalPoints before createTriviaResult adds its
        // offset.
        totalPoints = point
        return point
    }

    /**
     * Builds a random result for the first five questions. The list must hold at least five
     * entries, or get(i) throws.
     */
    private fun createTriviaResult(questions: ArrayList<TriviaQuestion>): TriviaResult {
        val triviaResult = TriviaResult()
        val random: Random = Random()
        // points1 ranges from 0 to 10 and points2 from 0 to 9.
        val points1: Int = random.nextInt(11)
        val points2: Int = random.nextInt(10)

        val point: Int = nextTotalPoint()
        // Stored right away, so the next call of nextTotalPoint compares against this value.
        WeldevikApplication.preferences.compatibilityPoints = point
        //Keep track of total points
        totalPoints += if (totalPoints != 90) points2 else points1

        // Arrays to store the trait reach percent points and points
        val trace = FloatArray(6)
        // Only indices 0 to 4 of these six-slot arrays are filled and read.
        val pointTrace = FloatArray(6)
        val stars = IntArray(6)

        // Generate random trace values and calculate points
        for (i in 0..4) {
            trace[i] = Random().nextFloat() //Generate some random value to calculate trait points based on user points
            // Each trait percentage is a random share of totalPoints. For example, a random 0.5
            // with totalPoints 74 gives 37.
            pointTrace[i] = (trace[i] * (totalPoints / 100f)) //Trait point for reference
            pointTrace[i] = pointTrace[i] * 100 //Convert reach points into percentage value
        }

        // Calculate star ratings based on trace values
        for (j in 0..4) {
            // Buckets the percentage into a point value. For example, 37 is at least 30 but below
            // 55, so it gets 12.
            stars[j] = when {
                pointTrace[j] >= 100 -> 20
                pointTrace[j] >= 55 -> 16
                pointTrace[j] >= 30 -> 12
                pointTrace[j] >= 10 -> 8
                else -> 4
            }
        }

        for (i in 0..4) {
            when (i) {
                0 -> {
                    triviaResult.setTraitOneName(questions.get(i).traitName)
                    triviaResult.setTraitOnePoint(stars[i])
                    triviaResult.setTraitOneId(questions.get(i).questionId)
                }
                1 -> {
                    triviaResult.setTraitTwoName(questions.get(i).traitName)
                    triviaResult.setTraitTwoPoint(stars[i])
                    triviaResult.setTraitTwoId(questions.get(i).questionId)
                }
                2 -> {
                    triviaResult.setTraitThreeName(questions.get(i).traitName)
                    triviaResult.setTraitThreePoint(stars[i])
                    triviaResult.setTraitThreeId(questions.get(i).questionId)
                }
                3 -> {
                    triviaResult.setTraitFourName(questions.get(i).traitName)
                    triviaResult.setTraitFourPoint(stars[i])
                    triviaResult.setTraitFourId(questions.get(i).questionId)
                }
                4 -> {
                    triviaResult.setTraitFiveName(questions.get(i).traitName)
                    triviaResult.setTraitFivePoint(stars[i])
                    triviaResult.setTraitFiveId(questions.get(i).questionId)
                    // The total is written once, together with the fifth trait.
                    triviaResult.setTotalPoints(totalPoints)
                }
            }
        }
        return triviaResult;
    }

    private fun showTriviaResult(result: TriviaResult) {
        // Set before rendering so that repeated confirm taps do not start a second result.
        resultShown = true
        val view = layoutInflater.inflate(R.layout.ic_trivia_answer_layout, null, false)
        val llTriviaAnswerWrapper: LinearLayout? = findViewById(R.id.llTriviaAnswerWrapper)
        // The rendered view is added only if the activity layout has the wrapper. The capture
        // below works on the view either way.
        llTriviaAnswerWrapper?.addView(view)

        // Initialize UI elements
        val firstTrait = view.findViewById<TraitPointIndication>(R.id.firstTrait)
        val secondTrait = view.findViewById<TraitPointIndication>(R.id.secondTrait)
        val thirdTrait = view.findViewById<TraitPointIndication>(R.id.thirdTrait)
        val fourthTrait = view.findViewById<TraitPointIndication>(R.id.fourthTrait)
        val fifthTrait = view.findViewById<TraitPointIndication>(R.id.fifthTrait)

        val totalPercent = view.findViewById<TextView>(R.id.totalPercent)
        val percentFull = view.findViewById<LinearLayout>(R.id.percent_full)
        val percentage = view.findViewById<LinearLayout>(R.id.percentage)
        val imageView = view.findViewById<CustomImageView>(R.id.photo_image_view)
        val templateFrame = view.findViewById<ConstraintLayout>(R.id.template_frame)
        val dateTime = view.findViewById<CurvedTextView>(R.id.dateTime)

        // Populate traits
        firstTrait.setTrait(result.getTraitOneId(), result.getTraitOneName()!!, result.getTraitOnePoint())
        secondTrait.setTrait(result.getTraitTwoId(), result.getTraitTwoName()!!, result.getTraitTwoPoint())
        thirdTrait.setTrait(result.getTraitThreeId(), result.getTraitThreeName()!!, result.getTraitThreePoint())
        fourthTrait.setTrait(result.getTraitFourId(), result.getTraitFourName()!!, result.getTraitFourPoint())
        fifthTrait.setTrait(result.getTraitFiveId(), result.getTraitFiveName()!!, result.getTraitFivePoint())

        // Set date and total percentage
        dateTime.text= AppUtils.getCurrentDate(this)
        // A total of exactly 100 switches to the full-score layout, and any other total shows the
        // number. Since totalPoints is a multiple of 10 plus a small offset, 100 needs a base of
        // 90 with points1 of 10.
        if (result.getTotalPoints()==100) {
            percentage.setVisibility(View.GONE)
        }else {
            percentFull.setVisibility(View.GONE)
            totalPercent.text = result.getTotalPoints().toString()
        }

        imageView.setImage(imageUri)
        // Measures with unspecified specs, so measuredWidth and measuredHeight are set for
        // captureTwoView even if the view was never laid out.
        view.measure(0, 0)
        // Capture the result after a short delay and print it
        object : CountDownTimer(2000, 100) {
            override fun onTick(millisUntilFinished: Long) {
                // Not used
            }

            // Captures the image and template together, saves the bitmap, compresses it with the
            // stored quality setting, and starts the print from the compressed file.
            override fun onFinish() {
                val finalBitmap = captureTwoView(imageView, templateFrame)
                val file = MediaSaver.saveBitmap(
                    finalBitmap, MediaSaver.getOutputDir(this@CompImageSelectMethodActivity),
                    "compatibility_img_output"
                )
                outputPath = ImageCompressor.compress(
                    file.path, WeldevikApplication.preferences.imageQuality,
                    MediaSaver.getOutputDir(this@CompImageSelectMethodActivity)
                )
                printImage(outputPath!!)
            }
        }.start()
    }

    /**
     * Both views are drawn from the same origin into a bitmap sized by the top view's measured
     * size. The bottom view paints over the top view, and areas left undrawn stay transparent.
     */
    private fun captureTwoView(topView: View, bottomView: View): Bitmap {
        // Measure the top view
        val width = topView.measuredWidth
        val height = topView.measuredHeight
        topView.measure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        )

        // Create a bitmap with the size of the top view
        val combinedBitmap = Bitmap.createBitmap(
            width,
            height,
            Bitmap.Config.ARGB_8888
        )
        // Bitmap.createBitmap throws if the measured width or height is zero, so the view must
        // have been measured first.
        val canvas = android.graphics.Canvas(combinedBitmap)

        // Draw the top view first
        topView.draw(canvas)

        // Draw the bottom view over it
        bottomView.draw(canvas)

        return combinedBitmap
    }

    /**
     * Renders a laid-out view onto a white bitmap of its current size. A view that has not been
     * laid out yet has width or height 0, and createBitmap then throws.
     */
    private fun captureView(view: View): Bitmap {
            // Define the size for the bitmap
            val width = view.width
            val height = view.height

            // Measure the view
            view.measure(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
            )

            // Create a bitmap of the specified size
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

            // Create a canvas with the bitmap
            val canvas = Canvas(bitmap)

            // Draw a white background on the canvas
            canvas.drawColor(Color.WHITE)

            // Render the view onto the canvas
            view.draw(canvas)

            return bitmap
    }


    /**
     * The four paper, film, jam and cover errors get the retry dialog. Any other detail, including
     * null, gets the negative dialog.
     */
    private fun showSendError(status: ResultCode, error: ErrorDetail?) {
        when (error) {
            ErrorDetail.CAMERA_NO_PAPER_ERROR,
            ErrorDetail.CAMERA_NO_FILM_ERROR,
            ErrorDetail.CAMERA_JAMMED_ERROR,
            ErrorDetail.CAMERA_COVER_OPEN_ERROR -> {
                createAlertDialog(
                    RetryDialogBuilder(
                        status,
                        error,
                        this
                    )
                ).show()
            }
            else -> {
                createAlertDialog(
                    NegativeDialogBuilder(
                        status,
                        error,
                        this
                    )
                ).show()
            }
        }
    }

    override fun backClick(view: View) {
        // The toolbar back button follows the same layered steps as system back.
        onBackPressed()
    }

    companion object {
        /**
         * Log prefix for the print pipeline messages.
         */
        internal val TAG = "ImageSelectMethod"
        /**
         * Puts the diagnosis type under the key that onCreate reads.
         */
        fun launch(context: Context, type: Int) {
            val i = Intent(context, CompImageSelectMethodActivity::class.java)
            i.putExtra("diagnos_type", type)
            context.startActivity(i)
        }

        /** The compressed result file of the last print, for a retry. */
        fun getOutputPath(activity: CompImageSelectMethodActivity): String? = activity.outputPath

        /** Prints the file at path again (the retry of a failed print). */
        fun startPrinting(activity: CompImageSelectMethodActivity, path: String) = activity.printImage(path)

        /** Whether the print dialog's cancel abandoned the transfer (a late step then stops). */
        internal fun isCancelRequested(activity: CompImageSelectMethodActivity): Boolean = activity.isSending

        /**
         * Lets outside code set or clear the same flag that the dialog's cancel and a failed
         * transfer set.
         */
        internal fun setCancelRequested(activity: CompImageSelectMethodActivity, requested: Boolean) {
            activity.isSending = requested
        }

        /** The print's next step once the LED is set: the picture goes to the printer. */
        internal fun continueTask(
            task: Ref.ObjectRef<WeldevikTask?>, activity: CompImageSelectMethodActivity, view: TextView?, path: String, bytes: ByteArray
        ) = activity.sendImage(task, activity, view, path, bytes)
    }
}
