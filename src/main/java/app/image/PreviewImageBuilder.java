package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import androidx.core.content.ContextCompat;

import com.elsadex.instaxminiLink.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Utility to compose a preview bitmap from an input photo and a fixed PNG template frame.
 */
public final class PreviewImageBuilder {
    public static final Companion Companion = new Companion(null);
    private final Context context;
    private final String inputImagePath;

    /**
     * @param context        Context used to load assets and resources
     * @param inputImagePath Absolute path of the user photo to draw inside the frame
     */
    public PreviewImageBuilder(Context context, String inputImagePath) {
        this.context = context;
        this.inputImagePath = inputImagePath;
    }

    /**
     * Returns null when the asset cannot be opened or decoded, and composeImage then returns null
     * too.
     */
    private Bitmap loadFrameAsset(Context context) {
        try (InputStream frameInputStream = context.getAssets().open("PrintHistoryPreview/icon_template_minisize_print.png")) {
            return BitmapFactory.decodeStream(frameInputStream);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Composes the photo into the frame and returns the resulting bitmap.
     *
     * @return A bitmap with the framed image, or null if any step fails
     */
    public final Bitmap composeImage() {
        // A null bitmap or an exception in any step below yields null rather than a partial image.
        File photoFile = new File(this.inputImagePath);
        Bitmap rawPhotoBitmap = ImageUtils.INSTANCE.rotateFileBitmap(photoFile);
        if (rawPhotoBitmap != null) {
            Bitmap frameBitmap = this.loadFrameAsset(this.context);
            if (frameBitmap != null) {
                try {
                    int resizeWidth = 490;
                    int resizeHeight = 654;
                    // The photo is stretched to exactly 490 x 654, whatever its own aspect ratio.
                    Bitmap resizedPhoto = Bitmap.createScaledBitmap(rawPhotoBitmap, resizeWidth, resizeHeight, true);
                    // The output takes the frame's size and config, so the frame alone fixes the
                    // result dimensions.
                    Bitmap composedBitmap = Bitmap.createBitmap(frameBitmap.getWidth(), frameBitmap.getHeight(), frameBitmap.getConfig());
                    Canvas canvas = new Canvas(composedBitmap);
                    canvas.drawColor(ContextCompat.getColor(this.context, R.color.bg_transparent));

                    // The photo is drawn first and the frame on top, so the frame covers every
                    // part of the photo outside its transparent window. The photo spans x 295–785
                    // and y 166–820.
                    canvas.drawBitmap(resizedPhoto, 295f, 166f, null);
                    canvas.drawBitmap(frameBitmap, 0f, 0f, null);
                    return composedBitmap;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }
}
