package pictionarywrapper;

import android.graphics.Bitmap;
import android.graphics.Point;

/**
 * Stand-in for the work of the AR camera's native point detector (see
 * stubs/native/PictionaryWrapper.c): finds the printer's light, held as a pen, in a camera frame.
 * The light is the brightest spot: the centre of the pixels at least as bright as the threshold
 * (the highlight level the camera passes, 240 of 255) around the brightest pixel. A frame with
 * no such pixel gives (0, 0), which the camera reads as "nothing detected".
 */
public final class PenLightDetector {
    /** Pixels this far (in frame pixels) from the brightest one belong to its spot. */
    private static final int SPOT_RADIUS = 40;

    private PenLightDetector() {
    }

    public static Point detectPoint(Bitmap frame, int threshold) {
        if (frame == null || frame.isRecycled()) {
            return new Point(0, 0);
        }
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        int brightest = -1;
        int best = -1;
        for (int i = 0; i < pixels.length; i++) {
            int lum = luminance(pixels[i]);
            if (lum > best) {
                best = lum;
                brightest = i;
            }
        }
        if (brightest < 0 || best < threshold) {
            return new Point(0, 0);
        }
        int bx = brightest % width;
        int by = brightest / width;
        long sumX = 0;
        long sumY = 0;
        int count = 0;
        for (int y = Math.max(0, by - SPOT_RADIUS); y < Math.min(height, by + SPOT_RADIUS + 1); y++) {
            for (int x = Math.max(0, bx - SPOT_RADIUS); x < Math.min(width, bx + SPOT_RADIUS + 1); x++) {
                if (luminance(pixels[y * width + x]) >= threshold) {
                    sumX += x;
                    sumY += y;
                    count++;
                }
            }
        }
        return new Point((int) (sumX / count), (int) (sumY / count));
    }

    private static int luminance(int color) {
        return (299 * ((color >> 16) & 0xFF) + 587 * ((color >> 8) & 0xFF) + 114 * (color & 0xFF)) / 1000;
    }
}
