package app.image;

/**
 * Supported image file formats with their default extensions.
 */
public enum ImageFormat {
    PNG(".png"),
    JPEG(".jpg");

    private final String extension;

    /**
     * Extensions include the leading dot, so they can be appended directly to a base file name.
     */
    ImageFormat(String extension) {
        this.extension = extension;
    }

    /**
     * Returns the file extension for the image format.
     *
     * @return File extension string
     */
    public String getExtension() {
        return extension;
    }
}
