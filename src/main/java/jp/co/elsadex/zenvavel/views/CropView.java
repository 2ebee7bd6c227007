/*
 * A view that shows a rectangular crop frame which can be dragged, resized and pinched over its
 * own area, and reports each change through a callback. The four corners are Point objects shared
 * with four handle objects, so a handle's setter moves the corner that getCropRect and onDraw
 * read. Each touch event is fed to a pinch detector, which scales the frame about its centre, and
 * to a gesture detector. The gesture detector's down event picks the handle under the finger.
 * Scrolling then drags that corner while keeping a minimum size, or shifts the whole frame if no
 * handle was picked. The frame is first placed when the view gets its first size.
 */
package jp.co.elsadex.zenvavel.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

import mg.DrawableResources;

public final class CropView extends View {
    public static final Companion Companion = new Companion();

    private Paint borderPaint;
    private Paint centerColorPaint;
    private Canvas canvas;
    /**
     * Becomes true on the first size change, so later size changes keep the user's frame instead
     * of resetting it.
     */
    private boolean laidOut;
    /**
     * The whole view area as of the first size change; when no handle is picked, onScroll keeps
     * the frame's right and bottom edges inside it.
     */
    private Rect croppableRect;
    private CropViewCallback cropViewCallback;
    private int viewWidth;
    private int viewHeight;
    /**
     * Set by onDown; null means a scroll moves the whole frame instead of one corner.
     */
    private CropHandle selectedHandle;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    /**
     * Only ever set to 1 here, so each scale event multiplies the current frame by that event's
     * factor alone.
     */
    private float currentScale;

    /**
     * Corners in the order top-left, top-right, bottom-right, bottom-left, as placed by
     * resetCorners; the same Point objects are the handles' centres.
     */
    private final Point[] corners;

    /**
     * Holds four CropHandle objects whose list position equals their index, which onScroll relies
     * on when it fetches neighbours by position.
     */
    private final ArrayList handles;
    private Bitmap targetIcon;

    private final RectF cropRectF;

    private float targetRadius;
    private float borderStrokeWidth;

    /**
     * Minimum frame size, given in density-independent units and turned into pixels by
     * applyDensity.
     */
    private int minWidth;
    private int minHeight;

    /**
     * Converts the base sizes to pixels, e.g. at density 2.0 a radius of 14 becomes 28 and a
     * minimum of 100 becomes 200. It must run once, after the constructor has assigned the base
     * values; otherwise the sizes are scaled twice or scaled from zero.
     */
    private void applyDensity() {
        Resources resources = getResources();
        float density = resources.getDisplayMetrics().density;
        this.handleRadius *= density;
        this.borderStrokeWidth *= density;
        this.minWidth = (int) (this.minWidth * density);
        this.minHeight = (int) (this.minHeight * density);
    }

    /**
     * Java runs field initializers, including handleRadius and both listener fields, before the
     * constructor body, so the detectors here get non-null listeners. The handles are built after
     * applyDensity, so they take the pixel radius.
     */
    private void setup() {
        applyDensity();
        scaleDetector = new ScaleGestureDetector(getContext(), scaleListener);
        gestureDetector = new GestureDetector(getContext(), this.gestureListener);
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setDither(true);
        borderPaint.setStrokeJoin(Paint.Join.MITER);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(borderStrokeWidth);
        centerColorPaint = new Paint();
        centerColorPaint.setStyle(Paint.Style.FILL);
        centerColorPaint.setColor(Color.WHITE);
        // targetRadius is half the icon's width, so onDraw draws the icon into a square of that
        // width around the frame's centre.
        targetIcon = BitmapFactory.decodeResource(getResources(), DrawableResources.target);
        targetRadius = ((float) targetIcon.getWidth()) / 2;
        canvas = new Canvas();
        setFocusable(true);
        // Each handle gets the corner Point itself, so moving a handle moves the corner.
        handles.add(new CropHandle(0, handleRadius, corners[0]));
        handles.add(new CropHandle(1, handleRadius, corners[1]));
        handles.add(new CropHandle(2, handleRadius, corners[2]));
        handles.add(new CropHandle(3, handleRadius, corners[3]));
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.handles = new java.util.ArrayList<>();
        this.cropRectF = new RectF();
        this.targetRadius = 1F;
        this.borderStrokeWidth = 1F;
        this.minWidth = 100;
        this.minHeight = 100;
        this.currentScale = 1F;

        // The corners must exist before setup, which hands them to the handles.
        corners = new Point[4];
        for (int i = 0; i < 4; i++) {
            this.corners[i] = new Point();
        }

        // Runs last so that applyDensity scales the values assigned above.
        setup();
    }

    /**
     * Takes the min and max of opposite corners, so left ≤ right and top ≤ bottom even if the
     * corners crossed. Only corners 0, 1 and 3 are read, which is enough while the frame stays an
     * axis-aligned rectangle.
     */
    public final Rect getCropRect() {
        return new Rect(
                Math.min(this.corners[0].x, this.corners[1].x),
                Math.min(this.corners[0].y, this.corners[3].y),
                Math.max(this.corners[0].x, this.corners[1].x),
                Math.max(this.corners[0].y, this.corners[3].y));
    }

    /**
     * Places the frame over the middle three fifths of the width and the middle third of the
     * height: for a 1000×900 view the corners land at x 200 and 800 and y 300 and 600. Integer
     * division runs before multiplication, so width 1003 still gives 1003/5*4 = 800. It tells the
     * callback of the change but does not invalidate.
     */
    public final void resetCorners() {
        this.viewWidth = this.getWidth();
        this.viewHeight = this.getHeight();
        this.corners[0].x = this.viewWidth / 5;
        this.corners[0].y = this.viewHeight / 3;
        this.corners[1].x = this.viewWidth / 5 * 4;
        this.corners[1].y = this.viewHeight / 3;
        this.corners[2].x = this.viewWidth / 5 * 4;
        this.corners[2].y = this.viewHeight / 3 * 2;
        this.corners[3].x = this.viewWidth / 5;
        this.corners[3].y = this.viewHeight / 3 * 2;

        CropViewCallback callback = this.cropViewCallback;
        if (callback != null) {
            callback.onCropChanged();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The border runs from corner 0 to corner 2 and the handles draw over it; the target icon
        // goes last, centred on the normalized crop rectangle, so it stays on top.
        float x1 = this.corners[0].x;
        float y1 = corners[0].y;
        float x2 = corners[2].x;
        float y2 = corners[2].y;

        canvas.drawRect(x1, y1, x2, y2, borderPaint);
        Iterator iterator = handles.iterator();

        while (iterator.hasNext()) {
            CropHandle handle = (CropHandle) iterator.next();
            handle.draw(canvas);
        }

        Rect rect = getCropRect();
        this.cropRectF.set(rect.centerX() - targetRadius,
                rect.centerY() - targetRadius,
                rect.centerX() + targetRadius,
                rect.centerY() + targetRadius);
        canvas.drawBitmap(targetIcon, null, cropRectF, null);
    }

    /**
     * Only the first call places the frame and sets croppableRect; later calls leave both as they
     * were.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!laidOut) {
            croppableRect = new Rect(0, 0, w, h);
            resetCorners();
            laidOut = !laidOut;
        }

    }

    /**
     * Holds density-independent units until applyDensity scales it; as a field initializer it is
     * set before the constructor body runs.
     */
    private float handleRadius = 14F;

    /**
     * The gesture detector is called before the OR, so it still sees the event when the scale
     * detector returns true. super.onTouchEvent runs only when neither detector consumed the
     * event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean retVal = scaleDetector.onTouchEvent(event);
        retVal = gestureDetector.onTouchEvent(event) || retVal;
        // performClick runs for every touch event, not only on a tap.
        this.performClick();
        return retVal || super.onTouchEvent(event);
    }

    /**
     * Only handle 1 draws with this paint, as its filled circle.
     */
    public final void setCenterColor(int color) {
        centerColorPaint.setColor(color);
        invalidate();
    }

    @Override
    public boolean performClick() {
        // The click is reported as handled whatever the superclass returned.
        super.performClick();
        return true;
    }

    public final CropViewCallback getCropViewCallback() {
        return cropViewCallback;
    }

    /**
     * Only one listener is held; setting another replaces it, and null stops notifications.
     */
    public final void setCropViewCallback(CropViewCallback cropViewCallback) {
        this.cropViewCallback = cropViewCallback;
    }


    private final ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener = (ScaleGestureDetector.SimpleOnScaleGestureListener) (new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The factor is clamped to 0.1–5 and applied to the frame's current size, so repeated
            // events compound.
            float scale = Math.max(0.1F, Math.min(detector.getScaleFactor() * currentScale, 5F));
            Rect rect = getCropRect();
            float centerX = rect.left + rect.width() / 2.0F;
            float centerY = rect.top + rect.height() / 2.0F;
            // With a 600×300 frame centred at (500, 450) and factor 1.1, the new size is 660×330,
            // giving left 170, right 830, top 285 and bottom 615.
            float width = rect.width() * scale;
            float height = rect.height() * scale;
            width = width < (float) minWidth ? minWidth : width;
            height = height < (float) minWidth ? minWidth : height;
            int left = (int) (centerX - (width / 2.0F));
            int right = (int) (centerX + (width / 2.0F));
            int top = (int) (centerY - (height / 2.0F));
            int bottom = (int) (centerY + (height / 2.0F));
            // Each edge is clamped into the view on its own, so near a border the frame only grows
            // on the open side and is no longer centred on its old centre.
            if (left < 0) {
                left = 0;
            }

            if (left > getWidth()) {
                left = getWidth();
            }

            if (right < 0) {
                right = 0;
            }

            if (right > getWidth()) {
                right = getWidth();
            }

            if (top < 0) {
                top = 0;
            }

            if (top > getHeight()) {
                top = getHeight();
            }

            if (bottom < 0) {
                bottom = 0;
            }

            if (bottom > getHeight()) {
                bottom = getHeight();
            }

            // The corners are rewritten in the fixed top-left, top-right, bottom-right,
            // bottom-left order that the rest of the class assumes.
            corners[0].set(left, top);
            corners[1].set(right, top);
            corners[2].set(right, bottom);
            corners[3].set(left, bottom);
            CropViewCallback callback = getCropViewCallback();
            if (callback != null) {
                callback.onCropChanged();
            }

            invalidate();
            return true;
        }
    });

    private final GestureDetector.SimpleOnGestureListener gestureListener = (GestureDetector.SimpleOnGestureListener) (new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // The previous selection is cleared first, so a down that lands away from every handle
            // leads to a frame move.
            selectedHandle = null;
            if (e.getPointerCount() == 1) {
                int x = (int) e.getX();
                int y = (int) e.getY();
                Iterator iterator = handles.iterator();

                while (iterator.hasNext()) {
                    CropHandle handle = (CropHandle) iterator.next();
                    // When hit squares overlap, e.g. on a small frame, the first handle in list
                    // order wins.
                    if (handle.contains2(x, y)) {
                        selectedHandle = handle;
                        break;
                    }
                }
            }

            // Returning true makes the down event count as consumed, so the view keeps receiving
            // the rest of the gesture.
            return true;
        }

        // Drags the selected corner while keeping the minimum size, or moves the whole frame
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX is the old position minus the new one, so negating it gives the finger's
            // movement: a 5 px move right gives distanceX −5 and diffX 5. The int cast drops
            // fractions, so moves under one pixel do not shift the frame.
            int diffX = -((int) distanceX);
            int diffY = -((int) distanceY);
            CropViewCallback callback;
            if (selectedHandle != null) {
                CropHandle selected = selectedHandle;
                int index = selected.getIndex();
                int curX = (int) e2.getX();
                int curY = (int) e2.getY();
                // Each corner is limited by the two neighbours that share its edges: with minWidth
                // 200 and handle 1 at x 800, dragging handle 0 to x 700 gives 800 − 700 = 100 <
                // 200, so x becomes 600.
                if (index == 0) {
                    if (((CropHandle) handles.get(1)).getX() - curX < minWidth) {
                        curX = ((CropHandle) handles.get(1)).getX() - minWidth;
                    }

                    if (((CropHandle) handles.get(3)).getY() - curY < minHeight) {
                        curY = ((CropHandle) handles.get(3)).getY() - minHeight;
                    }
                } else if (index == 1) {
                    if (curX - ((CropHandle) handles.get(0)).getX() < minWidth) {
                        curX = ((CropHandle) handles.get(0)).getX() + minWidth;
                    }

                    if (((CropHandle) handles.get(2)).getY() - curY < minHeight) {
                        curY = ((CropHandle) handles.get(2)).getY() - minHeight;
                    }
                } else if (index == 2) {
                    if (curX - ((CropHandle) handles.get(3)).getX() < minWidth) {
                        curX = ((CropHandle) handles.get(3)).getX() + minWidth;
                    }

                    if (curY - ((CropHandle) handles.get(1)).getY() < minHeight) {
                        curY = ((CropHandle) handles.get(1)).getY() + minHeight;
                    }
                } else if (index == 3) {
                    if (((CropHandle) handles.get(2)).getX() - curX < minWidth) {
                        curX = ((CropHandle) handles.get(2)).getX() - minWidth;
                    }

                    if (curY - ((CropHandle) handles.get(0)).getY() < minHeight) {
                        curY = ((CropHandle) handles.get(0)).getY() + minHeight;
                    }
                }

                // View bounds are applied after the minimum-size limit, so at the view's border
                // the bounds win.
                if (curX < 0) {
                    curX = 0;
                } else if (curX > getWidth()) {
                    curX = getWidth();
                }

                ((CropHandle) handles.get(index)).setX(curX);
                if (curY < 0) {
                    curY = 0;
                } else if (curY > getHeight()) {
                    curY = getHeight();
                }

                ((CropHandle) handles.get(index)).setY(curY);
                // The dragged corner's two neighbours take its x or y so the four points stay a
                // rectangle: dragging 0 or 2 updates 3 and 1, and dragging 1 or 3 updates 0 and 2.
                if (index != 0 && index != 2) {
                    ((CropHandle) handles.get(0)).setX(((CropHandle) handles.get(3)).getX());
                    ((CropHandle) handles.get(2)).setX(((CropHandle) handles.get(1)).getX());
                    ((CropHandle) handles.get(0)).setY(((CropHandle) handles.get(1)).getY());
                    ((CropHandle) handles.get(2)).setY(((CropHandle) handles.get(3)).getY());
                } else {
                    ((CropHandle) handles.get(3)).setX(((CropHandle) handles.get(0)).getX());
                    ((CropHandle) handles.get(1)).setX(((CropHandle) handles.get(2)).getX());
                    ((CropHandle) handles.get(1)).setY(((CropHandle) handles.get(0)).getY());
                    ((CropHandle) handles.get(3)).setY(((CropHandle) handles.get(2)).getY());
                }

            } else {
                // Each axis moves only if the whole shift keeps the frame inside; otherwise that
                // axis stays put for this event, e.g. left at 3 with diffX −5 leaves x unchanged.
                if (((CropHandle) handles.get(0)).getX() + diffX >= 0 && ((CropHandle) handles.get(1)).getX() + diffX <= croppableRect.right) {
                    CropHandle handle = (CropHandle) handles.get(0);
                    handle.setX(handle.getX() + diffX);
                    handle = (CropHandle) handles.get(1);
                    handle.setX(handle.getX() + diffX);
                    handle = (CropHandle) handles.get(2);
                    handle.setX(handle.getX() + diffX);
                    handle = (CropHandle) handles.get(3);
                    handle.setX(handle.getX() + diffX);
                }

                if (((CropHandle) handles.get(0)).getY() + diffY >= 0 && ((CropHandle) handles.get(2)).getY() + diffY <= croppableRect.bottom) {
                    CropHandle handle = (CropHandle) handles.get(0);
                    handle.setY(handle.getY() + diffY);
                    handle = (CropHandle) handles.get(1);
                    handle.setY(handle.getY() + diffY);
                    handle = (CropHandle) handles.get(2);
                    handle.setY(handle.getY() + diffY);
                    handle = (CropHandle) handles.get(3);
                    handle.setY(handle.getY() + diffY);
                }
            }

            // The callback fires after every scroll event, even one in which nothing moved.
            callback = getCropViewCallback();
            if (callback != null) {
                callback.onCropChanged();
            }

            invalidate();
            return true;
        }

        // Flings and double taps are consumed without changing the frame.
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }
    });

    /**
     * An inner class, so it can use the view's resources and paints. Its centre is a corner Point
     * shared with the view, so getX, setX, getY and setY read and move that corner directly.
     */
    public final class CropHandle {
        private float radius;
        private int index;
        private Paint fillPaint;
        private Paint strokePaint;
        private Point center;
        private Bitmap icon;

        public CropHandle(int index, float radius, Point center) {
            this.index = index;
            this.radius = radius;
            this.center = center;
            fillPaint = new Paint();
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(Color.WHITE);
            strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(3.0F);
            strokePaint.setColor(Color.WHITE);
            // Each handle decodes its own copy of this icon, though only handle 2 draws it.
            icon = BitmapFactory.decodeResource(getResources(), DrawableResources.trim);
        }

        public final int getIndex() {
            return index;
        }

        // The touch area is a square three radii wide around the center
        public final boolean contains2(int x, int y) {
            // With radius 28 the square spans from centre − 42 to centre + 42 on each axis;
            // Rect.contains includes the left and top edges but not the right and bottom ones.
            double handleX = (double) center.x - radius * 1.5;
            double handleY = (double) center.y - radius * 1.5;
            float diameter = 3 * radius;
            Rect handleRect = new Rect((int) handleX, (int) handleY, (int) (handleX + diameter), (int)(handleY + diameter));
            return handleRect.contains(x, y);
        }

        /**
         * Only handles 1 and 2 draw anything. Handle 1 is a circle filled with the centre colour
         * and ringed by a 3 px white stroke, and handle 2 is the icon in a square four radii wide.
         * Handles 0 and 3 are invisible but can still be touched.
         */
        public final void draw(Canvas canvas) {
            if (index == 1) {
                fillPaint.setColor(borderPaint.getColor());
                canvas.drawCircle(center.x, center.y, radius, centerColorPaint);
                canvas.drawCircle(center.x, center.y, radius, strokePaint);
            } else if (index == 2) {
                RectF rect = new RectF(this.center.x - radius * 2.0F, this.center.y - radius * 2.0F, (float) this.center.x + radius * 2.0F, (float) this.center.y + radius * 2.0F);
                canvas.drawBitmap(icon, null, rect, fillPaint);
            }

        }

        public final int getX() {
            return center.x;
        }

        public final int getY() {
            return center.y;
        }

        public final void setX(int x) {
            this.center.x = x;
        }

        public final void setY(int y) {
            this.center.y = y;
        }
    }

    /** The still-picture stamp screen's name of {@link CropViewCallback}. */
    public interface CropCallback extends CropViewCallback {
    }

    /**
     * Called after resetCorners, after each scale event and after each scroll event, with no
     * arguments; read the new frame with getCropRect.
     */
    public interface CropViewCallback {
        void onCropChanged();
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
