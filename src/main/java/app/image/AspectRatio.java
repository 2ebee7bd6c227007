package app.image;

// Aspect ratio presets with their ratio values
public enum AspectRatio {
    SQUARE(1f),
    /**
     * 3f / 4f evaluates to 0.75, and SQUARE is exactly 1.
     */
    PORTRAIT(3f / 4f);

    AspectRatio(float ratio) {
        this.ratio = ratio;
    }

    private final float ratio;

    public float getRatio() {
        return this.ratio;
    }
}
