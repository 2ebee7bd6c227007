/*
 * Two content kinds, video and live photo, each mapped to a lowercase key string.
 */
package app.weldevik.state;

public enum ContentType {
    VIDEO("video"),
    LIVE_PHOTO("live_photo");

    private final String key;

    ContentType(String key) {
        this.key = key;
    }

    public final String getKey() {
        return key;
    }
}
