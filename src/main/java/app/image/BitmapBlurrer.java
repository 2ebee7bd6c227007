/*
 * Produces a blurred, downscaled copy of a bitmap with RenderScript's intrinsic blur. The
 * constructor creates one RenderScript context and one blur script, and every blur call reuses
 * both, setting a new radius each time.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public final class BitmapBlurrer {

    public static final Companion Companion = new Companion();

    private final RenderScript renderScript;

    private final ScriptIntrinsicBlur blurScript;

    public final Bitmap blur(Bitmap bitmap, final float blurRadiusCoefficient) {
        final Bitmap returnBitmap;
        if (bitmap != null) {
            // Scales to 40% per side before blurring, e.g. 1000x800 becomes 400x320, so the result
            // is smaller than the input and the blur has fewer pixels to process.
            final Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, Math.round((float) bitmap.getWidth() * 0.4F), Math.round((float) bitmap.getHeight() * 0.4F), true);
            // This copy backs the output allocation, and the blurred pixels are copied back into
            // it.
            returnBitmap = Bitmap.createBitmap(scaledBitmap);
            final Allocation bitmapIn = Allocation.createFromBitmap(this.renderScript, scaledBitmap);
            final Allocation bitmapOut = Allocation.createFromBitmap(this.renderScript, returnBitmap);
            try {
                // ScriptIntrinsicBlur accepts radii above 0 up to 25; other values throw.
                this.blurScript.setRadius(blurRadiusCoefficient);
                this.blurScript.setInput(bitmapIn);
                this.blurScript.forEach(bitmapOut);
                bitmapOut.copyTo(returnBitmap);
            } finally {
                bitmapIn.destroy();
                bitmapOut.destroy();
            }
        } else {
            // A null input gives a null result and touches no RenderScript state.
            returnBitmap = null;
        }

        return returnBitmap;
    }

    public BitmapBlurrer(Context context) {

        final RenderScript script = RenderScript.create(context);
        this.renderScript = script;
        final ScriptIntrinsicBlur intrinsicBlur = ScriptIntrinsicBlur.create(this.renderScript, Element.U8_4(this.renderScript));
        this.blurScript = intrinsicBlur;
    }

    public static final class Companion {

        private Companion() {
        }

    }
}
