/*
 * Tracking events for the settings screen, covering items such as Bluetooth connection, sound,
 * firmware version, date format, auto power off, LED light, app mode and 3D LUT. Each constant
 * binds the SETTINGS CommandType to a screen name, label, event name and tracking key. Getters
 * expose the screen name, feature and tracking key.
 */
package app.weldevik.state;

/**
 * =================================
 * ==== SETTINGS ====
 */
public enum SettingsEvent {
    SETTINGS_BLUETOOTH_CONNECTION_BT(CommandType.SETTINGS, "SETTINGS", "Settings bt connection", "settings_bt_connection", "settings_bt_connection"),
    SETTINGS_ACCELERATION_LINKAGE(CommandType.SETTINGS, "SETTINGS", "Settings acceleration linkage", "settings_acceleration_linkage", "settings_acceleration_linkage"),
    SETTINGS_SOUND(CommandType.SETTINGS, "SETTINGS", "Settings sound ", "settings_sound", "settings_sound"),
    /**
     * The constant named for image transfer carries the settings_priority_mode label, event name
     * and key, so code matching on the key sees priority mode, not image transfer.
     */
    SETTINGS_IMAGE_TRANSFER(CommandType.SETTINGS, "SETTINGS", "settings priority mode", "settings_priority_mode", "settings_priority_mode"),
    SETTINGS_FIRMWARE_VERSION_CONFIRM(CommandType.SETTINGS, "SETTINGS", "Settings firmware version", "settings_firmware_version", "settings_firmware_version"),
    SETTINGS_Q_AND_A(CommandType.SETTINGS, "SETTINGS", "Settings Q&A", "settings q and a", "settings_q_and_a"),
    SETTINGS_OPEN_LICENCE(CommandType.SETTINGS, "SETTINGS", "Settings open licence", "settings_open_licence", "settings_open_licence"),
    SETTINGS_PRIVACY_POLICY(CommandType.SETTINGS, "SETTINGS", "Settings privacy policy", "settings_privacy_policy", "settings_privacy_policy"),
    SETTINGS_DATE_FORMAT(CommandType.SETTINGS, "SETTINGS", "settings Print Date", "settings_print_date ", "settings_print_date "),
    SETTINGS_HOW_TO_USE(CommandType.SETTINGS, "SETTINGS", "settings how to use", "settings_how_to_use", "settings_how_to_use"),
    /**
     * The analytics enable setting uses Data_getting_availability, with capitals, for both event
     * name and tracking key.
     */
    SETTINGS_ANALYTICS_ENABLE(CommandType.SETTINGS, "SETTINGS", "Data getting availability", "Data_getting_availability", "Data_getting_availability"),
    SETTINGS_AUTO_POWER_OFF(CommandType.SETTINGS, "SETTINGS ", "auto_power_off_settings", "auto_power_off_settings", "auto_power_off_settings"),
    SETTINGS_POWER_ON_BTN_LED_LIGHT(CommandType.SETTINGS, "SETTINGS ", "settings_led_light", "settings_led_light", "settings_led_light"),
    /**
     * App mode changes use the same string, app_mode_settings_change, for label, event name and
     * tracking key.
     */
    APP_MODE_SETTINGS(CommandType.SETTINGS, "SETTINGS ", "app_mode_settings_change", "app_mode_settings_change", "app_mode_settings_change"),
    /**
     * The 3D LUT setting keeps spaces in its label but uses three_d_lut with underscores in event
     * name and key.
     */
    SETTINGS_THREE_DLUT(CommandType.SETTINGS, "SETTINGS ", "settings three_d_lut", "settings_three_d_lut", "settings_three_d_lut");

    private final CommandType feature;
    private final String screenName;
    private final String label;
    private final String eventName;
    private final String trackingKey;

    SettingsEvent(CommandType feature, String screenName, String label, String eventName, String trackingKey) {
        this.feature = feature;
        this.screenName = screenName;
        this.label = label;
        this.eventName = eventName;
        this.trackingKey = trackingKey;
    }

    public final String getScreenName() {
        return screenName;
    }

    public final CommandType getFeature() {
        return feature;
    }

    public final String getTrackingKey() {
        return trackingKey;
    }
}
