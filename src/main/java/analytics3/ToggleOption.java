/*
 * On/off choice whose constants give the labels "on" and "off" from getLabel.
 */
package analytics3;

/**
 * onoffタイプ。
 */
public enum ToggleOption {
    /** あり */
    ON("on"),
    /** なし */
    OFF("off");

    private final String label;

    ToggleOption(String label) {
        this.label = label;
    }

    /** 値ラベルを返す */
    public final String getLabel() {
        return label;
    }
}
