/*
 * Tells whether a print came from the printer or the app, labelled "printer" or "app".
 */
package analytics3;

/**
 * 印刷ソースタイプ。
 */
public enum PrintSource {
    /** プリンタ */
    PRINTER("printer"),
    /** アプリ */
    APP("app");

    private final String label;

    PrintSource(String label) {
        this.label = label;
    }

    /** 値ラベルを返す */
    public final String getLabel() {
        return label;
    }
}
