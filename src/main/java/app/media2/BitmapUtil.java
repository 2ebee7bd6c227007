/*
 * Decodes image files into bitmaps scaled down near a requested size, then turns them upright
 * according to their EXIF orientation tag. decodeSampledBitmap measures the file, gets a
 * power-of-two sample size from computeSampleSize, decodes, and hands the result to
 * applyExifRotation, which maps each orientation value to flipBitmap and rotateBitmap calls.
 * Those, like resizeBitmap, build a Matrix and draw a new bitmap through Bitmap.createBitmap
 * instead of changing their input. All state is static and reached through the single INSTANCE
 * created in the static initializer.
 */
package app.media2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;
import kotlin.Pair;
import kotlin.TuplesKt;

import kotlin.jvm.internal.Intrinsics;

public final class BitmapUtil {
    public static final BitmapUtil INSTANCE;
    /**
     * Nine floats, the size of an android Matrix value array; getMatrixValues hands out this same
     * shared array to every caller.
     */
    private static final float[] matrixValues;
    private static boolean debugEnabled;

    /**
     * Doubles the sample size while both half-dimensions divided by it still reach the request, so
     * the decoded image stays at least as large as asked. Example: 4000 wide, 3000 high, request
     * 1000 by 1000: 1500/1 and 2000/1 pass, giving 2; then 1500/2 = 750 falls short, so 2 is
     * returned.
     */
    private final int computeSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // The pair is built height first, so component1 is the height and component2 the width.
        Pair size = TuplesKt.to(options.outHeight, options.outWidth);
        int height = ((Number) size.component1()).intValue();
        int width = ((Number) size.component2()).intValue();
        // Example for the 3072 rule below: 3200 wide, 2400 high, request 2000 by 2000: 1200 is
        // under 2000, so the loop never runs, and the width of 3200 turns the result into 2.
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            for (int halfHeight = height / 2; halfHeight / inSampleSize >= reqHeight && width / 2 / inSampleSize >= reqWidth; inSampleSize *= 2) {
            }
        }

        // images of 3072 px or more on a side are decoded at half size at least
        return inSampleSize == 1 && (height >= 3072 || width >= 3072) ? 2 : inSampleSize;
    }

    public final Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        Intrinsics.checkNotNullParameter(path, "path");
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and returns no
        // bitmap, so its return value is ignored; the flag must be cleared before the second
        // decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = INSTANCE.computeSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        Bitmap decodedBitmap = BitmapFactory.decodeFile(path, options);
        return this.applyExifRotation(path, decodedBitmap);
    }

    /**
     * Returns a new mirrored or rotated bitmap for orientation values 2 to 8; for 1, a missing tag
     * or any other value the bitmap comes back as is. If the EXIF data cannot be read, the
     * exception is logged and the bitmap is returned uncorrected.
     */
    public final Bitmap applyExifRotation(String path, Bitmap decodedBitmap) {
        Intrinsics.checkNotNullParameter(path, "path");
        ExifInterface exifReader;
        try {
            exifReader = new ExifInterface(path);
        } catch (Exception ex) {
            Log.i("ImageUtilFG", "Exception: " + ex.getMessage() + ": ");
            exifReader = null;
        }

        // A null bitmap, as passed by applyExifRotation$default, is replaced by a full-size decode
        // of the file.
        if (decodedBitmap == null) {
            decodedBitmap = BitmapFactory.decodeFile(path);
        }

        if (exifReader == null) {
            return decodedBitmap;
        }

        // EXIF orientation 2-8 encodes mirroring and rotation of the stored image
        int orientation = exifReader.getAttributeInt("Orientation", 1);
        switch (orientation) {
            case 2:
                // These checks throw if the bitmap is still null, which happens when the file
                // cannot be decoded and the orientation is 2 to 8.
                Intrinsics.checkNotNullExpressionValue(decodedBitmap, "decodedBitmap");
                decodedBitmap = this.flipBitmap(decodedBitmap, true);
                break;
            case 3:
                Intrinsics.checkNotNullExpressionValue(decodedBitmap, "decodedBitmap");
                decodedBitmap = this.rotateBitmap(decodedBitmap, 180);
                break;
            case 4:
                Intrinsics.checkNotNullExpressionValue(decodedBitmap, "decodedBitmap");
                decodedBitmap = this.flipBitmap(decodedBitmap, false);
                break;
            case 5:
                Intrinsics.checkNotNullExpressionValue(decodedBitmap, "decodedBitmap");
                decodedBitmap = this.rotateBitmap(this.flipBitmap(decodedBitmap, true), -90);
                break;
            case 6:
                Intrinsics.checkNotNullExpressionValue(decodedBitmap, "decodedBitmap");
                decodedBitmap = this.rotateBitmap(decodedBitmap, 90);
                break;
            case 7:
                Intrinsics.checkNotNullExpressionValue(decodedBitmap, "decodedBitmap");
                decodedBitmap = this.rotateBitmap(this.flipBitmap(decodedBitmap, true), -270);
                break;
            case 8:
                Intrinsics.checkNotNullExpressionValue(decodedBitmap, "decodedBitmap");
                decodedBitmap = this.rotateBitmap(decodedBitmap, 270);
                break;
            default:
                break;
        }

        return decodedBitmap;
    }

    /**
     * Default-argument bridge: bit 2 of defaultMask marks the bitmap argument as omitted, so it
     * becomes null and applyExifRotation decodes the file itself; marker is not read.
     */
    public static Bitmap applyExifRotation$default(BitmapUtil target, String path, Bitmap decodedBitmap, int defaultMask, Object marker) {
        if ((defaultMask & 2) != 0) {
            decodedBitmap = null;
        }

        return target.applyExifRotation(path, decodedBitmap);
    }

    public final Bitmap flipBitmap(Bitmap bitmap, boolean isHorizontal) {
        Intrinsics.checkNotNullParameter(bitmap, "bitmap");
        Matrix matrix = new Matrix();
        if (isHorizontal) {
            matrix.postScale(-1.0F, 1.0F, (float) (bitmap.getWidth() / 2), (float) (bitmap.getHeight() / 2));
        } else {
            matrix.postScale(1.0F, -1.0F, (float) (bitmap.getWidth() / 2), (float) (bitmap.getHeight() / 2));
        }

        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        Intrinsics.checkNotNullExpressionValue(rotatedBitmap, "Bitmap.createBitmap(bitm…map.height, matrix, true)");
        return rotatedBitmap;
    }

    /**
     * Rotates about the origin; createBitmap moves the rotated bounds into a new bitmap, so at 90
     * or 270 degrees width and height swap, e.g. 400 by 300 becomes 300 by 400.
     */
    public final Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Intrinsics.checkNotNullParameter(bitmap, "bitmap");
        Matrix matrix = new Matrix();
        matrix.postRotate((float) degrees);
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        Intrinsics.checkNotNullExpressionValue(rotatedBitmap, "Bitmap.createBitmap(bitm…map.height, matrix, true)");
        return rotatedBitmap;
    }

    /**
     * Scales uniformly so the whole bitmap fits the requested box with its aspect ratio kept; note
     * height comes before width in the parameters. Example: 400 by 200 into 100 by 100 gives scale
     * 0.25 and a 100 by 50 result.
     */
    public final Bitmap resizeBitmap(Bitmap targetBmp, float reqHeightInPixels, float reqWidthInPixels) {
        Intrinsics.checkNotNullParameter(targetBmp, "targetBmp");
        Matrix matrix = new Matrix();
        RectF src = new RectF(0.0F, 0.0F, (float) targetBmp.getWidth(), (float) targetBmp.getHeight());
        RectF dst = new RectF(0.0F, 0.0F, reqWidthInPixels, reqHeightInPixels);
        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        Bitmap resizedBitmap = Bitmap.createBitmap(targetBmp, 0, 0, targetBmp.getWidth(), targetBmp.getHeight(), matrix, true);
        Intrinsics.checkNotNullExpressionValue(resizedBitmap, "Bitmap.createBitmap(targ…Bmp.height, matrix, true)");
        return resizedBitmap;
    }

    private BitmapUtil() {
    }

    public final float[] getMatrixValues() {
        return matrixValues;
    }

    public final void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    static {
        BitmapUtil util = new BitmapUtil();
        INSTANCE = util;
        matrixValues = new float[9];
    }
}
