/*
 * A tone choice that adds DISMISS, labelled "dismiss", to the natural and rich options also found
 * in ColorTone.
 */
package analytics3;

/**
 * トーン選択タイプ。
 */
public enum ToneChoice {
    /** 閉じる */
    DISMISS("dismiss"),
    /** ナチュラル */
    NATURAL("natural"),
    /** リッチ */
    RICH("rich");

    private final String label;

    ToneChoice(String label) {
        this.label = label;
    }

    /** 値ラベルを返す */
    public final String getLabel() {
        return label;
    }
}
