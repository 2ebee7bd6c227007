/*
 * On/off switch; getLabel returns "on" for ON and "off" for OFF.
 */
package analytics3;

/**
 * オンオフタイプ。
 */
public enum ToggleSwitch {
    /** オン */
    ON("on"),
    /** オフ */
    OFF("off");

    private final String label;

    ToggleSwitch(String label) {
        this.label = label;
    }

    /** 値ラベルを返す */
    public final String getLabel() {
        return label;
    }
}
