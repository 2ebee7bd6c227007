/*
 * Enum of the three diagnosis kinds, each keyed by its lowercase name: "precise", "quick" and
 * "color".
 */
package app.weldevik.state;

public enum DiagnosisType {
    PRECISE("precise"),
    QUICK("quick"),
    COLOR("color");

    private final String key;

    DiagnosisType(String key){
        this.key = key;
    }

    public final String getKey() {
        return this.key;
    }
}
