/*
 * Draws a square, ring-shaped color picker. A gradient bitmap taller than the view scrolls upward
 * in a loop, and on each frame a window the size of the view is cut from it, clipped by a mask
 * bitmap and drawn. Once the view has a non-zero size, initLayout computes the ring center and
 * radii, loads and rescales both bitmaps, and starts the looping animator. Each animator update
 * sets scrollOffset and invalidates the view. A touch-down inside the ring reads the pixel under
 * the finger from the scrolled base bitmap and passes it as a hex string to the registered
 * callback.
 */
package com.elsadex.instaxbod.components

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.elsadex.instaxminiLink.R
import kotlin.math.pow
import kotlin.math.sqrt

class CustomColorSelector @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), View.OnTouchListener {

  companion object {
    /**
     * Milliseconds for one full scroll from the top of the base bitmap to its last window before
     * the animation restarts at 0.
     */
    private const val POP_DURATION = 6750L
  }

  private var baseBitmap: Bitmap? = null
  private var maskBitmap: Bitmap? = null
  private var innerRadius: Float = 0F
  private var outerRadius: Float = 0F
  private var outerRadiusRatio = 0F
  private var innerRadiusRatio = 0F
  /**
   * Top row, in base-bitmap pixels, of the window being shown. The animator sets it, and touch y
   * is shifted by it so that a pick matches what is drawn.
   */
  private var scrollOffset: Float = 0F
  private var scrollAnimator: ValueAnimator? = null
  /**
   * DST_IN keeps the destination (the cut window) only where the mask is opaque, and scales its
   * alpha by the mask's alpha.
   */
  private val maskPaint = Paint().apply {
    isAntiAlias = true
    xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
  }

  private var center: PointF = PointF(0F, 0F)

  private fun loadBitmaps() {
    baseBitmap = loadBitmap(R.drawable.ico_colorcompa_gradation_base)
    maskBitmap = loadBitmap(R.drawable.ico_colorcompa_gradation_mask)
    // Rescale bitmaps to view size
    baseBitmap?.let { base ->
      maskBitmap?.let { mask ->
        val sizeRatio = base.width.toFloat() / base.height
        // Keeps the base's aspect ratio at the view width. For example, a 100x400 base in a
        // 300-wide view becomes 300x1200, so it is taller than the view and can scroll. The mask
        // is stretched to exactly the view size.
        val dstHeight = measuredWidth / sizeRatio

        maskBitmap = Bitmap.createScaledBitmap(mask, measuredWidth, measuredHeight, true)
        baseBitmap = Bitmap.createScaledBitmap(base, measuredWidth, dstHeight.toInt(), true)
      }
    }
  }

  private fun loadBitmap(resource: Int): Bitmap {
    val options = BitmapFactory.Options()
    return BitmapFactory.decodeResource(context.resources, resource, options)
  }

  /**
   * Returns a new bitmap the size of the mask, or null when no mask is loaded. The caller owns the
   * result and must recycle it.
   */
  private fun applyMask(srcBitmap: Bitmap): Bitmap? {
    val mask = maskBitmap ?: return null

    return Bitmap.createBitmap(
        mask.width, mask.height, Bitmap.Config.ARGB_8888
    ).also { result ->
      Canvas(result).apply {
        drawBitmap(srcBitmap, 0F, 0F, null)
        drawBitmap(mask, 0F, 0F, maskPaint)
      }
    }
  }

  private fun getMaskedBitmap(): Bitmap? {
    val base = baseBitmap!!
    var y = scrollOffset.toInt()
    // Clamps the window so its bottom never passes the last row of the base bitmap, because
    // createBitmap throws for a region out of bounds.
    if (scrollOffset + height > base.height) {
      y = base.height - height
    }
    val bitmap = Bitmap.createBitmap(base, 0, y, measuredWidth, measuredHeight)
    val masked = applyMask(bitmap)
    // The window is only needed until it has been composited into the masked copy.
    bitmap.recycle()
    return masked
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    baseBitmap?.let {
      getMaskedBitmap()?.also { maskedBitmap ->
        canvas.drawBitmap(maskedBitmap, 0F, 0F, null)
        // A masked bitmap is built and freed on every frame, so no frame bitmap is kept between
        // draws.
        maskedBitmap.recycle()
      }
    }
  }

  override fun onSizeChanged (w : Int, h : Int, oldw : Int, oldh : Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    // Skips zero-size passes, because initLayout needs a real measured size to scale the bitmaps
    // and compute the radii.
    if (w == 0 || h == 0) {
      return
    }
    initLayout()
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    scrollAnimator?.start()
  }

  override fun onDetachedFromWindow() {
    scrollAnimator?.cancel()
    super.onDetachedFromWindow()
  }

  override fun onTouch(view: View?, event : MotionEvent): Boolean {
    if ((event.action and MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
      // Distance from the ring center. Touches in the hole or outside the outer circle are
      // consumed without a callback.
      val distance = sqrt((event.x - center.x).toDouble().pow(2.0) + (event.y - center.y).toDouble().pow(2.0)).toFloat()
      if (distance > outerRadius || distance < innerRadius) {
        return true
      }
      // Coordinates beyond the base bitmap make getPixel throw. pixelToHex catches this and
      // returns null, so no callback fires.
      val hex = pixelToHex(event.x, scrollOffset + event.y, baseBitmap!!)
      if (hex != null) {
        selectionCallback?.onColorSelected(hex)
      }
    }
    return true
  }

  interface ColorSelectionCallback {
    fun onColorSelected(color: String)
  }

  private var selectionCallback: ColorSelectionCallback? = null

  fun setColorSelectionCallback(colorSelectionCallback: ColorSelectionCallback) {
    selectionCallback = colorSelectionCallback
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    // The width spec is passed for both dimensions, so the view is measured square at its width.
    super.onMeasure(widthMeasureSpec, widthMeasureSpec)
  }

  private fun pixelToHex(x: Float, y: Float, bitmap: Bitmap): String? {
    try {
      val pixel = bitmap.getPixel(x.toInt(), y.toInt())
      val red = Color.red(pixel)
      val green = Color.green(pixel)
      val blue = Color.blue(pixel)
      // The 0xFFFFFF mask drops the alpha byte, so only RGB reaches the string; pure red gives
      // #FF0000.
      return String.format("#%06X", 0xFFFFFF and Color.argb(Color.blue(pixel), red, green, blue))
    } catch (e: Exception) {
      e.printStackTrace()
    }
    return null
  }

  private fun startScrollAnimation() {
    val base = baseBitmap!!
    scrollAnimator?.cancel()
    // Animates from 0 to the last valid window top, then jumps back to 0. Any earlier animator is
    // cancelled first so that repeated size changes do not stack animators.
    scrollAnimator = ValueAnimator.ofInt(0, base.height - measuredHeight).apply {
      addUpdateListener { valueAnimator -> updateScrollOffset(this@CustomColorSelector, valueAnimator) }
      duration = POP_DURATION
      repeatCount = ValueAnimator.INFINITE
      repeatMode = ValueAnimator.RESTART
    }.also { it.start() }
  }

  private fun updateScrollOffset(selector: CustomColorSelector, valueAnimator: ValueAnimator) {
    selector.scrollOffset = (valueAnimator.animatedValue as Int).toFloat()
    selector.invalidate()
  }

  private fun initLayout() {
    // Sizes, as ratios from the width
    outerRadiusRatio = 0.400000F
    // With a 300 px width, the ring spans radii from 80 to 120 px.
    innerRadiusRatio = 0.26666668F
    // Position
    center.x = measuredWidth / 2.0F
    center.y = measuredHeight / 2.0F
    // Dimensions
    outerRadius = outerRadiusRatio * measuredWidth
    innerRadius = innerRadiusRatio * measuredWidth
    // Init
    loadBitmaps()
    setWillNotDraw(false)
    startScrollAnimation()
    invalidate()
    setOnTouchListener(this)
  }

  val viewCache = mutableMapOf<Int, View>()
}
