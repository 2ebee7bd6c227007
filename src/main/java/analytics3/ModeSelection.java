/*
 * Represents a choice between automatic and manual mode, with getLabel returning "auto" or
 * "manual".
 */
package analytics3;

/**
 * モード選択タイプ。
 */
public enum ModeSelection {
    /** 自動モード */
    AUTO("auto"),
    /** 手動モード */
    MANUAL("manual");

    private final String label;

    ModeSelection(String label) {
        this.label = label;
    }

    /** 値ラベルを返す */
    public final String getLabel() {
        return label;
    }
}
