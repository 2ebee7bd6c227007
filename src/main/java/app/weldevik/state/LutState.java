/*
 * Off and on states for a LUT, each with its key string.
 */
package app.weldevik.state;

public enum LutState {
    LUT_OFF("lut_off"),
    LUT_ON("lut_on");

    private final String key;

    LutState(String key) {
        this.key = key;
    }

    public final String getKey() {
        return key;
    }
}
