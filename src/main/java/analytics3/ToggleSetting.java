/*
 * Toggle setting with ON and OFF, labelled "on" and "off" like the other on/off types.
 */
package analytics3;

/**
 * ON/OFF切替タイプ。
 */
public enum ToggleSetting {
    /** オン */
    ON("on"),
    /** オフ */
    OFF("off");

    private final String label;

    ToggleSetting(String label) {
        this.label = label;
    }

    /** 値ラベルを返す */
    public final String getLabel() {
        return label;
    }
}
