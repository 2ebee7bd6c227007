package app.image;

/**
 * Image MIME types written to the MediaStore and share intents.
 */
public enum MemeType {
    PNG("image/png"),
    JPEG("image/jpeg");

    private final String mimeType;

    MemeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /** MediaSaver compares the MIME type it is given with this code. */
    public String getCode() {
        return mimeType;
    }

    public String getMimeType() {
        return mimeType;
    }
}
