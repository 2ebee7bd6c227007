/*
 * Base for touch-drawn overlays on a ViewGroup. It keeps the start and last points, the brush mode
 * and image index, and static tables of drawable ids and neon colours. handleTouch turns
 * MotionEvents into points and passes on only those that moved more than 2 px, or any point while
 * lastPoint is at the origin, to extendStroke, which subclasses override to draw. ACTION_DOWN
 * resets state first; ACTION_UP marks the sound player not ready and resets again 50 ms later on
 * the main looper. captureBitmap renders the canvas to a 480x640 bitmap while a static saving flag
 * makes removeViewSafely queue removals.
 */
package app.decor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elsadex.instaxminiLink.weldevikAir.R;

import app.brush.model.BrushStyle;
import app.brush.model.CameraMirror;
import app.camera.BrushSoundPlayer;
import app.camera.CameraController;
import weldevik.enums.SwitchState;
import app.image.WeldevikAccessService;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public abstract class StrokeOverlay {
    /**
     * Shared instance that exposes the static tables and the distance function to subclasses.
     */
    public static final Helper Helper = new Helper(null);
    /**
     * Scale is canvas width divided by this value: a 1080 px wide canvas gives 1.8.
     */
    private static final double referenceWidth = 600.0d;
    /**
     * Static, so it is shared by every overlay; true only while captureBitmap runs.
     */
    private static boolean saving = false;
    private final Context context;
    private final ViewGroup canvas;
    private Point startPoint;
    /**
     * The origin stands for "no stroke in progress"; resetState returns it there.
     */
    private Point lastPoint;
    /**
     * Set to 1 by extendStroke (moveFlag) or beginStroke (downFlag), and to 0 by clear.
     */
    private int moveFlag;
    private int downFlag;
    private BrushStyle brushMode;
    private Integer imageIndex;
    /**
     * Stays 1.0 until the posted updateScale runs after layout.
     */
    private double scale;
    /**
     * Ten entries, each a main colour, white, and a pale tint of the main colour.
     */
    private static final NeonColor[] neonColors = new NeonColor[]{new NeonColor("#ffffff", "#ffffff", "#d9d9d9"), new NeonColor("#000000", "#ffffff", "#d9d9d9"), new NeonColor("#F54B69", "#ffffff", "#ffd9e0"), new NeonColor("#E62C3C", "#ffffff", "#ffe6e8"), new NeonColor("#FF7828", "#ffffff", "#ffe7d9"), new NeonColor("#FFD719", "#ffffff", "#fffbe6"), new NeonColor("#9BE640", "#ffffff", "#eeffd9"), new NeonColor("#05D2D7", "#ffffff", "#e6ffff"), new NeonColor("#003C96", "#ffffff", "#d9e8ff"), new NeonColor("#50329B", "#ffffff", "#e4d9ff")};
    /**
     * Ten sprite ids, indexed by BrushOverlay's spriteIndex.
     */
    private static final Integer[] sprayImages = new Integer[]{Integer.valueOf(R.drawable.parts_air_spray_001), Integer.valueOf(R.drawable.parts_air_spray_002), Integer.valueOf(R.drawable.parts_air_spray_003), Integer.valueOf(R.drawable.parts_air_spray_004), Integer.valueOf(R.drawable.parts_air_spray_005), Integer.valueOf(R.drawable.parts_air_spray_006), Integer.valueOf(R.drawable.parts_air_spray_007), Integer.valueOf(R.drawable.parts_air_spray_008), Integer.valueOf(R.drawable.parts_air_spray_009), Integer.valueOf(R.drawable.parts_air_spray_010)};
    private static final Integer[] bubbleImages = new Integer[]{Integer.valueOf(R.drawable.parts_air_bubble_001)};
    private static final int longPressImage = R.drawable.parts_air_bubble_long_press;
    private static final Integer[] glitterImages = new Integer[]{Integer.valueOf(R.drawable.ani_glitter_01_001), Integer.valueOf(R.drawable.ani_glitter_02_001), Integer.valueOf(R.drawable.ani_glitter_03_001), Integer.valueOf(R.drawable.ani_glitter_04_001), Integer.valueOf(R.drawable.ani_glitter_05_001), Integer.valueOf(R.drawable.ani_glitter_06_001), Integer.valueOf(R.drawable.ani_glitter_07_001), Integer.valueOf(R.drawable.ani_glitter_08_001), Integer.valueOf(R.drawable.ani_glitter_09_001), Integer.valueOf(R.drawable.ani_glitter_10_001)};
    private static final Integer[] flowerImages = new Integer[]{Integer.valueOf(R.drawable.parts_air_flower_001)};
    /**
     * Static and shared across instances; holds views whose removal was asked for while a capture
     * ran.
     */
    private static ArrayList pendingViews = new ArrayList();

    public StrokeOverlay(Context context, ViewGroup canvas) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        this.context = context;
        this.canvas = canvas;
        this.lastPoint = new Point(0, 0);
        this.startPoint = new Point(0, 0);
        this.scale = 1.0d;
        // Posted so the width is read after layout; before that it would be zero.
        canvas.post(() -> StrokeOverlay.updateScale(StrokeOverlay.this));
    }

    public final Context getContext() {
        return this.context;
    }

    public final ViewGroup getCanvas() {
        return this.canvas;
    }

    public final Point getStartPoint() {
        return this.startPoint;
    }

    public final void setStartPoint(Point point) {
        Intrinsics.checkNotNullParameter(point, "<set-?>");
        this.startPoint = point;
    }

    public final Point getLastPoint() {
        return this.lastPoint;
    }

    public final void setLastPoint(Point point) {
        Intrinsics.checkNotNullParameter(point, "<set-?>");
        this.lastPoint = point;
    }

    public final int getMoveFlag() {
        return this.moveFlag;
    }

    public final int getDownFlag() {
        return this.downFlag;
    }

    public static final Integer[] getSprayImages() {
        return sprayImages;
    }

    public static final NeonColor[] getNeonColors() {
        return neonColors;
    }

    public static final Integer[] getBubbleImages() {
        return bubbleImages;
    }

    public static final int getLongPressImage() {
        return longPressImage;
    }

    public static final Integer[] getGlitterImages() {
        return glitterImages;
    }

    public static final Integer[] getFlowerImages() {
        return flowerImages;
    }

    public final BrushStyle getBrushMode() {
        return this.brushMode;
    }

    public final void setBrushMode(BrushStyle brushStyle) {
        this.brushMode = brushStyle;
    }

    public final Integer getImageIndex() {
        return this.imageIndex;
    }

    public final void setImageIndex(Integer num) {
        this.imageIndex = num;
    }

    public final double getScale() {
        return this.scale;
    }

    // Scales drawing relative to a 600px-wide reference canvas.
    private static final void updateScale(StrokeOverlay this$0) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // Example: a 300 px wide canvas gives 300 × (1/600) = 0.5.
        this$0.scale = this$0.canvas.getWidth() * (1 / referenceWidth);
    }

    /**
     * Multiplies each ImageView child's current scale by the mirror's pair, so repeated calls
     * compound. A first value of -1 flips horizontally, and a second call flips back.
     */
    public void applyCameraScale(CameraMirror cameraMirror) {
        Intrinsics.checkNotNullParameter(cameraMirror, "cameraMirror");
        int childCount = this.canvas.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = this.canvas.getChildAt(i);
            if (child != null && (child instanceof ImageView)) {
                ImageView imageView = (ImageView) child;
                imageView.setScaleX(imageView.getScaleX() * ((Number) cameraMirror.getScale().getFirst()).floatValue());
                imageView.setScaleY(imageView.getScaleY() * ((Number) cameraMirror.getScale().getSecond()).floatValue());
            }
        }
    }

    public void handleTouch(MotionEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        // Touch coordinates are truncated to whole pixels.
        Point pt = new Point((int) event.getX(), (int) event.getY());
        // Cancel and all other actions are ignored.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The reset puts lastPoint at the origin first, so the down point always passes
                // handleMove's distance check.
                resetState();
                handleMove(this, pt);
                return;
            case MotionEvent.ACTION_UP:
                handleMove(this, pt);
                CameraController controller = CameraController.companion.getInstance();
                BrushSoundPlayer overlay = controller.getOverlay();
                if (overlay != null) {
                    overlay.setReady(false);
                }
                // The delayed reset returns lastPoint to the origin, resets the printer controller
                // and stops the sound player once the release has been handled.
                new Handler(Looper.getMainLooper()).postDelayed(() -> StrokeOverlay.resetAfterRelease(this), 50);
                return;
            case MotionEvent.ACTION_MOVE:
                handleMove(this, pt);
                return;
            default:
                return;
        }
    }

    private static final void resetAfterRelease(StrokeOverlay this$0) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.resetState();
    }

    /**
     * Absolute deltas keep the result between 0 and 90 degrees: (0,0) to (10,10) and (0,0) to
     * (-10,10) both give atan2(10,10), which is 45.
     */
    public final double angleDegrees(Point firstPoint, Point secondPoint) {
        Intrinsics.checkNotNullParameter(firstPoint, "firstPoint");
        Intrinsics.checkNotNullParameter(secondPoint, "secondPoint");
        return (Math.atan2(Math.abs(secondPoint.y - firstPoint.y), Math.abs(secondPoint.x - firstPoint.x)) * 180) / 3.14159265358979d;
    }

    /**
     * Animations are cleared on each child before all children are removed. The flags, brush mode
     * and image index are reset, while startPoint and lastPoint keep their values.
     */
    public void clear() {
        int childCount = this.canvas.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = this.canvas.getChildAt(i);
            if (child != null) {
                child.clearAnimation();
            }
        }
        this.canvas.removeAllViews();
        this.moveFlag = 0;
        this.downFlag = 0;
        this.brushMode = null;
        this.imageIndex = null;
    }

    /**
     * Returns lastPoint to the origin so the next point starts a new stroke, then resets the
     * printer controller and stops the sound player if one exists.
     */
    public void resetState() {
        this.lastPoint = new Point(0, 0);
        WeldevikAccessService.Companion.getInstance().getPrinterController().reset();
        CameraController controller = CameraController.companion.getInstance();
        BrushSoundPlayer overlay = controller.getOverlay();
        if (overlay != null) {
            overlay.stop();
        }
    }

    /**
     * Draws the canvas view into a bitmap of its own size, then scales that to 480x640 whatever
     * the aspect ratio. Returns null if either step throws an Exception or runs out of memory.
     */
    public Bitmap captureBitmap() {
        saving = true;
        Bitmap capturedBitmap = null;
        try {
            Bitmap bitmap = Bitmap.createBitmap(this.canvas.getWidth(), this.canvas.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            this.canvas.draw(c);
            capturedBitmap = Bitmap.createScaledBitmap(bitmap, 480, 640, true);
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }
        saving = false;
        return capturedBitmap;
    }

    public void beginStroke(Point point, SwitchState forState) {
        Intrinsics.checkNotNullParameter(point, "point");
        Intrinsics.checkNotNullParameter(forState, "forState");
        this.downFlag = 1;
    }

    public void extendStroke(Point point) {
        Intrinsics.checkNotNullParameter(point, "point");
        this.moveFlag = 1;
    }

    /**
     * Points closer than 2 px to lastPoint are dropped. From (100,100), a move to (101,101) is
     * 1.41 px away and skipped, while (102,102) is 2.83 px away and passed on. lastPoint itself is
     * updated only by the subclass.
     */
    private static final void handleMove(StrokeOverlay this$0, Point point) {
        boolean moved;
        if (Helper.distance(this$0.lastPoint, point) > 2.0d) {
            moved = true;
        } else {
            moved = Intrinsics.areEqual(this$0.lastPoint, new Point(0, 0));
        }
        boolean canDraw = moved;
        if (canDraw) {
            this$0.extendStroke(point);
        }
    }

    // Views removed while a capture is running are queued and removed afterwards.
    public final synchronized void removeViewSafely(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        if (saving) {
            pendingViews.add(view);
            return;
        }
        this.canvas.removeView(view);
        while (pendingViews.size() > 0) {
            Object remove = pendingViews.remove(0);
            Intrinsics.checkNotNullExpressionValue(remove, "pendingViews.removeAt(0)");
            this.canvas.removeView((View) remove);
        }
    }

    /**
     * Rotates about the bitmap's origin with filtering. For angles that are not right angles, the
     * result is sized to the rotated bounds, so a 100x100 sprite at 45 degrees comes out about
     * 142x142.
     */
    public final Bitmap rotateBitmap(Bitmap bitmap, double degrees) {
        Intrinsics.checkNotNullParameter(bitmap, "bitmap");
        Matrix matrix = new Matrix();
        matrix.setRotate((float) degrees);
        Bitmap createBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        Intrinsics.checkNotNullExpressionValue(createBitmap, "createBitmap(bitmap, 0, …map.height, matrix, true)");
        return createBitmap;
    }

    /**
     * Immutable triple of colour strings; equality and hash code use all three.
     */
    public static final class NeonColor {
        private final String primary;
        private final String secondary;
        private final String tertiary;

        public NeonColor(String primary, String s2, String s1) {
            Intrinsics.checkNotNullParameter(primary, "primary");
            Intrinsics.checkNotNullParameter(s2, "s2");
            Intrinsics.checkNotNullParameter(s1, "s1");
            this.primary = primary;
            this.secondary = s2;
            this.tertiary = s1;
        }

        public final String getPrimary() {
            return this.primary;
        }

        public final String getTertiary() {
            return this.tertiary;
        }

        /** The glow around a neon line: its colour. */
        public final String getGlowColor() {
            return primary;
        }

        /** The line's core: white. */
        public final String getCoreColor() {
            return secondary;
        }

        /** The pale tint of a faint line. */
        public final String getWeakColor() {
            return tertiary;
        }

        public final String getSecondary() {
            return this.secondary;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof NeonColor)) {
                return false;
            }
            NeonColor neonColor = (NeonColor) other;
            if (!Intrinsics.areEqual(this.primary, neonColor.primary)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.secondary, neonColor.secondary)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.tertiary, neonColor.tertiary)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Combines the three string hashes with the usual multiplier of 31.
            return (((this.primary.hashCode() * 31) + this.secondary.hashCode()) * 31) + this.tertiary.hashCode();
        }

        @Override
        public String toString() {
            return "NeonColor(primary=" + this.primary + ", s2=" + this.secondary + ", s1=" + this.tertiary + ")";
        }
    }

    /**
     * Stateless; only the static instance created through the marker constructor is used.
     */
    public static final class Helper {
        public Helper(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Helper() {
        }

        public final double distance(Point from, Point to) {
            Intrinsics.checkNotNullParameter(from, "from");
            Intrinsics.checkNotNullParameter(to, "to");
            // Euclidean distance: (0,0) to (3,4) gives 5.
            return Math.sqrt(Math.pow(to.x - from.x, 2.0d) + Math.pow(to.y - from.y, 2.0d));
        }

        public final Integer[] getFlowerImages() {
            return StrokeOverlay.getFlowerImages();
        }

        public final NeonColor[] getNeonColors() {
            return StrokeOverlay.getNeonColors();
        }

        public final int getLongPressImage() {
            return StrokeOverlay.getLongPressImage();
        }

        public final Integer[] getBubbleImages() {
            return StrokeOverlay.getBubbleImages();
        }

        public final Integer[] getGlitterImages() {
            return StrokeOverlay.getGlitterImages();
        }

        public final Integer[] getSprayImages() {
            return StrokeOverlay.getSprayImages();
        }
    }
}
