package exif;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

/** Reads EXIF tags of an image file. */
public class ExifReader {
    private final ExifInterface exifInterface;

    public ExifReader(String path) throws IOException {
        exifInterface = new ExifInterface(path);
    }

    /** Reads the tags from a stream (a content URI's), which it consumes. */
    public ExifReader(InputStream stream) throws IOException {
        exifInterface = new ExifInterface(stream);
    }

    /** The older stamp screen's name of {@link #getInt}. */
    public int getIntAttribute(String tag, int defaultValue) {
        return getInt(tag, defaultValue);
    }

    /** The tag's integer value, or defaultValue when the tag is missing or not a number. */
    public int getInt(String tag, int defaultValue) {
        return exifInterface.getAttributeInt(tag, defaultValue);
    }
}
