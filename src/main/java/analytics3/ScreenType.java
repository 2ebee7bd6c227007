/*
 * Gives each screen a lowercase text key through getLabel; OTHERS maps to other, and
 * INITAL_SETTINGS maps to initial_settings.
 */
package analytics3;

public enum ScreenType {
    INITAL_SETTINGS("initial_settings"),
    SETTINGS("settings"),
    HOME("home"),
    OTHERS("other"),
    ;

    private final String label;

    ScreenType(String label){
        this.label = label;
    }

    public final String getLabel(){
        return label;
    }
}
