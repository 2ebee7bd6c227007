/*
 * Enumerates tracking events for the collage and split print screen, each constant carrying its
 * CommandType feature plus screen name, label, event name and tracking key strings read through
 * getters. Several tracking keys, such as print_correction and print_filter, repeat across the
 * other per-screen event enums, so the feature or screen name is what tells the screens apart.
 */
package app.weldevik.state;

/**
 * =================================
 * ==== CollageAndSplit ====
 */
public enum CollageAndSplitEvent {
    SELECTED_LAYOUT(CommandType.COLLAGE_AND_SPLIT_PRINT, "COLLAGE_AND_SPLIT_PRINT", "Selected Layout", "collageandsplitprint_selected_layout", "selected_layout"),
    /**
     * These event names also appear in other print event enums, while the feature and screen name
     * here stay COLLAGE_AND_SPLIT_PRINT.
     */
    IMAGE_EDIT(CommandType.COLLAGE_AND_SPLIT_PRINT, "COLLAGE_AND_SPLIT_PRINT", "Image Edit ", "image_edit", "print_edit"),
    IMAGE_CORRECTION(CommandType.COLLAGE_AND_SPLIT_PRINT, "COLLAGE_AND_SPLIT_PRINT", "Image correction", "image_correction", "print_correction"),
    IMAGE_FILTER(CommandType.COLLAGE_AND_SPLIT_PRINT, "COLLAGE_AND_SPLIT_PRINT", "Image filter", "image_filter", "print_filter"),
    TEMPLATE_PRINT(CommandType.COLLAGE_AND_SPLIT_PRINT, "COLLAGE_AND_SPLIT_PRINT", "Print", "collageandsplit_print", "print"),
    PRINT_TEXT(CommandType.COLLAGE_AND_SPLIT_PRINT, "COLLAGE_AND_SPLIT_PRINT", "Print text", "print_text", "print_text"),
    /**
     * For the stamp event the label, event name and tracking key all hold the same string.
     */
    PRINT_ICON(CommandType.COLLAGE_AND_SPLIT_PRINT, "COLLAGE_AND_SPLIT_PRINT", "print_stamp", "print_stamp", "print_stamp"),
    MULTIPLE_PRINT_COUNT(CommandType.COLLAGE_AND_SPLIT_PRINT, "COLLAGE_AND_SPLIT_PRINT ", "multiple_print_count", "multiple_print_count", "multiple_print_count");

    private final CommandType feature;
    private final String screenName;
    private final String label;
    private final String eventName;
    private final String trackingKey;

    CollageAndSplitEvent(CommandType feature, String screenName, String label, String eventName, String trackingKey) {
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

    public final String getEventName() {
        return eventName;
    }

    public final String getTrackingKey() {
        return trackingKey;
    }
}
