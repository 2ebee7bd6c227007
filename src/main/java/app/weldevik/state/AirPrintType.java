/*
 * Names two print kinds, video and image, each pairing a longer key string with a short name
 * string returned by its getters.
 */
package app.weldevik.state;

public enum AirPrintType {
    VIDEO("weldevik_air_video_print", "video"),
    IMAGE("weldevik_air_image_print", "image");

    private final String key;
    private final String name;

    AirPrintType(String key, String name) {
        this.key = key;
        this.name = name;
    }

    public final String getKey() {
        return key;
    }

    public final String getName() {
        return name;
    }
}
