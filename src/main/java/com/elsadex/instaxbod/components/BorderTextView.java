/*
 * TextView that can outline its text. Styled attributes are read once in the constructor, and when
 * a stroke colour is present they set the stroke width and colour. Each onDraw then paints the
 * normal text and, on top of it, a second stroke-only pass in that colour, before restoring the
 * paint style and the text colour.
 */
package com.elsadex.instaxbod.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.LinkedHashMap;
import java.util.Map;

import com.elsadex.instaxminiLink.R;

/**
 * A fancy TextView that allows for coloured outlines on text.
 */
public final class BorderTextView extends AppCompatTextView {
    private Integer strokeColor;
    private float strokeWidth;

    public Map extras;

    public BorderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.extras = new LinkedHashMap();
        this.applyAttributes(attrs);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int currentTextColor = this.getCurrentTextColor();
        // strokeColor stays null until setStrokeStyle runs, so without it only the ordinary text
        // is drawn.
        if (this.strokeColor != null) {
            Paint paint = this.getPaint();
            paint.setStyle(Style.STROKE);
            Integer num = this.strokeColor;
            this.setTextColor(num);
            paint.setStrokeWidth(this.strokeWidth);
            // The second pass reuses the same text layout with the stroke paint, so the outline
            // lands over the filled glyphs.
            super.onDraw(canvas);
            paint.setStyle(Style.FILL);
            // Restoring the fill style and the original colour keeps the next frame's first pass
            // looking normal.
            this.setTextColor(currentTextColor);
        }
    }

    public final void applyAttributes(AttributeSet attrs) {

        if (attrs != null) {

            TypedArray a = this.getContext().obtainStyledAttributes(attrs, R.styleable.BorderTextView);

            // Index 1 is the stroke colour; the width defaults to 1 px and the colour to opaque
            // black (-16777216 is 0xFF000000).
            if (a.hasValue(1)) {
                float strokeWidth = (float) a.getDimensionPixelSize(4, 1);
                int strokeColor = a.getColor(1, -16777216);
                // The dash length and the line join are read but not applied
                int strokeWidth2 = a.getDimensionPixelSize(3, 10);
                Join strokeLineJoin = null;
                switch (a.getInt(2, 0)) {
                    case 0:
                        strokeLineJoin = Join.MITER;
                        break;
                    case 1:
                        strokeLineJoin = Join.BEVEL;
                        break;
                    case 2:
                        strokeLineJoin = Join.ROUND;
                        break;
                    default:
                       break;
                }
                this.setStrokeStyle(strokeWidth, strokeColor);
            }
            a.recycle();
        }

    }

    /**
     * Only stores the values; the view is not invalidated here, so they show on the next draw.
     */
    public final void setStrokeStyle(float strokeWidth, int color) {
        this.strokeWidth = strokeWidth;
        this.strokeColor = color;
    }
}
