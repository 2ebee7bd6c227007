/*
 * Writes bitmaps to files and supplies a temp folder for them. getTempFolder resolves ".Temp"
 * under the app's files directory, creating it when absent, and saveBitmap writes a bitmap into a
 * given folder as PNG or JPEG, chosen from the file name, and returns a file URI.
 */
package app.media2;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import kotlin.jvm.internal.Intrinsics;

public final class ImageFileStore {
    public static final ImageFileStore INSTANCE;

    /**
     * Builds filesDir, separator and name into one path; the result of mkdirs is not read, so the
     * File is returned whether or not the folder got created.
     */
    private final File getOrCreateDir(Context context, String name) {
        StringBuilder pathBuilder = new StringBuilder();
        File filesDir = context.getFilesDir();
        Intrinsics.checkNotNullExpressionValue(filesDir, "context.filesDir");
        String filePath = pathBuilder.append(filesDir.getAbsolutePath()).append(File.separator).append(name).toString();
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }

        return file;
    }

    public final Uri saveBitmap(Bitmap bitmap, File folder, String fName) {
        Intrinsics.checkNotNullParameter(bitmap, "bitmap");
        Intrinsics.checkNotNullParameter(folder, "folder");
        Intrinsics.checkNotNullParameter(fName, "fName");
        String isjpeg = fName;
        String fileName;
        // Names ending in .png or .jpg are kept; any other gets .jpg appended, e.g. "shot" becomes
        // "shot.jpg" and "shot.jpeg" becomes "shot.jpeg.jpg".
        if (fName.endsWith(".jpg")) {
            fileName = isjpeg;
        } else {
            fileName = isjpeg + ".jpg";
        }

        if (fName.endsWith(".png")) {
            fileName = isjpeg;
        }

        File fileToStore = new File(folder, fileName);

        try (OutputStream fOut = new FileOutputStream(fileToStore)) {
            if (fileName.endsWith(".png")) {
                // Quality 100 is ignored by lossless PNG and means maximum quality for JPEG.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            }

            fOut.flush();
            fOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Uri uri = Uri.fromFile(fileToStore);
        Intrinsics.checkNotNullExpressionValue(uri, "Uri.fromFile(file)");
        return uri;
    }

    public final File getTempFolder(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return this.getOrCreateDir(context, ".Temp");
    }

    private ImageFileStore() {
    }

    static {
        ImageFileStore store = new ImageFileStore();
        INSTANCE = store;
    }
}
