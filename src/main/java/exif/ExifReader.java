package exif;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;

/** Reads EXIF tags of an image file. */
public class ExifReader {
    private final ExifInterface exifInterface;

    public ExifReader(String path) throws IOException {
        exifInterface = new ExifInterface(path);
    }

    /** The tag's integer value, or defaultValue when the tag is missing or not a number. */
    public int getInt(String tag, int defaultValue) {
        return exifInterface.getAttributeInt(tag, defaultValue);
    }
}
