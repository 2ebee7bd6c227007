package androidx.camera.core;

/** Stand-in for CameraX's ImageCaptureException. */
public class ImageCaptureException extends Exception {
    /**
     * Unlike CameraX's, this constructor takes no error code.
     */
    public ImageCaptureException(String message, Throwable cause) {
        super(message, cause);
    }
}
