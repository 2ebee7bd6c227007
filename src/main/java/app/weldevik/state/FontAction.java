/*
 * Enum of two font actions keyed "font_crop" and "font_use", each key being the lowercase constant
 * name.
 */
package app.weldevik.state;

public enum FontAction {
    FONT_CROP("font_crop"),
    FONT_USE("font_use");

    private final String key;

    FontAction(String key){
        this.key = key;
    }

    public final String getKey() {
        return this.key;
    }
}
