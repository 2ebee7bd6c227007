/*
 * Horizontal scroll view that does not scroll when a finger drags across it, while its children
 * still receive their touches.
 */
package com.elsadex.instaxbod.zenvavel.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import java.util.LinkedHashMap;
import java.util.Map;

public final class DisabledHorizontalScrollView extends HorizontalScrollView {

    public Map scrollTags = new LinkedHashMap();

    public DisabledHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Never taking over a gesture leaves every touch with the child it landed on.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base class still sees the event, but returning false on the down event stops the
        // rest of the gesture from reaching this view, so dragging cannot start a scroll.
        super.onTouchEvent(event);
        return false;
    }
}
