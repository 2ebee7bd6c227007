/*
 * Maps a yes or no answer to the label "yes" or "no" through getLabel.
 */
package analytics3;

/**
 * 確認回答タイプ。
 */
public enum ConfirmAnswer {
    /** はい */
    YES("yes"),
    /** いいえ */
    NO("no");

    private final String label;

    ConfirmAnswer(String label) {
        this.label = label;
    }

    /** 値ラベルを返す */
    public final String getLabel() {
        return label;
    }
}
