/*
 * Manages a QR code overlay on a card view. createQrCodeView inflates the overlay and adds it to
 * the card, and showQrCode renders a bitmap into it. placeQrCode and getQrCodePosition convert
 * between view offsets and a 600x800 print space. The fields stay null until createQrCodeView
 * runs; before that, showQrCode reports QR_CODE_VIEW_NOT_AVAILABLE and getQrCodePosition throws.
 * The disabled flag stops every touch listener from being attached.
 */
package app.qr.editor

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import app.image.ErrorCode
import app.image.ViewExtensions
import app.qrbitmap.QrCodeGenerator
import printing.PrintSettings
import app.qrtouch.QrTouchListener
import app.share.ShareLinks
import com.elsadex.instaxbod.components.WeldevikCardView
import com.elsadex.instaxminiLink.R

class QrCodeController(
    private val context: Context,
    private val cardView: WeldevikCardView,
    private var listener: QrCodeListener?,
    private val disabled: Boolean
) {
    private var qrCodeView: View? = null
    private var touchListener: QrTouchListener? = null
    /**
     * Set by showQrCode; notifyQrCodeChanged updates it and getQrCodeIndex reads it.
     */
    private var qrProperties: PrintSettings? = null
    private var frameLayout: FrameLayout? = null

    fun attachTouchListener() {
        if (disabled) return
        touchListener?.let { frameLayout?.setOnTouchListener(it) }
        frameLayout?.let { ShareLinks.instance.setDashedBorder(it) }
    }

    fun createQrCodeView(completion: (View) -> Unit) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        qrCodeView = inflater.inflate(R.layout.item_qr_code_editor_qr_code, null)
        qrCodeView?.id = View.generateViewId()

        // The listener is kept in a field so attachTouchListener can set it on the frame again and
        // placeQrCode can tell it the new position.
        touchListener = QrTouchListener { listener?.onQrCodeClick(it) }

        frameLayout = qrCodeView?.findViewById(R.id.qrCodeFrameLayout)
        frameLayout?.let {
            if (!disabled) {
                it.setOnTouchListener(touchListener)
            }
        }

        cardView.addQrCodeView(qrCodeView!!)
        completion.invoke(qrCodeView!!)
    }

    fun notifyQrCodeChanged(value: Int) {

        // The same value is written as both index and color, and the code is then re-rendered with
        // it. Nothing happens if showQrCode has never run.
        qrProperties?.index = value
        qrProperties?.color = value
        qrProperties?.let {

            listener?.onQrCodeValueChanged(value)

            showQrCode(it) { }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    fun showQrCode(qrProperties: PrintSettings, onCompletion: (Int) -> Unit) {
        this.qrProperties = qrProperties

        val bitmap: Bitmap? = QrCodeGenerator().generate(qrProperties.text, qrProperties.color, -1)
        if (bitmap == null) {
            onCompletion.invoke(ErrorCode.QR_CODE_BITMAP_CREATION_FAILED.code)
            return
        }

        frameLayout?.apply {
            val imageView = findViewById<ImageView>(R.id.imgQrCode)
            imageView?.setImageBitmap(bitmap)

            // Success (0) is reported on the main looper after 300 ms rather than at once, while
            // each failure is reported at once with its error code.
            val mainHandler = Handler(Looper.getMainLooper())
            mainHandler.postDelayed({
                onCompletion.invoke(0)
            }, 300)
        } ?: run {
            onCompletion.invoke(ErrorCode.QR_CODE_VIEW_NOT_AVAILABLE.code)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    fun attachEditListener() {
        if (disabled) return
        qrCodeView?.setOnTouchListener(::onQrTouch)
        frameLayout?.let { ShareLinks.instance.setTransparentForeground(it) }
    }

    // Position of the QR code in the 600x800 print coordinate space.
    fun getQrCodePosition(): PointF {
        val holder = cardView.getContentHolder()
        val qrCodeArea = cardView.getVignettingArea()
        val margin = cardView.getQRCodeLayoutMargin()
        val qrFrame = frameLayout!!

        val screenX = qrFrame.x + qrCodeArea.x + margin
        val screenY = qrFrame.y + qrCodeArea.y + margin

        // Offsets are normalised by the holder's size, so a screenX of 150 in a holder 300 wide
        // maps to 300.
        val finalX = (screenX / holder.measuredWidth) * 600.0f
        val finalY = (screenY / holder.measuredHeight) * 800.0f

        return PointF(finalX, finalY)
    }

    // Maps a position from the 600x800 print coordinate space back onto the card view.
    @SuppressLint("ClickableViewAccessibility")
    fun placeQrCode(qrProperties: PrintSettings, onCompletion: () -> Unit) {
        val qrCodeArea = cardView.getVignettingArea()
        val holder = cardView.getContentHolder()

        val screenX = (qrProperties.x / 600.0f) * holder.measuredWidth
        val screenY = (qrProperties.y / 800.0f) * holder.measuredHeight

        val margin = cardView.getQRCodeLayoutMargin()

        // This is the inverse of getQrCodePosition. For example, x 300 with holder width 300 gives
        // screenX 150; with an area x of 20 and margin 10, finalX is 120. getQrCodePosition then
        // adds 20 + 10 back to get 150, which maps to 300 again.
        val finalX = screenX - (qrCodeArea.x + margin)
        val finalY = screenY - (qrCodeArea.y + margin)

        frameLayout?.apply {
            x = finalX
            y = finalY
        }

        touchListener?.place(frameLayout as View, finalX, finalY)

        onCompletion.invoke()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun onQrTouch(view: View, event: MotionEvent): Boolean {

        // Returning false leaves the event unconsumed, so it passes on to other handlers.
        return false

    }

    fun getQrCodeIndex(): Int {
        // When no properties have been shown yet, the color stored through ShareLinks for this
        // context is used instead.
        return qrProperties?.color ?: ShareLinks.instance.getQrColor(context)
    }

    fun detachQrCode() {
        frameLayout?.let { ViewExtensions.INSTANCE.show(it) }
    }

    interface QrCodeListener {
        fun onQrCodeClick(view: View)
        fun onQrCodeValueChanged(value: Int)
    }
}
