/*
 * Enum of compatibility-test actions. Each holds its screen, a group string equal to
 * Screen.COMPATIBILITY_TEST's key, a display label, an analytics name and a short key, and only
 * the screen and key have getters.
 */
package app.weldevik.state;

public enum CompatibilityScenario {
    /**
     * Analytics names are the key prefixed with "compatibilitytest_", so "image_from_imagepicker"
     * becomes "compatibilitytest_image_from_imagepicker". COLOR_DIAGNOSIS is the exception and
     * uses "color_diagnosis" for both.
     */
    IMAGE_FROM_PICKER(Screen.COMPATIBILITY_TEST,"COMPATIBILITY_TEST","Image from image picker","compatibilitytest_image_from_imagepicker","image_from_imagepicker"),
    IMAGE_FROM_CAMERA(Screen.COMPATIBILITY_TEST,"COMPATIBILITY_TEST","image weldevik camera","compatibilitytest_image_from_camera","image_from_camera"),
    PRECISE_DIAGNOSIS(Screen.COMPATIBILITY_TEST,"COMPATIBILITY_TEST","Precise diagnosis","compatibilitytest_precise_diagnosis","precise_diagnosis"),
    ONE_OFF_DIAGNOSIS(Screen.COMPATIBILITY_TEST,"COMPATIBILITY_TEST","one shot diagnosis","compatibilitytest_one_shot_diagnosis","one_shot_diagnosis"),
    COMPATIBILITY_TEST_PRINT(Screen.COMPATIBILITY_TEST,"COMPATIBILITY_TEST","Print","compatibilitytest_print","print"),
    COLOR_DIAGNOSIS(Screen.COMPATIBILITY_TEST,"COMPATIBILITY_TEST","color diagnosis","color_diagnosis","color_diagnosis");

    private final Screen screen;
    private final String group;
    private final String label;
    private final String analyticsName;
    private final String key;
   CompatibilityScenario(Screen screen,String group,String label,String analyticsName,String key){
       this.screen = screen;
       this.group = group;
       this.label = label;
       this.analyticsName =analyticsName;
       this.key = key;
   }

    /**
     * Returns the screen passed in, which is COMPATIBILITY_TEST for every constant.
     */
    public final Screen getScreen() {
        return this.screen;
    }

    public final String getKey() {
        return this.key;
    }
}
