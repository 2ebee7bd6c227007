/*
 * Enum mapping the two date settings to the keys "date_on" and "date_off".
 */
package app.weldevik.state;

public enum  DateSetting {
    DATE_ON("date_on"),
    DATE_OFF("date_off");

    private final String key;

    DateSetting(String key){
        this.key = key;
    }

    public final String getKey() {
        return this.key;
    }
}
