package app.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

/** Rotating, flipping and layering the drawing camera's frames. */
public final class BitmapUtils {
    private BitmapUtils() {
    }

    public static Bitmap rotate(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Mirrors left-right when horizontal, upside down when vertical. */
    public static Bitmap flip(Bitmap bitmap, boolean horizontal, boolean vertical) {
        Matrix matrix = new Matrix();
        matrix.preScale(horizontal ? -1f : 1f, vertical ? -1f : 1f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** The overlay drawn over the frame, scaled to the frame's size; the frame alone without one. */
    public static Bitmap merge(Bitmap frame, Bitmap overlay) {
        Bitmap result = frame.copy(Bitmap.Config.ARGB_8888, true);
        if (overlay != null) {
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(Bitmap.createScaledBitmap(overlay, frame.getWidth(), frame.getHeight(), true), 0f, 0f, null);
        }
        return result;
    }
}
