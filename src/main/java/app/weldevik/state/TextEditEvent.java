/*
 * Tracking events for text editing, covering text color, text count, language, background color,
 * font, alignment and print. Each constant binds the TEXT_EDIT_Print CommandType to label, event
 * name and tracking key strings, and getters expose the feature and tracking key.
 */
package app.weldevik.state;

/**
 * =================================
 * ==== TEXT_EDIT ====
 */
public enum TextEditEvent {
    /**
     * Here the screen name is the constant's own name in capitals rather than a shared screen, so
     * each event reports a different screen name.
     */
    TXT_COLOR(CommandType.TEXT_EDIT_Print, "TXT_COLOR", "Txt color", "txt_color", "txt_color"),
    TXT_COUNT(CommandType.TEXT_EDIT_Print, "TXT_COUNT", "Txt count", "txt_count", "txt_count"),
    LANGUAGE(CommandType.TEXT_EDIT_Print, "LANGUAGE", "Language", "language", "language"),
    BG_COLOR(CommandType.TEXT_EDIT_Print, "BG_COLOR", "Bg color", "bg_color", "bg_color"),
    FONT(CommandType.TEXT_EDIT_Print, "FONT", "Font", "font", "font"),
    ALIGN(CommandType.TEXT_EDIT_Print, "ALIGN", "Align", "align", "align"),
    PRINT(CommandType.TEXT_EDIT_Print, "PRINT", "Print", "print", "print");

    private final CommandType feature;
    private final String screenName;
    private final String label;
    private final String eventName;
    private final String trackingKey;

    TextEditEvent(CommandType feature, String screenName, String label, String eventName, String trackingKey) {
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
