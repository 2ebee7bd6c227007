/*
 * Streams a file into an OkHttp request in 8192-byte chunks and counts the bytes written to report
 * progress.
 */
package app.network;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import app.callback.ResponseErrorCallback;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * Request body that streams a file and reports how much of it was written, in percent, through
 * the callback's onError.
 */
public final class FileRequestBody extends RequestBody {
    private final File file;
    private final String contentType;
    private final ResponseErrorCallback callback;

    public FileRequestBody(File file, String contentType, ResponseErrorCallback callback) {
        this.file = file;
        this.contentType = contentType;
        this.callback = callback;
    }

    @Override
    public MediaType contentType() {
        // MediaType.parse returns null for a malformed string, and the body then has no content
        // type.
        return MediaType.parse(contentType);
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long total = file.length();
        long written = 0;
        // Local, so every writeTo call, including a repeated one, reports again from its first
        // chunk.
        int lastPercent = -1;
        byte[] buffer = new byte[8192];
        try (InputStream in = new FileInputStream(file)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                sink.write(buffer, 0, read);
                written += read;
                // Example: a 20000-byte file read in full 8192-byte chunks reports 40, 81 and 100.
                // An empty file never enters the loop, so it reports nothing.
                int percent = total > 0 ? (int) (written * 100 / total) : 100;
                if (percent != lastPercent) {
                    lastPercent = percent;
                    callback.onError(percent);
                }
            }
        }
    }
}
