/*
 * An on/off flag whose two constants return "on" and "off" from getLabel.
 */
package analytics3;

/**
 * onoffフラグタイプ。
 */
public enum OnOffFlag {
    /** オン */
    ON("on"),
    /** オフ */
    OFF("off");

    private final String label;

    OnOffFlag(String label) {
        this.label = label;
    }

    /** 値ラベルを返す */
    public final String getLabel() {
        return label;
    }
}
