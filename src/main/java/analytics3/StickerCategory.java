/*
 * Five sticker categories, emoji, season, heart, alphabet and sketch, each with the lowercase
 * label getLabel returns for that category.
 */
package analytics3;

/**
 * スタンプカテゴリータイプ。
 */
public enum StickerCategory {
    /** Emoji */
    EMOJI("emoji"),
    /** Season */
    SEASON("season"),
    /** Heart */
    HEART("heart"),
    /** Alphabet */
    ALPHABET("alphabet"),
    /** スケッチ */
    SKETCH("sketch");

    private final String label;

    StickerCategory(String label) {
        this.label = label;
    }

    /** 値ラベルを返す */
    public final String getLabel() {
        return label;
    }
}
