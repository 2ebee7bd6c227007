/*
 * Enum of two search actions keyed "search" and "close", each key being the lowercase constant
 * name.
 */
package app.weldevik.state;

public enum SearchAction {
    SEARCH("search"),
    CLOSE("close");

    private final String key;

    SearchAction(String key){
        this.key = key;
    }

    public final String getKey() {
        return this.key;
    }

}
