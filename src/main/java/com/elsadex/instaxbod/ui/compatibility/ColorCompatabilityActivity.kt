/*
 * Runs a two-person colour compatibility test: each person picks a colour, the two picks are
 * turned into a score, and a result image is built and sent to a Bluetooth printer. Picks flow
 * from the CustomColorSelector callback into currentHex and bgColorProperties, and
 * onNextButtonClick copies them into the first or second person's fields after a loading
 * animation, with personMode tracking whose turn it is. Once both picks are stored, a completion
 * dialog offers printing, reselecting or closing. Printing runs showResult, which scores the pair,
 * masks a gradient of both colours, captures and compresses the views and hands the file to
 * sendToPrinter. The print path then chains callbacks through colour pattern, image transfer and
 * print command, sharing the printing and sending flags and the window flags across the steps.
 */
package com.elsadex.instaxbod.ui.compatibility

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.PathInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.elsadex.instaxbod.WeldevikApplication
import analytics3.AnalyticsLogger
import analytics3.ColorTone
import analytics3.ImageSourceType
import analytics3.LinkAction
import analytics3.StepOption as PhotoCount
import analytics3.PrintFeature
import analytics3.PrintQuality as TestMethod
import com.elsadex.instaxbod.components.CurvedTextView
import com.elsadex.instaxbod.components.CustomColorSelector
import com.elsadex.instaxbod.components.DialogHelper
import app.history.entity.PrintHistory
import app.log.LogHub
import com.elsadex.instaxbod.model.BgColorProperties
import com.elsadex.instaxbod.model.ColorPattern
import com.elsadex.instaxbod.ui.compatibility.CommandCallbackAdapter
import app.bluetooth.device.WeldevikPrinter
import com.elsadex.instaxbod.ui.compatibility.CommandResultCallback as ResultCallback
import app.bluetooth.device.ResultCode
import weldevik.enums.ErrorDetail
import app.compress.ImageCompressor
import weldevik.enums.PatternMode
import weldevik.enums.PrintMode
import weldevik.task.ImageTransferTask
import weldevik.task.WeldevikTask
import weldevik.task.PrintImageHandler as PrintTask
import tracker.EventTracker as UsageRecorder
import analytics4.ScreenTracker
import com.elsadex.instaxbod.ui.BaseActivity
import com.elsadex.instaxbod.ui.settings.BtConnectionActivity
import app.weldevik.state.DiagnosisType
import app.weldevik.state.Screen
import events.PrintEventParams as PrinterRecord
import tracker.FeatureType as TestCategory
import tracker.TestType as TestKind
import app.image.AppUtils
import com.elsadex.instaxbod.utils.ColorConverter
import app.image.ColorPatternBuilder
import utils.Constants
import app.image.DateUtils2 as DateUtils
import util.ErrorMessageUtil as ErrorMessages
import utils.HistoryType
import app.image.MediaSaver
import com.elsadex.instaxminiLink.R
import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.util.Date
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.ceil
import org.json.JSONObject

/**
 * Every step runs on the main thread, or is posted back to it with runOnUiThread from printer
 * callbacks, so the fields below are read and written from one thread except inside the
 * history-saving thread.
 */
class ColorCompatabilityActivity : BaseActivity() {


    /**
     * Hex string of the colour most recently applied by the selector animation; it is copied into
     * firstHex or secondHex when the matching person's step is confirmed.
     */
    private var currentHex = ""

    /**
     * Both values must be strings that Color.parseColor accepts before createGradientBitmap runs;
     * they are filled by switchToSecondPerson and finishSecondPerson.
     */
    private var firstHex = ""
    private var secondHex = ""

    /**
     * Parsed in onCreate from the "image_uri" extra, and decoded with MediaStore in showResult as
     * the photo behind the gradient.
     */
    lateinit var imageUri: Uri
    lateinit var testMethod: TestMethod
    lateinit var photoCount: PhotoCount
    private var userImageSource1: ImageSourceType? = null
    private var userImageSource2: ImageSourceType? = null
    /**
     * Assigned in showResult from the inflated result layout; applyMaskOverlay writes into it, so
     * it must be set before any mask is applied.
     */
    lateinit var gradientImageView: ImageView
    /**
     * Holds the last masked gradient produced by applyMaskOverlay; it stays uninitialised until a
     * score has been shown.
     */
    lateinit var resultBitmap: Bitmap

    /**
     * Integer parts of the hue and brightness taken from bgColorProperties at each person's
     * confirmation; calculateScore works only on the differences between the first and second
     * values.
     */
    private var firstHue = 0
    private var secondHue = 0
    private var firstBrightness = 0
    private var secondBrightness = 0

    /**
     * Whose colour the selector is currently collecting; handleBack, onNextButtonClick and
     * updatePersonUi all branch on it.
     */
    private enum class PersonMode {
        FIRST_PERSON,   // Left person
        SECOND_PERSON   // Right person
    }

    private var personMode = PersonMode.FIRST_PERSON

    /**
     * Created on the first sendToPrinter call with a cancel action, and replaced in
     * startPrintPattern4 by a dialog with no cancel action for the printing phase.
     */
    private var printDialog: Dialog? = null
    /**
     * Despite its name, true means the current job has been stopped, by the dialog's cancel action
     * or by a failed transfer; the later steps check it and stop continuing the chain.
     */
    private var printing = false
    /**
     * Set by showResult and cleared on failure or stop, so that a second tap on the print button
     * cannot start another capture while one is running.
     */
    private var sending = false
    /**
     * Path of the compressed result image; showPrintError's retry button sends this same file
     * again.
     */
    private var savedImagePath: String? = null

    /**
     * Writes the extras under the exact keys that onCreate reads back, so any rename must be made
     * in both places.
     */
    companion object Launcher {
        private val TAG = "CompatColorDiagnosis"
        fun start(
            context: Context,
            imageUri: String,
            testMethod: TestMethod,
            photoCount: PhotoCount,
            userImageSource1: ImageSourceType?,
            userImageSource2: ImageSourceType?
        ) {
            val intent = Intent(context, ColorCompatabilityActivity::class.java)
            intent.putExtra("image_uri", imageUri)
            intent.putExtra("test_method", testMethod)
            intent.putExtra("photo_count", photoCount)
            intent.putExtra("user_image_source_1", userImageSource1)
            intent.putExtra("user_image_source_2", userImageSource2)
            context.startActivity(intent)
        }
    }

    private var bgColorProperties = BgColorProperties()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_compat_color_picker)
        ScreenTracker().trackColorCompatibilityScreen()
        // The !! and the casts below assume the activity was opened through Launcher.start;
        // opening it without these extras throws here.
        val bundle = intent.extras!!
        val uriString = bundle.getString("image_uri")
        imageUri = Uri.parse(uriString)
        testMethod = intent.getSerializableExtra("test_method") as TestMethod
        photoCount = intent.getSerializableExtra("photo_count") as PhotoCount
        userImageSource1 = intent.getSerializableExtra("user_image_source_1") as? ImageSourceType
        userImageSource2 = intent.getSerializableExtra("user_image_source_2") as? ImageSourceType
        val nextButton = findViewById<RelativeLayout>(R.id.nextButton)

        // Button starts disabled — no colour selected yet
        nextButton.isEnabled = false
        nextButton.alpha = 0.3f
        // Sets up the first person's screen directly rather than through updatePersonUi, which
        // would also hide the selected colour view.
        findViewById<TextView>(R.id.titleTextView).text = resources.getText(R.string.compat_color_picker_title_left);
        findViewById<ImageView>(R.id.personImageView).setImageResource(R.drawable.icon_compa_two_shot_left)
        // Shared across selector callbacks so that a new pick can tell whether the previous grow
        // animation is still running.
        var animator: ValueAnimator? = null
        findViewById<CustomColorSelector>(R.id.colorSelector)
            .setColorSelectionCallback(object : CustomColorSelector.ColorSelectionCallback {
                // Every pick enables the next button, but currentHex and bgColorProperties are
                // only updated when the animation starts, so a pick made while the previous
                // animation is running returns early and leaves the earlier colour recorded.
                override fun onColorSelected(hexColor: String) {
                    val nextButton = findViewById<RelativeLayout>(R.id.nextButton)
                    nextButton.isEnabled = true
                    nextButton.alpha = 1.0f
                    val oa = animator
                    if (oa != null && oa.isRunning) return
                    // Animates from 0 to the swatch's current width, so the swatch grows from
                    // nothing to its laid-out size; if the view has not been laid out yet its
                    // width is 0 and the animation ends at 0.
                    animator = ValueAnimator.ofFloat(
                        0f,
                        findViewById<ImageView>(R.id.selectedColorImageView).width.toFloat()
                    )
                    animator?.apply {
                        addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationStart(animation: Animator) {
                                findViewById<ImageView>(R.id.selectedColorImageView).visibility = View.VISIBLE
                                findViewById<ImageView>(R.id.selectedColorImageView).drawable.setTint(
                                    Color.parseColor(hexColor)
                                )
                                // Both values are set when the animation starts rather than when
                                // the callback fires, which is why the early return above skips
                                // them.
                                currentHex = hexColor.toString()

                                bgColorProperties = ColorConverter.toBgColorProperties(Color.parseColor(hexColor))
                            }
                        })
                        duration = 250L
                        // The second control point's y value of 2.92 makes the curve overshoot, so
                        // the swatch grows beyond its final size before settling back over the 250
                        // ms.
                        val pathInterpolator = PathInterpolator(0.12f, 2.92f, 0.33f, 0.14f)
                        interpolator = pathInterpolator
                        addUpdateListener {
                            findViewById<ImageView>(R.id.selectedColorImageView).apply {
                                // Width and height are set to the same animated value, keeping the
                                // swatch square while it grows.
                                layoutParams.height = (it.animatedValue as Float).toInt()
                                layoutParams.width = (it.animatedValue as Float).toInt()
                                requestLayout()
                            }
                        }
                        start()
                    }
                }
            })


        nextButton.setOnClickListener { onNextButtonClick(this, it) }
    }

    /**
     * Both branches show the same loading animation and then, 1800 ms later, continue on the main
     * looper; a tap is ignored while the button is disabled, which is the case until a colour has
     * been picked for the current person.
     */
    private fun onNextButtonClick(thisRef: ColorCompatabilityActivity, it: View) {

        val btn = thisRef.findViewById<RelativeLayout>(R.id.nextButton)

        if (!btn.isEnabled) return

        when (thisRef.personMode) {
            PersonMode.FIRST_PERSON -> {
                // Save first person data, show loading, switch to second person
                thisRef.showLoadingGif(R.drawable.ani_loading_colorcompa)
                Handler(Looper.getMainLooper()).postDelayed({
                    switchToSecondPerson(thisRef)
                }, 1800L)
            }

            PersonMode.SECOND_PERSON -> {
                // Show loading GIF then show the complete dialog
                thisRef.showLoadingGif(R.drawable.ani_loading_colorcompa)
                Handler(Looper.getMainLooper()).postDelayed({
                    finishSecondPerson(thisRef)
                }, 1800L)
            }
        }
    }

    /**
     * Runs from the delayed post in onNextButtonClick, so the loading view added by showLoadingGif
     * is removed first; otherwise each later tap would stack another loading view in the
     * container.
     */
    private fun switchToSecondPerson(thisRef: ColorCompatabilityActivity) {
        // 1. Clear loading GIF
        val container = thisRef.findViewById<LinearLayout>(R.id.gifContainer)
        container.visibility = View.GONE
        container.removeAllViews()

        // 2. Save first person data
        thisRef.personMode = PersonMode.SECOND_PERSON
        // Takes whatever the last completed selector animation left in currentHex and
        // bgColorProperties; hue and brightness are truncated to Int here.
        thisRef.firstHex = thisRef.currentHex
        thisRef.firstHue = thisRef.bgColorProperties.colorHue.toInt()
        thisRef.firstBrightness = thisRef.bgColorProperties.colorBrightness.toInt()

        // 3. Update title to Right Person
        thisRef.updatePersonUi()

        // 4. Reset Finish button to disabled
        val nextBtn = thisRef.findViewById<RelativeLayout>(R.id.nextButton)
        // Disabled again so the second person cannot confirm without picking; the swatch itself is
        // hidden by updatePersonUi.
        nextBtn.isEnabled = false
        nextBtn.alpha = 0.3f
    }
    /**
     * Mirrors switchToSecondPerson for the right person, but leaves personMode at SECOND_PERSON
     * and opens the completion dialog instead of changing the UI.
     */
    private fun finishSecondPerson(thisRef: ColorCompatabilityActivity) {
        // 1. Clear loading GIF
        val container = thisRef.findViewById<LinearLayout>(R.id.gifContainer)
        container.visibility = View.GONE
        container.removeAllViews()

        // 2. Save second person data
        thisRef.secondHex = thisRef.currentHex
        thisRef.secondHue = thisRef.bgColorProperties.colorHue.toInt()
        thisRef.secondBrightness = thisRef.bgColorProperties.colorBrightness.toInt()

        // 3. Show the complete dialog
        thisRef.showCompleteDialog()
    }
    /**
     * Hides the selected colour swatch and swaps title, icon and question text to match
     * personMode; callers reset the next button themselves.
     */
    private fun updatePersonUi() {
        findViewById<ImageView>(R.id.selectedColorImageView).visibility = View.GONE
        when (personMode) {
            PersonMode.FIRST_PERSON -> {
                findViewById<TextView>(R.id.titleTextView).text =
                    resources.getText(R.string.compat_color_picker_title_left)
                findViewById<ImageView>(R.id.personImageView).setImageResource(R.drawable.icon_compa_two_shot_left)
                findViewById<TextView>(R.id.questionTextView).text =
                    resources.getText(R.string.color_picker_person_left_question)
            }

            PersonMode.SECOND_PERSON -> {
                findViewById<TextView>(R.id.titleTextView).text =
                    resources.getText(R.string.compat_color_picker_title_right)
                findViewById<ImageView>(R.id.personImageView).setImageResource(R.drawable.icon_compa_two_shot_right)
                findViewById<TextView>(R.id.questionTextView).text =
                    resources.getText(R.string.color_picker_person_right_question)
            }
        }
    }


    /**
     * Draws a left-to-right linear gradient from the first person's colour to the second's into a
     * new ARGB_8888 bitmap of the requested size; Color.parseColor throws IllegalArgumentException
     * if either string is not a colour it recognises.
     */
    private fun createGradientBitmap(width: Int, height: Int): Bitmap {
        val gradientDrawable = GradientDrawable(
            GradientDrawable.Orientation.LEFT_RIGHT,
            intArrayOf(
                Color.parseColor(firstHex),  // Left Person color
                Color.parseColor(secondHex)   // Right Person color
            )
        ).apply {
            cornerRadius = 0f
        }
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = android.graphics.Canvas(bitmap)
        gradientDrawable.setBounds(0, 0, canvas.width, canvas.height)
        gradientDrawable.draw(canvas)

        return bitmap
    }


    /**
     * Inflates a loading view into gifContainer and lets Glide play the given drawable resource,
     * using the same resource as the placeholder; the caller removes it later by clearing the
     * container.
     */
    fun showLoadingGif(resId: Int){

        val inflater: LayoutInflater = this?.layoutInflater!!
        val container = findViewById<LinearLayout>(R.id.gifContainer)
        val gifView = inflater.inflate(R.layout.color_selected_gif_layout, container, false)
        val largeImageView: ImageView = gifView.findViewById(R.id.gifProgressImageview)
        setTouchAlphaListeners(largeImageView)
        Glide.with(this)
            .load(resId)
            .placeholder(resId)
            .into(largeImageView)
        container.addView(gifView)
        container.visibility = View.VISIBLE
    }

    /**
     * The toolbar back action and the system back key both go through onBackPressedHandler, so
     * both follow the same person-step logic.
     */
    override fun backClick(view: View) {
        onBackPressedHandler()
    }

    /**
     * Scores the pair from 0 upward by comparing hue difference and brightness difference; the hue
     * part falls linearly from 100 at a difference of 0 to 50 at 90, rises back to 100 at 180,
     * falls to 50 at 270 and returns to 100 at 360, and 40 % of the brightness difference is then
     * subtracted.
     */
    fun calculateScore(): Int {
        val saturation = abs(firstBrightness - secondBrightness)
        LogHub.instance.logInfo("Saturation : $saturation")
        val hue = abs(firstHue - secondHue)
        LogHub.instance.logInfo("Hue : $hue")
        val degree = 90
        val percentage = 50
        // temp is 100 minus 50 points per 90 degrees of hue difference, truncated; for a hue
        // difference of 200, 50 * 2.22 gives 111, so temp becomes -11.
        var temp = ((percentage * (hue.toDouble() / degree)).toInt())
        temp = 100 - temp
        LogHub.instance.logInfo("temp : $temp")
        var result = 0
        // Each branch folds temp back into a V shape: 90 gives 50, 120 gives 100 - 34 = 66, 200
        // gives -11 + 100 = 89 and 300 gives -(100 - 166) = 66.
        if (hue <= degree) {
            result = 1 * temp
        } else if (hue > degree && hue <= degree * 2) {
            result = 100 - temp
        } else if (hue > degree * 2 && hue <= degree * 3) {
            result = temp + 100
        } else if (hue > degree * 3) {
            result = -1 * temp
        }
        LogHub.instance.logInfo("Result : $result")
        val alpha = 40
        // Example: hues 30 and 120 give result 50, brightness 80 and 20 give a difference of 60,
        // and |50 - 60 * 40 / 100| = 26, which ceil keeps at 26; abs turns a penalty larger than
        // the hue part into a positive score.
        val total = abs(result - (saturation * alpha / 100.0F))
        val percentage1: Double = ceil(total.toDouble())
        LogHub.instance.logInfo("Percentage : $total")
        return percentage1.toInt()
    }

    /**
     * Composes the result screen, waits two seconds, captures it to a file and starts printing;
     * sending is set at once so the dialog's print button will not call this again while the job
     * is running.
     */
    @Synchronized
    fun showResult() {
        sending = true
        val inflater: LayoutInflater = layoutInflater
        val container = findViewById<LinearLayout>(R.id.resultContainer)
        val resultResultLayout: View = inflater.inflate(R.layout.color_match_test_result, container, false)

        // The result layout is added on top of whatever resultContainer already holds; nothing
        // here removes an earlier result.
        container?.addView(resultResultLayout)
        val viewToScreenShot: ImageView = resultResultLayout.findViewById(R.id.sourceImageView)
        gradientImageView = resultResultLayout.findViewById(R.id.gradientImageView)
        val halrCircle: ConstraintLayout = resultResultLayout.findViewById(R.id.halfCircleConstraint)
        val captionTextView = resultResultLayout.findViewById<CurvedTextView>(R.id.dateTime)
        val resultTv = resultResultLayout.findViewById<TextView>(R.id.totalPercent)

        val percentage = calculateScore()
        resultTv.text = percentage.toString()

        // Apply mask overlay based on score range

        if (0 <= percentage && percentage < 21) {
            applyMaskOverlay(R.drawable.ico_print_mask_colorcompa_001)
        } else if (21 <= percentage && percentage < 51) {
            applyMaskOverlay(R.drawable.ico_print_mask_colorcompa_002)
        } else if (51 <= percentage && percentage < 71) {
            applyMaskOverlay(R.drawable.ico_print_mask_colorcompa_003)
        } else if (71 <= percentage && percentage < 101) {
            applyMaskOverlay(R.drawable.ico_print_mask_colorcompa_004)
        }


        captionTextView.setTopAlignCorrectionFactor(20)
        captionTextView.text = AppUtils.formatMonthAndDay(this)

        // MediaStore.Images.Media.getBitmap decodes the full photo on the main thread from the URI
        // passed in at launch.
        viewToScreenShot.setImageBitmap(MediaStore.Images.Media.getBitmap(contentResolver, imageUri))
        // calculating the total width and height  of the screenshot area
        resultResultLayout.measure(0, 0)
        // Used only as a two-second delay on the main thread; onTick does nothing and all the work
        // happens in onFinish.
        object : CountDownTimer(2000, 100) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {

                // --- Capture View ---
                val resultBitmap = captureViews(viewToScreenShot, gradientImageView)
                gradientImageView.visibility = View.GONE
                viewToScreenShot.setImageBitmap(resultBitmap)

                val screenShotFile = MediaSaver.saveBitmap(
                    captureViews(viewToScreenShot, halrCircle),
                    MediaSaver.getOutputDirectory(this@ColorCompatabilityActivity), "compatibility_img_output"
                )
                Log.i("File Uri", screenShotFile.toString())

                // --- Compress Image ---


                savedImagePath = ImageCompressor.compress(
                    screenShotFile.path,
                    WeldevikApplication.preferences.imageQuality,
                    MediaSaver.getOutputDirectory(this@ColorCompatabilityActivity)
                )

                sendToPrinter(savedImagePath!!)
            }
        }.start()
    }

    // Avoids child's background drawable interfering when capturing cardview
    private fun captureViews(view1: View, view2: View): Bitmap {
        val totalWidth = view1.measuredWidth
        val totalHeight = view1.measuredHeight
        view1.measure(
            View.MeasureSpec.makeMeasureSpec(totalWidth, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(totalHeight, View.MeasureSpec.EXACTLY)
        )
        val viewsToBitmap =
            Bitmap.createBitmap(totalWidth, totalHeight, Bitmap.Config.ARGB_8888)
        val canvas2 = Canvas(viewsToBitmap)
        view1.draw(canvas2)
        view2.draw(canvas2)
        return viewsToBitmap
    }

    /**
     * Records the completed job under the same printId as logPrintSuccessEventsToGA4; the photo
     * count is passed in two positions and every other numeric field is zero.
     */
    private fun logMatchTestStart(printId: String) {
        val originalTones = PrintFeature.MATCH_TEST
        val photoCount = this.photoCount.value

        AnalyticsLogger.instance.logPrintJob(
            printId,
            originalTones,
            photoCount,
            0,
            0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            photoCount, 0, 0, 0
        )
    }

    /**
     * The dialog cannot be cancelled by touch or back key, so the user must leave through one of
     * its three buttons.
     */
    private fun showCompleteDialog() {
        ScreenTracker().trackQuickDiagnosisPrint()
        val dialog = Dialog(this@ColorCompatabilityActivity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_color_picker_complete)
        // The layout is shared with the quick diagnosis, whose confirm buttons this dialog has no use for.
        dialog.findViewById<View>(R.id.llRGB).visibility = View.GONE
        dialog.findViewById<View>(R.id.llCmyk).visibility = View.GONE
        setTouchAlphaListeners(
            dialog.findViewById<LinearLayout>(R.id.print_dialog_button),
            dialog.findViewById<LinearLayout>(R.id.reselect_dialog_button),
            dialog.findViewById<LinearLayout>(R.id.close_dialog_button)
        )
        dialog.findViewById<LinearLayout>(R.id.print_dialog_button)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {

                    // In one branch the activity window stops taking touches while the result is
                    // composed; the flag is cleared in sendToPrinter and in the failure paths. The
                    // dialog stays open, and the sending check stops a second run of showResult.
                    if (WeldevikApplication.companion.isPowerOffEnabled) {
                        window.setFlags(
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        )
                        if (!sending) showResult()
                    } else {
                        // Otherwise, once the location permission check succeeds, touches are
                        // enabled again and the Bluetooth connection screen is opened instead of
                        // printing.
                        checkLocationPermissions("btnSettings") {
                            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                            BtConnectionActivity.start(this@ColorCompatabilityActivity)
                        }
                    }



                }
            })

        dialog.findViewById<LinearLayout>(R.id.reselect_dialog_button)
            .setOnClickListener(object : View.OnClickListener {
                // Returns to the first person's step; the stored colours are kept until the next
                // confirmations overwrite them.
                override fun onClick(v: View?) {
                    // case of re-selecting - reset to Left Person
                    personMode = PersonMode.FIRST_PERSON
                    val nextBtn = findViewById<RelativeLayout>(R.id.nextButton)
                    nextBtn.isEnabled = false
                    nextBtn.alpha = 0.3f
                    updatePersonUi()
                    dialog.dismiss()
                }
            })

        dialog.findViewById<LinearLayout>(R.id.close_dialog_button)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {

                    CompDiagnoseSelectActivity.start(this@ColorCompatabilityActivity)
                    finish()

                }
            })

        dialog.show()

    }

    /**
     * Reads the compressed image into memory, shows the sending dialog and starts the print chain.
     * currentTask is a shared holder that sendImageStatic fills once the transfer starts, so the
     * cancel action can reach the running task.
     */
    private fun sendToPrinter(imagePath: String) {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val currentTask = Ref.ObjectRef<Any?>()

        printing = false
        if (printDialog == null) {
            // The cancel action marks the job as stopped through printing, cancels the transfer
            // task if one has started, clears the connected state and screen-on flag, and plays
            // the button-click colour pattern.
            printDialog = DialogHelper.createPrintingStatusDialog(this) {
                printing = true
                (currentTask.element as WeldevikTask?)?.cancel()
                WeldevikApplication.companion.isConnected = false
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                val colorPattern = AppUtils.loadColorPattern(
                    this@ColorCompatabilityActivity,
                    AppUtils.UiAction.BUTTON_CLICK
                )
                playColorPattern(PatternMode.NORMAL, colorPattern) {}
                it.dismiss()
            }
        }
        val printTitle = printDialog?.findViewById<TextView>(R.id.txtPrintTitle)

        val file = File(imagePath)
        // The file length is truncated to Int and a single read call is used to fill the whole
        // array.
        val length = file.length().toInt()
        val bytea = ByteArray(length)
        try {
            val ba = BufferedInputStream(FileInputStream(file))
            ba.read(bytea, 0, length)
            ba.close()

            printTitle?.text = getString(R.string.sending)
            // Checking isFinishing avoids showing a dialog for an activity that is closing, which
            // Android would reject with a window token error.
            if (!printDialog!!.isShowing && !this@ColorCompatabilityActivity.isFinishing) {
                printDialog?.show()
            }
            // Clear that flag just before we initiate the print
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)

            startPrintPattern(this@ColorCompatabilityActivity, imagePath, currentTask, printTitle, bytea)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        } catch (e: IOException) {
            e.printStackTrace()
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        }
    }

    /**
     * Plays the send pattern and then streams the image's dominant colours to the printer as a
     * timed pattern; the printer's answer continues the chain through onPrintResultCompleted.
     */
    private fun startPrintPattern(
        thisRef: ColorCompatabilityActivity,
        imagePath: String,
        currentTask: Ref.ObjectRef<Any?>,
        printTitle: TextView?,
        bytea: ByteArray
    ) {
        WeldevikApplication.companion.isConnected = true

        val colorPattern = AppUtils.loadColorPattern(thisRef, AppUtils.UiAction.SENDPRINT_IMAGE)
        val bluetoothCompletePattern = AppUtils.loadColorPattern(
            thisRef,
            AppUtils.UiAction.PRINT_COMPLETE
        )

        // The JSON asset supplies both the dominant-colour settings object passed to findColors
        // and the total pattern duration read below.
        val jsonInputStream = thisRef.assets.open(Constants.COLOR_PATTERN_JSON)
        val jsonString = jsonInputStream.bufferedReader().use(BufferedReader::readText)

        val topColorName =
            JSONObject(jsonString).getJSONObject(Constants.DOMINANT_COLOR_KEY)
        // Extract the dominant colours of the printed image
        val colorPatternBuilder = ColorPatternBuilder.instance.findColors(
            BitmapFactory.decodeFile(imagePath),
            topColorName
        )

        val afterColorPattern = AppUtils.loadColorPattern(
            thisRef,
            AppUtils.UiAction.POST_DOMINENT_COLOR
        )
        // Calculate timing
        val time = topColorName.getInt(Constants.PATTERN_DURATION_KEY)
        // The total duration is split evenly over the colours found; for example 5000 across 5
        // colours gives 1000 per step.
        val timeMs = time / colorPatternBuilder.size

        var list = ArrayList<Any>().apply { addAll(colorPatternBuilder) }

        // Pad or trim to exactly 100 entries
        while (list.size < 100) list.addAll(afterColorPattern.rgb24Patterns)
        while (list.size > 100) list.removeAt(list.size - 1)

        // The ON_PRINT pattern is sent only once the PATTERN_SWITCH pattern has finished playing.
        thisRef.playColorPattern(PatternMode.PATTERN_SWITCH, colorPattern) {
            WeldevikPrinter.getInstance().sendColorPattern(
                PatternMode.ON_PRINT,
                timeMs,
                0,
                list,
                object : ResultCallback {
                    override fun onResult(status: ResultCode, errorDetail: ErrorDetail?) {
                        thisRef.onPrintResultCompleted(status, errorDetail, bluetoothCompletePattern, bytea, printTitle, imagePath, currentTask)
                    }
                })
        }
    }

    /**
     * The colour pattern result is only logged; the chain continues to the image transfer whatever
     * the status.
     */
    private fun onPrintResultCompleted(
        status: ResultCode,
        errorDetail: ErrorDetail?,
        bluetoothCompletePattern: ColorPattern,
        bytea: ByteArray,
        printTitle: TextView?,
        imagePath: String,
        currentTask: Ref.ObjectRef<Any?>) {
        LogHub.instance.logInfo("$TAG, during print color set: $status($errorDetail)")
        activityPrintCompletion(bluetoothCompletePattern, bytea, printTitle, imagePath, currentTask)
    }
    /**
     * Plays the completion pattern and then, on the main thread, either starts the image transfer
     * or, if the job has been stopped meanwhile, only clears sending.
     */
    private fun activityPrintCompletion(
        bluetoothCompletePattern: ColorPattern,
        bytea: ByteArray,
        printTitle: TextView?,
        imagePath: String,
        currentTask: Ref.ObjectRef<Any?>
    ) {
        val thisRef: ColorCompatabilityActivity = this
        thisRef.playColorPattern(
            PatternMode.ON_PRINT_COMPLETION,
            bluetoothCompletePattern
        ) {
            thisRef.runOnUiThread {
                if (!thisRef.printing) {
                    thisRef.sendImageStatic(
                        currentTask,
                        thisRef,
                        printTitle,
                        imagePath,
                        bytea
                    )
                } else {
                    thisRef.sending = false
                }
            }
        }
    }

    /**
     * Transfers the image bytes with PrintMode.NONE, storing the transfer task for the cancel
     * action and reporting percentage progress in the dialog's title.
     */
    private fun sendImageStatic(
        currentTask: Ref.ObjectRef<Any?>,
        thisRef: ColorCompatabilityActivity,
        view: TextView?,
        imagePath: String,
        bs: ByteArray
    ) {
        WeldevikPrinter.getInstance().sendImage(bs, PrintMode.NONE, callback = object : CommandCallbackAdapter<ImageTransferTask> {
            override fun onStart(task: ImageTransferTask) {
                currentTask.element = task
                LogHub.instance.logInfo("$TAG, sending image")
            }

            override fun onResult(status: ResultCode, errorDetail: ErrorDetail?) {
                LogHub.instance.logInfo("$TAG, send print image : $status($errorDetail)")
                thisRef.runOnUiThread {
                    sendImage(status, thisRef, errorDetail, view, imagePath)
                }
            }

            override fun onProgress(progress: Int) {
                thisRef.runOnUiThread {
                    view?.text = thisRef.getString(R.string.sending) + " " + progress + "%"
                }
            }

            override fun onPending() {}
        })
    }


    /**
     * On OK with the job still running it moves on to the print command; on any other result it
     * clears both window flags, the connected state and sending, shows an error unless the
     * transfer was cancelled or the job stopped, logs the outcome and marks the job as stopped.
     */
    private fun sendImage(
        status: ResultCode,
        thisRef: ColorCompatabilityActivity,
        errorDetail: ErrorDetail?,
        printTitle: TextView?,
        imagePath: String) {

        if ((status == ResultCode.OK) && (printing == false)) {
            thisRef.runOnUiThread {
                startPrintPattern4(thisRef, printTitle, imagePath)
            }
        } else {
            thisRef.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            thisRef.sending = false
            WeldevikApplication.companion.isConnected = false
            printDialog?.dismiss()
            if (status != ResultCode.CANCELLED && !printing) {
                thisRef.showPrintError(status, errorDetail)
            }
            thisRef.logPrintResult(status, errorDetail)
            printing = true
            thisRef.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

            val colorPattern2 = AppUtils.loadColorPattern(thisRef, AppUtils.UiAction.BUTTON_CLICK)
            thisRef.playColorPattern(
                PatternMode.NORMAL,
                colorPattern2
            ) {}
        }

    }

    /**
     * Swaps the sending dialog for a printing dialog with an empty cancel action and its cancel
     * text hidden, so the printing phase cannot be cancelled from the dialog.
     */
    private fun startPrintPattern4(thisRef: ColorCompatabilityActivity, printTitle: TextView?, imagePath: String) {

        thisRef.printing = false
        if (printDialog?.isShowing!!) {
            printDialog?.dismiss()
        }
        printDialog = DialogHelper.createPrintingStatusDialog(thisRef) {}

        if (!thisRef.isFinishing && !thisRef.isDestroyed) {
            printDialog?.findViewById<TextView>(R.id.txtPrintTitle)
                ?.text = thisRef.getString(R.string.printing_dialog_printing)
            printDialog?.findViewById<TextView>(R.id.txtPrintCancel)?.visibility =
                View.GONE
            printDialog?.show()
        }
        // The print command is issued even if the activity is finishing and the dialog was not
        // shown.
        printImage(thisRef, printTitle, imagePath)
    }

    /**
     * Issues the print command for the image already on the printer; the print count is
     * incremented and the connected state cleared for every result, success or not.
     */
    private fun printImage(thisRef: ColorCompatabilityActivity, view: TextView?, imagePath: String) {
        WeldevikPrinter.getInstance().printImage(object : CommandCallbackAdapter<PrintTask> {
            override fun onResult(status: ResultCode, errorDetail: ErrorDetail?) {
                LogHub.instance.logInfo("$TAG, print image : $status($errorDetail)")
                WeldevikApplication.preferences.incrementPrintCount()
                AppUtils.updatePrintStatus(thisRef)
                WeldevikApplication.companion.isConnected = false
                thisRef.runOnUiThread {
                    onPrintFinished(view, thisRef, status, imagePath, errorDetail)
                }
                val colorPattern = AppUtils.loadColorPattern(thisRef, AppUtils.UiAction.BUTTON_CLICK)
                thisRef.playColorPattern(PatternMode.NORMAL, colorPattern) {}
                val printerRecord = PrinterRecord()
                printerRecord.completed = true
                // The !! requires a connected device with a serial number at the time the print
                // result arrives.
                val serialNumber = WeldevikPrinter.getInstance().connectedDevice?.serialNumber
                printerRecord.serialNumber = serialNumber!!
            }

            override fun onStart(task: PrintTask) {
                LogHub.instance.logInfo("$TAG, printing starts")
            }

            override fun onProgress(progress: Int) {
                thisRef.runOnUiThread {
                    view?.text = thisRef.getString(R.string.printing) + " " + progress + "%"
                }
            }

            override fun onPending() {}
        })
    }

    /**
     * Called on the main thread with the final print status: success logs the job, shows a
     * confirmation that returns to the selection screen and files the image into history; failure
     * shows the error dialog.
     */
    private fun onPrintFinished(
        view: TextView?,
        thisRef: ColorCompatabilityActivity,
        status: ResultCode,
        imagePath: String,
        errorDetail: ErrorDetail?
    ) {
        view?.text = thisRef.getString(R.string.printing) + " 100%"
        // Thread.sleep here pauses the main thread for 100 ms before the dialog is dismissed.
        Thread.sleep(100L)
        thisRef.printDialog?.dismiss()
        if (status == ResultCode.OK) {
            // One new id ties together the success event and the job record logged just after.
            val printId = UUID.randomUUID().toString()
            thisRef.logPrintSuccessEventsToGA4(printId)
            thisRef.logMatchTestStart(printId)
            UsageRecorder.recordDiagnosis(Screen.COMPATIBILITY_COLOR, "", "")
            UsageRecorder.recordTest(TestCategory.COMPATIBILITY_TEST, TestKind.COLOR.value)
            if (!thisRef.isFinishing and !thisRef.isDestroyed) {
                AppUtils.showAlertDialog(thisRef) {
                    setTitle("")
                    setMessage(R.string.dialog_printed)
                    setPositiveButton(R.string.ok) { _, _ ->
                        thisRef.finish()
                        CompDiagnoseSelectActivity.start(thisRef)
                    }
                }
            }
            val newId = UUID.randomUUID()
            // The compressed image is moved to a UUID-named jpg in the output directory; gallery
            // and history work only happens if the rename succeeds.
            if (File(imagePath).renameTo(File(MediaSaver.getOutputDirectory(thisRef) + "/" + newId + ".jpg"))) {
                // Gallery insertion and database writes run on a separate thread; insertPrint
                // returns the row id, which is set on history before it is passed to
                // MediaSaver.saveHistory.
                object : Thread() {
                    override fun run() {
                        val uri = Uri.parse(MediaSaver.getOutputDirectory(thisRef) + "/" + newId.toString() + ".jpg")
                        val galleryUri = MediaSaver.addToGallery(thisRef, uri)
                        val history = PrintHistory(
                            imagePath = galleryUri.toString(),
                            createdAt = Date(),
                            type = HistoryType.COMPATIBILITY.value
                        )
                        history.id = thisRef.database.printHistoryDao().insertPrint(history).toInt()
                        MediaSaver.saveHistory(history, thisRef.database)
                    }
                }.start()
            }
        } else {
            thisRef.showPrintError(status, errorDetail)
        }
        thisRef.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }


    /**
     * Only the no-paper, no-film, jammed and cover-open details offer a retry, which resends
     * savedImagePath through sendToPrinter; every other error offers only OK, which finishes this
     * screen and opens the selection screen.
     */
    private fun showPrintError(status: ResultCode, errorDetail: ErrorDetail?) {

        val canRetry =
            errorDetail == ErrorDetail.CAMERA_NO_PAPER_ERROR ||
                    errorDetail == ErrorDetail.CAMERA_NO_FILM_ERROR ||
                    errorDetail == ErrorDetail.CAMERA_JAMMED_ERROR ||
                    errorDetail == ErrorDetail.CAMERA_COVER_OPEN_ERROR
        if (canRetry == true) {
            val alertDialog =  this.createAlertDialog { builder ->
                builder.setCancelable(false)
                builder.setTitle(R.string.app_name)
                builder.setMessage(ErrorMessages.getMessage(builder.context, status, errorDetail))
                builder.setNegativeButton(getText(R.string.ok)) { _, _ ->
                    finish()
                    CompDiagnoseSelectActivity.start(this)
                }
                builder.setPositiveButton(getText(R.string.dialog_retry)) { _, _ ->
                    sendToPrinter(savedImagePath!!)
                }
            }
            alertDialog.show()

        } else {
            val alertDialog =  this.createAlertDialog { builder->
                builder.setCancelable(false)
                builder.setTitle(R.string.app_name)
                builder.setMessage(ErrorMessages.getMessage(builder.context, status, errorDetail))
                builder.addOkButton {
                    finish()
                    CompDiagnoseSelectActivity.start(this)
                }
            }
            alertDialog.show()


        }
    }

    /**
     * Does nothing unless isReadyForAction() is true. On the first person it closes the screen; on
     * the second it returns to the first person, leaving firstHex and its hue and brightness as
     * they were.
     */
    private fun handleBack(thisRef: ColorCompatabilityActivity) {
        if (!thisRef.isReadyForAction()) {
            return
        }
        when (thisRef.personMode) {
            PersonMode.FIRST_PERSON -> {
                // Already at Left Person → exit screen
                thisRef.finish()
            }
            PersonMode.SECOND_PERSON -> {
                // Go back to Left Person and reset
                thisRef.personMode = PersonMode.FIRST_PERSON
                thisRef.updatePersonUi()
                // INVISIBLE after updatePersonUi's GONE keeps the swatch's space in the layout
                // while hiding it.
                thisRef.findViewById<ImageView>(R.id.selectedColorImageView).visibility = View.INVISIBLE
                val nextBtn = thisRef.findViewById<RelativeLayout>(R.id.nextButton)
                nextBtn.isEnabled = false
                nextBtn.alpha = 0.3f
            }
        }
    }
    override fun onBackPressed() {
        onBackPressedHandler()

    }

    /**
     * Posts to the UI thread so that back handling always touches views on the main thread,
     * whichever thread calls it.
     */
    fun onBackPressedHandler() = runOnUiThread { handleBack(this) }

    /**
     * A cancelled transfer is logged as cancelled; any other failure is logged with the error
     * detail's code if one is given, else with the status code.
     */
    private fun logPrintResult(status: ResultCode, errorDetail: ErrorDetail?) {

        val cameraFilmStock = WeldevikPrinter.getInstance().connectedDevice
        val modelNumber = cameraFilmStock?.modelName ?: ""

        // A printer model value of 1 maps to LINK2 and every other value to LINK;
        // logPrintSuccessEventsToGA4 uses the same rule.
        val linkAction =
            if (WeldevikApplication.preferences.printerModel.value == 1) LinkAction.LINK2
            else LinkAction.LINK
        if (status == ResultCode.CANCELLED) {
            AnalyticsLogger.instance.logPrintCancelled(
                PrintFeature.MATCH_TEST,
                modelNumber,
                linkAction
            )
        } else {
            val code = errorDetail?.code ?: status.code
            AnalyticsLogger.instance.logPrintFailed(
                PrintFeature.MATCH_TEST,
                modelNumber,
                linkAction,
                code.toString()
            )
        }



    }


    private fun logPrintSuccessEventsToGA4(printId: String) {
        Log.i("xxy","logPrintSuccessEventsToGA4: ")
        val requiredCameraFilmStock: String = WeldevikPrinter.getInstance().connectedDevice?.modelName ?: ""
        val preferences = WeldevikApplication.preferences

        val linkAction = if (preferences.printerModel.value == 1) LinkAction.LINK2 else LinkAction.LINK
        // Only an isRichColor value of false gives NATURAL; any other value is logged as RICH.
        val sourceToneSetting =  if (preferences.isRichColor == false) ColorTone.NATURAL else ColorTone.RICH
        val date = DateUtils.formatNow("yyyyMMddHHmmss")

        val totalPages = 1

        // The launch extras testMethod, photoCount and both image sources are passed through
        // unchanged, so a single success event carries the test's setup.
        AnalyticsLogger.instance.logPrintSuccess(printId, requiredCameraFilmStock, linkAction, totalPages, sourceToneSetting, date, testMethod, photoCount, userImageSource1, userImageSource2)

    }

    /**
     * Draws a 600x800 gradient of both colours and keeps it only where the mask is opaque
     * (DST_IN), shows the result in gradientImageView and stores it in resultBitmap.
     */
    private fun applyMaskOverlay(maskResId: Int) {

        val gradientBg = createGradientBitmap(600,800)
        val options = BitmapFactory.Options()
        // inScaled = false decodes the mask at its stored pixel size with no density scaling; it
        // is stretched to 600x800 when drawn below.
        options.inScaled = false
        val mask = BitmapFactory.decodeResource(resources, maskResId, options)
        // On API 26 and above the overload with hasAlpha set to true is used; below that the
        // three-argument form creates the bitmap.
        val result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888, true)
        } else {
            Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888)
        }
        val canvas = Canvas(result)
        canvas.drawBitmap(gradientBg, 0f, 0f, null)
        val paint = Paint()
        // With DST_IN each gradient pixel is multiplied by the mask's alpha, so transparent mask
        // areas end up transparent in the result.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        canvas.drawBitmap(mask, null, RectF(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat()), paint)
        gradientImageView.setImageBitmap(result)
        resultBitmap = result
    }
}
