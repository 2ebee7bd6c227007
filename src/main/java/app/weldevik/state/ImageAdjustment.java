/*
 * Enum of image adjustments keyed by lowercase name, with NOT_USED keyed "not_used" alongside
 * brightness, contrast and saturation.
 */
package app.weldevik.state;

public enum ImageAdjustment {
    BRIGHTNESS("brightness"),
    CONTRAST("contrast"),
    SATURATION("saturation"),
    NOT_USED("not_used");

    private final String key;

    ImageAdjustment(String key){
        this.key = key;
    }

    public final String getKey() {
        return this.key;
    }
}
