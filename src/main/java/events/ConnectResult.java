package events;

/**
 * Outcome of a connection attempt as it is sent with the connection screen's analytics events.
 * The key of SUCCESS and FAILURE is followed by the printer name or the error code.
 */
public enum ConnectResult {
    SUCCESS("success_"),
    TRY_CONNECT("try_connect"),
    APP_DISCONNECT("app_disconnect"),
    FAILURE("failure_"),
    CONNECTION_LOST("connection_lost");

    private final String key;

    ConnectResult(String key) {
        this.key = key;
    }

    public final String getKey() {
        return key;
    }
}
