/*
 * Image span that draws its drawable centred vertically on the surrounding text. getSize widens
 * the line's font metrics so the drawable fits around the text's midline and reports its width,
 * and draw translates the canvas to that same centre.
 */
package com.elsadex.instaxbod.components;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * A way of adding a Drawable image to a span of text, centred vertically on the text.
 *
 * @see android.text.Spanned
 */

public final class DrawableImageSpan extends ImageSpan {

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        canvas.save();
        FontMetricsInt fm = paint.getFontMetricsInt();
        // (ascent + descent) / 2 below the baseline is the text midline; subtracting half the
        // drawable height puts the drawable's middle on it.
        float transY = y + fm.descent - (fm.descent - fm.ascent) / 2 - (this.getDrawable().getBounds().bottom - this.getDrawable().getBounds().top) / 2.0F;
        canvas.translate(x, transY);
        this.getDrawable().draw(canvas);
        canvas.restore();
    }

    public int getSize(Paint paint, CharSequence text, int start, int end, FontMetricsInt fmi) {
        Rect drawableBounds = this.getDrawable().getBounds();
        if (fmi != null) {
            FontMetricsInt fm = paint.getFontMetricsInt();
            int fontHeight = fm.descent - fm.ascent;
            int drHeight = drawableBounds.bottom - drawableBounds.top;
            // For example ascent -28 and descent 8 give a centre of -10, and a 48 px drawable then
            // gives top -34 and bottom 14.
            int centerY = fm.ascent + fontHeight / 2;
            int halfHeight = drHeight / 2;
            int top = centerY - halfHeight;
            int bottom = centerY + halfHeight;
            fmi.ascent = top;
            fmi.top = top;
            fmi.descent = bottom;
            fmi.bottom = bottom;
        }

        // Reports bounds.right as the width, so the drawable needs its bounds set before layout;
        // empty bounds give width 0.
        return drawableBounds.right;
    }

    public DrawableImageSpan(Drawable drawable) {
        super(drawable);
    }
}
