/*
 * Lays out a background image and a PrintPageView edit area inside a RelativeLayout, scaling fixed
 * design positions to the view's current height. The constructor creates both children, and
 * onLayout places them on every layout pass; setLayoutDef hands the layout definition to the edit
 * area.
 */
package app.editor;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.layout.Layout2;
import app.layout.SimultaneousEditingApp;
import app.resources.DrawableIds;

public final class EditLayoutView extends RelativeLayout {

    private final Context context;

    private PrintPageView editArea;

    private ImageView background;

    private float scale;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Positions are given on a design canvas 1350 units high
        float aspectRate = this.getHeight() / 1350.0F;
        // Frame width keeps the 888 by 1350 design ratio; for example, a view 2700 pixels high
        // gives an aspectRate of 2 and a frame 1776 pixels wide, which frameLeft centres
        // horizontally.
        int frameWidth = (int)(888.0F * aspectRate);
        int frameLeft = (this.getWidth() - frameWidth) / 2;
        this.background.layout(frameLeft, 0, frameWidth + frameLeft, this.getHeight());
        // Inside the frame, the edit area spans design x 116 to 773 and y 173 to 1051, each value
        // scaled by aspectRate.
        this.editArea.layout((int)(116 * aspectRate) + frameLeft, (int)(173 * aspectRate), frameLeft + (int)(773 * aspectRate), (int)(1051 * aspectRate));
    }

    public final void setLayoutDef(Layout2 layoutDef) {
        this.editArea.setLayoutDef(layoutDef);
    }

    public final PrintPageView getEditAreaView() {
        return this.editArea;
    }

    /**
     * Replacing the field neither adds the new view as a child nor removes the old one, and
     * onLayout then positions whichever view is stored.
     */
    public final void setEditAreaView(PrintPageView editArea) {
        this.editArea = editArea;
    }

    public EditLayoutView(Context mContext) {
        super(mContext);
        this.context = mContext;
        this.initViews();
    }

    private final void initViews() {
        SimultaneousEditingApp.Companion companion = SimultaneousEditingApp.Companion;
        this.scale = companion.getScaleFactor(this.context);
        this.editArea = new PrintPageView(this.context);
        this.addView(this.editArea);
        this.background = new ImageView(this.context);
        this.background.setScaleType(ImageView.ScaleType.FIT_XY);
        this.background.setImageResource(DrawableIds.BACKGROUND_IMAGE);
        // The background is added after the edit area, so it is the later child and is drawn on
        // top of it.
        this.addView(this.background);
    }
}
