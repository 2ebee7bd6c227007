// Stand-in for the video composer (the device's hardware encoder puts the video over the background
// picture), which can't run on this host: every request ends in onFailure with VIDEO_SAVING_FAILED.
package video;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileNotFoundException;

import app.image.ErrorCode;

public class VideoCreator {

    public interface Callback {
        void onFailure(int code, String message);

        void onStart();

        void onSuccess(File outputFile) throws FileNotFoundException;
    }

    private final Context context;

    public VideoCreator(Context context) {
        this.context = context;
    }

    /** Composes videoFile over background into a new video named after id. */
    public void create(String id, Bitmap background, File videoFile, Callback callback) {
        callback.onStart();
        callback.onFailure(ErrorCode.VIDEO_SAVING_FAILED.getCode(), "video composing is not available on this host");
    }
}
