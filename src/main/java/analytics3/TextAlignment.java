/*
 * Left, center or right text alignment, each mapped by getLabel to the lowercase word "left",
 * "center" or "right".
 */
package analytics3;

/**
 * テキスト配置タイプ。
 */
public enum TextAlignment {
    /** 左寄せ */
    LEFT("left"),
    /** 中央寄せ */
    CENTER("center"),
    /** 右寄せ */
    RIGHT("right");

    private final String label;

    TextAlignment(String label) {
        this.label = label;
    }

    /** 値ラベルを返す */
    public final String getLabel() {
        return label;
    }
}
