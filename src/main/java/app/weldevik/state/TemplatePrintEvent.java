/*
 * Tracking events for the template print screen, from choosing a frame through image edit,
 * correction and filter to printing, text, stamps and multiple print count. Each constant ties the
 * TEMPLATE_PRINT CommandType to screen name, label, event name and tracking key strings, with
 * getters for the screen name, feature, event name and tracking key.
 */
package app.weldevik.state;

/**
 * =================================
 * ==== TemplatePrint ====
 */
public enum TemplatePrintEvent {
    /**
     * Selected frame prefixes its event name with templateprint_ but keeps the plain
     * selected_frame tracking key.
     */
    SELECTED_FRAME(CommandType.TEMPLATE_PRINT, "TEMPLATE_PRINT", "Selected frame", "templateprint_selected_frame", "selected_frame"),
    IMAGE_EDIT(CommandType.TEMPLATE_PRINT, "TEMPLATE_PRINT", "Image Edit ", "image_edit", "print_edit"),
    IMAGE_CORRECTION(CommandType.TEMPLATE_PRINT, "TEMPLATE_PRINT", "Image correction", "image_correction", "print_correction"),
    IMAGE_FILTER(CommandType.TEMPLATE_PRINT, "TEMPLATE_PRINT", "Image filter", "image_filter", "print_filter"),
    /**
     * This constant's event name is template_print, whereas the collage enum's TEMPLATE_PRINT
     * constant uses collageandsplit_print.
     */
    TEMPLATE_PRINT(CommandType.TEMPLATE_PRINT, "TEMPLATE_PRINT", "Print", "template_print", "print"),
    PRINT_TEXT(CommandType.TEMPLATE_PRINT, "TEMPLATE_PRINT", "Print text", "print_text", "print_text"),
    PRINT_ICON(CommandType.TEMPLATE_PRINT, "TEMPLATE_PRINT", "print_stamp", "print_stamp", "print_stamp"),
    MULTIPLE_PRINT_COUNT(CommandType.TEMPLATE_PRINT, "TEMPLATE_PRINT ", "multiple_print_count", "multiple_print_count", "multiple_print_count");

    private final CommandType feature;
    private final String screenName;
    private final String label;
    private final String eventName;
    private final String trackingKey;

    TemplatePrintEvent(CommandType feature, String screenName, String label, String eventName, String trackingKey) {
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
