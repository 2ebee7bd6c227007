package jp.co.elsadex.imagepickerlibrary.model;

import android.net.Uri;
import android.provider.MediaStore;

/**
 * One picture or video found by the picker's MediaStore queries: its file path, MIME type, row id
 * and, from API 29, its content Uri. Videos also carry their data path and formatted duration,
 * images their orientation.
 */
public final class Photo {
    public static final Companion Companion = new Companion();

    /** Key of the picker style in use, set by the picker before it loads any media. */
    private static String sharedKey;

    private final String path;
    private final String mimeType;
    private String id;
    private Uri uri;
    private String dataPath;
    private String duration;
    private int orientation;

    public Photo(String path, String mimeType) {
        this.path = path;
        this.mimeType = mimeType;
    }

    public String getPath() {
        return path;
    }

    public String getAbsolutePath() {
        return path;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    /**
     * The content Uri: the one set by the reader, else built from the row id in the image or
     * video table.
     */
    public Uri getContentUri() {
        if (uri != null) {
            return uri;
        }
        Uri table = isVideo() ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        return Uri.withAppendedPath(table, id);
    }

    public String getDataPath() {
        return dataPath;
    }

    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /** The file extension with its dot, as ".jpg"; empty when the path has none. */
    public String getExtension() {
        int dot = path.lastIndexOf('.');
        return dot >= 0 && dot > path.lastIndexOf('/') ? path.substring(dot) : "";
    }

    public boolean isImage() {
        return mimeType != null && mimeType.startsWith("image/");
    }

    public boolean isVideo() {
        return mimeType != null && mimeType.startsWith("video/");
    }

    public static String getSharedKey() {
        return sharedKey;
    }

    public static void setSharedKey(String key) {
        sharedKey = key;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
