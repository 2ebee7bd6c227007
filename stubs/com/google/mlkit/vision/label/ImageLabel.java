/*
 * Stand-in for ML Kit (on-device vision), which is not served here and needs Google Play
 * services models to run. Only the members the app calls exist. It finds nothing in any image:
 * no faces, no labels, no text.
 */
package com.google.mlkit.vision.label;

public class ImageLabel {
    private final String text;
    private final float confidence;

    public ImageLabel(String text, float confidence) {
        this.text = text;
        this.confidence = confidence;
    }

    public String getText() {
        return text;
    }

    public float getConfidence() {
        return confidence;
    }
}
