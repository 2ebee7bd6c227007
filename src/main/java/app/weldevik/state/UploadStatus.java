package app.weldevik.state;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Upload statuses, all in category "WELDEVIK_AIR". The Companion declares no methods; its public
 * constructor ignores the marker and delegates to the private one.
 */
public enum UploadStatus {
    UPLOAD_SUCCESS("WELDEVIK_AIR", "upload_success"),
    UPLOAD_DOWNLOAD_STATUS("WELDEVIK_AIR", "upload_download_status");

    public static final Companion Companion = new Companion(null);
    private final String category;
    private final String key;


    UploadStatus(String category, String key) {
        this.category = category;
        this.key = key;
    }

    public final String getKey() {
        return key;
    }

    public final String getCategory() {
        return category;
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
