/*
 * On/off mode with two constants, labelled "on" and "off" by getLabel.
 */
package analytics3;

/**
 * オンオフモードタイプ。
 */
public enum OnOffMode {
    /** オン */
    ON("on"),
    /** オフ */
    OFF("off");

    private final String label;

    OnOffMode(String label) {
        this.label = label;
    }

    /** 値ラベルを返す */
    public final String getLabel() {
        return label;
    }
}
