/*
 * Lists five entry routes, home, url, share, notification and other, each returned by getLabel as
 * that same lowercase word.
 */
package analytics3;

/**
 * 流入元タイプ。
 */
public enum EntryPoint {
    /** ホームからの流入 */
    HOME("home"),
    /** URLからの流入 */
    URL("url"),
    /** シェアからの流入 */
    SHARE("share"),
    /** 通知からの流入 */
    NOTIFICATION("notification"),
    /** その他 */
    OTHER("other");

    private final String label;

    EntryPoint(String label) {
        this.label = label;
    }

    /** 値ラベルを返す */
    public final String getLabel() {
        return label;
    }
}
