package app.weldevik.state;

/**
 * Print-kind keys. Names and keys can differ: TEMPLATE_PRINT maps to "frame_print", COLLAGE_PRINT
 * to "collage_split", WELDEVIK_AIR to "weldevik_air".
 */
public enum PrintType {
    SIMPLE_PRINT("simple_print"),
    MOVIE_PRINT("movie_print"),
    WELDEVIK_CAMERA("weldevik_camera"),
    TEMPLATE_PRINT("frame_print"),
    COLLAGE_PRINT("collage_split"),
    COMPATIBILITY("compatibility_test"),
    COLLABORATIVE_PRINT("collaborative_print"),
    ZENVAVEL_PRINT("zenvavel_print"),
    PRINT_HISTORY("print_history"),
    WELDEVIK_AIR("weldevik_air"),
    DEVICE_STATUS("device_status");

    private final String key;

    PrintType(String key){
        this.key = key;
    }

    public final String getKey() {
        return key;
    }

}
