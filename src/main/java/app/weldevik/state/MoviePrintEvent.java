/*
 * Tracking events for the movie print screen; each constant ties the MOVIE_PRINT CommandType to a
 * screen name, label, event name and tracking key. Getters expose the screen name, feature and
 * tracking key.
 */
package app.weldevik.state;

public enum MoviePrintEvent {
    CAPTURE_FROM_VIDEO(CommandType.MOVIE_PRINT, "MOVIE_PRINT", "Capture from video", "movieprint_capture_from_video", "capture_from_video"),
    /**
     * Correction and filter events reuse image_correction and image_filter as event names, with
     * print_ prefixed tracking keys.
     */
    IMAGE_CORRECTION(CommandType.MOVIE_PRINT, "MOVIE_PRINT", "Image correction", "image_correction", "print_correction"),
    IMAGE_FILTER(CommandType.MOVIE_PRINT, "MOVIE_PRINT", "Image filter", "image_filter", "print_filter"),
    /**
     * The tracking key is the generic print, the same key the simple, template and collage print
     * events use, while the event name movie_print stays specific to this screen.
     */
    MOVIE_PRINT(CommandType.MOVIE_PRINT, "MOVIE_PRINT", "Print", "movie_print", "print"),
    PRINT_TEXT(CommandType.MOVIE_PRINT, "MOVIE_PRINT", "Print text", "print_text", "print_text"),
    PRINT_ICON(CommandType.MOVIE_PRINT, "MOVIE_PRINT ", "print_stamp", "print_stamp", "print_stamp"),
    MULTIPLE_PRINT_COUNT(CommandType.MOVIE_PRINT, "MOVIE_PRINT ", "multiple_print_count", "multiple_print_count", "multiple_print_count");

    private final CommandType feature;
    private final String screenName;
    private final String label;
    private final String eventName;
    private final String trackingKey;

    MoviePrintEvent(CommandType feature, String screenName, String label, String eventName, String trackingKey) {
        this.feature = feature;
        this.screenName = screenName;
        this.label = label;
        this.eventName = eventName;
        this.trackingKey = trackingKey;
    }

    public final String getScreenName() {
        return screenName;
    }

    public final CommandType getFeature() {
        return feature;
    }

    public final String getTrackingKey() {
        return trackingKey;
    }
}
