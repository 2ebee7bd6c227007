package androidx.camera.camera2.interop;

import android.hardware.camera2.CaptureRequest;

/** Stand-in for CameraX's Camera2Interop: capture-request options are accepted and ignored. */
public final class Camera2Interop {
    private Camera2Interop() {
    }

    public static final class Extender<T> {
        public Extender(Object builder) {
        }

        public <V> Extender<T> setCaptureRequestOption(CaptureRequest.Key<V> key, V value) {
            return this;
        }
    }
}
