/*
 * Two shooting sources, a tap on the printer or the phone, each mapped to a key string.
 */
package app.weldevik.state;

public enum ShootType {
    PRINTER_TAP_SHOOT("printer_shoot"),
    PHONE_SHOOT("phone_shoot");

    private final String key;

    ShootType(String key) {
        this.key = key;
    }

    public final String getKey() {
        return key;
    }
}
