/*
 * Shows a 50 dp translucent rounded box with an indeterminate spinner centered in this view, and
 * swallows touches while shown. show and hide switch both children together with the visible flag,
 * which the touch listener returns, so touches pass through when hidden. Both children start
 * hidden.
 */
package app.connect;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import app.layout.SimultaneousEditingApp;

/**
 * An overlay that shows a loading spinner on a translucent rounded box and consumes touches while shown.
 */
public final class LoadingOverlayView extends RelativeLayout {
    private ProgressBar progressBar;
    private View dimView;
    private float density;
    private boolean visible;
    private final Context context;

    public final void hide() {
        this.visible = false;
        this.dimView.setVisibility(View.INVISIBLE);
        this.progressBar.setVisibility(View.INVISIBLE);
    }

    public final void show() {
        this.visible = true;
        this.dimView.setVisibility(View.VISIBLE);
        this.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Both children share one centered square; at density 3 it is 150 px with corner radius
        // 15, a tenth of the side by integer division.
        int viewSize = (int)(50.0F * this.density);
        int left = (this.getWidth() - viewSize) / 2;
        int top = (this.getHeight() - viewSize) / 2;
        this.dimView.layout(left, top, left + viewSize, top + viewSize);
        // Rebuilt each layout so the radius follows the scaled size.
        GradientDrawable dimViewBackground = new GradientDrawable();
        dimViewBackground.setColor(Color.argb(128, 255, 255, 255));
        dimViewBackground.setCornerRadius(viewSize / 10);
        this.dimView.setBackground(dimViewBackground);
        this.progressBar.layout(left, top, left + viewSize, top + viewSize);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void initViews() {
        this.density = SimultaneousEditingApp.Companion.getScaleFactor(this.context);
        this.dimView = new View(this.context);
        this.dimView.setVisibility(View.INVISIBLE);
        this.addView(this.dimView);
        this.progressBar = new ProgressBar(this.context);
        this.progressBar.setIndeterminate(true);
        this.progressBar.setVisibility(View.INVISIBLE);
        // Raised z keeps the spinner drawn above the box that shares its bounds.
        this.progressBar.setTranslationZ(2.0F);
        this.addView(this.progressBar);
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent event) {
                return LoadingOverlayView.this.visible;
            }
        });
    }

    public LoadingOverlayView(Context mContext) {
        super(mContext);
        // Must be set before initViews, which reads it for density and every child.
        this.context = mContext;
        this.initViews();
    }
}
