package app.image;

/**
 * Kind of a print-history entry, stored as PrintHistory.imageType. NONE is 0, the entity's
 * default; an entry falls back to NONE once its video link expires. Code 1 is the short-lived
 * state the history list leaves out (PrintDao), so the downloaded kind takes 3.
 */
public enum VideoStatus {
    NONE(0),
    DOWNLOADED(3),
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
