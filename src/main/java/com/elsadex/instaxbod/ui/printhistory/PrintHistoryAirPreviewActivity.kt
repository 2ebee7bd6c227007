/*
 * Shows one print-history entry, passed in as an intent extra, on a card inside a shared-element
 * enter transition that waits until Glide has loaded the card image. Buttons delete, reprint, save
 * to gallery, open the video preview or share the entry. Delete asks for confirmation and then
 * works on a background thread. Items whose imageType is WELDEVIK_AIR_VIDEO are first deleted from
 * the cloud through CloudApiClient, and every successful delete then removes the database row and
 * files, posts a FlagEvent and navigates back. When the first enter transition ends, a
 * walk-through dialog with a looping video may appear, depending on a stored preference. Views are
 * looked up through findCachedViewById, which caches them by id.
 */
package com.elsadex.instaxbod.ui.printhistory

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.method.LinkMovementMethod
import android.transition.Transition
import android.transition.TransitionInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.VideoView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.elsadex.instaxbod.WeldevikApplication
import com.elsadex.instaxbod.api.responsemodel.ServerResponseModel
import com.elsadex.instaxbod.components.WeldevikCardView
import com.elsadex.instaxbod.components.DialogHelper
import com.elsadex.instaxbod.ui.BaseActivity
import com.elsadex.instaxbod.ui.EditScreenActivity
import com.elsadex.instaxminiLink.R
import app.history.entity.PrintHistoryEntitiesModel
import app.callback.ResponseCallback
import app.cydaro.CloudApiClient
import app.share.ShareLinks
import app.share.VideoMode
import printing.PrintSettings
import app.analytics.AnalyticsTracker
import analytics4.ScreenTracker
import app.weldevik.state.PrintHistoryEvent
import app.event.EventBus
import app.event.FlagEvent
import analytics3.ConfirmAnswer
import analytics3.ShootMode
import app.image.ApiResultCode
import app.image.AppUtils
import app.image.ErrorCode
import app.image.ExternalAppSharer
import app.image.MediaSaver
import app.image.AnalyticsEvent
import app.image.VideoStatus
import app.image.ViewExtensions
import java.io.File

class PrintHistoryAirPreviewActivity : BaseActivity() {
    /**
     * Created only in showWalkThroughDialog, so onResume checks isInitialized before touching its
     * video view.
     */
    private lateinit var dialog: Dialog
    /**
     * Assigned when the user confirms a delete, before the worker thread starts, so the cloud
     * callbacks can dismiss it. onPause also dismisses it.
     */
    private lateinit var progressIndicator: Dialog
    /**
     * Maps a view id to the view first found for it; entries are added lazily by
     * findCachedViewById and kept for the activity's lifetime.
     */
    val viewCache13: MutableMap<Int, View> = LinkedHashMap()
    /**
     * Limits the walk-through check to the first end of the enter transition; it is cleared after
     * that end whatever the preference says.
     */
    private var firstEnter = true

    companion object {
        /**
         * The entity must be Serializable because onCreate reads it back with
         * getSerializableExtra; bundle is passed through unchanged as the start options.
         */
        fun launch(context: Context, printHistory: PrintHistoryEntitiesModel, bundle: Bundle?) {
            val intent = Intent(context, PrintHistoryAirPreviewActivity::class.java)
            intent.putExtra("print_history", printHistory)
            context.startActivity(intent, bundle)
        }
    }

    override fun backClick(view: View) {
        onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_print_history_air_preview)
        ScreenTracker().trackPrintHistoryAirPreview()
        window.exitTransition = TransitionInflater.from(this).inflateTransition(android.R.transition.fade)

        // as? gives null when the extra is missing or of another type. The printedAt!! below then
        // throws, so every later !! on printHistory can only run once this value is non-null.
        val printHistory = intent.getSerializableExtra("print_history") as? PrintHistoryEntitiesModel

        // Both WELDEVIK_AIR_VIDEO and DOWNLOADED entries get the video title and a visible play
        // icon; every other type keeps the layout's defaults.
        if (printHistory?.printHistory?.imageType == VideoStatus.WELDEVIK_AIR_VIDEO.code) {
            val txtPreviewTitle = findCachedViewById(R.id.title) as TextView
            txtPreviewTitle.text = getString(R.string.title_print_history_video_preview)
            val imgPlayButton = findCachedViewById(R.id.playIcon) as ImageView
            imgPlayButton.visibility = View.VISIBLE
        } else if (printHistory?.printHistory?.imageType == VideoStatus.DOWNLOADED.code) {
            val txtPreviewTitle = findCachedViewById(R.id.title) as TextView
            txtPreviewTitle.text = getString(R.string.title_print_history_video_preview)
            val imgPlayButton = findCachedViewById(R.id.playIcon) as ImageView
            imgPlayButton.visibility = View.VISIBLE
        }

        // Holds the enter transition until loadCardImageWithGlide's success path calls
        // startPostponedEnterTransition; on a failed load the activity finishes instead.
        postponeEnterTransition()

        if (printHistory?.printHistory?.imageType == VideoStatus.DOWNLOADED.code) {
            // Only DOWNLOADED entries get this extra thumbnail, added to the card as an outline
            // view before the placeholder replaces the card content.
            val downloadIcon = ImageView(this)
            downloadIcon.scaleType = ImageView.ScaleType.FIT_XY
            downloadIcon.setImageResource(R.drawable.preview_download_thumb)
            downloadIcon.transitionName = "downloadIcon"
            (findCachedViewById(R.id.weldevikAirPreviewImageView) as WeldevikCardView).addOutlineView(downloadIcon, 0.1968f)
        }

        // Placeholder that stays visible until Glide loads the real image into this same
        // ImageView.
        val srcImageView = ImageView(this)
        srcImageView.scaleType = ImageView.ScaleType.FIT_XY
        srcImageView.setImageResource(R.drawable.place_holder)
        (findCachedViewById(R.id.weldevikAirPreviewImageView) as WeldevikCardView).transitionName = "photoCard"
        (findCachedViewById(R.id.weldevikAirPreviewImageView) as WeldevikCardView).replaceWithView(srcImageView)

        // A null imagePath becomes an empty string; the same value is used for loading the card
        // and for sharing.
        val printPath = printHistory?.printHistory?.imagePath.orEmpty()
        (findCachedViewById(R.id.weldevikAirPreviewImageView) as WeldevikCardView).apply {
            // Posting defers the load until the card has been attached. loadCardImage then posts
            // again on the image view's own queue.
            post {
                loadCardImage(srcImageView, this@PrintHistoryAirPreviewActivity, printPath)
            }
        }
        // Registered after postponeEnterTransition, so the listener sees the transition that
        // starts once the image is ready.
        registerEnterTransitionListener()
        // Keeps the buttons clear of the card's bottom white margin once the card is laid out.
        ViewExtensions.INSTANCE.onGlobalLayoutOnce(findCachedViewById(R.id.weldevikAirPreviewImageView) as WeldevikCardView) {
            // The second wait makes sure the inner card view has its final height before that
            // height is used in the margin calculation.
            ViewExtensions.INSTANCE.onGlobalLayoutOnce((findCachedViewById(R.id.weldevikAirPreviewImageView) as WeldevikCardView).getCardView()) {
                val cardView = (findCachedViewById(R.id.weldevikAirPreviewImageView) as WeldevikCardView).getCardView()
                // Example: a 1000 px card gives a 54.6 px white margin. If the card's top offsets
                // sum to 0, its edge sits at 945.4. With buttonLayout.top at 1200 the gap is 254.6
                // and bottomMargin becomes 254; a negative gap is clamped to 0.
                val bottomWhiteMargin = cardView.height * 0.0546f
                val cardBottomEdge =
                    (findCachedViewById(R.id.weldevikAirPreviewImageView) as WeldevikCardView).top + cardView.top + cardView.height -
                            bottomWhiteMargin
                val gapBelowCardView = (findCachedViewById(R.id.buttonLayout) as LinearLayout).top - cardBottomEdge
                val desiredGapBelowCardView = if (gapBelowCardView > 0f) gapBelowCardView else 0f
                val buttonLayoutLayoutParams =
                    (findCachedViewById(R.id.buttonLayout) as LinearLayout).layoutParams as ViewGroup.MarginLayoutParams
                // toInt truncates the fraction, and reassigning layoutParams makes the layout pick
                // up the new margin.
                buttonLayoutLayoutParams.bottomMargin = desiredGapBelowCardView.toInt()
                (findCachedViewById(R.id.buttonLayout) as LinearLayout).layoutParams = buttonLayoutLayoutParams
            }
        }

        (findCachedViewById(R.id.printDate) as TextView).text = getString(
            R.string.title_print_history_print_date,
            AppUtils.formatDate(
                printHistory?.printHistory?.printedAt!!,
                getString(R.string.date_format_print_history_preview)
            )
        )

        (findCachedViewById(R.id.deleteButton) as Button).setOnClickListener {
            // printHistory is known to be non-null here, because the printedAt!! above would
            // already have thrown.
            onDeleteClick(printHistory!!, it)
        }

        (findCachedViewById(R.id.reprintButton) as Button).setOnClickListener {
            onReprintClick(printHistory!!, it)
        }

        (findCachedViewById(R.id.saveButton) as Button).setOnClickListener {
            onSaveToGalleryClick(printHistory!!, it)
        }

        (findCachedViewById(R.id.playIcon) as ImageView).setOnClickListener {
            onVideoClick(printHistory!!, it)
        }

        (findCachedViewById(R.id.shareButton) as Button).setOnClickListener {
            // Sharing works only from the file path, not from the entity.
            onShareClick(printPath, it)
        }
    }

    override fun onPause() {
        super.onPause()
        // Keeps a delete progress dialog from staying on screen while the activity is paused.
        if (::progressIndicator.isInitialized) progressIndicator.dismiss()
    }

    override fun onResume() {
        super.onResume()
        // Resets the shared debug flag on every resume.
        AppUtils.isDebugMode = false
        if (::dialog.isInitialized) {
            // Once the walk-through dialog has been created, each resume calls start on its video
            // view again.
            dialog.findViewById<VideoView>(R.id.dialogVideoView).start()
        }
    }

    /**
     * Cache hits return at once. On a miss, findViewById is called and only non-null results are
     * cached, so an id with no view is searched again on every call.
     */
    fun findCachedViewById(id: Int): View? {
        var view = viewCache13[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache13[id] = view
            } else {
                return null
            }
        }
        return view
    }

    /**
     * The completion callback lands here; calling start on a finished VideoView plays it again
     * from the beginning, which makes the video loop. mediaPlayer is unused.
     */
    private fun resumeVideo(videoToBePlayed: VideoView, mediaPlayer: MediaPlayer) {
        videoToBePlayed.start()
    }

    private fun setupWalkThroughVideo(): VideoView {
        // Builds an android.resource URI from the fixed package name plus a raw file name taken
        // from string resources.
        val bannerUri = Uri.parse("android.resource://com.elsadex.instaxminiLink/raw/" + getString(R.string.weldevik_up_linkage_video_file_name))
        val videoToBePlayed: VideoView = dialog.findViewById(R.id.dialogVideoView)
        // Uses the frame at time 0 as the view's background so the dialog does not show a blank
        // area before playback begins. The retriever is released right after use.
        val videoRetriever = MediaMetadataRetriever()
        videoRetriever.setDataSource(this, bannerUri)
        val bitmap: Bitmap? = videoRetriever.getFrameAtTime(0L)
        videoRetriever.release()
        videoToBePlayed.background = BitmapDrawable(resources, bitmap)
        videoToBePlayed.setVideoURI(bannerUri)
        // Puts the video surface above the dialog window so it is not hidden behind it.
        videoToBePlayed.setZOrderOnTop(true)
        videoToBePlayed.start()
        // Loops the walk-through video.
        videoToBePlayed.setOnCompletionListener { mediaPlayer ->
            resumeVideo(
                videoToBePlayed,
                mediaPlayer
            )
        }
        return videoToBePlayed
    }

    private fun registerEnterTransitionListener() {
        window.enterTransition.addListener(object : Transition.TransitionListener {
            override fun onTransitionStart(transition: Transition?) {
            }

            override fun onTransitionEnd(transition: Transition?) {
                // Shows the walk-through only on the first transition end, and only when the
                // stored preference asks for it.
                if (WeldevikApplication.preferences.shouldShowAirWalkThrough() && firstEnter) {
                    showWalkThroughDialog()
                }
                firstEnter = false
            }

            override fun onTransitionCancel(transition: Transition?) {
            }

            override fun onTransitionPause(transition: Transition?) {
            }

            override fun onTransitionResume(transition: Transition?) {
            }
        })
    }

    /**
     * Posting onto srcImageView delays the Glide call until that view has been processed by its
     * queue.
     */
    private fun loadCardImage(srcImageView: ImageView, activity: PrintHistoryAirPreviewActivity, imagePath: String) {
        srcImageView.post {
            loadCardImageWithGlide(activity, imagePath, srcImageView)
        }
    }

    private fun loadCardImageWithGlide(activity: PrintHistoryAirPreviewActivity, imagePath: String, srcImageView: ImageView) {
        Glide
            .with(activity)
            .load(imagePath)
            .listener(object : RequestListener<Drawable> {
                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    // After 200 ms the card takes a snapshot and the postponed transition starts.
                    // Returning false lets Glide put the drawable into the target itself.
                    Handler(Looper.getMainLooper()).postDelayed(
                        {
                            (activity.findCachedViewById(R.id.weldevikAirPreviewImageView) as WeldevikCardView).addSnapshot()
                            activity.startPostponedEnterTransition()
                        },
                        200L
                    )
                    return false
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    // A failed load closes the preview. Returning true tells Glide the failure is
                    // handled, so it does not update the target.
                    activity.finish()
                    return true
                }
            })
            .into(srcImageView)
    }

    private fun onDeleteClick(printHistory: PrintHistoryEntitiesModel, it: View) {
        // The method name is used as it stands.
        showDeleteConfirastion(printHistory)
    }

    private fun onReprintClick(printHistory: PrintHistoryEntitiesModel, it: View) {
        reprint(printHistory)
    }

    private fun onSaveToGalleryClick(printHistory: PrintHistoryEntitiesModel, it: View) {
        PrintHistorySaveToGalleryActivity.start(this, printHistory)
    }

    private fun onVideoClick(printHistory: PrintHistoryEntitiesModel, it: View) {
        VideoAirPreviewActivity.startFromPrintHistory(this, printHistory)
    }

    private fun onShareClick(printPath: String, it: View) {
        shareImage(printPath)
    }

    private fun reprint(printHistory: PrintHistoryEntitiesModel) {
        // The video path is taken only when the entity has both savedVideoPath and videoUrl. Any other
        // item, including an Air video missing either one, falls through to the still-image
        // branch. Each reprint gets a fresh video id.
        if (printHistory.printHistory.imageType == VideoStatus.WELDEVIK_AIR_VIDEO.code && printHistory.weldevikAirVideoEntity != null && printHistory.weldevikAirVideoEntity?.savedVideoPath != null && printHistory.weldevikAirVideoEntity?.videoUrl != null) {
            val printHistoryItem = printHistory.weldevikAirVideoEntity!!
            // Each Air reprint gets a newly generated videoId; localUrl carries the entity's
            // videoUrl.
            val printSettings = PrintSettings()
            printSettings.videoId = ShareLinks.instance.generateUid()
            printSettings.localUrl = printHistoryItem.videoUrl.orEmpty()
            printSettings.videoMode = VideoMode.WELDEVIK_AIR_VIDEO
            val fileUri = Uri.fromFile(File(printHistoryItem.savedVideoPath!!))
            EditScreenActivity.launchWeldevikAir(this, fileUri.toString(), getString(R.string.weldevik_air_video_print_screen_title), printSettings, true, null, 0, 0, arrayListOf<Any>(), arrayListOf<Any>())
            AnalyticsTracker.trackPrintHistoryView(PrintHistoryEvent.REPRINT_TAP)
            // Finishing removes this preview, so returning from the edit screen skips it.
            finish()
        } else {
            // Only DOWNLOADED entries print as YES and VIDEO; every other type uses NO and STILL.
            // For example, a DOWNLOADED item gives printType YES, its label matches below, and
            // printKind becomes VIDEO.
            var printType = ConfirmAnswer.NO
            var printKind = ShootMode.STILL
            if (printHistory.printHistory.imageType == VideoStatus.DOWNLOADED.code) {
                printType = ConfirmAnswer.YES
            }

            if (printType.label == ConfirmAnswer.YES.label) {
                printKind = ShootMode.VIDEO
            }

            // With a null imagePath nothing is launched, but the tap is still tracked and the
            // activity still finishes.
            if (printHistory.printHistory.imagePath != null) {
                val fileUri = Uri.fromFile(File(printHistory.printHistory.imagePath!!))

                EditScreenActivity.launchSimplePrint(this, fileUri.toString(), null, printKind, printType)
            }
            AnalyticsTracker.trackPrintHistoryView(PrintHistoryEvent.REPRINT_TAP)
            finish()
        }
    }

    private fun shareImage(imagePath: String) {
        // Hands the file path to ExternalAppSharer, which performs the actual share.
        val externalAppSharer = ExternalAppSharer(this, imagePath)
        externalAppSharer.shareToWeldevik()
    }

    private fun showDeleteConfirastion(printHistory: PrintHistoryEntitiesModel) {
        val screenTracker = ScreenTracker()
        screenTracker.trackDeleteConfirmation()
        // Uses the generic warning unless a WELDEVIK_AIR_VIDEO entity reports an uploaded video or
        // image; both uploaded cases switch to the same message. The title is the same in every
        // case.
        var message = getString(R.string.print_history_delete_warning)
        if (printHistory.printHistory.imageType == VideoStatus.WELDEVIK_AIR_VIDEO.code) {
            if (printHistory.weldevikAirVideoEntity?.isVideoUploaded == true) {
                message = getString(R.string.print_history_uploaded_video_delete_warning_content)
            } else if (printHistory.weldevikAirVideoEntity?.isImageUploaded == true) {
                message = getString(R.string.print_history_uploaded_video_delete_warning_content)
            }
        }

        DialogHelper.createAlertDialog(
            this,
            getString(R.string.print_history_uploaded_video_delete_warning_title),
            message,
            getString(R.string.btn_print_history_ok),
            getString(R.string.btn_print_history_cancel),
            {
                // Assigned before the thread starts, so the isInitialized check in onPause and the
                // dismiss calls in the callbacks find it set.
                progressIndicator = DialogHelper.createProgressDialog(this@PrintHistoryAirPreviewActivity, getString(R.string.history_deleting))
                progressIndicator.show()
                // Database, file and network work runs off the UI thread; each path returns to it
                // through runOnUiThread.
                object : Thread() {
                    override fun run() {
                        // Air videos are removed from the cloud first; other items are deleted locally only.
                        if (printHistory.printHistory.imageType == VideoStatus.WELDEVIK_AIR_VIDEO.code) {
                            uploadPrintHistoryVideo(printHistory)
                        } else {
                            deletePrintHistory(printHistory)
                        }
                    }
                }.start()
            },
            {}
        ).show()
    }

    private fun deletePrintHistory(printHistoryEntitiesModel: PrintHistoryEntitiesModel) {
        try {
            // The database row goes first, then the preview file and any video files. Any
            // exception is logged, and the UI step below still runs.
            db.printHistoryDao().deletePrint(printHistoryEntitiesModel.printHistory)

            val previewImagePath: String = printHistoryEntitiesModel.printHistory.imagePath.orEmpty()

            MediaSaver.INSTANCE.deleteRecursively(File(previewImagePath))

            val weldevikAirVideoEntity = printHistoryEntitiesModel.weldevikAirVideoEntity
            if (weldevikAirVideoEntity != null) {
                MediaSaver.INSTANCE.deleteRecursively(File(weldevikAirVideoEntity.videoUrl.orEmpty()))
                MediaSaver.INSTANCE.deleteRecursively(File(weldevikAirVideoEntity.savedVideoPath.orEmpty()))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            AnalyticsTracker.logNativeError(
                AnalyticsEvent.PRINT_HISTORY_DELETE_EXCEPTION.code,
                "Print history delete failed : " + e.message
            )
        }

        // Runs after both success and caught failure: it posts FlagEvent(true) and leaves the
        // screen.
        runOnUiThread {
            EventBus.post(FlagEvent(true))
            onBackPressed()
        }
    }

    private fun uploadPrintHistoryVideo(printHistoryEntitiesModel: PrintHistoryEntitiesModel) {
        val weldevikAirVideoEntity = printHistoryEntitiesModel.weldevikAirVideoEntity
        // videoUid names the cloud object to delete; it is null when the entity has no Air video
        // record.
        val uploadFileName = weldevikAirVideoEntity?.videoUid
        if (with(AppUtils) { isNetworkAvailable() }) {
            // The cloud delete is attempted only when the entry's appRegion equals the region
            // currently stored in preferences; otherwise a region-mismatch message is shown.
            if (printHistoryEntitiesModel.printHistory.appRegion == WeldevikApplication.preferences.region.id) {
                CloudApiClient.getInstance().deleteDownloadedVideo(this, uploadFileName, object : ResponseCallback {
                    override fun onCompleted(resultCode: Int, responseModel: ServerResponseModel?) {
                        runOnUiThread {
                            progressIndicator.dismiss()
                        }
                        // OK and SERVER_NO_DATA_FOUND_ERROR both count as gone from the cloud, so
                        // the local delete follows on the callback's thread. Any other code shows
                        // the failure dialog.
                        if (resultCode == ApiResultCode.OK.code || resultCode == ApiResultCode.SERVER_NO_DATA_FOUND_ERROR.code) {
                            deletePrintHistory(printHistoryEntitiesModel)
                        } else runOnUiThread {
                            showDeleteFailed(resultCode)
                        }
                    }
                })
            } else {
                runOnUiThread {
                    progressIndicator.dismiss()
                    val message = getString(R.string.video_region_not_matching)
                    // The message carries the region error code in parentheses, followed by an
                    // empty dismiss action.
                    DialogHelper.showMessageDialog(this, "$message(${ErrorCode.DATA_REGION_NOT_MATCHED_WITH_APP_REGION.code})") {}
                }
            }
        } else {
            runOnUiThread {
                progressIndicator.dismiss()
                showNoInternetAlert(this)
            }
        }
    }

    private fun showNoInternetAlert(context: Context) {
        AppUtils.showAlertDialog(context) {
            // Appends the no-internet error code in parentheses to the message.
            setMessage(getString(R.string.no_internet_error) + "(" + ErrorCode.APP_NO_INTERNET_ERROR.code + ")")
        }
    }

    private fun showDeleteFailed(resultCode: Int) {
        // Checks the network again first: with no connection the no-internet alert is shown;
        // otherwise the failure dialog shows the server code, and OK finishes the activity.
        if (!with(AppUtils) { isNetworkAvailable() }) {
            showNoInternetAlert(this)
        } else {
            AlertDialog.Builder(this)
                .setTitle(getString(R.string.delete_failed_title))
                .setMessage(getString(R.string.delete_failed_content) + " (${resultCode})")
                .setPositiveButton(R.string.ok) { _, _ ->
                    finish()
                }
                .show()
        }
    }

    private fun showWalkThroughDialog() {
        val screenTracker = ScreenTracker()
        screenTracker.trackWeldevikUpGuidance()
        // Captured by the checkbox listener and read by the close button when the dialog is
        // dismissed.
        var isCheckBoxChecked = false
        dialog = Dialog(this)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_layout_walk_through)
        // Copies the dialog's current window attributes and widens only the width to MATCH_PARENT.
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialog.window?.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        dialog.window?.attributes = layoutParams

        val videoToBePlayed = setupWalkThroughVideo()
        // This plain dismiss listener is replaced by the one set further down before the dialog is
        // shown.
        dialog.findViewById<Button>(R.id.walkThroughClose).setOnClickListener { dialog.dismiss() }
        dialog.findViewById<CheckBox>(R.id.walkThroughCheck)
            .setOnCheckedChangeListener { _, isChecked -> isCheckBoxChecked = isChecked }

        // Newlines become <br> because Html.fromHtml does not keep raw line breaks.
        // LinkMovementMethod makes the appended learn-more link clickable.
        var str1: String = getString(R.string.printHistory_UpGuidance_text).replace("\n", "<br>")
        val learnMorelotText: String = getString(R.string.printHistory_upGuidance_learn_more)
        str1 += learnMorelotText
        dialog.findViewById<TextView>(R.id.walkThroughText).setText(Html.fromHtml(str1, Html.FROM_HTML_MODE_LEGACY))
        dialog.findViewById<TextView>(R.id.walkThroughText).setMovementMethod(LinkMovementMethod.getInstance())

        // Replaces the plain close listener: also stores the "don't show again" choice and stops the video.
        dialog.findViewById<Button>(R.id.walkThroughClose).setOnClickListener {
            // A checked box stores false, so shouldShowAirWalkThrough stops the dialog from
            // appearing on later entries.
            WeldevikApplication.preferences.setShowAirWalkThrough(!isCheckBoxChecked)
            videoToBePlayed.stopPlayback()
            dialog.dismiss()
        }
        dialog.show()
    }
}
