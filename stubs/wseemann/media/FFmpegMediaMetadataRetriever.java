/*
 * Stand-in for FFmpegMediaMetadataRetriever (com.github.wseemann:FFmpegMediaMetadataRetriever),
 * whose Android native libraries can't load here. It hands each call on to Android's own
 * MediaMetadataRetriever, translating the FFmpeg metadata keys the app reads. A Motion-JPEG AVI
 * (what the AR camera's recorder writes), which FFmpeg reads and the platform's retriever here
 * does not, it reads itself: duration, size and the frame at a time.
 */
package wseemann.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class FFmpegMediaMetadataRetriever {
    public static final String METADATA_KEY_DURATION = "duration";
    public static final String METADATA_KEY_VIDEO_WIDTH = "video_width";
    public static final String METADATA_KEY_VIDEO_HEIGHT = "video_height";
    public static final String METADATA_KEY_VIDEO_ROTATION = "rotate";

    private final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    /** The JPEG frames of a Motion-JPEG AVI source, in order; null for other sources. */
    private List<byte[]> aviFrames;
    private int aviMicrosPerFrame;
    private int aviWidth;
    private int aviHeight;

    public void setDataSource(Context context, Uri uri) throws IllegalArgumentException {
        if ((uri.getScheme() == null || "file".equals(uri.getScheme())) && uri.getPath() != null && readAvi(uri.getPath())) {
            return;
        }
        retriever.setDataSource(context, uri);
    }

    public void setDataSource(String path) throws IllegalArgumentException {
        if (readAvi(path)) {
            return;
        }
        retriever.setDataSource(path);
    }

    /** Reads a RIFF AVI file's main header and its video chunks ("00dc"); false if it is no AVI. */
    private boolean readAvi(String path) {
        try {
            File file = new File(path);
            if (!file.isFile() || file.length() < 12) {
                return false;
            }
            ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
            if (!"RIFF".equals(fourcc(b, 0)) || !"AVI ".equals(fourcc(b, 8))) {
                return false;
            }
            List<byte[]> frames = new ArrayList<>();
            int at = 12;
            while (at + 8 <= b.limit()) {
                String id = fourcc(b, at);
                int size = b.getInt(at + 4);
                if ("LIST".equals(id)) {
                    at += 12; // into the list: hdrl, strl and movi hold the chunks read here
                    continue;
                }
                if ("avih".equals(id)) {
                    aviMicrosPerFrame = b.getInt(at + 8);
                    aviWidth = b.getInt(at + 8 + 32);
                    aviHeight = b.getInt(at + 8 + 36);
                } else if ("00dc".equals(id) && size > 0 && at + 8 + size <= b.limit()) {
                    byte[] jpeg = new byte[size];
                    b.position(at + 8);
                    b.get(jpeg);
                    frames.add(jpeg);
                } else if ("idx1".equals(id)) {
                    break;
                }
                at += 8 + size + (size & 1);
            }
            aviFrames = frames;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static String fourcc(ByteBuffer b, int at) {
        return new String(new char[]{(char) b.get(at), (char) b.get(at + 1), (char) b.get(at + 2), (char) b.get(at + 3)});
    }

    /** The value for an FFmpeg key, or null when the key is unknown or the value absent. */
    public String extractMetadata(String key) {
        if (aviFrames != null) {
            switch (key) {
                case METADATA_KEY_DURATION:
                    return String.valueOf((long) aviFrames.size() * aviMicrosPerFrame / 1000);
                case METADATA_KEY_VIDEO_WIDTH:
                    return String.valueOf(aviWidth);
                case METADATA_KEY_VIDEO_HEIGHT:
                    return String.valueOf(aviHeight);
                default:
                    return null;
            }
        }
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
        if (aviFrames != null) {
            if (aviFrames.isEmpty() || width <= 0 || height <= 0) {
                return null;
            }
            // Every frame of a Motion-JPEG stream is a sync frame: the one showing at that time.
            int index = (int) Math.min(aviFrames.size() - 1, Math.max(0, timeUs / Math.max(1, aviMicrosPerFrame)));
            byte[] jpeg = aviFrames.get(index);
            Bitmap frame = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            return frame == null ? null : Bitmap.createScaledBitmap(frame, width, height, true);
        }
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
