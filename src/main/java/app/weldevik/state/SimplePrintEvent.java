/*
 * Tracking events for the simple print screen: the print itself, image correction and filter,
 * text, stamp and multiple print count. Each constant pairs the SIMPLE_PRINT CommandType with
 * screen name, label, event name and tracking key strings, and getters expose the screen name,
 * feature and tracking key.
 */
package app.weldevik.state;

/**
 * =================================
 * ==== SIMPLE_PRINT ====
 */
public enum SimplePrintEvent {
    /**
     * The event name simple_print names this screen, while the tracking key print is the one
     * shared with the movie, template and collage print events.
     */
    SIMPLE_PRINT(CommandType.SIMPLE_PRINT, "SIMPLE_PRINT", "Print", "simple_print", "print"),
    IMAGE_CORRECTION(CommandType.SIMPLE_PRINT, "SIMPLE_PRINT", "Image correction", "image_correction", "print_correction"),
    IMAGE_FILTER(CommandType.SIMPLE_PRINT, "SIMPLE_PRINT", "Image correction", "image_filter", "print_filter"),
    PRINT_TEXT(CommandType.SIMPLE_PRINT, "SIMPLE_PRINT", "Print text", "print_text", "print_text"),
    PRINT_ICON(CommandType.SIMPLE_PRINT, "SIMPLE_PRINT ", "print_stamp", "print_stamp", "print_stamp"),
    MULTIPLE_PRINT_COUNT(CommandType.SIMPLE_PRINT, "SIMPLE_PRINT ", "multiple_print_count", "multiple_print_count", "multiple_print_count");

    private final CommandType feature;
    private final String screenName;
    private final String label;
    private final String eventName;
    private final String trackingKey;

    SimplePrintEvent(CommandType feature, String screenName, String label, String eventName, String trackingKey) {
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
