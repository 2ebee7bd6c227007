/*
 * Two link action kinds whose getLabel values are the plain strings "link" and "link2".
 */
package analytics3;

/**
 * 動作タイプ。
 */
public enum LinkAction {
    /** リンク */
    LINK("link"),
    /** リンク2 */
    LINK2("link2");

    private final String label;

    LinkAction(String label) {
        this.label = label;
    }

    /** 値ラベルを返す */
    public final String getLabel() {
        return label;
    }
}
