/*
 * Parameter keys for in-app message data: message name, time, id and a generic label, each spelled
 * as a snake_case string by getLabel.
 */
package analytics3;

/**
 * インアプリメッセージのパラメータキー。
 */
public enum InAppMessageKey {
    /** メッセージ名 */
    MESSAGE_NAME("message_name"),
    /** メッセージ時刻 */
    MESSAGE_TIME("message_time"),
    /** メッセージID */
    MESSAGE_ID("message_id"),
    /** ラベル */
    LABEL("label");

    private final String label;

    InAppMessageKey(String label) {
        this.label = label;
    }

    /** 値ラベルを返す */
    public final String getLabel() {
        return label;
    }
}
