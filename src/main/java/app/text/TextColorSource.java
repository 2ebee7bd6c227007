/*
 * Lists the three values that TextProperties stores as the source of its text color and its
 * background color.
 */
package app.text;

public enum TextColorSource {
    COLOR_LIST,
    HSBA_COLOR,
    IMAGE_DROPPER
}
