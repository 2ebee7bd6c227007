package androidx.camera.core;

/** Stand-in for CameraX's CameraInfo: the back camera has a flash unit, the front one none. */
public class CameraInfo {
    private final boolean flash;
    private final ExposureState exposureState = new ExposureState();

    CameraInfo(boolean flash) {
        this.flash = flash;
    }

    public boolean hasFlashUnit() {
        return flash;
    }

    public ExposureState getExposureState() {
        return exposureState;
    }
}
