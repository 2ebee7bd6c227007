/*
 * A TextureView that keeps its measured size at a chosen width-to-height ratio, fitted inside the
 * space its parent offers. setAspectRatio stores the ratio and requests a new layout, and
 * onMeasure then shrinks one side to match that ratio. Until both ratio values are nonzero, the
 * view simply takes the full offered size.
 */
package jp.co.elsadex.zenvavel.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public final class AutoFitTextureView extends TextureView {
    private int aspectHeight;
    private int aspectWidth;

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Negative values are rejected, but zero is allowed and switches ratio fitting off in
     * onMeasure.
     */
    public final void setAspectRatio(int width, int height) {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        } else {
            this.aspectWidth = width;
            this.aspectHeight = height;
            this.requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The side that would overflow is shrunk: for 1080×1920 offered and a ratio of 3:4,
        // 1920*3/4 = 1440 exceeds 1080, so the size becomes 1080 × 1080*4/3 = 1440.
        if (this.aspectWidth != 0 && this.aspectHeight != 0) {
            // Fit the aspect ratio inside the available space
            if (width < height * this.aspectWidth / this.aspectHeight) {
                this.setMeasuredDimension(width, width * this.aspectHeight / this.aspectWidth);
            } else {
                this.setMeasuredDimension(height * this.aspectWidth / this.aspectHeight, height);
            }
        } else {
            this.setMeasuredDimension(width, height);
        }
    }
}
