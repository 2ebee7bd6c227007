package camera;

import android.graphics.Bitmap;

import java.io.File;

import app.brush.model.BrushState;
import app.camera.CameraController;

/** What the drawing camera reports to its screen: pictures, movies, recording time and errors. */
public interface CameraListener {
    /** A still was taken: the camera picture, the drawn effects over it, and the stroke counts. */
    void onCaptureSuccess(Bitmap image, Bitmap effectsImage, BrushState metadata);

    void onCaptureError(CameraController.CaptureError error);

    /** A recording was written to file. */
    void onVideoProcess(File file, BrushState metadata);

    /** Milliseconds recorded so far. */
    void onTimerTick(long remainingMillis);

    /** Whether the exposure has reached its lowest step (printer drawing in the dark). */
    void onRecordingStateChange(boolean state);

    /** The exposure's position in its range, in percent. */
    void onStateChange(int state);
}
