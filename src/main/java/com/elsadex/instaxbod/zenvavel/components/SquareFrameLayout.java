/*
 * Frame layout measured in two passes: the first settles the width from the parent, the second
 * fixes the height from that width using an aspect ratio.
 */
package com.elsadex.instaxbod.zenvavel.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A custom [FrameLayout] that sets its height from its measured width, scaled by
 * [aspectWidth] / [aspectHeight] (square by default).
 */
public final class SquareFrameLayout extends FrameLayout {

    /**
     * Both start at 1, so the height equals the width, for example a measured width of 300 gives
     * round(300 * 1 / 1) = 300.
     */
    private int aspectHeight = 1;
    private int aspectWidth = 1;

    public SquareFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewTags = new LinkedHashMap();
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Map viewTags;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // First pass lets the parent's width constraint decide getMeasuredWidth.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Measuring again with both sizes exact makes the children lay out against the final size;
        // with width 300, aspectWidth 4 and aspectHeight 3 the height would be round(300 * 4 / 3)
        // = 400.
        super.onMeasure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.round((float) getMeasuredWidth() * aspectWidth / aspectHeight), MeasureSpec.EXACTLY));
    }
}
