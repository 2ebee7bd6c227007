/*
 * Names three content origins, camera, photo and collection, each mapped to its lowercase label by
 * getLabel.
 */
package analytics3;

/**
 * コンテンツ取得元タイプ。
 */
public enum ContentSource {
    /** カメラ */
    CAMERA("camera"),
    /** フォト */
    PHOTO("photo"),
    /** コレクション */
    COLLECTION("collection");

    private final String label;

    ContentSource(String label) {
        this.label = label;
    }

    /** 値ラベルを返す */
    public final String getLabel() {
        return label;
    }
}
