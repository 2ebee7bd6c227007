/*
 * Three-way setting of off, on or auto, each exposed through getLabel as that lowercase word.
 */
package analytics3;

/**
 * 三段階設定タイプ。
 */
public enum TriStateSetting {
    /** オフ */
    OFF("off"),
    /** オン */
    ON("on"),
    /** 自動 */
    AUTO("auto");

    private final String label;

    TriStateSetting(String label) {
        this.label = label;
    }

    /** 値ラベルを返す */
    public final String getLabel() {
        return label;
    }
}
