/*
 * Lists three day, month and year orderings; getLabel gives each order as a three-letter code such
 * as "dmy".
 */
package analytics3;

/**
 * 日付フォーマットタイプ。
 */
public enum DateFormat2 {
    /** 年.月.日 */
    YMD("ymd"),
    /** 日.月.年 */
    DMY("dmy"),
    /** 月/日/年 */
    MDY("mdy");

    private final String label;

    DateFormat2(String label) {
        this.label = label;
    }

    /** 値ラベルを返す */
    public final String getLabel() {
        return label;
    }
}
