/*
 * Marks an image as coming from the camera or from photos, labelled "camera" or "photo" by
 * getLabel.
 */
package analytics3;

/**
 * 画像ソースタイプ。
 */
public enum ImageSourceType {
    /** カメラ */
    CAMERA("camera"),
    /** フォト */
    PHOTO("photo");

    private final String label;

    ImageSourceType(String label) {
        this.label = label;
    }

    /** 値ラベルを返す */
    public final String getLabel() {
        return label;
    }
}
