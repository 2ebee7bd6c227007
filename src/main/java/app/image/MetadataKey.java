/*
 * Four metadata key names, each mapped to a fixed marker string returned by getValue().
 */
package app.image;

public enum MetadataKey {
    UUID("_FF_UID_"),
    COUNTRY("_FF_CTRY_"),
    LANGUAGE("_FF_LANG_"),
    APP_NAME("_FF_APP_");

    private final String value;

    MetadataKey(String value) {
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }
}
