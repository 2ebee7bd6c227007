// Stand-in for the closed image-enhancement SDK (auto filter), which can't be had: returns the picture unchanged.
package com.elsadex.instaxshare.i2fdia;

import android.content.Context;
import android.graphics.Bitmap;

import enhancement.EnhancementMode;

public class ImageEnhancement {

    /** Enhances bitmap with the parameters under dataDirPath; the stand-in returns bitmap itself. */
    public Bitmap a(Context context, String dataDirPath, EnhancementMode mode, byte[] exifData, Bitmap bitmap) {
        return bitmap;
    }
}
