/*
 * Shows one text as two stacked TextViews from the inflated layout. txtViewStroke draws the glyph
 * outlines in the stroke color with a STROKE paint, and txtView draws the filled text in the
 * primary color. Both get the same text and size so the layers stay aligned, and setText updates
 * both together.
 */
package com.elsadex.instaxbod.components

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.elsadex.instaxminiLink.R

class StrokedTextView @JvmOverloads constructor(
        context : Context,
        attrs : AttributeSet? = null,
        defStyleAttr : Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.component_stroked_text_view, this)

        attrs?.let { it ->
            val ta = context.obtainStyledAttributes(it, R.styleable.StrokedTextView, 0, 0)

            // Attributes are read by index into the StrokedTextView styleable. When an attribute
            // is absent, colors fall back to resources and sizes to 6 and 14 raw pixels. Without
            // attrs, the text and colors from the layout stay as they are.
            val strokedColor = ta.getColor(3, context.getColor(R.color.colorWhite))
            val primaryTextColor = ta.getColor(0, context.getColor(R.color.colorBlack))
            val strokedThickness = ta.getDimension(4, 6F)
            val textSize = ta.getDimension(2, 14F)
            val text = ta.getString(1)

            val label = findViewById<TextView>(R.id.txtView)
            val label_stroke = findViewById<TextView>(R.id.txtViewStroke)
            label.text = text
            label_stroke.text = text
            label.setTextColor(primaryTextColor)
            label_stroke.setTextColor(strokedColor)
            // getDimension already returns pixels, so sizes are set in PX to avoid scaling them
            // twice.
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            label_stroke.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            label_stroke.paint.apply {
                strokeWidth = strokedThickness
                style = Paint.Style.STROKE
            }

            // Releases the TypedArray once all values have been read.
            ta.recycle()
        }
    }

    fun setText(text : String?) {
        findViewById<TextView>(R.id.txtView).text = text
        findViewById<TextView>(R.id.txtViewStroke).text = text
    }

    val viewCache = mutableMapOf<Int, View>()

}
