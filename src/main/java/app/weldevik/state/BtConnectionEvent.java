/*
 * Lists Bluetooth connection tracking events; each constant bundles its CommandType feature with a
 * screen name, label, event name and tracking key, and getters expose the screen name and tracking
 * key.
 */
package app.weldevik.state;

/**
 * =================================
 * ==== BtConnection ====
 */
public enum BtConnectionEvent {
    START_SEARCH(CommandType.BT_CONNECTION, "BT_CONNECTION", "start search", "BT_CONNECTION_start_search", "start_search"),
    SEARCH_RESULT(CommandType.BT_CONNECTION, "BT_CONNECTION", "search_result", "BT_CONNECTION_search_result", "search_result"),
    /**
     * All three constants share the BT_CONNECTION feature and screen name and differ in label,
     * event name and key.
     */
    CONNECT(CommandType.BT_CONNECTION, "BT_CONNECTION", "connect", "BT_CONNECTION_connect", "connect");

    private final CommandType feature;
    private final String screenName;
    private final String label;
    private final String eventName;
    private final String trackingKey;

    BtConnectionEvent(CommandType feature, String screenName, String label, String eventName, String trackingKey) {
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
