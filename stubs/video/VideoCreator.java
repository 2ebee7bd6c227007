// Stand-in for the video composer (the device's hardware encoder puts the video over the background
// picture), which can't run on this host. It lays nothing over the video: the output, <id>.mp4 in
// the app's cache, is the given video as it is. onFailure with VIDEO_SAVING_FAILED only when that
// file can't be written.
package video;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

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

    /** Writes videoFile, as it is, to a new video named after id; background is not laid over it. */
    public void create(String id, Bitmap background, File videoFile, Callback callback) throws FileNotFoundException {
        callback.onStart();
        File outputFile = new File(context.getCacheDir(), id + ".mp4");
        try {
            Files.copy(videoFile.toPath(), outputFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            callback.onFailure(ErrorCode.VIDEO_SAVING_FAILED.getCode(), "video not written: " + e);
            return;
        }
        callback.onSuccess(outputFile);
    }
}
