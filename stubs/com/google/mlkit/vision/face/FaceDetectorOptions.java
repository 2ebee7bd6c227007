/*
 * Stand-in for ML Kit (on-device vision), which is not served here and needs Google Play
 * services models to run. Only the members the app calls exist. It finds nothing in any image:
 * no faces, no labels, no text.
 */
package com.google.mlkit.vision.face;

public class FaceDetectorOptions {
    public static final int LANDMARK_MODE_ALL = 2;
    public static final int CLASSIFICATION_MODE_ALL = 2;

    public static class Builder {
        public Builder setLandmarkMode(int mode) {
            return this;
        }

        public Builder setClassificationMode(int mode) {
            return this;
        }

        public FaceDetectorOptions build() {
            return new FaceDetectorOptions();
        }
    }
}
