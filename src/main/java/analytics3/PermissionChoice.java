/*
 * Allow or not-allow permission answer; getLabel returns "allow" or "not_allow", the same labels
 * TrackingPermission uses.
 */
package analytics3;

/**
 * パーミッション選択タイプ。
 */
public enum PermissionChoice {
    /** 許可 */
    ALLOW("allow"),
    /** 許可しない */
    NOT_ALLOW("not_allow");

    private final String label;

    PermissionChoice(String label) {
        this.label = label;
    }

    /** 値ラベルを返す */
    public final String getLabel() {
        return label;
    }
}
