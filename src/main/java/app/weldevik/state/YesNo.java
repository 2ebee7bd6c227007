/*
 * Yes and no answers, each carrying the lowercase string from getValue.
 */
package app.weldevik.state;

public enum YesNo {
    YES("yes"),
    NO("no");

    private final String value;

    YesNo(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }
}
