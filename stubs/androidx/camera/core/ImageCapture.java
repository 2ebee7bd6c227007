package androidx.camera.core;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.Executor;

/**
 * Stand-in for CameraX's ImageCapture: a picture is the current still frame of the stand-in
 * camera (see ProcessCameraProvider), JPEG-encoded in one plane.
 */
public final class ImageCapture extends UseCase {
    public static final int FLASH_MODE_AUTO = 0;
    public static final int FLASH_MODE_ON = 1;
    public static final int FLASH_MODE_OFF = 2;
    private int flashMode = FLASH_MODE_OFF;
    /** Set by the stand-in provider: the frame a picture is taken of. */
    public Bitmap stillFrame;

    public void setFlashMode(int flashMode) {
        this.flashMode = flashMode;
    }

    public int getFlashMode() {
        return flashMode;
    }

    /**
     * The picture is always the still frame, JPEG-encoded at quality 90 with rotation 0. It
     * ignores the flash mode and the builder settings, which CameraX's capture applies.
     */
    public void takePicture(Executor executor, OnImageCapturedCallback callback) {
        Bitmap frame = stillFrame;
        executor.execute(() -> {
            if (camera == null || frame == null) {
                callback.onError(new ImageCaptureException("Not bound to a valid Camera", null));
                return;
            }
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            callback.onCaptureSuccess(new FrameImage(frame.getWidth(), frame.getHeight(), 0, jpeg.toByteArray(), 0, 1));
        });
    }

    public abstract static class OnImageCapturedCallback {
        public void onCaptureSuccess(ImageProxy image) {
            image.close();
        }

        public void onError(ImageCaptureException exception) {
        }
    }

    public static final class Builder {
        public Builder setCaptureMode(int mode) {
            return this;
        }

        public Builder setTargetResolution(android.util.Size size) {
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            return this;
        }

        public Builder setTargetAspectRatio(int ratio) {
            return this;
        }

        public ImageCapture build() {
            return new ImageCapture();
        }
    }
}
