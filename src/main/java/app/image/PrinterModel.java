/*
 * Three printer model constants, each tied to a fixed identifier string returned by getValue().
 */
package app.image;

public enum PrinterModel {
    DM1("weldevik-1"),
    BOD_LINK1("weldevik-2"),
    BOD_LINK2("weldevik-4");

    private final String value;

    PrinterModel(String value) {
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }
}
