/*
 * Three print quality options, precise, quick and color, each reported through getLabel as that
 * lowercase word.
 */
package analytics3;

/**
 * 印刷品質タイプ。
 */
public enum PrintQuality {
    /** 精密 */
    PRECISE("precise"),
    /** 高速 */
    QUICK("quick"),
    /** カラー */
    COLOR("color");

    private final String label;

    PrintQuality(String label) {
        this.label = label;
    }

    /** 値ラベルを返す */
    public final String getLabel() {
        return label;
    }
}
