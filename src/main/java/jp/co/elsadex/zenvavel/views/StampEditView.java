/*
 * Shows a stamp bitmap drawn through a transform matrix and lets the user either drag and pinch to
 * move, scale and rotate it, or erase square patches from its pixels. The EditSession supplies the
 * bitmap, mode, brush size, starting rect and matrix. The view commits its matrix back to the
 * session when a finger lifts, and reloads the session's matrix in onMatrixChanged. Each onDraw
 * draws the bitmap, then derives scale, rotation and corners from the matrix, which eraseAt then
 * uses to map screen points into bitmap pixels. A session with a bitmap must be attached before
 * layout or drawing, since fitStamp and onDraw both require it.
 */
package jp.co.elsadex.zenvavel.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.util.Objects;

import app.edit.EditSession;

public final class StampEditView extends View implements EditSession.Listener {
    /**
     * Treated as a dp offset that is added to the erase point's y, so a negative value places the
     * brush above the finger.
     */
    private static final int HALF_OF_DISPLAY_HEIGHT = -70;
    private static final int ERASE_BRUSH_COLOR = Color.parseColor("#ffffff");
    public static final Companion companion = new Companion();
    //region Private Member
    private float[] pointerCoords;
    /**
     * Ordered top-left, top-right, bottom-right, bottom-left, as setStampRect fills them.
     */
    private final Point[] corners;
    private final Matrix savedMatrix;
    private final Point dragStart;
    private final PointF pivot;
    /**
     * Finger spread in pixels at pinch start; pinch mode is entered only above 10 px, so the scale
     * ratio never divides by a tiny value.
     */
    private double startDistance;
    private Paint erasePointPaint;
    private Paint erasePaint;
    private PointF pressPoint;
    private int offsetY;
    private EditSession stampEditor;
    /**
     * Both scale and rotation are re-derived from the matrix on every draw by updateStampRect.
     */
    private float scale;
    private float rotation;
    private double startAngle;
    private double currentAngle;
    // 0 = none, 1 = drag, 2 = pinch (scale and rotate)
    private int touchMode;
    /**
     * Maps bitmap pixels to view coordinates; rebuilt by fitStamp and replaced by onMatrixChanged.
     */
    private Matrix matrix;
    private float density;
    //endregion

    public StampEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        corners = new Point[]{new Point(), new Point(), new Point(), new Point()};
        matrix = new Matrix();
        savedMatrix = new Matrix();
        dragStart = new Point();
        pivot = new PointF();
        startDistance = 1;
        offsetY = HALF_OF_DISPLAY_HEIGHT;
        density = 1.0f;
        init();
    }

    private void init() {
        setFocusable(true);

        erasePointPaint = new Paint();
        erasePointPaint.setAntiAlias(true);
        erasePointPaint.setDither(true);
        erasePointPaint.setStyle(Paint.Style.FILL);
        erasePointPaint.setColor(ERASE_BRUSH_COLOR);

        erasePaint = new Paint();
        erasePaint.setAntiAlias(true);
        erasePaint.setDither(true);
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        erasePaint.setColor(Color.TRANSPARENT);
        erasePaint.setStyle(Paint.Style.FILL);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        density = metrics.density;
        // The dp offset is scaled by the full density and then truncated to whole pixels. At
        // density 2.75 the offset becomes -192 px.
        offsetY = (int) (offsetY * density);
    }

    /**
     * Every move restarts from savedMatrix, the snapshot taken when the gesture began, so offsets,
     * scale and angle are measured from the gesture start instead of piling up per event.
     */
    private boolean handleTransformTouch(MotionEvent ev) {
        int action = ev.getAction();
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(matrix);
                dragStart.set(x, y);
                touchMode = 1;
                pointerCoords = null;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                startDistance = distanceBetween(ev);
                // If the two fingers start within 10 px, the mode stays as it was, so a drag in
                // progress continues.
                if (startDistance > 10f) {
                    savedMatrix.set(matrix);
                    midpoint(pivot, ev);
                    touchMode = 2;
                }
                // A non-null value signals that two fingers are down and rotation may be applied
                // on move.
                pointerCoords = new float[]{ev.getX(0), ev.getX(1), ev.getY(0), ev.getY(1)};
                startAngle = angleBetween(ev);
                break;

            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) {
                    matrix.set(savedMatrix);
                    float dx = ev.getX() - dragStart.x;
                    float dy = ev.getY() - dragStart.y;
                    matrix.postTranslate(dx, dy);
                    invalidate();

                } else if (touchMode == 2) {
                    matrix.set(savedMatrix);
                    double newDD = distanceBetween(ev);
                    if (newDD > 10f) {
                        // For example, a start spread of 100 px and a current spread of 150 px
                        // gives s = 1.5, scaling about the midpoint captured at pinch start.
                        float s = (float) (newDD / startDistance);
                        // scale morph
                        matrix.postScale(s, s, pivot.x, pivot.y);
                    }
                    if (pointerCoords != null) {
                        currentAngle = angleBetween(ev);
                        // For example, a start angle of 30° and a current angle of 45° rotates the
                        // stamp 15° about the same pivot.
                        matrix.postRotate((float) (currentAngle - startAngle), pivot.x, pivot.y);
                    }
                    invalidate();
                }
                break;

            case MotionEvent.ACTION_UP:
            // Lifting any finger ends the gesture, so a remaining finger does nothing until a new
            // down event. A separate Matrix object is handed to the session so later edits to this
            // view's matrix do not reach it.
            case MotionEvent.ACTION_POINTER_UP:
                if (stampEditor != null) {
                    stampEditor.commitMatrix(new Matrix(matrix));
                }
                touchMode = 0;
                pointerCoords = null;
                break;
        }
        return true;
    }

    /**
     * Direction in degrees of the vector from pointer 1 to pointer 0, from atan2, so within -180
     * to 180; needs two pointers.
     */
    private double angleBetween(MotionEvent ev) {
        float ax = ev.getX(0) - ev.getX(1);
        float ay = ev.getY(0) - ev.getY(1);
        return Math.toDegrees(Math.atan2(ay, ax));
    }

    private double distanceBetween(MotionEvent ev) {
        double x = (double) ev.getX(0) - ev.getX(1);
        double y = (double) ev.getY(0) - ev.getY(1);
        return Math.sqrt(x * x + y * y);
    }

    private void midpoint(PointF point, MotionEvent event) {
        float x = (event.getX(0) + event.getX(1)) / 2;
        float y = (event.getY(0) + event.getY(1)) / 2;
        point.set(x, y);
    }

    /**
     * Scales the bitmap uniformly so its width matches the stamp rect, then moves it to the rect's
     * top-left. For example, a 300 px wide rect and a 600 px wide bitmap give a factor of 0.5.
     * Throws if no bitmap is available.
     */
    private void fitStamp() {
        Matrix viewMatrix = new Matrix();
        float width = getStampRect().width();
        Bitmap bitmap = stampEditor != null ? stampEditor.getBitmap() : null;
        Objects.requireNonNull(bitmap);
        float widthFactor = width / bitmap.getWidth();
        viewMatrix.postScale(widthFactor, widthFactor);
        viewMatrix.postTranslate(getStampRect().left, getStampRect().top);
        matrix = viewMatrix;
        // apply the view's matrix as the initial editor matrix
        if (stampEditor != null) {
            stampEditor.setMatrix(new Matrix(matrix));
        }
    }

    private void drawStamp(Canvas canvas, Bitmap bitmap) {
        canvas.drawBitmap(bitmap, matrix, null);
    }

    /**
     * Draws a filled square preview of side twice the erase radius, shifted by offsetY from the
     * touch, then erases the same area from the bitmap itself. Erasing therefore happens during
     * drawing.
     */
    private void drawErasePoint(Canvas canvas) {
        if (pressPoint != null) {
            PointF point = new PointF(pressPoint.x, pressPoint.y + offsetY);
            float left = point.x - getEraseRadius();
            float top = point.y - getEraseRadius();
            float right = point.x + getEraseRadius();
            float bottom = point.y + getEraseRadius();
            canvas.drawRect(left, top, right, bottom, erasePointPaint);
            eraseAt(point);
        }
    }

    private void eraseAt(PointF point) {
        Objects.requireNonNull(stampEditor);
        Bitmap src = stampEditor.getBitmap();
        Canvas dstCanvas = new Canvas(src);
        dstCanvas.rotate(rotation);
        // Converts from view to bitmap pixels relative to the top-left corner. With corner (100,
        // 200), scale 2 and point (300, 400), the result is (100, 100), and a 20 px radius becomes
        // 10 bitmap pixels.
        PointF pt = new PointF((point.x - corners[0].x) / scale, (point.y - corners[0].y) / scale);
        float left = pt.x - getEraseRadius() / scale;
        float top = pt.y - getEraseRadius() / scale;
        float right = pt.x + getEraseRadius() / scale;
        float bottom = pt.y + getEraseRadius() / scale;
        dstCanvas.drawRect(left, top, right, bottom, erasePaint);
    }

    /**
     * Uses min and max on corners 0, 1 and 3, so the result stays well ordered even if the corners
     * are swapped.
     */
    private Rect getStampRect() {
        int left = Math.min(corners[0].x, corners[1].x);
        int top = Math.min(corners[0].y, corners[3].y);
        int right = Math.max(corners[0].x, corners[1].x);
        int bottom = Math.max(corners[0].y, corners[3].y);
        return new Rect(left, top, right, bottom);
    }

    private void setStampRect(Rect rect) {
        corners[0].x = rect.left;
        corners[0].y = rect.top;
        corners[1].x = rect.right;
        corners[1].y = rect.top;
        corners[2].x = rect.right;
        corners[2].y = rect.bottom;
        corners[3].x = rect.left;
        corners[3].y = rect.bottom;
    }

    private float getEraseRadius() {
        // Brush size multiplied by density, which turns a dp size into pixels.
        return Objects.requireNonNull(stampEditor).getBrushSize() * density;
    }

    private void updateStampRect() {
        float[] matrixValues = new float[9];
        matrix.getValues(matrixValues);
        float translateX = matrixValues[Matrix.MTRANS_X];
        float translateY = matrixValues[Matrix.MTRANS_Y];
        // The length of the matrix's first column, which equals the uniform scale whether or not
        // the stamp is rotated.
        scale = (float) Math.sqrt(matrixValues[Matrix.MSCALE_X] * matrixValues[Matrix.MSCALE_X]
                + matrixValues[Matrix.MSKEW_Y] * matrixValues[Matrix.MSKEW_Y]);
        // Rounded to whole degrees.
        rotation = (float) Math.round(Math.atan2(matrixValues[Matrix.MSKEW_X], matrixValues[Matrix.MSCALE_X]) * (180 / Math.PI));

        int left = (int) translateX;
        int top = (int) translateY;
        // The rect starts at the matrix translation and spans the bitmap size times scale. With
        // translation (40, 60), scale 0.5 and a 600×400 bitmap, it is (40, 60, 340, 260).
        int right = (int) (translateX + Objects.requireNonNull(stampEditor != null ? stampEditor.getBitmap() : null).getWidth() * scale);
        int bottom = (int) (translateY + Objects.requireNonNull(stampEditor != null ? stampEditor.getBitmap() : null).getHeight() * scale);
        setStampRect(new Rect(left, top, right, bottom));
    }

    @Override
    public void onMatrixChanged() {
        matrix = new Matrix(stampEditor != null ? stampEditor.getMatrix() : null);
        invalidate();
    }

    public void setStampEditor(EditSession stampEditor) {
        setStampEditor(stampEditor, false);
    }

    /**
     * The session is stored and its rect applied before fitStamp, which reads both. Clearing comes
     * after fitting, so the fitted matrix is already pushed to the session.
     */
    public void setStampEditor(EditSession stampEditor, boolean clear) {
        stampEditor.addListener(this);
        this.stampEditor = stampEditor;
        setStampRect(stampEditor.getRect());
        fitStamp();

        // Clearing happens only when requested and the session holds content.
        if (clear && !stampEditor.isEmpty()) {
            stampEditor.clear();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap bitmap = stampEditor != null ? stampEditor.getBitmap() : null;
        Objects.requireNonNull(bitmap);
        drawStamp(canvas, bitmap);
        // Runs after drawing the bitmap so the corners and scale match the matrix just used,
        // before drawErasePoint maps points with them.
        updateStampRect();
        EditSession.EditMode mode = stampEditor != null ? stampEditor.getMode() : null;
        if (mode != null) {
            switch (mode) {
                case ERASE:
                    drawErasePoint(canvas);
                    break;
                case TRANSFORM:
                    break;
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int sw, int sh) {
        super.onSizeChanged(w, h, sw, sh);
        // Refits the stamp to the session rect on every size change, discarding any user
        // transform.
        fitStamp();
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        EditSession.EditMode mode = stampEditor != null ? stampEditor.getMode() : null;
        if (mode != null) {
            switch (mode) {
                case ERASE:
                    handleEraseTouch(event);
                    performClick();
                    return true;

                case TRANSFORM:
                    handleTransformTouch(event);
                    performClick();
                    return true;

                default:
                    break;
            }
        }
        // When there is no mode or an unhandled one, the session is switched to TRANSFORM and the
        // event is treated as a transform gesture.
        if (stampEditor != null) {
            stampEditor.setMode(EditSession.EditMode.TRANSFORM);
        }
        handleTransformTouch(event);
        performClick();
        return true;
    }

    /**
     * Only records where the finger is; the pixels are erased on the redraw this triggers. Lifting
     * clears the point and tells the session the erase stroke has ended.
     */
    private void handleEraseTouch(final MotionEvent event) {
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_POINTER_DOWN:
                pressPoint = new PointF(x, y);
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                pressPoint = null;
                if (stampEditor != null) {
                    stampEditor.endErase();
                }
                invalidate();
                break;

            default:
                invalidate();
                break;
        }
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

    /**
     * Has only a private constructor and no members, so the shared instance holds no state.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
