/*
 * Numeric codes for video creation failing, being cancelled or throwing, each returned by
 * getCode().
 */
package app.image;

public enum VideoCreationError {
    VIDEO_CREATION_FAILED(1033),
    VIDEO_CREATION_CANCELLED(1036),
    VIDEO_CREATION_EXCEPTION(1041);

    private final int code;

    VideoCreationError(int code) {
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }
}
