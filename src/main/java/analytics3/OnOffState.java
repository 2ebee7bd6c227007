/*
 * Represents an on or off state, reported by getLabel as "on" or "off".
 */
package analytics3;

/**
 * オンオフステータスタイプ。
 */
public enum OnOffState {
    /** オン */
    ON("on"),
    /** オフ */
    OFF("off");

    private final String label;

    OnOffState(String label) {
        this.label = label;
    }

    /** 値ラベルを返す */
    public final String getLabel() {
        return label;
    }
}
