/*
 * Tracking events for saving to the gallery, covering the background edit type, saved media type,
 * background image edits and background color. Each constant pairs the SAVE_TO_GALLERY CommandType
 * with screen name, label, event name and tracking key strings, and getters expose the screen name
 * and tracking key.
 */
package app.weldevik.state;

/**
 * =================================
 * ==== SaveToGallery ====
 */
public enum SaveToGalleryEvent {
    /**
     * Unlike the other event enums, the screen name here is the lowercase save_to_gallery, and
     * event name and tracking key match for every constant.
     */
    BG_EDIT_TYPE(CommandType.SAVE_TO_GALLERY, "save_to_gallery", "bg edit type", "bg_edit_type", "bg_edit_type"),
    SAVED_MEDIA_TYPE(CommandType.SAVE_TO_GALLERY, "save_to_gallery", "saved media type", "saved_media_type", "saved_media_type"),
    BG_IMAGE_EDIT(CommandType.SAVE_TO_GALLERY, "save_to_gallery", "bg image edit", "bg_image_edit", "bg_image_edit"),
    BG_IMAGE_CORRECTION(CommandType.SAVE_TO_GALLERY, "save_to_gallery", "bg image correction", "bg_image_correction", "bg_image_correction"),
    BG_IMAGE_FILTER(CommandType.SAVE_TO_GALLERY, "save_to_gallery", "bg image filter", "bg_image_filter", "bg_image_filter"),
    BG_COLOR(CommandType.SAVE_TO_GALLERY, "save_to_gallery", "bg color", "bg_color", "bg_color");

    private final CommandType feature;
    private final String screenName;
    private final String label;
    private final String eventName;
    private final String trackingKey;

    SaveToGalleryEvent(CommandType feature, String screenName, String label, String eventName, String trackingKey) {
        this.feature = feature;
        this.screenName = screenName;
        this.label = label;
        this.eventName = eventName;
        this.trackingKey = trackingKey;
    }

    public final String getScreenName() {
        return screenName;
    }

    public final String getTrackingKey() {
        return trackingKey;
    }
}
