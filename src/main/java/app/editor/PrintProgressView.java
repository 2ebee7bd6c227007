/*
 * Draws a horizontal progress bar over a base image: a rounded left cap, a white middle that
 * stretches, and a rounded right cap. onLayout sizes the caps from printImageRate and computes
 * maxWidth; setProgress then widens the middle and moves the right cap to its end. Call
 * setPrintImageRate before layout, and call setProgress only after a layout pass, because
 * setProgress relies on the positions and maxWidth that onLayout sets.
 */
package app.editor;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.resources.DrawableIds;

public final class PrintProgressView extends RelativeLayout {

    private final Context context;

    private ImageView leftBar;

    private ImageView rightBar;

    private ImageView progressBar;

    private ImageView baseImage;

    /**
     * Scale unit for the cap offset and cap width; it stays 0 until setPrintImageRate is called,
     * and a 0 gives both caps zero width.
     */
    private float printImageRate;

    private float progress;

    // Width the progress bar may grow to between the two rounded end caps
    private Integer maxWidth=0;

    /**
     * Only stores the rate; it takes effect at the next onLayout, not immediately.
     */
    public final void setPrintImageRate(float printImageRate) {
        this.printImageRate = printImageRate;
    }

    public PrintProgressView(Context mContext) {
        super(mContext);
        this.context = mContext;
        this.initViews();
    }

    private final void initViews() {
        this.baseImage = new ImageView(this.context);
        this.baseImage.setScaleType(ImageView.ScaleType.FIT_XY);
        this.baseImage.setImageResource(DrawableIds.BASE_IMAGE);
        this.addView(this.baseImage);
        this.leftBar = new ImageView(this.context);
        this.leftBar.setScaleType(ImageView.ScaleType.FIT_XY);
        this.addView(this.leftBar);
        // The caps and the bar start hidden and appear only when setProgress receives a value
        // above zero.
        this.leftBar.setVisibility(View.INVISIBLE);
        this.progressBar = new ImageView(this.context);
        this.progressBar.setScaleType(ImageView.ScaleType.FIT_XY);
        // This second call overrides FIT_XY, so the bar uses MATRIX.
        this.progressBar.setScaleType(ImageView.ScaleType.MATRIX);
        this.addView(this.progressBar);
        this.progressBar.setVisibility(View.INVISIBLE);
        // -1 is 0xFFFFFFFF, opaque white, the same colour as the caps.
        this.progressBar.setBackgroundColor(-1);
        this.rightBar = new ImageView(this.context);
        this.addView(this.rightBar);
        this.rightBar.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        this.baseImage.layout(0, 0, this.getWidth(), this.getHeight());
        int barHeight = this.getHeight() / 2;
        int barTop = (this.getHeight() - barHeight) / 2;
        // With printImageRate 10, barLeft is 10 and capWidth is 20, so the left cap spans x 10 to
        // 30.
        int barLeft = (int)((float)1 * this.printImageRate);
        int capWidth = (int)(this.printImageRate * (float)2);
        GradientDrawable _base = new GradientDrawable();
        _base.setColor(-1);
        // The radius is half the view height, which is at least half the bar's height, so the cap
        // ends are fully rounded.
        _base.setCornerRadius((float)this.getHeight() / (float)2);
        this.leftBar.setBackground(_base);
        int barBottom = barHeight + barTop;
        this.leftBar.layout(barLeft, barTop, barLeft + capWidth, barBottom);
        int progressLeft = barLeft + capWidth / 2;
        int progressHeight = this.getHeight() / 2;
        int progressTop = (this.getHeight() - progressHeight) / 2;
        // Left and right are both progressLeft, so the bar starts zero wide at the middle of the
        // left cap; with the numbers above, that is x 20.
        this.progressBar.layout(progressLeft, progressTop, progressLeft, progressHeight + progressTop);
        // Both caps share one drawable instance.
        this.rightBar.setBackground(_base);
        this.rightBar.layout(progressLeft, barTop, progressLeft + capWidth, barBottom);
        // Leaves room for two cap widths; for example, a view 300 pixels wide with capWidth 20
        // gives a maxWidth of 260.
        this.maxWidth = this.getWidth() - capWidth * 2;
    }

    public final void setProgress(float progress) {
        // progress is a fraction, where 1 fills maxWidth; a negative value only updates the stored
        // field and leaves the views as they are.
        this.progress = progress;
        if (progress == 0.0F) {
            this.leftBar.setVisibility(View.INVISIBLE);
            this.progressBar.setVisibility(View.INVISIBLE);
            this.rightBar.setVisibility(View.INVISIBLE);
        } else if (progress > 0) {
            this.leftBar.setVisibility(View.VISIBLE);
            this.progressBar.setVisibility(View.VISIBLE);
            this.rightBar.setVisibility(View.VISIBLE);
            // Stretch the bar from its left edge and move the right cap to its end
            float progressWidth = this.maxWidth * progress;
            // For example, maxWidth 260 and progress 0.5 give a width of 130, so a bar whose left
            // edge is at 20 gets its right edge at 150.
            this.progressBar.setRight((int)((float)this.progressBar.getLeft() + progressWidth));
            // The right cap starts one rate unit before the bar's end and is two rate units wide,
            // so it overlaps that end.
            this.rightBar.setLeft(this.progressBar.getRight() - (int)((float)1 * this.printImageRate));
            this.rightBar.setRight(this.rightBar.getLeft() + (int)((float)2 * this.printImageRate));
        }

    }
}
