/*
 * Shooting mode as still or video, with getLabel returning the lowercase word for each.
 */
package analytics3;

/**
 * 撮影モードタイプ。
 */
public enum ShootMode {
    /** 静止画 */
    STILL("still"),
    /** 動画 */
    VIDEO("video");

    private final String label;

    ShootMode(String label) {
        this.label = label;
    }

    /** 値ラベルを返す */
    public final String getLabel() {
        return label;
    }
}
