/*
 * Allow or not-allow tracking answer, returned by getLabel as "allow" or "not_allow" for each
 * constant.
 */
package analytics3;

/**
 * 許可選択タイプ。
 */
public enum TrackingPermission {
    /** 許可 */
    ALLOW("allow"),
    /** 許可しない */
    NOT_ALLOW("not_allow");

    private final String label;

    TrackingPermission(String label) {
        this.label = label;
    }

    /** 値ラベルを返す */
    public final String getLabel() {
        return this.label;
    }
}
