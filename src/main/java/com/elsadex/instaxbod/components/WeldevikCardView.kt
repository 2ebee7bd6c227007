/*
 * A custom RelativeLayout that lays out a fixed-ratio card and stacks several full-size holder
 * layers inside it. These are an image holder, drawing, video, text, magnifier, guideline and QR
 * layers, a card background, a top layer carrying vignette strips and a loading indicator, and an
 * outline overlay. onSizeChanged fits the card into the available space and sizes the holders from
 * the card's size. Most add methods attach a child at once but set its layout params in a posted
 * runnable, so they can read the holder's real width after layout. Several holders share one
 * LayoutParams object, so margins set on one apply to all of them.
 */
package com.elsadex.instaxbod.components

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Display
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import selmenia.GuidelineView
import com.elsadex.instaxminiLink.R

/**
 * Builds its whole view tree in init, so every lateinit holder is assigned before any public
 * method can run.
 */
class WeldevikCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet
) : RelativeLayout(context, attrs) {

    private lateinit var imageHolder: RelativeLayout
    private lateinit var cardView: RelativeLayout
    private lateinit var weldevikAirDrawingHolder: RelativeLayout
    private lateinit var videoHolder: RelativeLayout
    private lateinit var cardOutlineOverlayHolder: RelativeLayout


    private lateinit var imageMagnifierHolder: RelativeLayout
    private lateinit var qrCodeViewHolder: RelativeLayout
    private lateinit var textviewHolder: RelativeLayout
    private lateinit var textEditGuidelineView: GuidelineView
    private lateinit var topLayer: RelativeLayout
    private lateinit var cardBgView: View
    private lateinit var vignetteLeft: View
    private lateinit var vignetteTop: View
    private lateinit var vignetteRight: View
    private lateinit var vignetteBottom: View
    private var loadingIndicator: ImageView? = null
    /**
     * Vignette strip thickness in pixels, recomputed on every size change as 2.32% of the image
     * holder's width and height.
     */
    private var horizontalMargin: Int = 0
    private var verticalMargin: Int = 0
    /**
     * Bitmap copy of the image and top layers, created by addSnapshot. It stays non-null until
     * replaceWithView removes it, so at most one snapshot exists at a time.
     */
    private var snapshotView: ImageView? = null
    /**
     * The view passed to setContentView; onSizeChanged reapplies its inset margins whenever the
     * holder is resized.
     */
    private var contentView: View? = null
    /**
     * Set once in initViews from the screen-size bucket and not re-read later; when true,
     * onSizeChanged skips the getMaxCardWidth cap.
     */
    private var isLargeScreen: Boolean = false
    /**
     * Card width divided by height; onSizeChanged compares the available ratio against it to
     * choose whether height or width limits the card.
     */
    private val cardAspectRatio = 0.6577778F
    /**
     * 600/800 = 0.75, the width-to-height ratio applied to the image holder in onSizeChanged.
     */
    private val imageAspectRatio = 600F/800F

    init {
        this.initViews(context, attrs, 0)
    }

  /**
   * Computes a pixel cap on card width. It prefers the real display width from the hidden
   * getRealSize method, and falls back to the default display's widthPixels if that reflective
   * call fails.
   */
  private fun getMaxCardWidth(): Double {
        val metrics = DisplayMetrics()
        val windowManager = this.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getMetrics(metrics)

        val currentDisplay = windowManager.defaultDisplay
        val displayMetrics = DisplayMetrics()
        currentDisplay.getMetrics(displayMetrics)

        var currentWidth = displayMetrics.widthPixels
        try {
            val size = Point()
            val mGetRawWidth = Display::class.java.getMethod("getRealSize", Point::class.java)
            mGetRawWidth.invoke(currentDisplay, size)
            currentWidth = size.x
        } catch (ignored: Exception) {
        }

        val metric = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metric)

        // The width cancels out here, so dpWidth equals xdpi. For example, xdpi 400 gives 400 ×
        // 2.12598 ≈ 850.4, and adding 12.5% returns about 956.7.
        val dpWidth = currentWidth.toDouble() / (currentWidth / metric.xdpi)
        val finalCardWidth = dpWidth * 2.12598F
        return finalCardWidth + (finalCardWidth * 0.125)
    }


    /**
     * Creates all layers and attaches them to cardView in order. Children with equal z are drawn
     * in insertion order, while the explicit z values (background 4, top layer 2, outline 10) lift
     * those views above the z-0 holders.
     */
    private fun initViews(context: Context, attrs: AttributeSet, defStyleAttr: Int) {
        cardView = RelativeLayout(context)
        cardOutlineOverlayHolder = RelativeLayout(context)
        imageHolder = RelativeLayout(context)
        weldevikAirDrawingHolder = RelativeLayout(context)
        videoHolder = RelativeLayout(context)
        textviewHolder = RelativeLayout(context)
        imageMagnifierHolder = RelativeLayout(context)
        qrCodeViewHolder = RelativeLayout(context)
        textEditGuidelineView = GuidelineView(context)
        topLayer = RelativeLayout(context)
        vignetteLeft = View(context)
        vignetteTop = View(context)
        vignetteRight = View(context)
        vignetteBottom = View(context)
        loadingIndicator = ImageView(context)

        val cardViewLayoutParams = RelativeLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        cardViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
        cardView.layoutParams = cardViewLayoutParams

        val cardViewBackgroundViewLayoutParams = RelativeLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        cardBgView = View(context)
        cardViewBackgroundViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
        cardBgView.layoutParams = cardViewBackgroundViewLayoutParams
        cardBgView.setBackgroundResource(R.drawable.icon_edit_preview_m)
        // With z 4, the background drawable draws above topLayer (z 2) and the z-0 content
        // holders, but below the outline overlay at z 10.
        cardBgView.z = 4F

        val cardOutlineOverlayHolderViewLayoutParams = RelativeLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        cardOutlineOverlayHolderViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
        cardOutlineOverlayHolder.layoutParams = cardOutlineOverlayHolderViewLayoutParams
        // Clipping is turned off on the overlay and the card, so outline children moved by
        // addOutlineView's translation can draw past their parent's bounds.
        cardOutlineOverlayHolder.clipChildren = false
        cardView.clipChildren = false
        cardOutlineOverlayHolder.z =  10F

        val imageContainerLayoutParams = RelativeLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        // This one params object is shared by eight views; later mutations of imageHolder's params
        // in onSizeChanged change every one of them.
        imageContainerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
        imageHolder.layoutParams = imageContainerLayoutParams
        weldevikAirDrawingHolder.layoutParams = imageContainerLayoutParams
        videoHolder.layoutParams = imageContainerLayoutParams
        textviewHolder.layoutParams = imageContainerLayoutParams
        imageMagnifierHolder.layoutParams = imageContainerLayoutParams
        textEditGuidelineView.layoutParams = imageContainerLayoutParams
        qrCodeViewHolder.layoutParams = imageContainerLayoutParams
        topLayer.layoutParams = imageContainerLayoutParams
        topLayer.z = 2F


        vignetteLeft.layoutParams = RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
            .apply {
                addRule(RelativeLayout.ALIGN_START, RelativeLayout.TRUE)
            }
        vignetteTop.layoutParams = RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            .apply {
                addRule(RelativeLayout.ALIGN_TOP, RelativeLayout.TRUE)
            }
        // Starts as a 40dp square centred in the top layer. It has no background until
        // onSizeChanged assigns the loading drawable.
        loadingIndicator?.layoutParams = RelativeLayout.LayoutParams(
            dpToPx(40f),dpToPx(40f))
            .apply {
            addRule(CENTER_IN_PARENT, RelativeLayout.TRUE)
        }

        vignetteLeft.setBackgroundColor(Color.TRANSPARENT)
        vignetteTop.setBackgroundColor(Color.TRANSPARENT)
        vignetteRight.setBackgroundColor(Color.TRANSPARENT)
        vignetteBottom.setBackgroundColor(Color.TRANSPARENT)

        this.addView(cardView)
        cardView.addView(imageHolder)
        cardView.addView(weldevikAirDrawingHolder)
        cardView.addView(videoHolder)
        cardView.addView(textviewHolder)
        cardView.addView(imageMagnifierHolder)
        cardView.addView(textEditGuidelineView)
        cardView.addView(qrCodeViewHolder)
        cardView.addView(cardBgView)
        cardView.addView(topLayer)
        cardView.addView(cardOutlineOverlayHolder)
        topLayer.addView(vignetteLeft)
        topLayer.addView(vignetteTop)
        topLayer.addView(vignetteRight)
        topLayer.addView(vignetteBottom)
        topLayer.addView(loadingIndicator)

        // Detect large screen
        isLargeScreen = isTabletLayout()
    }

    /**
     * Adds a view to the top layer and, after the next layout pass, sizes it as a centred sizeDP
     * square converted with dpToPx.
     */
    fun addTopLayerView(view: View, sizeDP: Float) {
        topLayer.addView(view)
        view.post {
            val params = RelativeLayout.LayoutParams(
                dpToPx(sizeDP),
                dpToPx(sizeDP)
            ).apply {
                addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
                view.layoutParams = this
            }
        }
    }

    /**
     * Renders the image holder and then the top layer into one RGB_565 bitmap, which has no alpha,
     * and lays it over the top layer as a FIT_XY image. Bitmap.createBitmap throws if topLayer has
     * not been measured yet and its measured size is zero. Later calls do nothing while a snapshot
     * exists.
     */
    fun addSnapshot(){
        if(snapshotView == null) {
            val imageHolderWidth = topLayer.measuredWidth
            val bitmap = Bitmap.createBitmap(imageHolderWidth, topLayer.measuredHeight, Bitmap.Config.RGB_565)
            val bitmapCanvas = Canvas(bitmap)
            imageHolder.draw(bitmapCanvas)
            topLayer.draw(bitmapCanvas)
            snapshotView = ImageView(context)
            snapshotView?.apply { scaleType = ImageView.ScaleType.FIT_XY }
            snapshotView?.setImageBitmap(bitmap)
            topLayer.addView(snapshotView)
        }
    }

    /**
     * Requires an existing snapshot: snapshotView is dereferenced with !!, so calling this before
     * addSnapshot, or after replaceWithView clears it, throws. The snapshot is hidden, not
     * removed.
     */
    fun removeFromContent(view: View) {
        imageHolder.removeView(view)
        snapshotView!!.visibility = GONE
    }

    fun removeContentView(view: View) {
        imageHolder.removeView(view)
    }

    /**
     * The background is cast to AnimationDrawable only if it is non-null. Before the first
     * onSizeChanged it is null and only visibility changes; after that it is the loading_indicator
     * drawable.
     */
    fun setLoading(loading: Boolean) {
        if (loading) {
            loadingIndicator?.background?.let { (it as AnimationDrawable).start() }
            loadingIndicator?.visibility = View.VISIBLE
        } else {
            loadingIndicator?.background?.let { (it as AnimationDrawable).stop() }
            loadingIndicator?.visibility = View.INVISIBLE
        }
    }
    /**
     * Holder height minus one 2.32% inset; a height of 990 gives 990 − 22 = 968. Returns 0 before
     * layout.
     */
    fun getContentHeight(): Int {
        val imageWidth = imageHolder.height
        return imageWidth - (imageWidth * 0.0232F).toInt()
    }
    fun getContentWidth(): Int {
        val imageWidth = imageHolder.width
        return imageWidth - (imageWidth * 0.0232F).toInt()
    }

    /**
     * Vignette thickness per axis: x from the holder width, y from the height. For a 742×990
     * holder this is (17, 22).
     */
    fun getVignettingArea(): Point {
        val margin = ((imageHolder.width * 0.0232F).toInt())
        val margin2 = ((imageHolder.height * 0.0232F).toInt())
        return Point(margin, margin2)
    }

    /**
     * Adds a square child pinned to the holder's top-left corner, inset by the vignette margin.
     * Its side is the holder width × sizeRatio, so 742 × 0.5 gives 371.
     */
    fun addImageView(view: View, sizeRatio: Float) {
        imageHolder.addView(view)
        view.post {
            val height:Int = (imageHolder.width.toFloat()  * sizeRatio).toInt()
            val layoutParams = RelativeLayout.LayoutParams(height,height).apply {
                addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE)
                addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)
                val margin = ((imageHolder.width * 0.0232F).toInt())
                setMargins(margin,margin,0,0)
            }
            view.layoutParams = layoutParams
        }
    }

    /**
     * Sizes the card to the largest box of cardAspectRatio that fits, caps it on small screens,
     * then derives the outline and image holder sizes from it. For 1080×2000 the ratio 0.54 is
     * below 0.6578, so the card becomes 1080×1641; with a 956.7 cap it becomes 956×1453.
     */
    override fun onSizeChanged(width: Int, height: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(width, height, oldw, oldh)
        val currentRatio = width / height.toFloat()
        val cardViewLayoutParams =  cardView.layoutParams
        if(currentRatio > cardAspectRatio){
            cardViewLayoutParams.width = (height * cardAspectRatio).toInt()
            cardViewLayoutParams.height = height
        } else {
            cardViewLayoutParams.width = width
            cardViewLayoutParams.height = (width * 1.0f / cardAspectRatio).toInt()
        }

        if(!this.isLargeScreen) {
            val maxwidth = getMaxCardWidth()
            if (cardViewLayoutParams.width > maxwidth) {
                cardViewLayoutParams.width = maxwidth.toInt()
                cardViewLayoutParams.height = (cardViewLayoutParams.width / cardAspectRatio).toInt()
            }
        }

        // Applying params is deferred to the message queue, so the layout request runs after the
        // current size-change pass instead of during it.
        cardView.post {
            cardView.layoutParams = cardViewLayoutParams
            cardView.invalidate()
        }

        // With a 956×1453 card, the outline overlay becomes 820×1298.
        val cardOutlineOverlayHolderViewLayoutParams = cardOutlineOverlayHolder.layoutParams as LayoutParams
        cardOutlineOverlayHolderViewLayoutParams.width = (cardViewLayoutParams.width * 0.858F).toInt()
        cardOutlineOverlayHolderViewLayoutParams.height = (cardViewLayoutParams.height * 0.8934F).toInt()
        cardOutlineOverlayHolder.layoutParams = cardOutlineOverlayHolderViewLayoutParams

        val imageContainerLayoutParams  =  imageHolder.layoutParams as LayoutParams
        // The card width is reduced by 66/296 of itself: 956 − 213.16 = 742.84, giving width 742
        // and height 742.84 / 0.75 = 990.
        val imageWidth = cardViewLayoutParams.width - cardViewLayoutParams.width * 66F / 296F
        imageContainerLayoutParams.width = imageWidth.toInt()
        imageContainerLayoutParams.height = ((1f * imageWidth)/imageAspectRatio).toInt()
        // The leftover vertical space is split 35.2% above the holder: (1453 − 990) × 0.352 gives
        // a top margin of 162.
        val topMargin = ((cardViewLayoutParams.height - imageContainerLayoutParams.height) * 0.352F).toInt()
        imageContainerLayoutParams.setMargins(0,topMargin,0,0)

        // The nested post runs only after imageHolder has been laid out at its new size, so the
        // vignette margins below are read from real widths, not stale ones.
        imageHolder.post {
            imageHolder.layoutParams = imageContainerLayoutParams
            imageHolder.invalidate()
            topLayer.layoutParams = imageContainerLayoutParams
            topLayer.post{
                horizontalMargin =  ((imageHolder.width * 0.0232F).toInt())
                verticalMargin =  ((imageHolder.height * 0.0232F).toInt())

                // Left and right strips take horizontalMargin as their width, and top and bottom
                // strips take verticalMargin as their height. Only the right and bottom strips
                // carry an alignment rule, so the other two rest at the top-left.
                vignetteLeft.layoutParams = RelativeLayout.LayoutParams(horizontalMargin, LayoutParams.MATCH_PARENT)
                vignetteTop.layoutParams = RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, verticalMargin)
                vignetteRight.layoutParams = RelativeLayout.LayoutParams(horizontalMargin, LayoutParams.MATCH_PARENT).apply {
                    addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE)
                }
                vignetteBottom.layoutParams = RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, verticalMargin).apply {
                    addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
                }
                contentView?.let {
                    val contentViewLayoutParams = RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT
                    )
                    contentViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
                    contentViewLayoutParams.setMargins(
                        horizontalMargin,
                        verticalMargin,
                        horizontalMargin,
                        verticalMargin
                    )
                    it.layoutParams = contentViewLayoutParams
                }

                vignetteLeft.invalidate()
                vignetteTop.invalidate()
                vignetteRight.invalidate()
                vignetteBottom.invalidate()
                loadingIndicator?.invalidate()
                // Each resize hides the indicator and gives it the animation drawable, so
                // setLoading can start it afterwards.
                loadingIndicator?.visibility = GONE
               loadingIndicator?.setBackgroundResource(R.drawable.loading_indicator)
                contentView?.invalidate()
                // Adds a 1px padding on all sides of the holder after every resize.
                imageHolder.setPadding(1,1,1,1)
            }
        }
        // These holders already share imageHolder's params object; reassigning it in a post makes
        // each one request a layout with the new size and margin.
        textviewHolder.post {
            textviewHolder.layoutParams = imageContainerLayoutParams
            textviewHolder.invalidate()
        }
        textEditGuidelineView.post {
            textEditGuidelineView.layoutParams = imageContainerLayoutParams
            textEditGuidelineView.invalidate()
        }

        qrCodeViewHolder.post {
            qrCodeViewHolder.layoutParams = imageContainerLayoutParams
            qrCodeViewHolder.invalidate()
        }

        weldevikAirDrawingHolder.post {
            weldevikAirDrawingHolder.layoutParams = imageContainerLayoutParams
            weldevikAirDrawingHolder.invalidate()
        }
    }

    /**
     * Fills the QR holder minus the vignette inset plus a further 2% of the holder width on each
     * side. For a 742×990 holder that is 17 + 14 = 31 horizontally and 22 + 14 = 36 vertically.
     */
    fun addQrCodeView(view: View) {
        qrCodeViewHolder.addView(view)
        view.post{
            val layoutParams = RelativeLayout.LayoutParams(
                  LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
            ).apply {
                addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
                val vginettingArea = getVignettingArea()
                val qrcodeSize =  getQRCodeLayoutMargin()
                this.setMargins(vginettingArea.x + qrcodeSize , vginettingArea.y + qrcodeSize , vginettingArea.x + qrcodeSize, vginettingArea.y + qrcodeSize)
                view.layoutParams = this
            }

        }
    }

    /**
     * The video child fills its holder, centred, with no inset.
     */
    fun addVideoView(view: View) {
        videoHolder.addView(view)
        view.post{
            val layoutParams = RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
            ).apply {
                addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
                view.layoutParams = this
            }
        }
    }

    /**
     * Records the view so onSizeChanged can reapply its margins later. It fills the image holder
     * inset by the vignette thickness on all four sides.
     */
    fun setContentView(view: View) {
        imageHolder.addView(view)
        contentView = view
        view.post{
           val layoutParams = RelativeLayout.LayoutParams(
                   LayoutParams.MATCH_PARENT,
                   LayoutParams.MATCH_PARENT
            ).apply {
                addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
                val marginLeft = ((imageHolder.width * 0.0232F).toInt())
                val marginTop = ((imageHolder.height * 0.0232F).toInt())
                setMargins(marginLeft, marginTop, marginLeft, marginTop )
                view.layoutParams = this
            }
        }
    }

    /**
     * Adds the new view to the image holder and removes any snapshot from the top layer, so a
     * later addSnapshot will capture a fresh one.
     */
    fun replaceWithView(view: View) {
        imageHolder.addView(view)

        snapshotView?.let {
            topLayer.removeView(it)
            snapshotView = null
        }
        view.post {
            val layoutParams = RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            ).apply {
                addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
                view.layoutParams = this
            }
        }
    }

    /**
     * Pins a square to the overlay's top-left with side overlay width × sizeRatio, then shifts it
     * diagonally by side × translateXYRatio. With width 820, a ratio of 0.2 and a shift ratio of
     * −0.5, the side is 164 and the shift is −82 on both axes.
     */
    fun addOutlineView(view: View, sizeRatio: Float, translateXYRatio: Float = 0F) {
        cardOutlineOverlayHolder.addView(view)
        view.post {
            val exactSize = cardOutlineOverlayHolder.width  * sizeRatio
            val size:Int = exactSize.toInt()
            val layoutParams = RelativeLayout.LayoutParams(size,size).apply {
                addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)
                addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE)
                val translationSize = exactSize * translateXYRatio
                view.translationX = translationSize
                view.translationY = translationSize
                view.layoutParams = this
            }
        }
    }

    /**
     * Uses the system display metrics, not the view's context metrics, and truncates the result;
     * 40dp at density 2.75 gives 110px.
     */
    private fun dpToPx(dp: Float): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            Resources.getSystem().getDisplayMetrics()
        ).toInt()
    }

    /**
     * True for the large and xlarge screen-size buckets, read from the context's current
     * configuration.
     */
    fun isTabletLayout(): Boolean {
        val layout = context.resources.configuration.screenLayout
        return layout.and(Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }


    fun getCardView(): View {
        return cardView
    }

    fun getContentHolder(): RelativeLayout {
        return imageHolder
    }

    /**
     * imageHolder.top is relative to cardView, so adding cardView.top gives the holder's top edge
     * in this view's coordinates.
     */
    fun getContentTop(): Int {
        return imageHolder.top + cardView.top
    }

    fun getImageMagnifierLayout(): RelativeLayout {
        return imageMagnifierHolder
    }

    fun getWeldevikAirDrawingHolder(): RelativeLayout {
        return weldevikAirDrawingHolder
    }

    /**
     * 2% of the image holder's width; 742 gives 14, and before layout the result is 0.
     */
    fun getQRCodeLayoutMargin(): Int {
        return (imageHolder.width * 0.02F).toInt()
    }

    fun getQRCodeViewHolder(): RelativeLayout {
        return qrCodeViewHolder
    }

    fun getTextContainerLayout(): RelativeLayout {
        return textviewHolder
    }

    fun getTextGuidelineView(): GuidelineView {
        return textEditGuidelineView
    }
}
