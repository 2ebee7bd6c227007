package app.image;

/**
 * Listener interface to receive zoom and orientation events.
 */
public interface OrientationListener {
    /**
     * Called when the axis info has its charging flag set.
     */
    void onStable();

    /**
     * Called when zoom action is requested.
     *
     * @param command Zoom direction (ZOOM_IN, ZOOM_OUT, ZOOM_DEFAULT)
     * @param value   Zoom speed
     */
    void onZoomRequested(ZoomCommand command, int value);

    /**
     * Called when device position changes between upright and supine state.
     *
     * @param isSupine true if lying flat, false if upright
     */
    void onUprightChanged(boolean isSupine);

}
