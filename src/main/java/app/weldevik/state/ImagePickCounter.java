/*
 * Enum of the two image-picker counters, holding a screen, group, label, tracking name and key.
 * Getters expose only the group and the key.
 */
package app.weldevik.state;

public enum ImagePickCounter {
    /**
     * The group is "ImagePick", not Screen.IMAGE_PICKER's key "IMAGE_PICKER". The tracking name
     * equals the key for both constants.
     */
    IMAGES_COUNT_BY_100(Screen.IMAGE_PICKER,"ImagePick","Image Count","Total_Images","Total_Images"),

    VIDEOS_COUNT_BY_10(Screen.IMAGE_PICKER,"ImagePick","Video Count","Total_videos","Total_videos");

    private final Screen screen;
    private final String group;
    private final String label;
    private final String trackingName;
    private final String key;

    ImagePickCounter(Screen screen,String group,String label,String trackingName,String key){
        this.screen = screen;
        this.group = group;
        this.label = label;
        this.trackingName = trackingName;
        this.key = key;
    }

    public final String getGroup() {
        return this.group;
    }

    public final String getKey() {
        return this.key;
    }
}
