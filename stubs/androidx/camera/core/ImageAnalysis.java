package androidx.camera.core;

import java.util.concurrent.Executor;

/** Stand-in for CameraX's ImageAnalysis: frames go to the analyzer on its executor. */
public final class ImageAnalysis extends UseCase {
    public static final int OUTPUT_IMAGE_FORMAT_RGBA_8888 = 2;
    private Executor executor;
    private Analyzer analyzer;

    public void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    /** The stand-in provider delivers each frame here (RGBA, one plane). */
    public void deliver(ImageProxy image) {
        if (executor == null || analyzer == null) {
            image.close();
            return;
        }
        executor.execute(() -> analyzer.analyze(image));
    }

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    /**
     * The builder ignores every setting here, while CameraX uses them to choose the frames'
     * resolution, rotation and pixel format.
     */
    public static final class Builder {
        public Builder setTargetResolution(android.util.Size size) {
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            return this;
        }

        public Builder setOutputImageFormat(int format) {
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }
}
