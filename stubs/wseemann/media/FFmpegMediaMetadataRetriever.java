/*
 * Stand-in for FFmpegMediaMetadataRetriever (com.github.wseemann:FFmpegMediaMetadataRetriever),
 * whose Android native libraries can't load here. It hands each call on to Android's own
 * MediaMetadataRetriever, translating the FFmpeg metadata keys the app reads.
 */
package wseemann.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

public class FFmpegMediaMetadataRetriever {
    public static final String METADATA_KEY_DURATION = "duration";
    public static final String METADATA_KEY_VIDEO_WIDTH = "video_width";
    public static final String METADATA_KEY_VIDEO_HEIGHT = "video_height";
    public static final String METADATA_KEY_VIDEO_ROTATION = "rotate";

    private final MediaMetadataRetriever retriever = new MediaMetadataRetriever();

    public void setDataSource(Context context, Uri uri) throws IllegalArgumentException {
        retriever.setDataSource(context, uri);
    }

    public void setDataSource(String path) throws IllegalArgumentException {
        retriever.setDataSource(path);
    }

    /** The value for an FFmpeg key, or null when the key is unknown or the value absent. */
    public String extractMetadata(String key) {
        switch (key) {
            case METADATA_KEY_DURATION:
                return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            case METADATA_KEY_VIDEO_WIDTH:
                return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            case METADATA_KEY_VIDEO_HEIGHT:
                return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            case METADATA_KEY_VIDEO_ROTATION:
                return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            default:
                return null;
        }
    }

    /** The FFmpeg seek options (0 previous sync, 1 next sync, 2 closest sync, 3 closest) equal Android's. */
    public Bitmap getScaledFrameAtTime(long timeUs, int option, int width, int height) {
        return retriever.getScaledFrameAtTime(timeUs, option, width, height);
    }

    public void release() {
        try {
            retriever.release();
        } catch (Exception ignored) {
            // The FFmpeg retriever's release throws nothing.
        }
    }
}
