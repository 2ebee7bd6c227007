/*
 * Paints sparkle or spray dabs along a touch path into an offscreen bitmap, which is shown in a
 * full-size ImageView added to the canvas. Touch points come through beginStroke or extendStroke
 * into handleStroke. On the first point of a stroke, found when lastPoint is still at the origin,
 * handleStroke records the start point and starts the sound player. On later points it switches
 * the player's active state by distance from the start. Every point goes to renderStroke, which
 * copies the previous bitmap into a new canvas-sized one, lays dabs along the segment with
 * drawStroke and swaps it in. The dab counter carries across all segments and strokes, so the
 * sparkle size and face cycle never restarts.
 */
package app.decor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elsadex.instaxminiLink.weldevikAir.R;

import app.brush.model.BrushStyle;
import app.camera.BrushSoundPlayer;
import app.camera.CameraController;
import weldevik.enums.SwitchState;
import app.image.WeldevikAccessService;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/** Bitmap-based brush overlay (sparkle/spray). */
public final class BrushOverlay extends StrokeOverlay {
    /**
     * Picks the spray sprite from sprayImages for SPRAY, and is reported to the base class as its
     * image index; it must be 0 to 9 when the spray path runs.
     */
    private final int spriteIndex;
    private final BrushType brushType;
    /**
     * Accumulated drawing; null until the first segment is rendered and again after clear, so the
     * next render starts from a blank bitmap.
     */
    private Bitmap overlayBitmap;
    private ImageView overlayView;
    /**
     * Incremented once per dab and not reset by clear or resetState, so the sparkle size and face
     * patterns continue from stroke to stroke.
     */
    private int dabCount;
    /**
     * Set on the first point of a stroke and cleared on the next; nothing shown reads it.
     */
    private boolean strokeStarted;

    // Default-argument constructor: spriteIndex falls back to 0 when bit 8 of the mask is set.
    public BrushOverlay(Context context, ViewGroup canvas, BrushType type, int spriteIndex, int defaultsMask, DefaultConstructorMarker marker) {
        this(context, canvas, type, (defaultsMask & 8) != 0 ? 0 : spriteIndex);
    }

    public BrushOverlay(Context context, ViewGroup canvas, BrushType type, int spriteIndex) {
        super(context, canvas);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        Intrinsics.checkNotNullParameter(type, "type");
        this.brushType = type;
        this.spriteIndex = spriteIndex;
        // Both dimensions match the parent, and FIT_XY stretches the bitmap; since the bitmap has
        // the canvas's own size, it maps one to one.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -1);
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(lp);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        this.overlayView = imageView;
        // Added once here; clear adds it back because the base clear removes every child.
        canvas.addView(this.overlayView);
    }

    /**
     * Spaces dabs one spacing unit apart along the longer axis, starting at prev and stopping one
     * step short of curr. The next segment starts at curr, so segments join without a double dab.
     */
    private final void drawStroke(Point prev, Point curr, SwitchState state, Canvas bitmapCanvas) {
        float spacing = getContext().getResources().getDimension(R.dimen.one_px);
        float dx = (curr.x - prev.x) / spacing;
        float dy = (curr.y - prev.y) / spacing;
        // Steps are the larger axis distance in spacing units, rounded up. With prev (0,0), curr
        // (10,4) and spacing 2: dx 5, dy 2, dis 5, and per-step moves of 2 and 0.8, so dabs fall
        // at x 0, 2, 4, 6, 8.
        double dis = Math.ceil(Math.abs(dx) > Math.abs(dy) ? Math.abs(dx) : Math.abs(dy));
        // A zero-length segment, as on the first point, where prev equals curr, still gets one
        // dab.
        if (dis <= 0.0d) {
            dis = 1.0d;
        }
        float step = (float) dis;
        float dx2 = (dx / step) * spacing;
        float dy2 = (dy / step) * spacing;
        float currX = prev.x;
        float currY = prev.y;
        // angleDegrees uses absolute deltas, so every sprite is rotated by 0 to 90 degrees
        // whatever the drawing direction.
        double angle = angleDegrees(prev, curr);

        if (brushType == BrushType.SPARKLE) {
            // All three sparkle faces are decoded and rotated again on every segment.
            Bitmap imageW = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.brush_sparkle_w1);
            Bitmap imageB = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.brush_sparkle_b1);
            Bitmap imageP = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.brush_sparkle_p1);
            Bitmap[] faces = new Bitmap[]{
                    rotateBitmap(imageW, angle),
                    rotateBitmap(imageB, angle),
                    rotateBitmap(imageP, angle)
            };
            int j = 0;
            // Runs step times, one dab per pass; j is advanced at the end of the body.
            for (int i = (int) step; j < i; i = i) {
                dabCount++;
                // Size comes from dabCount % 5: remainder 0 gives 4 spacing units, 1 or 3 gives 2,
                // and 2 or 4 gives 1. Counts 1 to 5 give sizes 2, 1, 2, 1, 4.
                int modI = dabCount % 5;
                int size;
                if (modI != 0) {
                    if (modI != 1 && modI != 3) {
                        size = (int) (1 * spacing);
                    } else {
                        size = (int) (2 * spacing);
                    }
                } else {
                    size = (int) (4 * spacing);
                }
                float insetX = size / 2.0f;
                float insetY = size / 2.0f;
                // The face cycles on dabCount % 3 while the size cycles on % 5, so the combined
                // pattern repeats every 15 dabs.
                Bitmap bitmap = faces[dabCount % 3];
                RectF sparkleDst = new RectF(currX - insetX, currY - insetY, currX + insetX, currY + insetY);
                bitmapCanvas.drawBitmap(bitmap, null, sparkleDst, null);
                currX += dx2;
                currY += dy2;
                j++;
            }
        } else {
            // The spray sprite is looked up through the shared table; an index outside the ten
            // entries throws ArrayIndexOutOfBoundsException.
            Bitmap sprayBitmap = BitmapFactory.decodeResource(getContext().getResources(), Helper.getSprayImages()[this.spriteIndex].intValue());
            Intrinsics.checkNotNullExpressionValue(sprayBitmap, "decodeResource(context.r\u2026 sprayImages[imageIndex])");
            Bitmap rotated = rotateBitmap(sprayBitmap, angle);
            int k = 0;
            // A weak switch state draws dabs 2 spacing units across, and any other state 3. The
            // width is truncated to int before halving: with spacing 1.5, weak gives 3 and radius
            // 1.5, strong gives 4.5, then 4, then radius 2.
            int multiplier = state == SwitchState.SW_ON_WEAK ? 2 : 3;
            float radius = (int) (multiplier * spacing) / 2.0f;
            for (int i2 = (int) step; k < i2; i2 = i2) {
                dabCount++;
                RectF sprayDst = new RectF(currX - radius, currY - radius, currX + radius, currY + radius);
                bitmapCanvas.drawBitmap(rotated, null, sprayDst, null);
                currX += dx2;
                currY += dy2;
                k++;
            }
        }
    }

    /**
     * Allocates a fresh canvas-sized bitmap for every segment and draws the old one into it before
     * the new dabs. Bitmap.createBitmap throws if the canvas has not been laid out and has zero
     * width or height.
     */
    private final void renderStroke(Point prev, Point curr, SwitchState state) {
        Bitmap updated = Bitmap.createBitmap(getCanvas().getWidth(), getCanvas().getHeight(), Bitmap.Config.ARGB_8888);
        Canvas overlayCanvas = new Canvas(updated);
        if (this.overlayBitmap != null) {
            Bitmap bitmap = this.overlayBitmap;
            overlayCanvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
        }
        drawStroke(prev, curr, state, overlayCanvas);
        overlayView.setImageBitmap(updated);
        this.overlayBitmap = updated;
    }

    /**
     * Publishes the brush style and sprite index to the base state before drawing. Any type other
     * than SPARKLE maps to SPRAY.
     */
    private final void handleStroke(Point point, SwitchState state) {
        BrushStyle brushStyle;
        switch (this.brushType) {
            case SPARKLE: {
                brushStyle = BrushStyle.SPARKLE;
                break;
            }
            default: {
                brushStyle = BrushStyle.SPRAY;
                break;
            }
        }
        setBrushMode(brushStyle);
        setImageIndex(Integer.valueOf(this.spriteIndex));
        // An origin lastPoint means no stroke is in progress; a real touch exactly at (0,0) is
        // also taken as a fresh start.
        if (getLastPoint().x == 0 && getLastPoint().y == 0) {
            setLastPoint(point);
            setStartPoint(point);
            this.strokeStarted = true;
            BrushSoundPlayer player = CameraController.companion.getInstance().getOverlay();
            if (player != null) {
                player.start(false);
            }
            // lastPoint was just set to point, so this segment has zero length and draws a single
            // dab at the touch.
            renderStroke(getLastPoint(), point, state);
        } else {
            if (this.strokeStarted) {
                this.strokeStarted = false;
            }
            // Within 30 px of the stroke's start point the sound player is made active; farther
            // away it is made inactive.
            if (Math.abs(Helper.distance(getStartPoint(), point)) <= 30.0d) {
                BrushSoundPlayer player = CameraController.companion.getInstance().getOverlay();
                if (player != null) {
                    player.setActive(true);
                }
            } else {
                BrushSoundPlayer player = CameraController.companion.getInstance().getOverlay();
                if (player != null) {
                    player.setActive(false);
                }
            }
            renderStroke(getLastPoint(), point, state);
            // Advanced only after rendering, so the next segment begins where this one ended.
            setLastPoint(point);
        }
    }

    @Override
    public void clear() {
        // The base clear removes every child view, including the overlay view, so it is added back
        // at the end.
        super.clear();
        overlayBitmap = null;
        overlayView.setImageBitmap(null);
        getCanvas().addView(overlayView);
    }

    @Override
    public void resetState() {
        strokeStarted = false;
        super.resetState();
    }

    @Override
    public void beginStroke(Point point, SwitchState forState) {
        Intrinsics.checkNotNullParameter(point, "point");
        Intrinsics.checkNotNullParameter(forState, "forState");
        // The origin check must come before handleStroke, which moves lastPoint off the origin;
        // the printer controller is started only for a stroke that has not begun.
        super.beginStroke(point, forState);
        if (getLastPoint().x == 0 && getLastPoint().y == 0) {
            WeldevikAccessService.Companion.getInstance().getPrinterController().start();
        }
        handleStroke(point, forState);
    }

    @Override
    public void extendStroke(Point point) {
        Intrinsics.checkNotNullParameter(point, "point");
        super.extendStroke(point);
        // Moves always use the strong state, so spray dabs drawn through this path take the 3-unit
        // size.
        handleStroke(point, SwitchState.SW_ON_STRONG);
    }
}
