/*
 * Names four filter choices, including NONE with label "none", each exposing a lowercase label
 * through getLabel.
 */
package analytics3;

/**
 * フィルタータイプ。
 */
public enum FilterType {
    /** モノクロ */
    MONO("mono"),
    /** セピア */
    SEPIA("sepia"),
    /** 自動 */
    AUTO("auto"),
    /** なし */
    NONE("none");

    private final String label;

    FilterType(String label) {
        this.label = label;
    }

    /** 値ラベルを返す */
    public final String getLabel() {
        return label;
    }
}
