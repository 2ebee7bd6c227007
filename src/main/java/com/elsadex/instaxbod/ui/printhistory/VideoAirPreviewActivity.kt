/*
 * Shows a full-screen preview of a printed card that carries a video, launched either from print
 * history or from the image edit screen. onCreate works out the video path, preview image path and
 * expiry date from the intent extras. It then puts the still image into the card view and adds a
 * hidden ExoPlayer view that is revealed after the image loads. Tapping the play button swaps the
 * still image for the player. Playback ending and the pause, stop and destroy callbacks reset that
 * button, and the player is released on close, back and destroy. Two chained global-layout
 * callbacks then set the bottom margin of the info panel from the card's size.
 */
package com.elsadex.instaxbod.ui.printhistory

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.history.entity.PrintHistoryEntitiesModel
import app.image.AppUtils
import app.image.DateUtils2
import app.image.ViewExtensions
import analytics4.ScreenTracker
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.elsadex.instaxminiLink.R
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SeekParameters
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.elsadex.instaxbod.components.WeldevikCardView
import wseemann.media.FFmpegMediaMetadataRetriever
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

class VideoAirPreviewActivity : AppCompatActivity() {

    /**
     * The two launchers fill different extras, and onCreate reads "isFromImageEditScreen" to
     * decide which set applies.
     */
    companion object Launcher {

        /**
         * The entity is read back with getSerializableExtra and a safe cast, so a missing or
         * mismatched extra gives null, and the paths then fall back to empty strings.
         */
        fun startFromPrintHistory(
            context: Context,
            printHistory: PrintHistoryEntitiesModel
        ) {
            val intent = Intent(context, VideoAirPreviewActivity::class.java)
            intent.putExtra("print_history", printHistory)
            context.startActivity(intent)
        }

        /**
         * Either path may be null; each one is later replaced by an empty string before loading.
         */
        fun startFromImageEdit(
            context: Context,
            previewImagePath: String?,
            previewVideoPath: String?
        ) {
            val intent = Intent(context, VideoAirPreviewActivity::class.java)
            intent.putExtra("previewImagePath", previewImagePath)
            intent.putExtra("previewVideoPath", previewVideoPath)
            intent.putExtra("isFromImageEditScreen", true)
            context.startActivity(intent)
        }
    }

    /**
     * setupPlayer opens this retriever on the video URI, and onDestroy releases it.
     */
    private val metadataRetriever = FFmpegMediaMetadataRetriever()

    private var durationMs: Long = 0

    // UI elements
    lateinit var cardImageView: ImageView
    lateinit var videoView: PlayerView
    lateinit var moviePlayButton: ImageView
    private lateinit var simpleExoPlayer: SimpleExoPlayer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_air_preview)
        ScreenTracker().trackVideoAirPreview()


            simpleExoPlayer = SimpleExoPlayer.Builder(this).build()
            // This is created before loadCardImage runs, because that method places it in the card
            // and loads into it.
            cardImageView = ImageView(this)

            val printHistory = intent.getSerializableExtra("print_history") as? PrintHistoryEntitiesModel
            val isFromImageEdit = intent.getBooleanExtra("isFromImageEditScreen", false)

            val videoUrl: String?
            val previewImageUrl: String?
            val expiryDate = if (isFromImageEdit) {
                videoUrl = intent.getStringExtra("previewVideoPath")
                previewImageUrl = intent.getStringExtra("previewImagePath")
                formatExpiryDate(
                    null,
                    DateUtils2.instance.formatUtcDate(Date())
                )
            } else {
                videoUrl = printHistory?.weldevikAirVideoEntity?.savedVideoPath
                // Fetch preview image from weldevikAirVideoEntity
                previewImageUrl = printHistory?.weldevikAirVideoEntity?.imagePathWithoutQRCode ?:
                        printHistory?.printHistory?.imagePath
                formatExpiryDate(
                    printHistory?.weldevikAirVideoEntity?.expiryDate,
                    printHistory?.printHistory?.printedAt?.let { DateUtils2.instance.formatUtcDate(it) }
                )
            }

            loadCardImage(previewImageUrl ?: "")

            val itemLayoutView = LayoutInflater.from(this).inflate(R.layout.preview_video_player, null, false)
            findViewById<WeldevikCardView>(R.id.weldevikCardImageView).addVideoView(itemLayoutView)

            moviePlayButton = createPlayButtonView()
            videoView = itemLayoutView.findViewById(R.id.videoView)
            // The video stays hidden until the card image finishes loading (onResourceReady), so
            // the still card shows first.
            ViewExtensions.INSTANCE.makeInvisible(videoView)
            // This must run before the listener is added below, because it replaces
            // simpleExoPlayer.
            setupPlayer(videoUrl ?: "", videoView)
            findViewById<TextView>(R.id.expiryDateText).text = getString(R.string.title_print_history_expiry_date, expiryDate)

            setupCardAnimation()

                // The button only acts while it is not selected. It hides itself and removes the
                // still image so that the player layer is visible. STATE_ENDED or resetPlayButton
                // clear the selection again.
                moviePlayButton.setOnClickListener {
                    if (!it.isSelected) {
                        it.visibility = View.INVISIBLE
                        it.isSelected = true
                        findViewById<WeldevikCardView>(R.id.weldevikCardImageView).removeFromContent(cardImageView)
                        findViewById<WeldevikCardView>(R.id.weldevikCardImageView).invalidate()
                        itemLayoutView.visibility = View.VISIBLE
                        // When playback is already requested and has not ended, the tap pauses.
                        // Otherwise an ended video is rewound to 0 if its position is at or past
                        // durationMs, and playback starts.
                        val shouldStartPlayback = simpleExoPlayer.playWhenReady && simpleExoPlayer.playbackState != Player.STATE_ENDED
                        if (!shouldStartPlayback) {
                            if ((simpleExoPlayer.playbackState == Player.STATE_ENDED) && (simpleExoPlayer.currentPosition >= durationMs)) {
                                simpleExoPlayer.seekTo(0)
                            }
                            simpleExoPlayer.playWhenReady = true
                        } else {
                            simpleExoPlayer.playWhenReady = false
                        }
                    }
                }

                // Handle close button
                findViewById<View>(R.id.closeButton).setOnClickListener {
                    // The player is released before onBackPressed, and onBackPressed releases it
                    // again after finishing.
                    simpleExoPlayer.release()
                    onBackPressed()
                }

                simpleExoPlayer.addListener(object : Player.Listener {
                    // On STATE_ENDED the button is deselected and shown, so the next tap takes the
                    // rewind branch.
                    override fun onPlayerStateChanged(
                        playWhenReady: Boolean,
                        playbackState: Int
                    ) {
                        if (playbackState == Player.STATE_ENDED) {
                            moviePlayButton.isSelected = false
                            moviePlayButton.visibility = View.VISIBLE
                        }
                    }
                })
    }

    private fun createPlayButtonView(): ImageView {
        val playButton = ImageView(this)
        playButton.setImageResource(R.drawable.drawable_movie_play_bg)

        // The play button is placed on the card's top layer, above the image and the video.
        findViewById<WeldevikCardView>(R.id.weldevikCardImageView).addTopLayerView(playButton, 64f)
        return playButton
    }

    /**
     * A stored expiry is formatted as it is, with offset 0. Only the fallback printedAt date gets
     * two years added.
     */
    private fun formatExpiryDate(expiryDate: String?, printedAt: String?): String {
        return if (expiryDate != null) {
            formatDate(expiryDate, offset = 0)
        } else {
            formatDate(printedAt, offset = 2)
        }
    }

    /**
     * The string is parsed as UTC and the offset is added in years on a UTC calendar, then the
     * date is formatted with the localized template. A null or unparsable string returns "". For
     * example, 29 February plus 2 years becomes 28 February, because Calendar.add clamps the day.
     */
    private fun formatDate(dateString: String?, offset: Int = 2): String {
        if (dateString != null) {
            val date = DateUtils2.instance.parseUtcDate(dateString)
            if (date != null) {
                val calendar = Calendar.getInstance().apply {
                    timeZone = TimeZone.getTimeZone("UTC")
                    time = date
                    add(Calendar.YEAR, offset)
                }
                val formatDate = calendar.time
                val templateString = getString(R.string.date_format_print_history_preview)
                return AppUtils.instance.formatDate(formatDate, templateString)
            }
        }
        return ""
    }

    /**
     * super finishes the activity first, and the player is released afterwards.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        simpleExoPlayer.release()
    }

    /**
     * Uri.parse returns a Uri for any string, including "", so this block always runs. A fresh
     * player is built on every call.
     */
    private fun setupPlayer(playVideoUrl:String, view:PlayerView){

        Uri.parse(playVideoUrl)?.let { resolvedPath ->
            try {
                simpleExoPlayer.release()
                simpleExoPlayer = SimpleExoPlayer.Builder(this).build()
                // An IllegalArgumentException from the retriever is only printed, so the player is
                // still prepared.
                metadataRetriever.setDataSource(this, resolvedPath)

            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }


            // A single-file progressive source is used, with a user agent built from the app name.
            val dataSourceFactory = DefaultDataSourceFactory(this, Util.getUserAgent(this, resources.getString(
                R.string.app_name)))

            val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(MediaItem.fromUri(resolvedPath))

            view.requestFocus()
            view.player = simpleExoPlayer
            simpleExoPlayer.prepare(mediaSource)
            // PREVIOUS_SYNC makes seeks, including seekTo(0), snap to the nearest earlier
            // keyframe.
            simpleExoPlayer.setSeekParameters(SeekParameters.PREVIOUS_SYNC)
        }
    }

    /**
     * A placeholder shows until Glide delivers the image. "photoCard" is the shared-element
     * transition name, which startPostponedEnterTransition later resumes. The nested posts wait
     * until both the card and the image view have gone through layout.
     */
    private fun loadCardImage(printedUrl: String) {
        cardImageView.scaleType = ImageView.ScaleType.FIT_XY
        cardImageView.setImageResource(R.drawable.place_holder)

        findViewById<WeldevikCardView>(R.id.weldevikCardImageView).transitionName = "photoCard"
        findViewById<WeldevikCardView>(R.id.weldevikCardImageView).replaceWithView(cardImageView)
        findViewById<WeldevikCardView>(R.id.weldevikCardImageView).post {
            cardImageView.post{

                // Both caches are skipped, so the file is always read fresh from its path.
                Glide.with(this)
                    .load(printedUrl)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .listener(object : RequestListener<Drawable> {
                        override fun onResourceReady(
                            resource: Drawable,
                            model: Any,
                            target: Target<Drawable>?,
                            dataSource: com.bumptech.glide.load.DataSource,
                            isFirstResource: Boolean
                        ): Boolean {
                            // After 200 ms the card snapshots itself, the enter transition resumes
                            // and the video view becomes visible. Returning false lets Glide set
                            // the drawable itself.
                            Handler(Looper.getMainLooper()).postDelayed({
                                findViewById<WeldevikCardView>(R.id.weldevikCardImageView).addSnapshot()
                                startPostponedEnterTransition()
                                ViewExtensions.INSTANCE.show(videoView)
                            }, 200)
                            return false
                        }

                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>,
                            isFirstResource: Boolean
                        ): Boolean {
                            // A failed image load closes the preview. Returning true tells Glide
                            // the failure is handled.
                            finish()
                            return true
                        }
                    })
                    .into(cardImageView)
            }
        }
    }

    /**
     * Both native-backed objects are freed here, and the button is reset so that its state matches
     * the stopped player.
     */
    override fun onDestroy() {
        super.onDestroy()
        simpleExoPlayer?.release()
        metadataRetriever.release()
        resetPlayButton()
    }

    /**
     * Playback pauses rather than stopping, so a later tap resumes from the same position.
     */
    override fun onPause() {
        super.onPause()
        simpleExoPlayer?.playWhenReady = false
        resetPlayButton()
    }

    override fun onStop() {
        super.onStop()
        simpleExoPlayer?.playWhenReady = false
        resetPlayButton()
    }

    /**
     * Clearing the selection re-enables the click listener, and show makes the button visible
     * again.
     */
    private fun resetPlayButton() {
        moviePlayButton.isSelected = false
        ViewExtensions.INSTANCE.show(moviePlayButton)
    }

    /**
     * This runs after the container's first global layout, then waits for the inner card's own
     * layout, because the card's height and top are only valid after that.
     */
    private fun setupCardAnimation() {
        val action = CardAnimationAction(this)
        ViewExtensions.INSTANCE.onGlobalLayoutOnce(findViewById<WeldevikCardView>(R.id.weldevikCardImageView), action)
    }

    private class CardAnimationAction(val activity:VideoAirPreviewActivity): () -> Unit {

        override fun invoke() {
            runCardAnimation()
        }

        fun runCardAnimation() {
            val primaryCard = activity.findViewById<WeldevikCardView>(R.id.weldevikCardImageView).getCardView()
            val action = BottomMarginAdjuster(activity)
            ViewExtensions.INSTANCE.onGlobalLayoutOnce(primaryCard, action)
        }

        private class BottomMarginAdjuster(val activity:VideoAirPreviewActivity): () -> Unit {

            override fun invoke() {
                adjustBottomMargin()
            }

            fun adjustBottomMargin() {
                val primaryCard = activity.findViewById<WeldevikCardView>(R.id.weldevikCardImageView).getCardView()
                // The margin is 5.46% of the card height. Example: height 1000, container top 0,
                // card top 100 give targetBottomY 1045.4. With the info panel top at 1200, delta
                // is 154.6 and the bottom margin becomes 154. A negative delta is clamped to 0.
                val targetMargin = primaryCard.height * 0.0546f
                val targetBottomY = activity.findViewById<WeldevikCardView>(R.id.weldevikCardImageView).top + primaryCard.top + primaryCard.height - targetMargin
                val photoInfoLayout = activity.findViewById<View>(R.id.printInfoLayout)
                val delta = photoInfoLayout.top - targetBottomY
                val photoInfoMargin = if (delta > 0) delta else 0F
                val layoutParams = photoInfoLayout.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.bottomMargin = photoInfoMargin.toInt()
                // Assigning layoutParams back triggers a new layout with the new margin.
                photoInfoLayout.layoutParams = layoutParams
            }
        }
    }
}
