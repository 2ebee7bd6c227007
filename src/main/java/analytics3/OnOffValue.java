/*
 * On/off setting value whose constants map to the labels "on" and "off".
 */
package analytics3;

/**
 * onoff設定タイプ。
 */
public enum OnOffValue {
    /** オン */
    ON("on"),
    /** オフ */
    OFF("off");

    private final String label;

    OnOffValue(String label) {
        this.label = label;
    }

    /** 値ラベルを返す */
    public final String getLabel() {
        return label;
    }
}
