/*
 * Pairs still and video capture with the labels "still" and "video", which getLabel returns
 * unchanged.
 */
package analytics3;

/**
 * キャプチャモードタイプ。
 */
public enum CaptureMode {
    /** 静止画 */
    STILL("still"),
    /** 動画 */
    VIDEO("video");

    private final String label;

    CaptureMode(String label) {
        this.label = label;
    }

    /** 値ラベルを返す */
    public final String getLabel() {
        return label;
    }
}
