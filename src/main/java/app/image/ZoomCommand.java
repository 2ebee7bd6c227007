/*
 * Three zoom requests: in, back to default, and out.
 */
package app.image;

public enum ZoomCommand {
    ZOOM_IN,
    ZOOM_DEFAULT,
    ZOOM_OUT;
}
