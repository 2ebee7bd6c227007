/*
 * Enum of two image transforms keyed "rotation" and "expansion", each key being the lowercase
 * constant name.
 */
package app.weldevik.state;

public enum ImageTransform {
    ROTATION("rotation"),
    EXPANSION("expansion");

    private String key;

    ImageTransform(String key){
        this.key = key;
    }

    public final String getKey() {
        return this.key;
    }
}
