package androidx.camera.core;

/** Stand-in for CameraX's Camera: one lens with its control and info. */
public class Camera {
    private final CameraControl control = new CameraControl();
    private final CameraInfo info;

    public Camera(int lensFacing) {
        info = new CameraInfo(lensFacing == CameraSelector.LENS_FACING_BACK);
    }

    public CameraControl getCameraControl() {
        return control;
    }

    public CameraInfo getCameraInfo() {
        return info;
    }
}
