/*
 * Stand-in for ML Kit (on-device vision), which is not served here and needs Google Play
 * services models to run. Only the members the app calls exist. It finds nothing in any image:
 * no faces, no labels, no text.
 */
package com.google.mlkit.vision.common;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class InputImage {
    private final Uri uri;

    private InputImage(Uri uri) {
        this.uri = uri;
    }

    /** Like ML Kit, fails with IOException when the picture cannot be opened. */
    public static InputImage fromFilePath(Context context, Uri imageUri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(imageUri);
        if (in == null) {
            throw new IOException("Cannot open " + imageUri);
        }
        in.close();
        return new InputImage(imageUri);
    }
}
