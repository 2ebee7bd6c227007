/*
 * Glide ResourceDecoder that casts any model to File and wraps it unchanged in a FileFetcher,
 * ignoring the requested width, height and options.
 */
package app.fileload;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;

import java.io.File;

/** Loads {@link java.io.File}s. */
public class FileModelLoader implements ResourceDecoder {

    @Override
    public Resource decode(Object model, int width, int height, Options options) {
        return createFetcher((File) model, width, height, options);
    }

    @Override
    public boolean handles(Object model, Options options) {
        // A model that is not a File fails the cast with ClassCastException instead of returning
        // false.
        return isFileReadable((File) model, options);
    }

    public boolean isFileReadable(File file, Options options) {
        // Returns true for every file, so the decoder claims all File models.
        return true;
    }

    public Resource createFetcher(File file, int width, int height, Options options) {
        return new FileFetcher(file);
    }
}
