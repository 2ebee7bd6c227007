/*
 * Names each print flow, from simple, movie and template printing to the compatibility test
 * variants and print history, and maps each to the key string returned by getKey. TEMPLATE_PRINT
 * maps to frame_print and COLLAGE_PRINT to collage_split_print.
 */
package app.weldevik.state;

public enum PrintMode {
    SIMPLE_PRINT("simple_print"),
    MOVIE_PRINT("movie_print"),
    WELDEVIK_CAMERA("weldevik_camera_print"),
    TEMPLATE_PRINT("frame_print"),
    COLLAGE_PRINT("collage_split_print"),
    COMPATIBILITY("compatibility_test_print"),
    COMPATIBILITY_PRECISE("compatibility_precise_print"),
    COMPATIBILITY_QUICK("compatibility_quick_print"),
    COMPATIBILITY_COLOR("compatibility_color_print"),
    COLLABORATIVE_PRINT("collaborative_print"),
    PRINT_HISTORY("print_history_print");

    private final String key;

    PrintMode(String key) {
        this.key = key;
    }

    public final String getKey() {
        return key;
    }
}
