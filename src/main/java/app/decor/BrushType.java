package app.decor;

/** Brush type definitions for overlay rendering. */
public enum BrushType {
    /**
     * BrushOverlay treats SPARKLE specially; every other type draws spray sprites.
     */
    SPARKLE,
    SPRAY
}
