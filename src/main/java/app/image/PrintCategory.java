package app.image;

/**
 * The kind of print a flow is making. The code is what intents carry.
 */
public enum PrintCategory {
    SIMPLE_PRINT(0),
    TEMPLATE(1),
    COMBINATION(2),
    WELDEVIK_AIR(3);

    private final int code;

    PrintCategory(int code) {
        this.code = code;
    }

    public final int getCode() {
        return code;
    }
}
