/*
 * Runs a two-person quiz on a ViewPager that cannot be swiped, then prints a result card on the
 * connected printer. The first person answers every question. A dialog then hands over to the
 * second person, whose choices go into the same TriviaUserAnswer entries, and
 * TriviaResultCalculator turns that list into a TriviaResult. showResult fills the card, captures
 * it to a bitmap, saves and compresses it, and hands the file to sendImageFile. sendImageFile
 * plays colour patterns, transfers the bytes and then starts the print. The fields canAnswer,
 * nextDiagnosisMode and sendInProgress, together with the window flags FLAG_NOT_TOUCHABLE and
 * FLAG_KEEP_SCREEN_ON, control which stage runs and when touches are accepted.
 */
package com.elsadex.instaxbod.ui.compatibility

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.elsadex.instaxbod.WeldevikApplication
import com.elsadex.instaxbod.components.CurvedTextView
import com.elsadex.instaxbod.components.CustomImageView
import com.elsadex.instaxbod.components.DialogHelper
import com.elsadex.instaxbod.components.TraitPointIndication
import com.elsadex.instaxbod.model.TriviaResult
import com.elsadex.instaxbod.model.TriviaUserAnswer
import com.elsadex.instaxbod.ui.BaseActivity
import com.elsadex.instaxbod.ui.settings.BtConnectionActivity
import com.elsadex.instaxminiLink.R

import analytics3.AnalyticsLogger
import analytics3.ColorTone
import analytics3.ImageSourceType
import analytics3.LinkAction
import analytics3.StepOption as PhotoCount
import analytics3.PrintFeature
import analytics3.PrintQuality as TestMethod

import app.weldevik.state.DiagnosisType
import app.weldevik.state.CompatibilityScenario as PrintAction
import events.PrintEventParams
import tracker.FeatureType as TrackingCategory
import app.weldevik.state.Screen as TrackingEvent

import app.history.entity.PrintHistory

import app.bluetooth.device.WeldevikPrinter as WeldevikManager
import com.elsadex.instaxbod.ui.compatibility.PrintListener
import com.elsadex.instaxbod.ui.compatibility.CommandResultCallback as ResultCallback
import app.bluetooth.device.ResultCode

import debug.AppLog

import app.compress.ImageCompressor
import weldevik.enums.PatternMode
import weldevik.enums.PrintMode as PrintOption
import weldevik.enums.ErrorDetail as PrinterError

import analytics4.ScreenTracker

import weldevik.task.ImageTransferTask
import weldevik.task.WeldevikTask
import weldevik.task.PrintImageHandler as PrintTask

import tracker.EventTracker

import trivia.TriviaQuestionLoader
import trivia.TriviaResultCalculator

import app.image.AppUtils
import app.image.ColorPatternBuilder
import utils.Constants
import app.image.DateUtils2 as DateUtil
import util.ErrorMessageUtil
import app.image.MediaSaver as FileSaveUtil
import utils.HistoryType

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.util.Date
import java.util.UUID

import org.json.JSONObject

/**
 * Needs the extras written by start. onCreate reads them with !! and hard casts, so launching
 * without imageuri, selectedImageUris, test_method or photo_count throws before any page is shown.
 */
class CompQuestionsActivity : BaseActivity() {

    //region Properties & Field Declarations
    private val logTag2 = "PreciseDiagnosis"
    /**
     * Photo drawn into the result card by showResult. If it is null, the card's image view is left
     * unloaded.
     */
    private var imageUri: Uri? = null
    private var selectedImageUris = ArrayList<Uri>()
    /**
     * Set in onCreate from the intent and passed to AnalyticsLogger in logPrintStart.
     */
    lateinit var testMethod: TestMethod
    /**
     * Set in onCreate. logPrintStart passes it as is, and logPrintPhotoCount passes its value.
     */
    lateinit var photoCount: PhotoCount
    /**
     * Read with as?, so a missing or wrongly typed extra becomes null. Both sources go unchanged
     * to logPrintStart.
     */
    private var userImageSource1: ImageSourceType? = null
    private var userImageSource2: ImageSourceType? = null

    /**
     * Built once in onCreate. It is assigned to the pager again when the second pass starts, which
     * rebuilds every page from a fresh layout.
     */
    private var pagerAdapter: QuestionPagerAdapter? = null
    // true while the first user answers, false while the second one does
    private var canAnswer = true
    /**
     * Becomes true when the first person taps next in the first dialog. From then on that dialog
     * hides retry, and backClick on question 1 reopens the dialog instead of finishing.
     */
    private var nextDiagnosisMode = false
    /**
     * Holds one entry per question. The first pass fills userOneOption and the second pass fills
     * userTwoOption of the same entry, and the list is then passed to TriviaResultCalculator.
     */
    private val userAnswers = arrayListOf<TriviaUserAnswer>()
    /**
     * One-based number of the shown question. onPageSelected keeps it in step with the pager, and
     * the dialogs reset it to 1. Example: pager index 2 gives 3.
     */
    private var currentPosition: Int = 1
    // set once sending was cancelled or failed
    private var sendInProgress: Boolean = false
    /**
     * Path of the compressed result card. The retry button in showPrintError sends this file
     * again.
     */
    private var savedImagePath: String? = null
    /**
     * Progress dialog of the current send. It is replaced by a non-cancellable dialog once
     * printing starts, and onDestroy dismisses it.
     */
    var progressDialog: Dialog? = null
    //endregion

    //region Activity Lifecycle
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_comp_questions)
        ScreenTracker().logQuestionScreen()
        // The title is set here because the pager opens on page 0 and the page listener is only
        // added later in onCreate.
        val t = getString(R.string.question, 1.toString())
        setToolbarTitle(t)

        // extras is dereferenced with !!, so the activity can only be opened with extras, as start
        // provides them.
        imageUri = Uri.parse(intent.extras!!.getString("imageuri"))
        // Hard cast: a missing list throws here rather than producing an empty list.
        selectedImageUris =
            intent.extras!!.getParcelableArrayList<Uri>("selectedImageUris") as ArrayList<Uri>
        testMethod =
            intent.getSerializableExtra("test_method") as TestMethod
        photoCount = intent.getSerializableExtra("photo_count") as PhotoCount
        userImageSource1 = intent.getSerializableExtra("user_image_source_1") as? ImageSourceType
        userImageSource2 = intent.getSerializableExtra("user_image_source_2") as? ImageSourceType
        pagerAdapter = QuestionPagerAdapter()

        // ViewPager
        val pager = findViewById<ViewPager>(R.id.questionPager)
        // A limit of 5 keeps up to five pages on each side alive. With five questions every page
        // stays instantiated and keeps its disabled texts and highlight until the adapter is set
        // again.
        pager.setOffscreenPageLimit(5)
        pager.setAdapter(pagerAdapter)

        // Consume every touch so the questions cannot be swiped
        pager.setOnTouchListener { _, _ ->
            true
        }

        // Each page change updates currentPosition and the toolbar title, and lifts the touch
        // block that the answer tap set.
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                currentPosition = position + 1
                val t = getString(R.string.question, (position + 1).toString())
                setToolbarTitle(t)
                // The answer tap set FLAG_NOT_TOUCHABLE so nothing could be tapped during the
                // move. It is cleared 500 ms after the new page is selected.
                Handler(Looper.getMainLooper()).postDelayed({
                    window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                }, 500)
            }
            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    /**
     * Dismissing here keeps the progress dialog from outliving the activity's window.
     */
    override fun onDestroy() {
        if (progressDialog != null) {
            progressDialog?.dismiss()
        }
        super.onDestroy()
    }

    /**
     * The hardware back key does nothing. Only the toolbar back in backClick navigates, so a pass
     * cannot be left by the system back gesture.
     */
    override fun onBackPressed() {
    }

    /**
     * Runs on the UI thread and is gated by isClickAllowed. It moves one question back, reopens
     * the first dialog on question 1 of the second pass, or otherwise closes the screen.
     */
    override fun backClick(view: View) {
        runOnUiThread {
            if (isClickAllowed()) {
                if (currentPosition != 1) {
                    // Example: currentPosition 3 is pager index 2. position becomes 2, the pager
                    // moves to index 1, and the title reads question 2.
                    val position = currentPosition - 1
                    findViewById<ViewPager>(R.id.questionPager).setCurrentItem(position - 1, true)
                    val t = getString(R.string.question, position.toString())
                    setToolbarTitle(t)
                } else if (nextDiagnosisMode) {
                    showFirstDiagnosisDialog()
                } else {
                    finish()
                }
            }
        }
    }
    //endregion

    //region UI Setup
    inner class QuestionPagerAdapter : PagerAdapter() {

        /**
         * Created again on every instantiateItem call from the activity's layout inflater service.
         */
        private var inflater: LayoutInflater? = null
        /**
         * Loaded once when the adapter is built. getCount, the page texts and the answer ids all
         * read this same list.
         */
        private var questions = TriviaQuestionLoader.load(this@CompQuestionsActivity)

        override fun getCount(): Int {
            return questions.size
        }

        /**
         * instantiateItem returns the page view itself as the key, so identity comparison is
         * enough.
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }

        @SuppressLint("SetTextI18n")
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view = inflater!!.inflate(R.layout.item_compatibility_question, container, false)
            // A freshly inflated page starts with all five answer texts enabled. They are disabled
            // again by the first tap on that page.
            view.findViewById<TextView>(R.id.ans_txt_1).isEnabled = true
            view.findViewById<TextView>(R.id.ans_txt_2).isEnabled = true
            view.findViewById<TextView>(R.id.ans_txt_3).isEnabled = true
            view.findViewById<TextView>(R.id.ans_txt_4).isEnabled = true
            view.findViewById<TextView>(R.id.ans_txt_5).isEnabled = true

            val question = questions[position]
            // Example: position 0 gives "1/5. " followed by the question text. The total shown is
            // fixed at 5 whatever questions.size is.
            val questionText = "${position + 1}/5" + ". " + question.question
            val answer1 = "1. " + question.option_1
            val answer2 = "2. " + question.option_2
            val answer3 = "3. " + question.option_3
            val answer4 = "4. " + question.option_4
            val answer5 = "5. " + question.option_5
            view.findViewById<TextView>(R.id.question_text).text = questionText
            view.findViewById<TextView>(R.id.ans_txt_1).text = answer1
            view.findViewById<TextView>(R.id.ans_txt_2).text = answer2
            view.findViewById<TextView>(R.id.ans_txt_3).text = answer3
            view.findViewById<TextView>(R.id.ans_txt_4).text = answer4
            view.findViewById<TextView>(R.id.ans_txt_5).text = answer5

            val onClickListener = View.OnClickListener { v ->
                if (this@CompQuestionsActivity.isClickAllowed()) {
                    // Blocking touches across the whole window stops a second tap from recording
                    // another answer during the 500 ms delay below. It is lifted by
                    // onPageSelected, or by the first dialog's next button.
                    window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                    val ans_txt_1 = view.findViewById<TextView>(R.id.ans_txt_1)
                    ans_txt_1.isEnabled = false
                    view.findViewById<TextView>(R.id.ans_txt_2).isEnabled = false
                    view.findViewById<TextView>(R.id.ans_txt_3).isEnabled = false
                    view.findViewById<TextView>(R.id.ans_txt_4).isEnabled = false
                    view.findViewById<TextView>(R.id.ans_txt_5).isEnabled = false

                    // canAnswer true means the tap belongs to the first person, so a new entry is
                    // built. Otherwise the second person's option is written into the existing
                    // entry.
                    if (canAnswer) {
                        val que = TriviaUserAnswer()
                        when (v.id) {
                            // Buttons 1 to 5 map to options 1 to 5. Every branch also copies the
                            // question id and trait name from the same question.
                            R.id.ans_btn_1 -> {
                                que.questionId = questions[position].questionId
                                que.trait = questions[position].traitName
                                que.userOneOption = 1
                            }
                            R.id.ans_btn_2 -> {
                                que.questionId = questions[position].questionId
                                que.trait = questions[position].traitName
                                que.userOneOption = 2
                            }
                            R.id.ans_btn_3 -> {
                                que.questionId = questions[position].questionId
                                que.trait = questions[position].traitName
                                que.userOneOption = 3
                            }
                            R.id.ans_btn_4 -> {
                                que.questionId = questions[position].questionId
                                que.trait = questions[position].traitName
                                que.userOneOption = 4
                            }
                            R.id.ans_btn_5 -> {
                                que.questionId = questions[position].questionId
                                que.trait = questions[position].traitName
                                que.userOneOption = 5
                            }
                        }
                        // Keeps at most one entry per question. If the first user answers a
                        // question again, the new choice replaces the earlier one.
                        if (!this@CompQuestionsActivity.hasAnswerFor(userAnswers, que.questionId)) {
                            userAnswers.add(que)
                        } else {
                            userAnswers[userAnswers.indexOfFirst { it.questionId == que.questionId }] = que
                        }
                    } else {

                        // Finds the entry that the first pass stored for this question. The loop
                        // keeps the last match, and because the first pass stores one entry per
                        // question there is only one match. This relies on the first pass having
                        // answered every question.
                        var index = 0
                        for (i in 0 until userAnswers.size) {
                            if (userAnswers[i].questionId == questions[position].questionId) {
                                index = i
                            }
                        }
                        when (v.id) {
                            R.id.ans_btn_1 -> {
                                userAnswers[index].userTwoOption = 1
                            }
                            R.id.ans_btn_2 -> {
                                userAnswers[index].userTwoOption = 2
                            }
                            R.id.ans_btn_3 -> {
                                userAnswers[index].userTwoOption = 3
                            }
                            R.id.ans_btn_4 -> {
                                userAnswers[index].userTwoOption = 4
                            }
                            R.id.ans_btn_5 -> {
                                userAnswers[index].userTwoOption = 5
                            }
                        }
                    }

                    // All five outlines are reset and then the tapped button is highlighted, so
                    // only the latest choice on this page is marked.
                    view.findViewById<RelativeLayout>(R.id.ans_btn_1)
                        .setBackgroundResource(R.drawable.drawable_rounded_box_orange_outline_large_r)
                    view.findViewById<RelativeLayout>(R.id.ans_btn_2)
                        .setBackgroundResource(R.drawable.drawable_rounded_box_orange_outline_large_r)
                    view.findViewById<RelativeLayout>(R.id.ans_btn_3)
                        .setBackgroundResource(R.drawable.drawable_rounded_box_orange_outline_large_r)
                    view.findViewById<RelativeLayout>(R.id.ans_btn_4)
                        .setBackgroundResource(R.drawable.drawable_rounded_box_orange_outline_large_r)
                    view.findViewById<RelativeLayout>(R.id.ans_btn_5)
                        .setBackgroundResource(R.drawable.drawable_rounded_box_orange_outline_large_r)
                    v.setBackgroundResource(R.drawable.drawable_rounded_box_orange_light)

                    // Runs after 500 ms on the looper of the click's thread, which is the main
                    // thread. The last page ends the pass with the matching dialog; any other page
                    // moves to the next question.
                    Handler().postDelayed({
                        // Example: with five questions, position 4 is the last page.
                        if (position == (questions.size - 1)) {
                            if (canAnswer) {
                                this@CompQuestionsActivity.showFirstDiagnosisDialog()
                            } else {
                                this@CompQuestionsActivity.showSecondDiagnosisDialog(userAnswers)
                            }
                        } else {
                            findViewById<ViewPager>(R.id.questionPager).setCurrentItem(position + 1, true)
                        }
                    }, 500)
                }
            }

            view.findViewById<RelativeLayout>(R.id.ans_btn_1).setOnClickListener(onClickListener)
            view.findViewById<RelativeLayout>(R.id.ans_btn_2).setOnClickListener(onClickListener)
            view.findViewById<RelativeLayout>(R.id.ans_btn_3).setOnClickListener(onClickListener)
            view.findViewById<RelativeLayout>(R.id.ans_btn_4).setOnClickListener(onClickListener)
            view.findViewById<RelativeLayout>(R.id.ans_btn_5).setOnClickListener(onClickListener)

            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            // Removes the page view that instantiateItem returned as its key.
            container.removeView(obj as View)
        }

    }
    //endregion

    //region Diagnosis Flow
    private fun hasAnswerFor(answerList: ArrayList<TriviaUserAnswer>, questionId: Int): Boolean {
        for (i in answerList.indices) {
            if (answerList[i].questionId == questionId) {
                return true
            }
        }
        return false
    }

    /**
     * Shows a non-cancellable dialog when the first person finishes, so the only way on is next
     * (start the second person) or retry.
     */
    private fun showFirstDiagnosisDialog() {
        ScreenTracker().logFirstResultScreen()
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.item_diagnosis_one_complete_dialog)
        setTouchAlphaListeners(dialog.findViewById<RelativeLayout>(R.id.next_diagnosis))
        setTouchAlphaListeners(dialog.findViewById<RelativeLayout>(R.id.retry_diagnosis))

        // In the second pass retry is hidden, so the first person's answers cannot be cleared once
        // the second person has started.
        when {
            nextDiagnosisMode -> {
                dialog.findViewById<RelativeLayout>(R.id.retry_diagnosis).visibility =
                    View.GONE
            }
        }

        // Switches to the second pass. Setting the same adapter again destroys and re-creates the
        // pages, so the answer texts are enabled and no button is highlighted. The touch block
        // left by the last answer tap is cleared after 500 ms.
        dialog.findViewById<RelativeLayout>(R.id.next_diagnosis).setOnClickListener {
            dialog.dismiss()
            nextDiagnosisMode = true
            currentPosition = 1
            canAnswer = false
            val pager = findViewById<ViewPager>(R.id.questionPager)
            pager.adapter = pagerAdapter
            val t = getString(R.string.question, 1.toString())
            setToolbarTitle(t)
            pager.setCurrentItem(0, true)
            Handler(Looper.getMainLooper()).postDelayed({ window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) }, 500)
        }

        // Clears all answers and returns to page 0 while canAnswer stays true, so the first person
        // starts over. Moving from the last page fires onPageSelected, which lifts the touch
        // block.
        dialog.findViewById<RelativeLayout>(R.id.retry_diagnosis).setOnClickListener {
            dialog.dismiss()
            currentPosition = 1
            userAnswers.clear()
            findViewById<ViewPager>(R.id.questionPager).setCurrentItem(0, true)
        }

        if (!dialog.isShowing) {
            dialog.show()
        }
    }

    /**
     * Shows the non-cancellable dialog after the second person finishes. It offers print, retry
     * for the second person, or closing back to the selection screen.
     */
    private fun showSecondDiagnosisDialog(answerList: ArrayList<TriviaUserAnswer>) {
        ScreenTracker().logSecondResultScreen()
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.item_diagnosis_two_complete_dialog)
        setTouchAlphaListeners(
            dialog.findViewById<RelativeLayout>(R.id.print_diagnosis),
            dialog.findViewById<RelativeLayout>(R.id.retry_diagnosis_second),
            dialog.findViewById<RelativeLayout>(R.id.close_diagnosis_button)
        )

        // The dialog stays open while the result is printed, so its buttons remain usable behind
        // the print flow.
        dialog.findViewById<RelativeLayout>(R.id.print_diagnosis).setOnClickListener {
            onResultClick(answerList, it)
        }

        // Keeps userAnswers and canAnswer false, so the second person answers again and only the
        // userTwoOption values are overwritten.
        dialog.findViewById<RelativeLayout>(R.id.retry_diagnosis_second).setOnClickListener {
            dialog.dismiss()
            currentPosition = 1
            findViewById<ViewPager>(R.id.questionPager).setCurrentItem(0, true)
        }

        dialog.findViewById<RelativeLayout>(R.id.close_diagnosis_button).setOnClickListener {
            finish()
            CompDiagnoseSelectActivity.start(this@CompQuestionsActivity)
        }

        if (!dialog.isShowing) {
            dialog.show()
        }
    }

    /**
     * Computes the result from both people's answers. If printing is enabled it renders and prints
     * the card; otherwise it routes to Bluetooth setup.
     */
    private fun onResultClick(resultArray: ArrayList<TriviaUserAnswer>, view: View) {
        // Disabling the tapped button for one second absorbs repeated taps that would start the
        // result twice.
        view.isEnabled = false
        Handler(Looper.getMainLooper()).postDelayed({
            view.isEnabled = true
        }, 1000)
        canAnswer = false
        val result = TriviaResultCalculator.calculate(this@CompQuestionsActivity, resultArray)
        // A null result does nothing, and the second dialog stays on screen.
        if (result != null) {
            // When the application's isPowerOffEnabled flag is set, touches are blocked and the
            // card is rendered. Otherwise a location permission check leads to
            // BtConnectionActivity, and the answers are kept, so print can be tapped again after
            // returning.
            if (WeldevikApplication.companion.isPowerOffEnabled) {
                window.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                )
                showResult(result)
            } else {
                checkLocationPermissions("btnSettings") {
                    BtConnectionActivity.start(this@CompQuestionsActivity)
                }
            }
        }
    }

    /**
     * Fills the result card with five traits, the total, the photo and the day, then one second
     * later captures it and starts sending it.
     */
    private fun showResult(result: TriviaResult) {
        val first = findViewById<TraitPointIndication>(R.id.firstTrait)
        val second = findViewById<TraitPointIndication>(R.id.secondTrait)
        val third = findViewById<TraitPointIndication>(R.id.thirdTrait)
        val fourth = findViewById<TraitPointIndication>(R.id.fourthTrait)
        val fifth = findViewById<TraitPointIndication>(R.id.fifthTrait)
        val totalPercent = findViewById<TextView>(R.id.totalPercent)
        val date = findViewById<CurvedTextView>(R.id.dateTime)
        val percentFull = findViewById<LinearLayout>(R.id.percent_full)
        val percent = findViewById<LinearLayout>(R.id.percentage)

        // Each trait name is dereferenced with !!, so the calculator's result must carry all five
        // names.
        first.setTrait(result.traitOneId, result.traitOneName!!, result.traitOnePoint)
        second.setTrait(result.traitTwoId, result.traitTwoName!!, result.traitTwoPoint)
        third.setTrait(result.traitThreeId, result.traitThreeName!!, result.traitThreePoint)
        fourth.setTrait(result.traitFourId, result.traitFourName!!, result.traitFourPoint)
        fifth.setTrait(result.traitFiveId, result.traitFiveName!!, result.traitFivePoint)

        // Example: totalPoints 100 shows the percent_full layout. 85 shows the percentage layout
        // with the text 85.
        if (result.totalPoints == 100) {
            percent.visibility = View.GONE
            percentFull.visibility = View.VISIBLE
        } else {
            percentFull.visibility = View.GONE
            percent.visibility = View.VISIBLE
            totalPercent.text = "${result.totalPoints}"
        }

        imageUri?.also {
            val imageView = findViewById<CustomImageView>(R.id.photo_image_view)
            imageView.load(it)
        }

        date.text = AppUtils.formatMonthAndDay(this@CompQuestionsActivity)

        // After one second, capture the result card and send it to the printer
        object : CountDownTimer(1000, 100) {
            // Captures the card and saves it to the temp directory as compatibility_img_output. It
            // then compresses that file at the preferred image quality, stores the new path in
            // savedImagePath and sends it. The touch block set in onResultClick is lifted after
            // sendImageFile returns, while its progress dialog stays up.
            override fun onFinish() {
                val photoImageView = this@CompQuestionsActivity.findViewById<CustomImageView>(R.id.photo_image_view)
                val templateFrame = this@CompQuestionsActivity.findViewById<ConstraintLayout>(R.id.template_frame)
                val saveBitmapFile = FileSaveUtil.saveBitmap(
                    captureBitmap(photoImageView, templateFrame),
                    FileSaveUtil.tempDirectory(this@CompQuestionsActivity),
                    "compatibility_img_output"
                )

                val imagePath = saveBitmapFile.path
                this@CompQuestionsActivity.savedImagePath = ImageCompressor.compress(
                    imagePath,
                    WeldevikApplication.preferences.imageQuality,
                    FileSaveUtil.tempDirectory(this@CompQuestionsActivity)
                )
                this@CompQuestionsActivity.sendImageFile(this@CompQuestionsActivity.savedImagePath!!)
                this@CompQuestionsActivity.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            }

            override fun onTick(millisUntilFinished: Long) {
            }
        }.start()
    }
    //endregion

    //region Printing
    private fun captureBitmap(photoImageView: View, templateFrame: View): Bitmap {
        // The bitmap takes the photo view's current laid-out size. The template frame is drawn
        // onto the same canvas at the same origin, so it overlays the photo and is clipped to that
        // size.
        val viewWidth = photoImageView.width
        val viewHeight = photoImageView.height
        photoImageView.measure(
            View.MeasureSpec.makeMeasureSpec(viewWidth, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(viewHeight, View.MeasureSpec.EXACTLY)
        )
        val screenshotBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(screenshotBitmap)
        photoImageView.draw(canvas)
        templateFrame.draw(canvas)
        return screenshotBitmap
    }

    /**
     * Sends the file and then prints it. The steps are: progress dialog, start colour pattern,
     * print colour set, completion pattern, image transfer, then a print command. Each step starts
     * from the previous step's callback, and the screen is kept on until a result arrives.
     */
    private fun sendImageFile(path: String) {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        var currentTask: WeldevikTask? = null
        // Reset so that a retry after an earlier cancel or failure is allowed to reach the
        // transfer step.
        sendInProgress = false
        // The cancel action marks the send as stopped and aborts the transfer task. Before the
        // transfer has started, currentTask is still null and nothing is aborted. It then
        // disconnects and shows the button-click pattern again.
        progressDialog = DialogHelper.createPrintProgressDialog(this@CompQuestionsActivity) { dlg ->
            // Cancel: abort the running send task
            sendInProgress = true
            currentTask?.cancel()
            WeldevikApplication.companion.setConnected(false)
            this@CompQuestionsActivity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            val pattern = AppUtils.loadColorPattern(this@CompQuestionsActivity, AppUtils.UiAction.BUTTON_CLICK)
            showPrintFlowPattern(PatternMode.NORMAL, pattern) {}
            dlg.dismiss()
        }
        val txtPrintTitle = progressDialog?.findViewById<TextView>(R.id.txtPrintTitle)
        val file = File(path)
        // The file length is converted to Int and sizes the buffer that the try block below fills
        // and sendPrintImageTaskFor sends.
        val size = file.length().toInt()
        val bytes = ByteArray(size)

        // Starts the print after a successful transfer. It is a local function so its callbacks
        // share path, txtPrintTitle and the activity's progressDialog.
        fun sendPrintPrinting() {
            WeldevikManager.getInstance().startPrint(object : PrintListener<PrintTask> {
                override fun onStart(task: PrintTask) {
                    AppLog.log("$logTag2, printing starts")
                }

                override fun onProgress(progress: Int) {
                    runOnUiThread {
                        if (progressDialog != null) {
                            if (progressDialog?.isShowing!! && txtPrintTitle != null) {
                                txtPrintTitle.text = getString(R.string.printing) + " " + progress + "%"
                            }
                        }
                    }
                }

                override fun onCancel() {
                }

                // Called for any print status. The print count and onPrinted run before the status
                // is checked, then the UI work is posted to the main thread.
                override fun onResult(status: ResultCode, error: PrinterError?) {
                    WeldevikApplication.preferences.increasePrintCount()
                    AppUtils.onPrinted(this@CompQuestionsActivity)
                    val params = PrintEventParams()
                    params.printed = true
                    // The model name is dereferenced with !!, so a connected device must still be
                    // set when the print result arrives.
                    params.model = WeldevikManager.getInstance().connectedDevice?.modelName!!
                    EventTracker.logPrintResult(PrintAction.COMPATIBILITY_TEST_PRINT, status, error?.code)
                    val event = TrackingEvent.COMPATIBILITY_TEST
                    EventTracker.logPrint(event, params, null)
                    AppLog.log("$logTag2, print image : $status($error)")
                    WeldevikApplication.companion.setConnected(false)
                    runOnUiThread {
                        txtPrintTitle?.text = getString(R.string.printing) + " 100%"
                        // A 100 ms pause on the UI thread between writing 100% and dismissing the
                        // dialog.
                        Thread.sleep(100)
                        progressDialog?.dismiss()
                        // Only a successful print logs the start and photo count under one shared
                        // print id, shows the printed message and stores the image in history.
                        if (status == ResultCode.OK) {
                            val printId = UUID.randomUUID().toString()
                            logPrintStart(printId)
                            logPrintPhotoCount(printId)
                            EventTracker.logEvent(TrackingEvent.COMPATIBILITY_PRECISE, "", "")
                            EventTracker.logCategory(TrackingCategory.COMPATIBILITY_TEST, DiagnosisType.PRECISE.value)
                            val dialog = showAlertDialog {
                                setCancelable(false)
                                setTitle(R.string.app_name)
                                setMessage(getString(R.string.dialog_printed))
                                setPositiveButton(getString(R.string.dialog_ok)) { _, _ ->
                                    CompDiagnoseSelectActivity.start(this@CompQuestionsActivity)
                                    finish()
                                }
                            }
                            // Showing a dialog for a finishing or destroyed activity fails, so the
                            // dialog is only shown while the activity is alive.
                            if (!isFinishing && !isDestroyed) {
                                dialog.show()
                            }
                            val newId = UUID.randomUUID()
                            // The sent file is renamed to a random .jpg in the temp directory.
                            // Only if the rename succeeds does a background thread copy it to the
                            // gallery and insert a history row.
                            if (File(path).renameTo(File(FileSaveUtil.tempDirectory(this@CompQuestionsActivity) + "/" + newId + ".jpg"))) {
                                object : Thread() {
                                    override fun run() {
                                        val uri = Uri.parse("${FileSaveUtil.tempDirectory(this@CompQuestionsActivity)}/$newId.jpg")
                                        val galleryUri = FileSaveUtil.saveToGallery(this@CompQuestionsActivity, uri)
                                        val item = HistoryItem(
                                            imageUri = galleryUri.toString(),
                                            date = Date(),
                                            type = HistoryType.COMPATIBILITY.value
                                        )
                                        // The database id returned by insertPrint is stored on the
                                        // item before saveHistory receives it.
                                        item.id = getDatabase().printHistoryDao().insertPrint(item).toInt()
                                        FileSaveUtil.saveHistory(item, getDatabase())
                                    }
                                }.start()
                            }
                        } else {
                            showPrintError(status, error)
                        }
                        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    }
                    // Runs on the callback's thread after posting the UI work. After any print
                    // status the pattern returns to the button-click pattern.
                    val pattern = AppUtils.loadColorPattern(this@CompQuestionsActivity, AppUtils.UiAction.BUTTON_CLICK)
                    showPrintFlowPattern(PatternMode.NORMAL, pattern) {}
                    if (status == ResultCode.OK) {
                        EventTracker.logEvent(event, params.category, params.label)
                    }
                }
            })
        }

        // Transfers the image bytes with PrintOption.NONE. On success it swaps in a
        // non-cancellable printing dialog and calls sendPrintPrinting; on any other outcome it
        // ends the flow.
        fun sendPrintImageTaskFor() {
            WeldevikManager.getInstance().sendImage(bytes, PrintOption.NONE, listener = object : PrintListener<ImageTransferTask> {
                override fun onStart(task: ImageTransferTask) {
                    // Stored so the progress dialog's cancel action can abort this transfer.
                    currentTask = task
                    AppLog.log("$logTag2, sending image")
                }

                override fun onProgress(progress: Int) {
                    runOnUiThread {
                        if (progressDialog != null) {
                            if (progressDialog?.isShowing!! && txtPrintTitle != null) {
                                txtPrintTitle.text = getString(R.string.sending) + " " + progress + "%"
                            }
                        }
                    }
                }

                override fun onCancel() {
                }

                override fun onResult(status: ResultCode, error: PrinterError?) {
                    AppLog.log("$logTag2, send print image : $status($error)")
                    runOnUiThread {
                        // Printing continues only when the transfer succeeded and cancel was not
                        // pressed. Any other combination, including OK after cancel, takes the
                        // else branch.
                        if (status == ResultCode.OK && !sendInProgress) {
                            runOnUiThread {
                                sendInProgress = false
                                if (progressDialog?.isShowing!!) {
                                    progressDialog?.dismiss()
                                }
                                // The replacement dialog has an empty cancel callback and its
                                // cancel label is hidden, so printing cannot be stopped from the
                                // UI.
                                progressDialog = DialogHelper.createPrintProgressDialog(this@CompQuestionsActivity) {}
                                if (!isFinishing && !isDestroyed) {
                                    val printTitle = progressDialog?.findViewById<TextView>(R.id.txtPrintTitle)
                                    printTitle?.text = getString(R.string.printing_dialog_printing)
                                    val printCancel = progressDialog?.findViewById<TextView>(R.id.txtPrintCancel)
                                    printCancel?.visibility = View.GONE
                                    progressDialog?.show()
                                }
                                sendPrintPrinting()
                            }
                        } else {
                            // Marks the flow as stopped, disconnects and dismisses the dialog. A
                            // CANCELLED status shows no error, but logPrintResult records both
                            // cancellations and errors.
                            sendInProgress = true
                            WeldevikApplication.companion.setConnected(false)
                            if (progressDialog?.isShowing!!) {
                                progressDialog?.dismiss()
                            }
                            if (status != ResultCode.CANCELLED) {
                                showPrintError(status, error)
                            }
                            logPrintResult(status, error)

                            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                            val pattern = AppUtils.loadColorPattern(this@CompQuestionsActivity, AppUtils.UiAction.BUTTON_CLICK)
                            showPrintFlowPattern(PatternMode.NORMAL, pattern) {}
                        }
                    }
                }
            })
        }

        // Marks the printer connected, builds a list of exactly 100 colours from the card image
        // and the dominant-colour pattern, then plays the patterns before starting the transfer.
        fun printImageWithPattern() {
            WeldevikApplication.companion.setConnected(true)

            val pattern = AppUtils.loadColorPattern(this@CompQuestionsActivity, AppUtils.UiAction.SENDPRINT_IMAGE)
            val completePattern = AppUtils.loadColorPattern(this@CompQuestionsActivity, AppUtils.UiAction.PRINT_COMPLETE)

            // The print pattern settings are read from the assets JSON on every send.
            val json = assets.open(Constants.COLOR_PATTERN_JSON).bufferedReader().use { it.readText() }
            val jsonObject = JSONObject(json).getJSONObject(Constants.PRINT_PATTERN_KEY)
            val bitmap = BitmapFactory.decodeFile(path)
            val colors = ColorPatternBuilder.instance.findColors(bitmap, jsonObject)
            val dominantPattern = AppUtils.loadColorPattern(this@CompQuestionsActivity, AppUtils.UiAction.POST_DOMINENT_COLOR)
            // Integer division of the configured print time by the number of found colours.
            // Example: a time value of 6000 with 4 colours gives an interval of 1500.
            val interval = jsonObject.getInt(Constants.PRINT_TIME_KEY) / colors.size
            val colorList = arrayListOf<Int>()
            colorList.addAll(colors)

            // Pads, then trims, to exactly 100 entries. Example: 4 found colours plus a 10-entry
            // dominant pattern give 104 after ten additions, and the last 4 are removed.
            while (colorList.size < 100) {
                colorList.addAll(dominantPattern.rgb24Patterns)
            }
            while (colorList.size > 100) {
                colorList.removeAt(colorList.size - 1)
            }

            showPrintFlowPattern(PatternMode.PATTERN_SWITCH, pattern) {
                WeldevikManager.getInstance().setPrintColors(
                    PatternMode.ON_PRINT,
                    interval,
                    0,
                    colorList,
                    object : ResultCallback {
                        override fun onResult(status: ResultCode, error: PrinterError?) {
                            AppLog.log("$logTag2, during print color set: $status($error)")

                            showPrintFlowPattern(PatternMode.ON_PRINT_COMPLETION, completePattern) {
                                runOnUiThread {
                                    // Skipped when the send was cancelled or failed while the
                                    // patterns were playing.
                                    if (!sendInProgress) {
                                        sendPrintImageTaskFor()
                                    }
                                }
                            }
                        }
                    })
            }
        }

        try {
            val buf = BufferedInputStream(FileInputStream(file))
            // A single read call is expected to fill the whole buffer of size bytes.
            buf.read(bytes, 0, size)
            buf.close()
            txtPrintTitle?.text = getString(R.string.sending)
            // The dialog is shown only when it is not already showing and the activity is not
            // finishing.
            if (!progressDialog!!.isShowing && !isFinishing) {
                progressDialog?.show()
            }

            printImageWithPattern()

        } catch (e: FileNotFoundException) {
            // A read failure skips printing altogether. Only the touch block is lifted, and the
            // progress dialog is never shown.
            e.printStackTrace()
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        } catch (e: IOException) {
            e.printStackTrace()
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        }
    }
    //endregion

    //region Alerts & Dialogs
    private fun showPrintError(status: ResultCode, error: PrinterError?) {
        when (error) {
            PrinterError.CAMERA_NO_PAPER_ERROR,
            PrinterError.CAMERA_NO_FILM_ERROR,
            PrinterError.CAMERA_JAMMED_ERROR,
            PrinterError.CAMERA_COVER_OPEN_ERROR -> {
                val dialog = showAlertDialog {
                    setCancelable(false)
                    setTitle(R.string.app_name)
                    setMessage(ErrorMessageUtil.getMessage(context, status, error))
                    setNegativeButton(getString(R.string.dialog_ok)) { _, _ ->
                        finish()
                        CompDiagnoseSelectActivity.start(this@CompQuestionsActivity)
                    }
                    setPositiveButton(getString(R.string.dialog_retry)) { _, _ ->
                        sendImageFile(savedImagePath!!)
                    }
                }
                if (!isFinishing && !isDestroyed) {
                    dialog.show()
                }
            }
            else -> {
                val dialog = showAlertDialog {
                    setCancelable(false)
                    setTitle(R.string.app_name)
                    setMessage(ErrorMessageUtil.getMessage(context, status, error))
                    setOkButton {
                        CompDiagnoseSelectActivity.start(this@CompQuestionsActivity)
                        finish()
                    }
                }
                if (!isFinishing && !isDestroyed) {
                    dialog.show()
                }
            }
        }
    }
    //endregion

    //region Analytics & Logging
    private fun logPrintPhotoCount(printId: String) {
        // Logs the MATCH_TEST feature with photoCount's value in two slots and zero in all the
        // others, under the same print id as logPrintStart.
        val feature = PrintFeature.MATCH_TEST
        val count = photoCount.value
        AnalyticsLogger.getInstance().logPrintDetails(
            printId, feature, count,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            count, 0, 0, 0
        )
    }

    private fun logPrintResult(n: ResultCode, v: PrinterError?) {
        val q = PrintFeature.MATCH_TEST
        // An empty name is logged when no device is connected.
        val deviceName = WeldevikManager.getInstance().connectedDevice?.deviceName ?: ""
        // Printer type value 1 is logged as LINK2; any other value as LINK.
        val k = if (WeldevikApplication.preferences.getPrinterType().value == 1) LinkAction.LINK2 else LinkAction.LINK
        if (n == ResultCode.CANCELLED) {
            AnalyticsLogger.getInstance().logPrintCancelled(q, deviceName, k)
        } else {
            // Prefers the printer error code. When there is none, the result code's own code is
            // logged instead.
            val str = v?.code?.toString() ?: n.code.toString()
            AnalyticsLogger.getInstance().logPrintError(q, deviceName, k, str)
        }
    }

    /**
     * Logs a successful print under the given id, with device name, link type, colour tone from
     * rich mode, a 14-digit timestamp, and the test settings and image sources read in onCreate.
     */
    private fun logPrintStart(c: String) {
        val deviceName = WeldevikManager.getInstance().connectedDevice?.deviceName ?: ""
        val preferences = WeldevikApplication.preferences
        val s2 = if (preferences.getPrinterType().value == 1) LinkAction.LINK2 else LinkAction.LINK
        val s = if (preferences.isRichMode()) ColorTone.RICH else ColorTone.NATURAL
        val t = DateUtil.format("yyyyMMddHHmmss")
        AnalyticsLogger.getInstance().logPrint(c, deviceName, s2, 1, s, t, testMethod, photoCount, userImageSource1, userImageSource2)
    }
    //endregion

    //region Companion & Constants
    companion object {
        /**
         * Writes each extra under the key that onCreate reads. The Uri list goes through a Bundle
         * merged into the intent, and the image sources may be null.
         */
        fun start(
            context: Context,
            selectedImage: Uri,
            selectedImageUris: ArrayList<Uri>,
            testMethod: TestMethod,
            photoCount: PhotoCount,
            userImageSource1: ImageSourceType?,
            userImageSource2: ImageSourceType?,
        ) {
            val intent = Intent(context, CompQuestionsActivity::class.java)
            intent.putExtra("imageuri", selectedImage.toString())
            intent.putExtra("test_method", testMethod)
            intent.putExtra("photo_count", photoCount)
            intent.putExtra("user_image_source_1", userImageSource1)
            intent.putExtra("user_image_source_2", userImageSource2)
            var bundle = Bundle()
            bundle.putParcelableArrayList("selectedImageUris", selectedImageUris)
            intent.putExtras(bundle)

            context.startActivity(intent)
        }

        /** start, from the picture screen, whose list of picked pictures may hold empty slots. */
        fun start3(
            context: Context,
            selectedImage: Uri,
            selectedImageUris: ArrayList<Uri?>,
            testMethod: TestMethod,
            photoCount: PhotoCount,
            userImageSource1: ImageSourceType?,
            userImageSource2: ImageSourceType?,
        ) = start(context, selectedImage, ArrayList(selectedImageUris.filterNotNull()), testMethod, photoCount, userImageSource1, userImageSource2)
    }
    //endregion
}
