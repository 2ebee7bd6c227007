/*
 * Four numbered pattern choices, each carrying a lowercase value string read through getValue.
 */
package app.weldevik.state;

public enum PatternType {
    PATTERN1("pattern1"),
    PATTERN2("pattern2"),
    PATTERN3("pattern3"),
    PATTERN4("pattern4");

    private String value;

    PatternType(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }
}
