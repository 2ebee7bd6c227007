/*
 * View that paints a rounded rectangle inset from its edges by four shadow margins, filled with
 * the background colour through a paint whose shadow layer gives the drop shadow, and draws an
 * optional tinted foreground drawable clipped to the same shape. The constructor reads styled
 * attributes through private setters that each re-apply the shadow layer, capping its radius at
 * the largest margin. onDraw paints the filled shape. The draw override, after super.draw,
 * rebuilds the same path, clips to it and draws the foreground, whose bounds are recomputed only
 * when needsBoundsUpdate has been set by a size, layout, gravity or drawable change.
 */
package com.elsadex.instaxbod.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.elsadex.instaxminiLink.R;

import kotlin.collections.ArraysKt;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;

import res.Styleables;

/**
 * Display a container with rounded corners and a shadow.
 */
public final class RoundedShadowView extends View {
    /**
     * Let user decide which side has rounded corner
     */
    private float cornerRadiusTopLeft;
    private float cornerRadiusTopRight;
    private float cornerRadiusBottomLeft;
    private float cornerRadiusBottomRight;

    private Drawable foreground;

    /**
     * Set by size, layout, gravity and drawable changes, and cleared by drawForeground after it
     * recomputes the foreground bounds.
     */
    private boolean needsBoundsUpdate;
    private final Rect contentBounds = new Rect();
    private final Rect drawBounds = new Rect();
    /**
     * The default 0x77 is Gravity.FILL, so the foreground stretches over its content bounds.
     */
    private int foregroundGravity = 0x0077;

    /**
     * Never changed in this class, so the foreground bounds span the whole view, padding included.
     */
    private boolean includePadding = true;


    private final Paint shadowPaint = new Paint();

    /**
     * Never assigned, so 0 is the fallback for each missing size attribute.
     */
    private int defaultMargin;


    private int backgroundColor;
    private int shadowColor;
    private int foregroundColor;
    private float shadowDx;
    private float shadowDy;
    private float shadowRadius;
    private int shadowMarginLeft;
    private int shadowMarginTop;
    private int shadowMarginRight;
    private int shadowMarginBottom;



    public Map extras;

    public RoundedShadowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        extras = new LinkedHashMap();
        TypedArray a = this.getContext().obtainStyledAttributes(attrs, Styleables.RoundedShadowView, defStyleAttr, 0);


        // Field initialisers, including unsetValue = -1 declared below, have already run when this
        // body starts. The shadow setters run while all margins are still 0, so the radius is
        // applied uncapped until the margin setters call refreshShadow.
        this.setShadowColor(a.getColor(8, ContextCompat.getColor(context, R.color.shadow_view_default_shadow_color)));
        this.setForegroundColor(a.getColor(7, ContextCompat.getColor(context, R.color.shadow_view_foreground_color_dark)));
        // -1 (opaque white) is the fill colour when no background attribute is given; shadowPaint
        // takes it at the end of the constructor.
        this.setBackgroundClr(a.getColor(1, -1));
        this.setShadowDx(a.getFloat(9, 0.0F));
        this.setShadowDy(a.getFloat(10, 1.0F));
        this.setShadowRadius((float) a.getDimensionPixelSize(16, this.defaultMargin));
        Drawable foregroundDrawable = a.getDrawable(0);

        if (foregroundDrawable != null) {
            // The foreground colour was set earlier but had no drawable to tint; setForeground
            // applies the tint now.
            this.setForeground(foregroundDrawable);
        }

        // Returns -1 when index 11 is absent; a single non-negative value sets all four margins,
        // otherwise each side is read on its own with a fallback of 0.
        int shadowMargin = a.getDimensionPixelSize(11, this.unsetValue);
        if (shadowMargin >= 0) {
            this.setShadowMarginTop(shadowMargin);
            this.setShadowMarginLeft(shadowMargin);
            this.setShadowMarginRight(shadowMargin);
            this.setShadowMarginBottom(shadowMargin);
        } else {
            this.setShadowMarginTop(a.getDimensionPixelSize(15, this.defaultMargin));
            this.setShadowMarginLeft(a.getDimensionPixelSize(13, this.defaultMargin));
            this.setShadowMarginRight(a.getDimensionPixelSize(14, this.defaultMargin));
            this.setShadowMarginBottom(a.getDimensionPixelSize(12, this.defaultMargin));
        }


        // Same pattern for corners: index 2 sets all four, otherwise indexes 5, 6, 3 and 4 give
        // top-left, top-right, bottom-left and bottom-right.
        float cornerRadius = (float) a.getDimensionPixelSize(2, this.unsetValue);
        if (cornerRadius >= 0.0F) {
            this.cornerRadiusTopLeft = cornerRadius;
            this.cornerRadiusTopRight = cornerRadius;
            this.cornerRadiusBottomLeft = cornerRadius;
            this.cornerRadiusBottomRight = cornerRadius;
        } else {
            this.cornerRadiusTopLeft = (float) a.getDimensionPixelSize(5, this.defaultMargin);
            this.cornerRadiusTopRight = (float) a.getDimensionPixelSize(6, this.defaultMargin);
            this.cornerRadiusBottomLeft = (float) a.getDimensionPixelSize(3, this.defaultMargin);
            this.cornerRadiusBottomRight = (float) a.getDimensionPixelSize(4, this.defaultMargin);
        }

        a.recycle();
        // The shape's fill is the background colour; the shadow colour reaches the paint only
        // through its shadow layer.
        this.shadowPaint.setColor(this.backgroundColor);
        this.shadowPaint.setAntiAlias(true);
        this.shadowPaint.setStyle(Style.FILL);
        // Layer type 1 is LAYER_TYPE_SOFTWARE; Paint.setShadowLayer on shapes is only drawn by
        // hardware acceleration on newer Android releases.
        this.setLayerType(1, (Paint) null);
        this.setWillNotDraw(false);
        // onDraw must run for the shape to appear, and clearing the background keeps a rectangular
        // view background from showing around the rounded shape.
        this.setBackground(null);
    }

    /**
     * Sentinel for absent dimension attributes; it is initialised before the constructor body
     * despite its position.
     */
    private int unsetValue = -1;

    public RoundedShadowView(Context context, AttributeSet attrs) {
        // Mask 4 replaces defStyleAttr with 0; attrs is kept because bit 2 is clear.
        this(context, attrs, 0, 4, (DefaultConstructorMarker) null);
    }

    /**
     * Update the color of our foreground, ensuring the blending mode is set
     */
    private final void updateForegroundTint() {

        Drawable drawable = this.foreground;
        if (drawable != null) {

            // SRC_ATOP paints the colour only where the drawable has coverage, keeping its shape
            // and alpha.
            drawable.setColorFilter(this.foregroundColor, PorterDuff.Mode.SRC_ATOP);

        }
    }

    public Drawable getForeground() {
        return this.foreground;
    }

    public int getForegroundGravity() {
        return this.foregroundGravity;
    }

    /**
     * Set the given drawable to use as the foreground for the view.
     *
     * @param drawable to be drawn on top of the view
     */
    public void setForeground(Drawable drawable) {
        Drawable current = this.foreground;
        if (current != null) {
            if (current != null) {
                // Detaches the old drawable so its invalidation and scheduling callbacks stop
                // reaching this view.
                current.setCallback((Drawable.Callback) null);
            }

            this.unscheduleDrawable(this.foreground);
        }

        this.foreground = drawable;
        this.needsBoundsUpdate = true;
        this.updateForegroundTint();
        if (drawable != null) {


            this.setWillNotDraw(false);
            // The callback lets the drawable invalidate and animate through this view, and
            // verifyDrawable accepts it.
            drawable.setCallback(this);
            if (drawable.isStateful()) {
                // Syncs a stateful drawable with the view's current pressed, focused and other
                // states right away.
                drawable.setState(this.getDrawableState());
            }

            if (this.foregroundGravity == 119) {
                Rect padding = new Rect();
                drawable.getPadding(padding);
            }
        }

        this.requestLayout();
        this.invalidate();
    }

    /**
     * Describes how the foreground is positioned.
     *
     * @param foregroundGravity See {@link Gravity}
     * @see #getForegroundGravity()
     */
    public void setForegroundGravity(int foregroundGravity) {


        if (this.foregroundGravity != foregroundGravity) {

            // 8388615 is Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK and 8388611 is Gravity.START;
            // 112 and 48 are the vertical mask and TOP. A missing axis defaults to start or top,
            // so CENTER_VERTICAL (16) becomes START | CENTER_VERTICAL.
            if ((foregroundGravity & 8388615) == 0) {
                foregroundGravity |= 8388611;
            }

            if ((foregroundGravity & 112) == 0) {
                foregroundGravity |= 48;
            }

            this.foregroundGravity = foregroundGravity;
            this.needsBoundsUpdate = true;
            this.invalidate();
            if (foregroundGravity == 119 && this.foreground != null) {
                Rect padding = new Rect();
                Drawable drawable = this.foreground;
                if (drawable != null) {
                    drawable.getPadding(padding);
                }
            }

            this.requestLayout();
        }
    }

    public CharSequence getAccessibilityClassName() {
        // Reported to accessibility services as a FrameLayout.
        String name = FrameLayout.class.getName();
        return name;
    }

    protected boolean verifyDrawable(Drawable who) {
        return super.verifyDrawable(who) || who == this.foreground;
    }

    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        Drawable drawable = this.foreground;
        if (drawable != null) {

            drawable.jumpToCurrentState();

        }
    }

    protected void drawableStateChanged() {
        super.drawableStateChanged();
        Drawable drawable = this.foreground;


        if (drawable != null) {

            // Only stateful drawables take the view's drawable state.
            if (!drawable.isStateful()) {
                drawable = null;
            }

            if (drawable != null) {
                drawable.setState(this.getDrawableState());
            }
        }
    }

    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);
        Drawable drawable = this.foreground;
        if (drawable != null) {


            // Forwards the touch hotspot, for example to a ripple foreground.
            drawable.setHotspot(x, y);

        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        this.setMeasuredDimension(View.getDefaultSize(0, widthMeasureSpec), View.getDefaultSize(0, heightMeasureSpec));
        // -1 is MATCH_PARENT; such sides get an EXACTLY spec (1073741824) of the measured size
        // minus the two shadow margins.
        boolean matchParentWidth = this.getLayoutParams().width == -1;
        boolean matchParentHeight = this.getLayoutParams().height == -1;
        int innerWidthSpec = matchParentWidth
                ? MeasureSpec.makeMeasureSpec(this.getMeasuredWidth() - this.shadowMarginRight - this.shadowMarginLeft, 1073741824)
                : widthMeasureSpec;
        int innerHeightSpec = matchParentHeight
                ? MeasureSpec.makeMeasureSpec(this.getMeasuredHeight() - this.shadowMarginTop - this.shadowMarginBottom, 1073741824)
                : heightMeasureSpec;

        int width = this.getPaddingLeft() + this.getPaddingRight();
        int height = this.getPaddingTop() + this.getPaddingBottom();
        height = Math.max(height, this.getSuggestedMinimumHeight());
        width = Math.max(width, this.getSuggestedMinimumWidth());
        Drawable foregroundDrawable = this.getForeground();
        if (foregroundDrawable != null) {

            height = Math.max(height, foregroundDrawable.getMinimumHeight());
            width = Math.max(width, foregroundDrawable.getMinimumWidth());

        }

        // When matchParentWidth is false, innerWidthSpec equals widthMeasureSpec, so both branches
        // resolve the content minimum (padding, suggested minimum, foreground minimum) against the
        // incoming spec; height works the same way.
        width = resolveSizeAndState(width, matchParentWidth ? widthMeasureSpec : innerWidthSpec, 0);
        height = resolveSizeAndState(height, matchParentHeight ? heightMeasureSpec : innerHeightSpec, 0);
        this.setMeasuredDimension(width, height);
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Foreground bounds depend on the view size, so they are recomputed on the next draw.
        this.needsBoundsUpdate = true;
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed) {
            // There are no children to place; a changed layout only marks the foreground bounds
            // stale.
            this.needsBoundsUpdate = changed;
        }

    }

    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (canvas != null) {
            canvas.save();
            int measuredWidth = this.getMeasuredWidth();
            // Same inset rectangle as in onDraw: a 200 by 100 view with margins of 8 gives (8,
            // 8)-(192, 92), and the radii go in top-left, top-right, bottom-right, bottom-left
            // order.
            int measuredHeight = this.getMeasuredHeight();


            // Create a path for the rounded rectangle
            Path path = RoundedRectPaths.INSTANCE.createPath(
                    shadowMarginLeft,
                    shadowMarginTop,
                    measuredWidth - shadowMarginRight,
                    measuredHeight - shadowMarginBottom,
                    cornerRadiusTopLeft,
                    cornerRadiusTopRight,
                    cornerRadiusBottomRight,
                    cornerRadiusBottomLeft
            );

            //Draw clipped foreground
            canvas.clipPath(path);
            drawForeground(canvas);
            // restore drops the clip so later drawing on this canvas is not limited to the shape.
            canvas.restore();
        }
    }

    private void drawForeground(Canvas canvas) {

        if (foreground != null) {
            // Bounds are recomputed only when stale, then reused for every later frame.
            if (needsBoundsUpdate) {
                needsBoundsUpdate = false;
                Rect selfBounds = new Rect(0, 0, getRight() - getLeft(), getBottom() - getTop());

                // Get the padding-inclusive bounds if required
                if (includePadding) {
                    contentBounds.set(0, 0, selfBounds.width(), selfBounds.height());
                } else {
                    contentBounds.set(
                            getPaddingLeft(),
                            getPaddingTop(),
                            selfBounds.width() - getPaddingRight(),
                            selfBounds.height() - getPaddingBottom()
                    );
                }

                // Gravity.apply places the intrinsic size inside contentBounds; CENTER with a 40
                // by 40 drawable in a 200 by 100 view gives (80, 30)-(120, 70), and the default
                // FILL gives the whole content rectangle.
                Gravity.apply(
                        foregroundGravity,
                        foreground.getIntrinsicWidth(),
                        foreground.getIntrinsicHeight(),
                        contentBounds,
                        drawBounds
                );

                // Fill the required gravity and get the resized bounds if required
                foreground.setBounds(drawBounds);
            }

            foreground.draw(canvas);
        }
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (canvas != null) {
            int measuredWidth = this.getMeasuredWidth();
            int measuredHeight = this.getMeasuredHeight();
            // Built from the same margins and radii as in draw, so the fill and the foreground
            // clip line up.
            Path shadowPath = RoundedRectPaths.INSTANCE.createPath(
                    this.shadowMarginLeft,
                    this.shadowMarginTop,
                    measuredWidth - this.shadowMarginRight,
                    measuredHeight - this.shadowMarginBottom,
                    this.cornerRadiusTopLeft,
                    this.cornerRadiusTopRight,
                    this.cornerRadiusBottomRight,
                    this.cornerRadiusBottomLeft
            );

            // Draw shadow background
            canvas.drawPath(shadowPath, this.shadowPaint);

            // Clip the foreground
            canvas.clipPath(shadowPath);
        }
    }

    public RoundedShadowView(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker passedDefMarker) {
        // Bit 2 drops attrs and bit 4 zeroes defStyleAttr, the default-argument pattern used by
        // the two-argument constructor.
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    /**
     * Applies a shadow to this view's background layer.
     *
     * @param shadowRadius How blurry the shadow looks.
     * @param shadowDy     The Y offset of the shadow.
     * @param shadowDx     The X offset of the shadow.
     * @param shadowColor  The color of the shadow.
     */
    private void applyShadowLayer(float shadowRadius, float shadowDx, float shadowDy, int shadowColor) {
        // The layer belongs to shadowPaint, so it shows beneath the filled shape drawn in onDraw.
        this.shadowPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        this.invalidate();
    }

    /**
     * Returns the largest margin from the four directions.
     */
    private float getShadowMarginMax() {
        // For example margins 4, 8, 8 and 12 give 12.
        Integer max = ArraysKt.maxOrNull(new int[]{this.shadowMarginLeft, this.shadowMarginTop, this.shadowMarginRight, this.shadowMarginBottom});
        return max != null ? (float) max.intValue() : (float) 0;
    }

    /**
     * Returns the shadow radius
     *
     * @return the shadow radius, capped at the largest margin when that margin is not 0.
     */
    private float getShadowRadius() {
        // For example radius 20 with a largest margin of 12 gives 12; with all margins 0 the 20 is
        // kept.
        return this.shadowRadius > this.getShadowMarginMax() && this.getShadowMarginMax() != (float) 0 ? this.getShadowMarginMax() : this.shadowRadius;
    }

    private void setBackgroundClr(int backgroundColor) {
        // shadowPaint copies this colour at the end of the constructor.
        this.backgroundColor = backgroundColor;
        this.invalidate();
    }

    private void setForegroundColor(int foregroundColor) {
        this.foregroundColor = foregroundColor;
        this.updateForegroundTint();
    }

    /**
     * @param shadowColor Color of the shadow.
     */
    private void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        this.applyShadowLayer(this.getShadowRadius(), this.shadowDx, this.shadowDy, this.shadowColor);
    }

    /**
     * @param shadowDx The X offset of the shadow.
     */
    private void setShadowDx(float shadowDx) {
        this.shadowDx = shadowDx;
        this.applyShadowLayer(this.getShadowRadius(), this.shadowDx, this.shadowDy, this.shadowColor);
    }

    /**
     * @param shadowDy The Y offset of the shadow.
     */
    private void setShadowDy(float shadowDy) {
        this.shadowDy = shadowDy;
        this.applyShadowLayer(this.getShadowRadius(), this.shadowDx, this.shadowDy, this.shadowColor);
    }

    private void setShadowMarginBottom(int shadowMarginBottom) {
        this.shadowMarginBottom = shadowMarginBottom;
        this.refreshShadow();
    }

    private void setShadowMarginLeft(int shadowMarginLeft) {
        this.shadowMarginLeft = shadowMarginLeft;
        this.refreshShadow();
    }

    private void setShadowMarginRight(int shadowMarginRight) {
        this.shadowMarginRight = shadowMarginRight;
        this.refreshShadow();
    }

    private void setShadowMarginTop(int shadowMarginTop) {
        this.shadowMarginTop = shadowMarginTop;
        this.refreshShadow();
    }

    /**
     * @param shadowRadius The blurriness of the shadow.
     */
    private void setShadowRadius(float shadowRadius) {
        float marginMax = this.getShadowMarginMax();
        float radius = shadowRadius;
        // Same cap as getShadowRadius, but the uncapped request is stored so refreshShadow can cap
        // it again when the margins change.
        if (shadowRadius > marginMax) {
            radius = shadowRadius;
            if (this.getShadowMarginMax() != (float) 0) {
                radius = this.getShadowMarginMax();
            }
        }

        this.shadowRadius = shadowRadius;
        this.applyShadowLayer(radius, this.shadowDx, this.shadowDy, this.shadowColor);
    }

    /**
     * Re-applies the shadow layer with the capped radius when the margins are changed.
     */
    private final void refreshShadow() {
        // The margin setters call this so the cap follows the new largest margin.
        this.applyShadowLayer(this.getShadowRadius(), this.shadowDx, this.shadowDy, this.shadowColor);
    }
}
