package app.image;

/**
 * Kind of a print-history entry, stored as PrintHistory.imageType. NONE is 0, the entity's
 * default; an entry falls back to NONE once its video link expires.
 */
public enum VideoStatus {
    NONE(0),
    DOWNLOADED(1),
    WELDEVIK_AIR_VIDEO(2);

    private final int value;

    VideoStatus(int value) {
        this.value = value;
    }

    public int getCode() {
        return value;
    }

    public int getValue() {
        return value;
    }
}
