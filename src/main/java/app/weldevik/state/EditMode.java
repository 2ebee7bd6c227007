/*
 * Lists edit operations and adjustments, from color and image edits to rotation, zoom and filters,
 * each mapped to a lowercase key string returned by getKey.
 */
package app.weldevik.state;

public enum EditMode {
    COLOR_EDIT("color_edit"),
    IMAGE_EDIT("image_edit"),
    VIDEO("video"),
    IMAGE("image"),
    ROTATION("rotation"),
    ZOOM("zoom"),
    BRIGHTNESS("brightness"),
    CONTRAST("contrast"),
    SATURATION("saturation"),
    BLUR("blur"),
    MONOCHROME("monochrome"),
    SEPIA("sepia"),
    AUTO("auto"),
    NOT_USED("not_used");

    private final String key;

    EditMode(String key) {
        this.key = key;
    }

    public final String getKey() {
        return key;
    }
}
