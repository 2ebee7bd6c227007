package widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import app.editor.PageTransform;
import app.layout.Layout2;

/**
 * Shows one frame's picture inside the frame's outline and lets the user move it (one finger),
 * zoom and turn it (two fingers). The gestures go into the given PageTransform as the print
 * composer reads it: position in this view's pixels, the view's pixels per frame pixel as the
 * base size, zoom as scale and the turn in degrees.
 */
public final class EditImageView extends View {
    private Bitmap bitmap;
    private PageTransform transform;
    private Rect frame;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX, lastY, lastSpan, lastAngle;

    public EditImageView(Context context) {
        super(context);
        outline.setStyle(Paint.Style.STROKE);
        outline.setColor(Color.parseColor("#FF4F66"));
        outline.setStrokeWidth(4f);
        setBackgroundColor(Color.parseColor("#3e404b"));
    }

    public void setImage(Bitmap bitmap, PageTransform transform, Layout2.FrameItem frameItem) {
        this.bitmap = bitmap;
        this.transform = transform;
        this.frame = frameItem.getRect();
        invalidate();
    }

    /** View pixels per frame pixel: the frame fits the view with a margin. */
    private float displayScale() {
        return Math.min(getWidth() * 0.9f / frame.width(), getHeight() * 0.9f / frame.height());
    }

    private RectF frameOnView() {
        float ds = displayScale();
        float w = frame.width() * ds, h = frame.height() * ds;
        float left = (getWidth() - w) / 2, top = (getHeight() - h) / 2;
        return new RectF(left, top, left + w, top + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || frame == null || getWidth() == 0) return;
        float ds = displayScale();
        RectF box = frameOnView();
        // The same steps as the composer's send image, on the view: cover the frame, centre, then
        // the user's zoom and turn about the frame's centre and the move.
        float cover = Math.max((float) frame.width() / bitmap.getWidth(), (float) frame.height() / bitmap.getHeight()) * ds;
        Matrix m = new Matrix();
        m.postScale(cover, cover);
        m.postTranslate(box.left - (bitmap.getWidth() * cover - box.width()) / 2, box.top - (bitmap.getHeight() * cover - box.height()) / 2);
        m.postScale(transform.getCurrentScale(), transform.getCurrentScale(), box.centerX(), box.centerY());
        m.postRotate(transform.getAngle(), box.centerX(), box.centerY());
        m.postTranslate(transform.getCurrentPosition().x, transform.getCurrentPosition().y);
        canvas.save();
        canvas.clipRect(box);
        canvas.drawBitmap(bitmap, m, paint);
        canvas.restore();
        canvas.drawRect(box, outline);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (transform == null || frame == null) return false;
        transform.setCurrentOffset(displayScale());
        int action = event.getActionMasked();
        if (event.getPointerCount() >= 2) {
            float dx = event.getX(1) - event.getX(0), dy = event.getY(1) - event.getY(0);
            float span = (float) Math.hypot(dx, dy);
            float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
            if (action == MotionEvent.ACTION_MOVE && lastSpan > 0) {
                transform.setCurrentScale(Math.max(0.2f, Math.min(5f, transform.getCurrentScale() * span / lastSpan)));
                transform.setAngle(transform.getAngle() + angle - lastAngle);
            }
            lastSpan = span;
            lastAngle = angle;
        } else {
            if (action == MotionEvent.ACTION_MOVE && lastSpan == 0) {
                int mx = (int) (event.getX() - lastX), my = (int) (event.getY() - lastY);
                transform.getCurrentPosition().offset(mx, my);
                // Keep the part of the move not yet applied for the next event.
                lastX += mx;
                lastY += my;
                invalidate();
                return true;
            }
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) lastSpan = 0;
        }
        if (action == MotionEvent.ACTION_POINTER_UP) lastSpan = -1;
        lastX = event.getX();
        lastY = event.getY();
        invalidate();
        return true;
    }
}
