package selmenia

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View

/**
 * Centre guide lines over a print while a text is moved: a vertical line, a horizontal line, or
 * both, through the middle of the view. Nothing is drawn until setVisible turns one on.
 */
class GuidelineView(context: Context) : View(context) {
    private var verticalVisible = false
    private var horizontalVisible = false
    private val paint = Paint().apply {
        color = Color.MAGENTA
        strokeWidth = 2 * context.resources.displayMetrics.density
    }

    fun setVisible(vertical: Boolean, horizontal: Boolean) {
        verticalVisible = vertical
        horizontalVisible = horizontal
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (verticalVisible) canvas.drawLine(width / 2f, 0f, width / 2f, height.toFloat(), paint)
        if (horizontalVisible) canvas.drawLine(0f, height / 2f, width.toFloat(), height / 2f, paint)
    }
}
