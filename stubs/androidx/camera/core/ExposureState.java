package androidx.camera.core;

import android.util.Range;

/** Stand-in for CameraX's ExposureState: a -12..12 compensation range, as many phones report. */
public class ExposureState {
    public Range<Integer> getExposureCompensationRange() {
        return new Range<>(-12, 12);
    }
}
