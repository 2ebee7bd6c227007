package androidx.camera.core;

/** Stand-in for CameraX's Preview: hands the frames to the surface provider (the PreviewView). */
public final class Preview extends UseCase {
    private SurfaceProvider surfaceProvider;

    public void setSurfaceProvider(SurfaceProvider provider) {
        surfaceProvider = provider;
    }

    public SurfaceProvider getSurfaceProvider() {
        return surfaceProvider;
    }

    /** In CameraX the provider gets a surface; here it gets each frame as a bitmap. */
    public interface SurfaceProvider {
        void onFrame(android.graphics.Bitmap frame);
    }

    public static final class Builder {
        public Builder setTargetAspectRatio(int ratio) {
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            return this;
        }

        public Preview build() {
            return new Preview();
        }
    }
}
