/*
 * Two link destinations, returned by getLabel as "link" and "link2", the same strings LinkAction
 * uses.
 */
package analytics3;

/**
 * リンク先タイプ。
 */
public enum LinkTarget {
    /** リンク */
    LINK("link"),
    /** リンク2 */
    LINK2("link2");

    private final String label;

    LinkTarget(String label) {
        this.label = label;
    }

    /** 値ラベルを返す */
    public final String getLabel() {
        return label;
    }
}
