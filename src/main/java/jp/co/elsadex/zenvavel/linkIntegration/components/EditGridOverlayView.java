/*
 * Draws a 3x3 guide grid over the view, with two vertical and two horizontal lines, fitted to a
 * 3:4 portrait area. When the view is wider than three quarters of its height, the area is centred
 * horizontally and the strips on either side are filled with fillColor. Otherwise the grid spans
 * the full width, with its box height taken from a 3:4 area of that width and pushed down by a top
 * margin unless compactLayout is set. The two-argument constructor creates the one Paint and reads
 * both colours and the layout flag from XML attributes, and onDraw restyles that Paint on every
 * pass.
 */
package jp.co.elsadex.zenvavel.linkIntegration.components;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import res.StyleableRes;

/**
 * EditGridOverlayView draws the editing grid overlay over the image being edited.
 */
public final class EditGridOverlayView extends View {
    /**
     * Created only by the two-argument constructor. A view built through the three-argument
     * constructor alone keeps it null, and every draw step in onDraw is then skipped.
     */
    private Paint paint;
    /**
     * Grid line colour from the lineColor attribute, or dark gray when the attribute is absent.
     */
    private int lineColor;
    /**
     * Colour of the shaded side strips from the fillColor attribute, or dark gray when the
     * attribute is absent.
     */
    private int fillColor;
    /**
     * Starts at 1 and is multiplied by the display density once, when the two-argument constructor
     * runs applyDensity.
     */
    private float densityScale = 1.0f;
    /**
     * When true, the tall-view grid has no top or bottom margin and starts at y=0.
     */
    private boolean compactLayout;

    @Override
    protected void onDraw(Canvas canvas) {
        // Stroke style and line colour are set again on every pass, because the previous pass left
        // the shared Paint in fill style with fillColor.
        if (paint != null) {
            paint.setStyle(Paint.Style.STROKE);
        }

        if (paint != null) {
            paint.setStrokeWidth(2);
        }

        if (paint != null) {
            paint.setColor(lineColor);
        }

        if (paint != null) {
            paint.setAntiAlias(true);
        }

        // Uses the size from the last measure pass for all the geometry below.
        float width = getMeasuredWidth();
        float height = getMeasuredHeight();

        float margin = 0;
        // view wider than a 3:4 area of its height: grid in the centred 3:4 area, sides shaded
        if (height * (3f / 4) < width) {
            // Example: a 1200x600 view gives a 450-wide grid area, 375 px margins on each side
            // and boxes of 150x200, so the vertical lines fall at x=525 and x=675.
            float cropAreaWidth = height * (3f / 4);
            margin = (width - cropAreaWidth) / 2;
            float cropAreaBoxWidth = cropAreaWidth / 3;
            float cropAreaBoxHeight = height / 3;

            if (paint != null) {
                if (canvas != null) {
                    float startX = cropAreaBoxWidth + margin;
                    float startY = 0;
                    float endX = cropAreaBoxWidth + margin;
                    float endY = height;
                    canvas.drawLine(startX, startY, endX, endY, paint);
                }
                if (canvas != null) {
                    float startX = 2 * cropAreaBoxWidth + margin;
                    float startY = 0;
                    float endX = 2 * cropAreaBoxWidth + margin;
                    float endY = height;
                    canvas.drawLine(startX, startY, endX, endY, paint);
                }
                if (canvas != null) {
                    // Horizontal lines span only the grid area, from the left margin to width
                    // minus the right margin.
                    float startX = 0 + margin;
                    float startY = cropAreaBoxHeight;
                    float endX = width - margin;
                    float endY = cropAreaBoxHeight;
                    canvas.drawLine(startX, startY, endX, endY, paint);
                }
                if (canvas != null) {
                    float startX = 0 + margin;
                    float startY = cropAreaBoxHeight * 2;
                    float endX = width - margin;
                    float endY = cropAreaBoxHeight * 2;
                    canvas.drawLine(startX, startY, endX, endY, paint);
                }
            }
            // draw outside crop area
            if (paint != null) {
                // Switches the same Paint to solid fill for shading the strips outside the grid
                // area.
                paint.setStyle(Paint.Style.FILL);
            }
            if (paint != null) {
                paint.setColor(fillColor);
            }
            if (paint != null) {
                if (canvas != null) {
                    // draw left part
                    float left, top, right, bottom;
                    left = 0;
                    top = 0;
                    right = margin;
                    bottom = height;
                    canvas.drawRect(left, top, right, bottom, paint);
                }
                if (canvas != null) {
                    // draw right part
                    float left, top, right, bottom;
                    // The right strip starts where the grid area ends; in the 1200x600 example it
                    // runs from 375+450=825 to 1200.
                    left = margin + cropAreaWidth;
                    top = 0;
                    right = width;
                    bottom = height;
                    canvas.drawRect(left, top, right, bottom, paint);
                }
            }
        } else {
            // View at most three quarters of its height wide. Example: a 600x1000 view gives boxes
            // 200 wide and 600*4/3/3 ≈ 266.7 high.
            float cropAreaBoxWidth = width / 3;
            // box height of a 3:4 area as wide as the view
            float cropAreaBoxHeight = width * (4f / 3) / 3;

            // Non-compact margins are 10% of the height at the top and 15% at the bottom; for the
            // 600x1000 view that is 100 and 150.
            float marginTop = compactLayout ? 0 : (float) (height * 0.1);
            float marginBottom = compactLayout ? 0 : (float) (height * 0.15);

            if (paint != null) {
                if (canvas != null) {
                    float startX = 0;
                    // Horizontal lines sit below the top margin; in the 600x1000 example they fall
                    // at y≈366.7 and y≈633.3.
                    float startY = marginTop + cropAreaBoxHeight;
                    float endX = width;
                    float endY = marginTop + cropAreaBoxHeight;
                    canvas.drawLine(startX, startY, endX, endY, paint);
                }
                if (canvas != null) {
                    float startX = 0;
                    float startY = marginTop + 2 * cropAreaBoxHeight;
                    float endX = width;
                    float endY = marginTop + 2 * cropAreaBoxHeight;
                    canvas.drawLine(startX, startY, endX, endY, paint);
                }
                if (canvas != null) {
                    // Vertical lines run between the two margins, from y=100 to y=850 in the
                    // 600x1000 example, and from 0 to the full height when compact.
                    float startX = cropAreaBoxWidth;
                    float startY = 0 + marginTop;
                    float endX = cropAreaBoxWidth;
                    float endY = height - marginBottom;
                    canvas.drawLine(startX, startY, endX, endY, paint);
                }
                if (canvas != null) {
                    float startX = 2 * cropAreaBoxWidth;
                    float startY = 0 + marginTop;
                    float endX = 2 * cropAreaBoxWidth;
                    float endY = height - marginBottom;
                    canvas.drawLine(startX, startY, endX, endY, paint);
                }
            }

            if (paint != null) {
                paint.setStyle(Paint.Style.FILL);
            }
            if (paint != null) {
                paint.setColor(fillColor);
            }
        }
        super.onDraw(canvas);
    }


    /**
     * Delegates to the three-argument constructor with defStyleAttr 0, then scales by density,
     * creates the Paint and reads the attributes.
     */
    public EditGridOverlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

        applyDensity();
        paint = new Paint();
        // Reads the attributes with no default style attribute or default style resource.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableRes.EditGridOverlayView, 0, 0);
        try {
            lineColor = a.getColor(StyleableRes.EditGridOverlayView_lineColor, Color.DKGRAY);
            fillColor = a.getColor(StyleableRes.EditGridOverlayView_fillColor, Color.DKGRAY);
            compactLayout = a.getBoolean(StyleableRes.EditGridOverlayView_compactLayout, false);
        } finally {
            // Recycled in finally, so the TypedArray is released even when reading an attribute
            // throws.
            a.recycle();
        }
    }

    /**
     * Multiplies rather than assigns, so each extra call compounds the density into densityScale
     * again.
     */
    private void applyDensity() {
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        densityScale *= metrics.density;
    }

    /**
     * Calls only the superclass constructor, so the Paint, both colours and compactLayout keep
     * their defaults.
     */
    public EditGridOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
