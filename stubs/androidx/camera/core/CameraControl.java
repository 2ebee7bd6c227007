package androidx.camera.core;

/** Stand-in for CameraX's CameraControl: remembers the exposure index and zoom it is given. */
public class CameraControl {
    int exposureIndex;
    float linearZoom;

    public void setExposureCompensationIndex(int index) {
        exposureIndex = index;
    }

    public void setLinearZoom(float zoom) {
        linearZoom = zoom;
    }
}
