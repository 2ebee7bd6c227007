/*
 * Orientation lock setting of off, horizontal or vertical, each reported by getLabel as that
 * lowercase word.
 */
package analytics3;

/**
 * 向き固定タイプ。
 */
public enum OrientationLock {
    /** オフ */
    OFF("off"),
    /** 横 */
    HORIZONTAL("horizontal"),
    /** 縦 */
    VERTICAL("vertical");

    private final String label;

    OrientationLock(String label) {
        this.label = label;
    }

    /** 値ラベルを返す */
    public final String getLabel() {
        return label;
    }
}
