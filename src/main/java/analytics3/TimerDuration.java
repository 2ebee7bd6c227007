package analytics3;

/**
 * 長さ設定タイプ（オフ / 短 / 長）。
 */
public enum TimerDuration {
    /** オフ */
    OFF("off"),
    /** 短 */
    SHORT("short"),
    /** 長 */
    LONG("long");

    /**
     * OFF is the label "off", not a zero or empty duration.
     */
    private final String label;

    TimerDuration(String label) {
        this.label = label;
    }

    /** 値ラベルを返す */
    public final String getLabel() {
        return label;
    }
}
