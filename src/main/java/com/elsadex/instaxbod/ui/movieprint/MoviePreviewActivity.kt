/*
 * Plays a chosen video, shows a strip of thumbnails taken from it, and turns the frame on screen
 * into an image for editing, printing or returning to the caller. The companion start functions
 * store options in the intent, plus two static effect lists. onCreate reads these options, rejects
 * videos it cannot read or that run longer than 181 seconds, sets up the player and the strip, and
 * starts FrameExtractorThread. The thread posts each thumbnail and a completion call to the main
 * thread; onFramesLoaded then unlocks the controls and starts a 100 ms timer that syncs the time
 * label and strip. Taking a frame reads the TextureView bitmap on a worker thread, saves it, and
 * routeSavedImage picks the next screen from the intent extras.
 */
package com.elsadex.instaxbod.ui.movieprint

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.TextureView
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsTracker
import analytics3.ShootMode
import app.image.AppUtils
import app.image.ImageUtils
import app.image.MediaSaver
import app.image.PrintCategory
import app.weldevik.state.MoviePrintEvent
import app.log.LogHub
import printing.PrintSettings
import print.PrintTypeInfo
import analytics4.ScreenTracker
import app.res2.ResourceIds
import com.elsadex.instaxbod.components.DialogHelper
import com.elsadex.instaxbod.ui.BaseActivity
import com.elsadex.instaxbod.ui.EditScreenActivity
import com.elsadex.instaxminiLink.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SeekParameters
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import sectionlist.ThumbnailAdapter
import wseemann.media.FFmpegMediaMetadataRetriever
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

class MoviePreviewActivity : BaseActivity() {
    companion object {
        private val TAG = "MoviePreviewActivity"
        /**
         * Held statically rather than in the intent, so they are shared by every instance and only
         * set by startAirPrint; routeSavedImage passes them on for the Weldevik Air path.
         */
        private var effectTypeList = ArrayList<String>()
        private var effectTypeColorList = ArrayList<String>()

        /**
         * The file path travels as "param1"; isMoviePrint picks the Movie Print toolbar title and,
         * in routeSavedImage, the simple-print launch with that title.
         */
        fun startMovie(context: Context, filePath: String, printTypeInfo: PrintTypeInfo? = null,
                       isMoviePrint: Boolean = false) {
            val intent = Intent(context, MoviePreviewActivity::class.java)
            intent.putExtra("param1", filePath)
            intent.putExtra("paramIsMoviePrint", isMoviePrint)
            intent.putExtra("paramPrintTypeInfo", printTypeInfo)
            context.startActivity(intent)
        }

        /**
         * Sets paramIsForResult, so routeSavedImage hands back the saved frame's URI as
         * "dataVideoFrameUri" with RESULT_OK under request code 1002.
         */
        fun startMovieForResult(activity: Activity, filePath: String,
                                printTypeInfo: PrintTypeInfo?) {
            val intent = Intent(activity, MoviePreviewActivity::class.java)
            intent.putExtra("param1", filePath)
            intent.putExtra("paramPrintTypeInfo", printTypeInfo)
            intent.putExtra("paramIsForResult", true)
            activity.startActivityForResult(intent, 1002)
        }

        /**
         * Only this entry sets paramPrintType, which switches on the Air toolbar image, the
         * discard warning on leaving, and the first branch of routeSavedImage.
         */
        fun startAirPrint(context: Context, filePath: String, title: String, qrProperties: PrintSettings?, printerModeEffectCount: Int, phoneModeEffectCount: Int, effectTypeList: ArrayList<String>, effectTypeColorList : ArrayList<String>) {
            val intent = Intent(context, MoviePreviewActivity::class.java)
            intent.putExtra("param1", filePath)
            intent.putExtra("paramTitle", title)
            intent.putExtra("qrProperties", qrProperties)
            intent.putExtra("paramPrintType", PrintCategory.WELDEVIK_AIR.code)
            intent.putExtra("printerModeEffectsCount", printerModeEffectCount)
            intent.putExtra("phoneModeEffectsCount", phoneModeEffectCount)
            MoviePreviewActivity.effectTypeList = effectTypeList
            MoviePreviewActivity.effectTypeColorList = effectTypeColorList
            context.startActivity(intent)
        }

    }

    /**
     * One thumbnail of the strip and the video time, in milliseconds, it was taken at.
     */
    data class Frame(val image: Bitmap?, val timeInMillis: Long)

    lateinit var adapter: ThumbnailAdapter<Frame>
    /**
     * Filled on the main thread only, by the callback given to FrameExtractorThread in loadFrames.
     */
    val frames = ArrayList<Frame>()
    private lateinit var thumbnailMakerThread: FrameExtractorThread
    private lateinit var player: ExoPlayer
    /**
     * Used here only to read the duration in onCreate; released in onDestroy.
     */
    private val metadataRetriever = FFmpegMediaMetadataRetriever()
    private var durationMs = 0L
    /**
     * Despite the name, holds milliseconds per pixel: calibratePixelsPerMs sets it to durationMs
     * divided by the strip's scroll range, e.g. 60000 ms over 3000 px gives 20, so a 150 px offset
     * maps to 3000 ms. It stays 0 until the thumbnails are loaded.
     */
    private var pixelsPerMs = 0f
    /**
     * Strip scroll offset in pixels, summed from every dx that onScrolled reports, including
     * scrolls made by the timer and calibration.
     */
    private var position = 0L
    private var positionTimer: Timer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video)
        ScreenTracker().trackMoviePreview()
        // Movie print always gets its fixed title; otherwise paramTitle is used if present, else
        // the cutout title.
        if (intent.getBooleanExtra("paramIsMoviePrint", false)) {
            setToolbarTitle(getString(R.string.movie_print))
        } else {
            val titleString = intent.getStringExtra("paramTitle")
            titleString?.let {
                setToolbarTitle(titleString)
            } ?: run {
                setToolbarTitle(getString(R.string.video_cutout_title))
            }
        }
        // Air print shows a logo image; for other types the title from paramTitle is applied again
        // if one was passed.
        if (intent.getIntExtra("paramPrintType", -1) == PrintCategory.WELDEVIK_AIR.code) {
            setToolbarImage(R.drawable.icon_edit_airlogo)
        } else {
            val titleString = intent.getStringExtra("paramTitle")
            titleString?.let {
                setToolbarTitle(titleString)
            }
        }
        val uri = Uri.parse(intent.getStringExtra("param1"))
        // The player is built before the data source is read, so it exists for onPause, onStop and
        // onDestroy even when this fails. Only IllegalArgumentException is caught, which includes
        // the one thrown for a missing duration.
        val errWhileLoadingVideo = try {
            player = ExoPlayer.Builder(this).build()
            metadataRetriever.setDataSource(this, uri)
            durationMs = metadataRetriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong()
                    ?: throw IllegalArgumentException("No duration in video metadata")
            false
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            true
        }
        if (errWhileLoadingVideo) {
            AppUtils.showAlertDialog(this) {
                setTitle("")
                setMessage(R.string.video_does_not_support)
                setCancelable(false)
                setPositiveButton(android.R.string.ok) { _, _ -> finish() }
            }
            return
        }
        // Anything over 181000 ms is refused; a video of exactly 181 s passes. Returning here
        // skips loadFrames, so the extraction thread is never created.
        if (durationMs > 181 * 1000L) {
            AppUtils.showAlertDialog(this) {
                setTitle("")
                setMessage(R.string.video_length_msg)
                setCancelable(false)
                setPositiveButton(android.R.string.ok) { _, _ -> finish() }
            }
            return
        }

        val dataSourceFactory = DefaultDataSourceFactory(this,
                Util.getUserAgent(this, resources.getString(R.string.app_name)))
        val videoSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri))
        findViewById<PlayerView>(ResourceIds.video_view).requestFocus()
        findViewById<PlayerView>(ResourceIds.video_view).player = player
        player.setMediaSource(videoSource)
        player.prepare()
        // Seeks land on the sync frame at or before the target rather than the exact time, which
        // keeps scrubbing fast.
        player.setSeekParameters(SeekParameters.PREVIOUS_SYNC)
        // Controls, time label and capture button stay hidden until onFramesLoaded shows them.
        findViewById<RelativeLayout>(ResourceIds.controls_layout).visibility = View.INVISIBLE
        findViewById<TextView>(ResourceIds.play_time).visibility = View.INVISIBLE
        findViewById<ImageView>(ResourceIds.take_frame_print).visibility = View.INVISIBLE
        adapter = ThumbnailAdapter(frames, R.layout.row_item_video_image, object : ThumbnailAdapter.ItemClickListener<Frame> {
            override fun onItemClick(position: Int) {
                if (!player.playWhenReady) {
                    // Only while paused; the thumbnail time is rounded to a whole second, e.g.
                    // 2499 ms seeks to 2000 and 2500 to 3000.
                    val frameTime = Math.round(frames[position].timeInMillis / 1000f) * 1000
                    player.seekTo(frameTime.toLong())
                }
            }

            override fun bindItem(itemView: View, model: Frame, position: Int) {
                try {
                    val imageViewImage = itemView.findViewById<ImageView>(R.id.image_video_view)
                    Glide.with(this@MoviePreviewActivity)
                            .load(model.image)
                            .apply(RequestOptions().centerCrop())
                            .into(imageViewImage)
                } catch (e: java.lang.Exception) {
                    // A failing image load stops thumbnail extraction altogether.
                    thumbnailMakerThread.interrupt()
                }
            }
        })
        val recyclerView = findViewById<RecyclerView>(ResourceIds.video_frames)
        recyclerView.adapter = adapter
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val width = displayMetrics.widthPixels
        // Half the screen width of padding on each side lets the first thumbnail start at
        // mid-screen and the last one scroll up to it.
        val s = width / 2
        recyclerView.setPadding(s, 0, s, 0)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                position += dx.toLong()
                // Scroll offset times milliseconds per pixel gives the matching video time.
                var seekTime = position * pixelsPerMs
                val paused = findViewById<ImageView>(ResourceIds.play_pause).drawable == getDrawable(R.drawable.button_movie_go_normal)
                // Seeks only when the strip time differs from the player by more than 100 ms, and
                // clamps to 200 ms before the end, e.g. with durationMs 10000 a seekTime of 9900
                // becomes 9800.
                if (!paused && Math.abs(player.currentPosition - seekTime) > 100) {
                    if (seekTime >= (durationMs - 200))
                        seekTime = (durationMs - 200).toFloat()

                    // The seek is posted to the current thread's looper, the main one here, so it
                    // runs after this scroll callback returns.
                    val r = Handler()
                    r.post {
                        println("seekTo: $seekTime")
                        player.seekTo(seekTime.toLong())
                        findViewById<PlayerView>(ResourceIds.video_view).requestFocus()
                    }
                    // Dragging the strip pauses playback.
                    if (player.playWhenReady)
                        player.playWhenReady = false
                }
            }
        })
        findViewById<ImageView>(ResourceIds.take_frame_print).setOnClickListener { it ->
            onTakeFrameClick(it)
        }

        player.addListener(object : Player.Listener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                // State 4 is ExoPlayer's ended state; the button reverts to play and a touch
                // listener returning false lets the strip be dragged again.
                if (playbackState == 4) {
                    findViewById<ImageView>(ResourceIds.play_pause).setImageResource(R.drawable.button_movie_go_normal)
                    findViewById<RecyclerView>(ResourceIds.video_frames).setOnTouchListener { _, _ -> false }
                }
            }

        })
        loadFrames(uri)
    }

    override fun onDestroy() {
        try {
            // onCreate can return early and leave lateinit properties unset, so the thread is only
            // interrupted once it exists.
            positionTimer?.cancel()
            if (::thumbnailMakerThread.isInitialized) thumbnailMakerThread.interrupt()
            // Both releases sit inside the try, so a failure in either is swallowed and
            // super.onDestroy still runs.
            metadataRetriever.release()
            player.release()
        } catch (e: Exception) {
            // Do nothing
        }
        super.onDestroy()
    }

    /**
     * Leaving the screen pauses playback and resets the button; onStop repeats the same two steps.
     */
    override fun onPause() {
        super.onPause()
        player.playWhenReady = false
        findViewById<ImageView>(ResourceIds.play_pause).setImageResource(R.drawable.button_movie_go_normal)
    }

    override fun onStop() {
        super.onStop()
        player.playWhenReady = false
        findViewById<ImageView>(ResourceIds.play_pause).setImageResource(R.drawable.button_movie_go_normal)

    }

    override fun onResume() {
        super.onResume()

    }

    /**
     * Back button, system back and top button all pass through shouldHandleClick and then
     * runUnlessAirPrint.
     */
    override fun backClick(view: View) {
        if (shouldHandleClick()) {
            runUnlessAirPrint { super.backClick(view) }
        }
    }

    override fun onBackPressed() {
        if (shouldHandleClick()) {
            // System back goes through the same backClick path as the toolbar button, with a
            // throwaway View.
            runUnlessAirPrint { super.backClick(View(this)) }
        }
    }

    override fun topClick(view: View) {
        if (shouldHandleClick()) {
            runUnlessAirPrint { super.topClick(view) }
        }
    }

    /**
     * For Weldevik Air, leaving the screen needs confirmation through the discard warning.
     */
    private fun runUnlessAirPrint(handleClick: () -> Unit) {
        if (intent.getIntExtra("paramPrintType", -1) == PrintCategory.WELDEVIK_AIR.code)
            showDiscardWarning { handleClick() }
        else
            handleClick()
    }

    /**
     * Rounds to the nearest second, then prints mm:ss, or hh:mm:ss from one hour up, e.g. 61500 ms
     * becomes 62000 and "01:02", 3600000 becomes "01:00:00".
     */
    private fun formatTime(milliseconds: Long): String {
        val roundedTime = (Math.round(milliseconds / 1000.0) * 1000)
        return if (TimeUnit.MILLISECONDS.toHours(roundedTime) > 0) {
            String.format(Locale.ENGLISH, "%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(roundedTime),
                    TimeUnit.MILLISECONDS.toMinutes(roundedTime) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(roundedTime) % TimeUnit.MINUTES.toSeconds(1))
        } else {
            String.format(Locale.ENGLISH, "%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(roundedTime),
                    TimeUnit.MILLISECONDS.toSeconds(roundedTime) % TimeUnit.MINUTES.toSeconds(1))
        }
    }

    /**
     * Converts a video time to a strip offset and subtracts the current offset, giving the scroll
     * still needed, e.g. at 20 ms per pixel and offset 100, time 3000 gives 150 - 100 = 50 px.
     */
    private fun positionToPixel(position: Long): Int {
        return ((position / pixelsPerMs).toLong() - this.position).toInt()
    }

    /**
     * The two callbacks are posted to the main thread by FrameExtractorThread; each frame is
     * appended and the whole adapter refreshed.
     */
    private fun loadFrames(videoUri: Uri) {
        this.thumbnailMakerThread = FrameExtractorThread(
                this, videoUri, durationMs, { bitmap, timeInMillis ->
            this.frames.add(Frame(bitmap, timeInMillis))
            this.adapter.notifyDataSetChanged()
        }, {
            this.onFramesLoaded()
        })
        thumbnailMakerThread.start()
    }

    /**
     * Calibration must come before the timer, since the timer's scrolling divides by pixelsPerMs.
     * The play button only gets its click listener here, so playback cannot start before the
     * thumbnails are done.
     */
    private fun onFramesLoaded() {
        findViewById<ProgressBar>(ResourceIds.loading_progress).visibility = View.GONE
        findViewById<RelativeLayout>(ResourceIds.controls_layout).visibility = View.VISIBLE
        calibratePixelsPerMs()
        startPositionTimer()
        findViewById<ImageView>(ResourceIds.take_frame_print).visibility = View.VISIBLE
        val goButton = findViewById<ImageView>(ResourceIds.play_pause)
        val takeFrameButton = findViewById<ImageView>(ResourceIds.take_frame_print)
        setTouchAlphaListeners(goButton, takeFrameButton)
        findViewById<ImageView>(ResourceIds.play_pause).setOnClickListener {
            onPlayClick()
        }
    }


    private fun onPlayClick() {
        // State 4 counts as not playing, whatever playWhenReady says.
        val playing = player.playWhenReady && player.playbackState != 4
        // Pausing restores the play icon and a touch listener returning false, which lets the
        // strip be dragged again.
        if (playing) {
            findViewById<ImageView>(ResourceIds.play_pause).setImageResource(R.drawable.button_movie_go_normal)
            player.playWhenReady = false
            findViewById<RecyclerView>(ResourceIds.video_frames).setOnTouchListener { _, _ -> false }
        } else {
            // After playback ended at the very end, playing again restarts from 0.
            if (player.playbackState == 4 && player.currentPosition >= durationMs) {
                player.seekTo(0)
            }
            // A listener returning true swallows touches, so the strip cannot be dragged while the
            // video plays.
            findViewById<RecyclerView>(ResourceIds.video_frames).setOnTouchListener { _, _ -> true }
            Handler(Looper.getMainLooper()).postDelayed(
                    { findViewById<ImageView>(ResourceIds.play_pause).setImageResource(R.drawable.button_movie_stop_normal) }, 100)
            player.playWhenReady = true

        }

    }

    /**
     * Pauses playback, unlocks the strip and shows a waiting dialog before grabbing the frame;
     * extractFrame cancels the dialog on every outcome.
     */
    private fun onTakeFrameClick(view: View) {
        if (shouldHandleClick()) {
            LogHub.instance.logInfo("$TAG, taking frame from video")
            val waitingDialog = createWaitingDialog()
            waitingDialog.show()
            findViewById<ImageView>(ResourceIds.play_pause).setImageResource(R.drawable.button_movie_go_normal)
            player.playWhenReady = false
            findViewById<RecyclerView>(ResourceIds.video_frames).setOnTouchListener { _, _ -> false }
            // extractFrame runs off the main thread, and the current position is taken on the main
            // thread before it starts.
            val currentPosition = player.currentPosition
            Thread {
                extractFrame(waitingDialog, currentPosition)
            }.start()
            AnalyticsTracker.trackMoviePrint(MoviePrintEvent.CAPTURE_FROM_VIDEO)

        }
    }

    /**
     * Runs on a worker thread. The bitmap is what the TextureView currently shows, whatever the
     * given time is; the time is only used to seek the player back to that spot. On success the
     * image goes to the temp directory under the PrintTypeInfo file name or "video_image.jpg".
     */
    fun extractFrame(waitingDialog: Dialog, currentVideoState: Long) {
        try {
            var currentVideoState = currentVideoState
            // A position past the end is clamped to durationMs.
            if (currentVideoState > durationMs)
                currentVideoState = durationMs
            println("seekTo: extractFrame $currentVideoState")
            val videoSurfaceView = findViewById<PlayerView>(ResourceIds.video_view).videoSurfaceView
                    ?: throw NullPointerException("null cannot be cast to non-null type android.view.TextureView")
            // A surface that is not a TextureView fails this cast, which the catch also handles.
            val bitmap = (videoSurfaceView as TextureView).bitmap
            // ExoPlayer 2.19 takes calls only on the thread it was built on.
            val seekTime = currentVideoState
            runOnUiThread { player.seekTo(seekTime) }
            if (bitmap != null) {
                val printTypeInfo = intent.getParcelableExtra<PrintTypeInfo>("paramPrintTypeInfo")
                val fileName = printTypeInfo?.fileName ?: "video_image.jpg"
                val uri = MediaSaver.INSTANCE.saveBitmapToFile(bitmap, MediaSaver.INSTANCE.getTempDirectory(this), fileName)
                waitingDialog.cancel()
                routeSavedImage(uri)
            } else {
                waitingDialog.cancel()
            }
        } catch (e: Exception) {
            val x =  "seekTo: exception ${e.localizedMessage}"
            println(x)
            // Retry slightly earlier in the video
            if (currentVideoState > 0)
                Thread { extractFrame(waitingDialog, currentVideoState-20) }.start()
            else
                waitingDialog.cancel()

        }
    }

    /**
     * The Timer is kept in positionTimer so onDestroy can cancel it. It ticks every 100 ms from
     * the start and switches to the UI thread before touching the player or views.
     */
    private fun startPositionTimer() {
        val timer = Timer()
        positionTimer = timer
        findViewById<TextView>(ResourceIds.play_time).visibility = View.VISIBLE
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                runOnUiThread {
                    val currentPosition = player.currentPosition
                    // While the position is short of the end, the label shows current/total and,
                    // only while playing, the strip scrolls by the pending difference. That scroll
                    // comes back through onScrolled and advances position. At or past the end the
                    // label reads total/total.
                    if (currentPosition < durationMs) {
                        val playing = player.playWhenReady && player.playbackState != 4
                        findViewById<TextView>(ResourceIds.play_time).text = "${formatTime(currentPosition)} / ${formatTime(durationMs)}"
                        if (playing)
                            findViewById<RecyclerView>(ResourceIds.video_frames).scrollBy(positionToPixel(currentPosition), 0)
                    } else {
                        findViewById<TextView>(ResourceIds.play_time).text = "${formatTime(durationMs)} / ${formatTime(durationMs)}"
                    }
                }
            }
        }, 0, 100)
    }


    /**
     * The 1 px scroll passes through onScrolled and adds 1 to position. The scroll range is an Int
     * turned into a float, so the division is done in floating point.
     */
    private fun calibratePixelsPerMs() {
        val recyclerView = findViewById<RecyclerView>(ResourceIds.video_frames)
        recyclerView.scrollBy(1, 0)
        try {
            pixelsPerMs = durationMs / (recyclerView.computeHorizontalScrollRange().toFloat())
        } catch (e: Exception) {

        }
        recyclerView.scrollBy(0, 0)
    }

    /**
     * The cancel callback is an empty lambda; the title and message views are hidden so only the
     * status part of the dialog shows.
     */
    private fun createWaitingDialog(): Dialog {
        val waitingDialog = DialogHelper.createPrintingStatusWithCancelDialog(this) { }
        waitingDialog.findViewById<TextView>(ResourceIds.dialog_title_text).visibility = View.GONE
        waitingDialog.findViewById<TextView>(ResourceIds.dialog_message_text).visibility = View.GONE
        waitingDialog.show()
        return waitingDialog
    }

    /**
     * Checks run in a fixed order: a print type extra, then a result request, then movie print,
     * then the PrintTypeInfo category. The first match launches or finishes and returns.
     */
    private fun routeSavedImage(uri: Uri) {
        // Any print type value other than the default -1 takes the Weldevik Air path, together
        // with the effect counts and the static effect lists.
        if (intent.getIntExtra("paramPrintType", -1) != -1) {
            val title = getString(R.string.weldevik_air_video_print_screen_title)
            val printerProperties = intent.getParcelableExtra<PrintSettings>("qrProperties")
            val printerModeEffectCount = intent.getIntExtra("printerModeEffectsCount", 0)
            val phoneModeEffectCount = intent.getIntExtra("phoneModeEffectsCount", 0)
            EditScreenActivity.launchWeldevikAir(this, uri.toString(), title, printerProperties,false,null,printerModeEffectCount,phoneModeEffectCount, effectTypeList,
                effectTypeColorList,ShootMode.VIDEO  )
            return
        }
        if (intent.getBooleanExtra("paramIsForResult", false)) {
            val intent = Intent()
            intent.putExtra("dataVideoFrameUri", uri.toString())
            setResult(Activity.RESULT_OK, intent)
            finish()
            return
        }
        if (intent.getBooleanExtra("paramIsMoviePrint", false)) {
            EditScreenActivity.launchSimplePrint(this, uri.toString(), getString(R.string.movie_print))
            return
        }
        // With no PrintTypeInfo the frame opens as a plain simple print; otherwise TEMPLATE and
        // COMBINATION get their own editors with the info's id, and every other category opens as
        // a movie print.
        val printerProperties = intent.getParcelableExtra<PrintTypeInfo>("paramPrintTypeInfo")
        if (printerProperties == null) {
            EditScreenActivity.launchSimplePrint(this, uri.toString(), getString(R.string.simple_print))
        } else {
            when (printerProperties.category) {
                PrintCategory.TEMPLATE -> EditScreenActivity.launchTemplate(this, uri.toString(), printerProperties.id, ShootMode.VIDEO)
                PrintCategory.COMBINATION -> EditScreenActivity.launchCombination(this, uri.toString(), printerProperties.id, ShootMode.VIDEO)
                else -> EditScreenActivity.launchSimplePrint(this, uri.toString(), getString(R.string.movie_print) ,shootMode = ShootMode.VIDEO)
            }
        }
    }


    /**
     * Extracts frames from video using FFMPEG
     *
     * @param context			The context
     * @param videoUri			The video source of which frames should be extracted
     * @param durationMs		The duration of the video source in milliseconds
     * @param setBitmap		Called on the main thread for every frame extracted
     * @param threadComplete	Called on the main thread when extraction has completed
     */
    private class FrameExtractorThread(private val context: Context,
                                       private val videoUri: Uri,
                                       private val durationMs: Long,
                                       private val setBitmap: (Bitmap, Long) -> Unit,
                                       private val threadComplete: () -> Unit) : Thread() {

        /**
         * A second retriever, separate from the activity's, used only on this thread.
         */
        private val retriever = FFmpegMediaMetadataRetriever()
        override fun run() {
            super.run()
            try {
                // Integer division, so 10500 ms gives 10 thumbnails.
                val videoLengthSec = durationMs / 1000
                retriever.setDataSource(context, videoUri)

                // Spreads the thumbnails across the whole video, e.g. 10500 ms gives an offset of
                // 10500 / 9 = 1166 ms and frames at 0 to 10494 ms. A 1 s video takes one frame at
                // 0. Under 1000 ms the loop runs zero times, but completion is still posted.
                val offset = if (videoLengthSec == 1L) 200L
                else durationMs / (videoLengthSec - 1L)

                val finalRotation = retriever.extractMetadata("rotate")
                // A missing height or width fails toInt and goes to the catch. The aspect ratio
                // sets thumbnail height for a 200 px width, e.g. 1920x1080 gives 200x112.
                val height = retriever.extractMetadata("video_height").toInt().toFloat()
                val width = retriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH).toInt().toFloat()
                val h_to_w = height / width
                for (i in 0 until videoLengthSec) {
                    val t = i * offset
                    // The retriever takes microseconds, hence t times 1000.
                    val bm = retriever.getScaledFrameAtTime(t * 1000L, 2, 200, (200 * h_to_w).toInt())
                    if (bm != null) {
                        val newBitmap =
                                if (finalRotation != null)
                                    // Applies the rotation from the "rotate" metadata in degrees,
                                    // so thumbnails match the displayed orientation.
                                    ImageUtils.INSTANCE.rotateBitmap(bm, finalRotation.toInt())
                                else bm
                        val handler = Handler(Looper.getMainLooper())
                        // Posted to the main thread because the callback changes the adapter.
                        handler.post { setBitmap.invoke(newBitmap!!, t) }
                    }
                }

                Handler(Looper.getMainLooper()).post { threadComplete.invoke() }

                retriever.release()
            } catch (e: Throwable) {
                // Any failure goes to the default uncaught handler; threadComplete is not posted
                // then, so the controls stay hidden.
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e)
            }
        }
    }
}
