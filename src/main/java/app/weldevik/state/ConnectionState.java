/*
 * Enum of connection outcomes. The SUCCESS and FAILURE keys end in an underscore, unlike the other
 * three keys.
 */
package app.weldevik.state;

public enum ConnectionState {
    TRY_CONNECT("try_connect"),
    APP_DISCONNECT("app_disconnect"),
    SUCCESS("success_"),
    FAILURE("failure_"),
    CONNECTION_LOST("connection_lost");

    private final String key;

    ConnectionState(String key){
        this.key = key;
    }

    public final String getKey() {
        return this.key;
    }
}
