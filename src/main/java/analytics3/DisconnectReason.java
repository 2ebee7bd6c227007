/*
 * Tells a disconnect made by the app from a lost connection, labelled "app_disconnect" or
 * "connection_lost" by getLabel.
 */
package analytics3;

/**
 * 切断理由タイプ。
 */
public enum DisconnectReason {
    /** アプリによる切断 */
    APP_DISCONNECT("app_disconnect"),
    /** 接続喪失 */
    CONNECTION_LOST("connection_lost");

    private final String label;

    DisconnectReason(String label) {
        this.label = label;
    }

    /** 値ラベルを返す */
    public final String getLabel() {
        return label;
    }
}
