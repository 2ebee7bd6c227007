package androidx.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.camera.core.Preview;

/** Stand-in for CameraX's PreviewView: shows the stand-in camera's frames in an image view. */
public class PreviewView extends FrameLayout {
    private final ImageView frameView;
    private Bitmap shown;
    private ImplementationMode implementationMode = ImplementationMode.PERFORMANCE;

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        frameView = new ImageView(context);
        frameView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(frameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImplementationMode(ImplementationMode mode) {
        implementationMode = mode;
    }

    public ImplementationMode getImplementationMode() {
        return implementationMode;
    }

    public Preview.SurfaceProvider getSurfaceProvider() {
        return this::show;
    }

    private void show(Bitmap frame) {
        // A new picture (the other lens, or a frame with the pen's light moved) replaces the shown one.
        if (frame != shown) {
            shown = frame;
            frameView.setImageBitmap(frame);
        }
    }

    public enum ImplementationMode {
        PERFORMANCE,
        COMPATIBLE
    }
}
