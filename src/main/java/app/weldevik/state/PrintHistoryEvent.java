/*
 * Tracking events for the print history screen, covering reprints, record deletion and saving to
 * the gallery. Each constant ties the PRINT_HISTORY CommandType to label, event name and tracking
 * key strings, with feature and tracking key exposed by getters.
 */
package app.weldevik.state;

/**
 * =================================
 * ==== PrintHistory ====
 */
public enum PrintHistoryEvent {
    REPRINT_IMAGE(CommandType.PRINT_HISTORY, "PRINT_HISTORY", "Reprint image", "reprint_image", "reprint_image"),
    /**
     * Delete record is prefixed with printhistory_ in both event name and tracking key, unlike the
     * other constants here, whose keys carry no screen prefix.
     */
    DELETE_RECORD(CommandType.PRINT_HISTORY, "PRINT_HISTORY", "Delete Record", "printhistory_delete_record", "printhistory_delete_record"),
    REPRINT_TAP(CommandType.PRINT_HISTORY, "PRINT_HISTORY", "Reprint button tap", "reprint_tap", "reprint_tap"),
    SAVE_TO_GALLERY(CommandType.PRINT_HISTORY, "PRINT_HISTORY", "Save to Gallery", "save_to_gallery", "save_to_gallery"),
    REPRINT_AIR_VIDEO(CommandType.PRINT_HISTORY, "PRINT_HISTORY", "reprint_air_video", "reprint_air_video", "reprint_air_video");


    private final CommandType feature;
    private final String screenName;
    private final String label;
    private final String eventName;
    private final String trackingKey;

    PrintHistoryEvent(CommandType feature, String screenName, String label, String eventName, String trackingKey) {
        this.feature = feature;
        this.screenName = screenName;
        this.label = label;
        this.eventName = eventName;
        this.trackingKey = trackingKey;
    }

    public final CommandType getFeature() {
        return feature;
    }

    public final String getTrackingKey() {
        return trackingKey;
    }
}
