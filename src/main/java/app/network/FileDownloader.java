/*
 * Fetches one URL with OkHttp on a new thread and streams the body into a file at the given path.
 * It reports whole-percent progress along the way and then one completion code. Callbacks run on
 * that worker thread, not on the caller's.
 */
package app.network;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.callback.StringCallback;
import app.image.ApiResultCode;
import app.image.ErrorCode;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a URL to a file on a background thread. Progress in percent goes to onError, and the
 * end to onCompleted: OK with the saved path, or the HTTP status (or a communication error code)
 * with the path.
 */
public final class FileDownloader {
    private final String url;
    private final String path;
    private final StringCallback callback;

    public FileDownloader(String url, String path, StringCallback callback) {
        this.url = url;
        this.path = path;
        this.callback = callback;
    }

    public void start() {
        // Each call starts another thread, so calling start twice runs two downloads into the same
        // path.
        new Thread(this::download).start();
    }

    private void download() {
        Request request = new Request.Builder().url(url).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            ResponseBody body = response.body();
            // A non-2xx status or a missing body ends here with the HTTP status, before the file
            // is opened.
            if (!response.isSuccessful() || body == null) {
                callback.onCompleted(response.code(), path);
                return;
            }
            // contentLength is -1 when the server sends no length; total > 0 then fails and no
            // progress is reported.
            long total = body.contentLength();
            long done = 0;
            int lastPercent = -1;
            byte[] buffer = new byte[8192];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(new File(path))) {
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    if (total > 0) {
                        // Example: with total 20000, a first read that fills the 8192-byte buffer
                        // gives 40. Since done only grows, each percent is reported at most once.
                        int percent = (int) (done * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            callback.onError(percent);
                        }
                    }
                }
            }
            callback.onCompleted(ApiResultCode.OK.getCode(), path);
        } catch (IOException e) {
            // Network failures and file-write failures both end here with the same code.
            callback.onCompleted(ErrorCode.SERVER_COMMUNICATION_ERROR.getCode(), path);
        }
    }
}
