/*
 * Holds the natural and rich color tones, each returning its fixed lowercase label from getLabel.
 */
package analytics3;

/**
 * 色調タイプ。
 */
public enum ColorTone {
    /** ナチュラル */
    NATURAL("natural"),
    /** リッチ */
    RICH("rich");

    private final String label;

    ColorTone(String label) {
        this.label = label;
    }

    /** 値ラベルを返す */
    public final String getLabel() {
        return label;
    }
}
