/*
 * Sets its own text size on every layout to whatever SimultaneousEditingApp.Companion.fitTextSize
 * returns for the current text, bounds and line count, with the line count set through setLineNum
 * and starting at 1.
 */
package app.connect;

import android.content.Context;
import android.graphics.Point;

import androidx.appcompat.widget.AppCompatTextView;

import app.layout.SimultaneousEditingApp;

/**
 * A text view that scales its text size to fit its own bounds.
 */
public final class AutoFitTextView extends AppCompatTextView {
    private int lineNum;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        SimultaneousEditingApp.Companion companion = SimultaneousEditingApp.Companion;
        float screenDensity = companion.getScaleFactor(this.getContext());
        // Size unit 0 is pixels; the target height is the view height less 2 dp (4 px at density
        // 2), and 100 is passed as the second argument.
        this.setTextSize(0, companion.fitTextSize(this.getText().toString(), 100, new Point(this.getWidth(), this.getHeight() - (int)(2.0F * screenDensity)), this.lineNum));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the parent's spec sizes whatever their mode, so the view never measures to its
        // text.
        this.setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    public AutoFitTextView(Context context) {
        super(context);
        this.lineNum = 1;
    }

    public final void setLineNum(int lineNum) {
        this.lineNum = lineNum;
    }
}
