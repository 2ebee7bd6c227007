/*
 * Enum of the two power-off settings. DO_NOT_AUTO_POWER_OFF is keyed "donot_power_off", which
 * differs from its constant name.
 */
package app.weldevik.state;

public enum PowerOffSetting {
    AUTO_POWER_OFF("auto_power_off"),
    DO_NOT_AUTO_POWER_OFF("donot_power_off");

    private String key;

    PowerOffSetting(String key){
        this.key = key;
    }

    public final String getKey() {
        return this.key;
    }
}
