/*
 * Maps the front and rear camera to the fixed lowercase labels "front" and "rear" that getLabel
 * returns.
 */
package analytics3;

/**
 * カメラ方向タイプ。
 */
public enum CameraFacing {
    /** 前面 */
    FRONT("front"),
    /** 背面 */
    REAR("rear");

    private final String label;

    CameraFacing(String label) {
        this.label = label;
    }

    /** 値ラベルを返す */
    public final String getLabel() {
        return label;
    }
}
