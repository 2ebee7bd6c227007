/*
 * Two-value on/off option; getLabel gives "on" for ON and "off" for OFF.
 */
package analytics3;

/**
 * オンオフオプションタイプ。
 */
public enum OnOffOption {
    /** オン */
    ON("on"),
    /** オフ */
    OFF("off");

    private final String label;

    OnOffOption(String label) {
        this.label = label;
    }

    /** 値ラベルを返す */
    public final String getLabel() {
        return label;
    }
}
