/*
 * Distinguishes color content from image content, with getLabel returning "color" or "image"
 * respectively.
 */
package analytics3;

/**
 * コンテンツ種別タイプ。
 */
public enum ContentKind {
    /** カラー */
    COLOR("color"),
    /** 画像 */
    IMAGE("image");

    private final String label;

    ContentKind(String label) {
        this.label = label;
    }

    /** 値ラベルを返す */
    public final String getLabel() {
        return label;
    }
}
