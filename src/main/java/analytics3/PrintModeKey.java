/*
 * Holds a single constant, PRINT_MODE, so this type has exactly one value, whose getLabel result
 * is "print_mode".
 */
package analytics3;

/**
 * プリントモードタイプ。
 */
public enum PrintModeKey {
    /** プリントモード */
    PRINT_MODE("print_mode");

    private final String label;

    PrintModeKey(String label) {
        this.label = label;
    }

    /** 値ラベルを返す */
    public final String getLabel() {
        return label;
    }
}
