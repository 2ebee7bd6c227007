/*
 * Enum of first-run steps, each holding a screen name as a plain string and a step key. Every
 * constant uses "INITIAL_SCREEN", the same text as Screen.INITIAL_SCREEN's key.
 */
package app.weldevik.state;

public enum InitialStep {
   APP_MODE_FIRST_TIME("INITIAL_SCREEN","app_mode_firsttime"),
    SELECT_LINK_VERSION("INITIAL_SCREEN","select_link_ver"),
    SELECT_REGION("INITIAL_SCREEN","select_region"),
    ALLOW_IMAGE_ACCESS("INITIAL_SCREEN","allow_image_access"),
    ALLOW_CAMERA_ACCESS("INITIAL_SCREEN","allow_camera_access"),
    ACCEPT_TERMS("INITIAL_SCREEN","accept_terms"),
    VIEW_WALK_THROUGH("INITIAL_SCREEN","view_walkthrough"),
    START_BT_CONNECTION("INITIAL_SCREEN","start_bt_connection");

    public static final InitialStep.Companion companion = new InitialStep.Companion();
    /**
     * This is held as a String rather than a Screen, so comparing it with a Screen constant goes
     * through that constant's getKey().
     */
    private final String screen;
    private final String key;
    InitialStep(String screen, String key){
        this.screen = screen;
        this.key = key;
    }

    public final String getKey() {
        return this.key;
    }

    public final String getScreen() {
        return this.screen;
    }
    /**
     * Companion has no members, and the static field above holds the instance created here.
     */
    public static final class Companion {
        private Companion() {
        }

    }
}
