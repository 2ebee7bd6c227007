/*
 * Custom view that draws one line of bold text along a circular arc. The radius field holds the
 * arc's sweep in degrees, and its sign picks the side: positive bends the text over the top of a
 * circle, negative along the bottom. Attributes are read once in the constructor and every setter
 * invalidates. onDraw rebuilds the path from the current values, sizing a circle so that the sweep
 * is about as long as the measured text and centring it horizontally in the view.
 */
package com.elsadex.instaxbod.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

import com.elsadex.instaxminiLink.R;

import app.image.AppUtils;

import kotlin.text.StringsKt;

public final class CurvedTextView extends View {

    public Map extras;

    private Path textPath;
    private Paint textPaint;


    /**
     * Sweep angle in degrees, clamped to plus or minus 359 when drawing; its sign decides whether
     * the arc sits at the top or the bottom of its circle.
     */
    private int radius;
    private int textColor = Color.BLACK;
    private String text;
    private float textSize = 20.0F;
    /**
     * Vertical pixel shift added only when the arc is drawn along the bottom, that is for a
     * negative sweep.
     */
    private int topAlignCorrectionFactor;

    public CurvedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.radius = AppUtils.instance.dpToPx(-23.0F);
        this.text = "";
        this.extras = new LinkedHashMap();
        this.loadAttributes(attrs, 0);
    }

    private final void loadAttributes(AttributeSet attrs, int defStyle) {

        TypedArray a = this.getContext().obtainStyledAttributes(attrs, R.styleable.CurvedTextView, defStyle, 0);

        // Each attribute falls back to the current field value, so the constructor and field
        // defaults survive when it is absent.
        this.textColor = a.getColor(2, this.getTextColor());
        this.radius = a.getInt(0, this.getMRadius());
        String attrText = a.getString(1);
        if (attrText == null) {
            attrText = "";
        }

        this.text = String.valueOf(attrText);
        this.textSize = a.getDimension(3, this.getTextSize());
        this.topAlignCorrectionFactor = a.getInt(4, this.getTopAlignCorrectionFactor());
        a.recycle();
        this.textPaint = new Paint(1);
        Paint paint = this.textPaint;
        if (paint != null) {
            paint.setStyle(Style.FILL_AND_STROKE);
        }

        float size = this.textSize;
        paint = this.textPaint;
        if (paint != null) {
            paint.setTextSize(size);
        }
    }



    @Override
    protected void onDraw(Canvas canvas) {
        int correctionFactor;
        String formated;
        super.onDraw(canvas);
        this.textPath = new Path();
        Paint textPaint = new Paint();
        Paint strokePaint = new Paint();

        float textStroke = 0.0F;
        float viewWidth = (float) this.getWidth();
        textPaint.setAntiAlias(true);
        textPaint.setColor(this.textColor);
        textPaint.setTextSize(this.textSize * 1.0F);
        textPaint.setStyle(Style.FILL);
        textPaint.setShader(null);
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        strokePaint.setAntiAlias(true);
        strokePaint.setTextSize(textPaint.getTextSize());
        strokePaint.setTypeface(textPaint.getTypeface());
        strokePaint.setTextAlign(textPaint.getTextAlign());
        strokePaint.setColor(Color.RED);
        strokePaint.setStrokeWidth(2 * 1.0F);
        String string = this.text;
        String oldValue = "\n";
        String newValue = " ";
        boolean ignoreCase = false;
        // Newlines become spaces because the text is drawn along one path as a single line.
        formated = StringsKt.replace(string, oldValue, newValue, ignoreCase);
        boolean clockwise = this.getMRadius() > 0;
        correctionFactor = this.getMRadius();
        // The clamp keeps the arc short of a full circle; for example 400 becomes 359 and -500
        // becomes -359.
        if (this.getMRadius() >= 360) {
            correctionFactor = 359;
        } else if (this.getMRadius() <= -360) {
            correctionFactor = -359;
        }

        int radius = correctionFactor;
        String text = formated;
        // Spreads 20 px over the gaps between letters, so the measured width grows by 20 for text
        // of two or more characters and by 0 otherwise.
        float spacePerLetter = formated.length() > 1 ? 20.0F / (formated.length() - 1) : 0.0F;
        float textWidth = textPaint.measureText(text);
        textWidth += (float) (text.length() - 1) * spacePerLetter;
        float pathLength;
        String pathText;

        if (strokePaint.getStrokeWidth() > 0.0F) {

            pathText = text;


            // The stroke paint's width is 2, so this branch always runs: the path gets 4 px extra
            // and the text starts 2 px along it.
            pathLength = textStroke + textWidth + 2 * strokePaint.getStrokeWidth();

            textStroke += strokePaint.getStrokeWidth();

        } else {
            pathLength = textWidth;
            pathText = text;
        }

        // Diameter of the circle whose arc of the given angle is as long as the text
        float arc = (float) ((float) 360 * pathLength / (float) Math.abs(radius) / Math.PI);
        float xLeft = 1 * (float) (this.getWidth() - 1) * (float) 0.5;
        float yTop = 1 * (float) (this.getHeight() - 1) * (float) 0.5;
        // Since width - 2 * xLeft is 1, x is about half the view width minus half the diameter,
        // which centres the circle; for example width 201 and diameter 191 give x = 100 - 95 = 5.
        float x = (float) 0 + (float) (int) xLeft + (viewWidth - xLeft * 2.0F - arc) / 2.0F;
        // Clockwise arcs put the top of the circle at the view's vertical centre.
        float y = (float) 0 + (float) (int) yTop;

        int startAngle;
        if (clockwise) {
            startAngle = 270;
        } else {


            // Since height - 2 * yTop is 1, the circle's bottom ends up 9 px above the vertical
            // centre, moved down by topAlignCorrectionFactor and up by the stroke width.
            y += (float) (this.getHeight()) * 1.0F - yTop * 2.0F - arc - (float) 10 + (float) this.topAlignCorrectionFactor;

            if (strokePaint.getStrokeWidth() > 0.0F) {
                y -= strokePaint.getStrokeWidth();
            }

            startAngle = 90;
        }

        Path path = this.textPath;
        path.reset();
        // The bounds form a square of side arc; for example a 100 px path over a 60 degree sweep
        // needs a diameter of 36000 / 60 / pi, about 191.
        RectF pathBounds = new RectF(x, y, x + arc, y + arc);
        path = this.textPath;
        // The arc is centred on the start angle: with sweep -23 and start 90 (the bottom) it
        // begins at 90 - (-11) = 101 and sweeps 23 degrees back to 78, so the text runs left to
        // right along the bottom.
        path.addArc(pathBounds, (float) (startAngle - radius / 2), (float) radius);
        path = this.textPath;
        if (path != null) {
            canvas.drawTextOnPath(pathText, path, textStroke, 0.0F, textPaint);

        }

        return;
    }

    public final int getMRadius() {
        return this.radius;
    }

    public final void setMRadius(int value) {
        this.radius = value;
        this.invalidate();
    }

    public final String getText() {
        return this.text;
    }

    public final void setText(String value) {
        this.text = value;
        this.invalidate();
    }

    public final int getTextColor() {
        return this.textColor;
    }

    public final void setTextColor(int value) {
        this.textColor = value;
        this.invalidate();
    }

    public final float getTextSize() {
        return this.textSize;
    }

    public final void setTextSize(float value) {
        this.textSize = value;
        this.invalidate();
    }


    public final int getTopAlignCorrectionFactor() {
        return this.topAlignCorrectionFactor;
    }

    public final void setTopAlignCorrectionFactor(int value) {
        this.topAlignCorrectionFactor = value;
        this.invalidate();
    }
}
