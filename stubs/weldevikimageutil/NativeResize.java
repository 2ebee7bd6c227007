package weldevikimageutil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;

/**
 * Stand-in for the work of the app's native image library (see stubs/native/WeldevikImageUtil.c):
 * scales an image to the given width, keeping its aspect ratio, and writes it as a JPEG to the
 * target path. Returns 0 on success, -1 on failure.
 */
public final class NativeResize {
    private NativeResize() {
    }

    public static int resizeImageFile(String file, int width, String imagePath) {
        return resizeBitmap(BitmapFactory.decodeFile(file), width, imagePath);
    }

    public static int resizeBitmap(Bitmap bitmap, int width, String imagePath) {
        if (bitmap == null || width <= 0 || bitmap.getWidth() <= 0) {
            return -1;
        }
        int height = Math.max(1, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth()));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        try (FileOutputStream out = new FileOutputStream(imagePath, false)) {
            return scaled.compress(Bitmap.CompressFormat.JPEG, 100, out) ? 0 : -1;
        } catch (Exception e) {
            return -1;
        }
    }
}
