/*
 * Still or video recording mode, labelled "still" and "video", the same labels CaptureMode and
 * ShootMode use.
 */
package analytics3;

/**
 * 録画モードタイプ。
 */
public enum RecordMode {
    /** 静止画 */
    STILL("still"),
    /** 動画 */
    VIDEO("video");

    private final String label;

    RecordMode(String label) {
        this.label = label;
    }

    /** 値ラベルを返す */
    public final String getLabel() {
        return label;
    }
}
