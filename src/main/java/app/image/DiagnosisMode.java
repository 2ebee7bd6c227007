/*
 * Three diagnosis modes, each carrying a numeric value from 10 to 12 returned by getValue().
 */
package app.image;

public enum DiagnosisMode {
    PRECISION_DIAGNOSIS(10),
    QUICK_DIAGNOSIS(11),
    COLOR_DIAGNOSIS(12);

    private int value;

    DiagnosisMode(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }
}
