/*
 * Holds two label resource ids as fixed integer constants.
 */
package app.resources;

public abstract class StringIds {
    public static final int cancelLabelId = 2131820545;
    public static final int confirmLabelId = 2131820546;
}
