/*
 * Enum of home-screen mode interactions holding a screen, a label, a tracking name, a tracking key
 * and a key. Only the screen and key have getters.
 */
package app.weldevik.state;

public enum ModeInteraction {

    /**
     * Tracking keys start with "HOME_SCREEN_mode_". MODE_SWITCH's tracking key is "HOME_SCREEN_"
     * plus its key, but TAP's is "HOME_SCREEN_mode_tap" while its key is just "tap".
     */
    MODE_SWITCH(Screen.HOME_SCREEN,"HOME_SCREEN","mode switch","HOME_SCREEN_mode_switch","mode_switch"),
    TAP(Screen.HOME_SCREEN,"HOME_SCREEN","tap","HOME_SCREEN_mode_tap", "tap");
    private final Screen screen;
    private final String label;
    private final String trackingName;
    private final String trackingKey;
    private final String key;

    ModeInteraction(Screen screen, String label, String trackingName,String trackingKey,String key){
    this.screen = screen;
    this.label = label;
    this.trackingName = trackingName;
    this.trackingKey = trackingKey;
    this.key = key;
    }

    public final Screen getScreen() {
        return this.screen;
    }

    public final String getKey() {
        return this.key;
    }
}
