/*
 * Resizes images through native code from the WeldevikImageUtil library and writes the result either
 * to a file path the caller gives or to a new file in the app's external cache directory. Bitmap
 * input is resized into a cache file, which is then decoded back into a new Bitmap. File input
 * returns the target file. One shared instance is reached through companion.getShared(), which
 * reads sharedLazy.
 */
package jp.co.elsadex.imagepickerlibrary.jni;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import kotlin.Lazy;
import kotlin.LazyKt;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;

public final class WeldevikImageUtilWrapper {

    private final native int resizeImageFile(String file, int width, String imagePath);
    private final native int resizeBitmap(Bitmap bitmap, int width, String imagePath);
    private WeldevikImageUtilWrapper() { }
    public WeldevikImageUtilWrapper(kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this();
    }
    private static final Lazy sharedLazy;
    public static final Companion companion;
    static {
        companion = new Companion(null);
    }

    public static final Lazy getSharedLazy() {
        return sharedLazy;
    }
    /**
     * Builds the name from the current time in milliseconds, so a clock reading of 1234 gives
     * IMG_1234.jpg in the external cache directory; no file is created here.
     */
    private File createCacheFile(Context context) {
        String fileName = "IMG_" + System.currentTimeMillis() + ".jpg";
        File externalCacheDir = context.getExternalCacheDir();
        return new File((externalCacheDir != null ? externalCacheDir.getAbsolutePath() : null) + '/' + fileName);
    }
    public final Bitmap scaleBitmap(Bitmap bitmap, int width, Context context) {
        Intrinsics.checkNotNullParameter(bitmap, "bitmap");
        Intrinsics.checkNotNullParameter(context, "context");
        File imagePath = createCacheFile(context);
        String absolutePath = imagePath.getAbsolutePath();
        Intrinsics.checkNotNullExpressionValue(absolutePath, "imagePath.absolutePath");
        // The native call writes the resized image to absolutePath, and the Bitmap returned below
        // is decoded from that file, not taken from this call.
        resizeBitmap(bitmap, width, absolutePath);
        Bitmap newBitmap = BitmapFactory.decodeFile(imagePath.getAbsolutePath());
        Intrinsics.checkNotNullExpressionValue(newBitmap, "newBitmap");
        return newBitmap;
    }

    // Default-argument bridge: bit 8 of the mask means imagePath was omitted.
    public static File scaleImageFile$default(WeldevikImageUtilWrapper weldevikImageUtilWrapper, File file, int width, Context context, File imagePath, int mask, Object handler) {
        if ((mask & 8) != 0) {
            imagePath = null;
        }
        return weldevikImageUtilWrapper.scaleImageFile(file, width, context, imagePath);
    }

    public final File scaleImageFile(File file, int width, Context context, File imagePath) {
        Intrinsics.checkNotNullParameter(file, "file");
        Intrinsics.checkNotNullParameter(context, "context");
        // A null target falls back to a fresh cache file, which is also the path taken through
        // scaleImageFile$default when imagePath is left out.
        if (imagePath == null) {
            imagePath = createCacheFile(context);
        }
        String sourcePath = file.getAbsolutePath();
        Intrinsics.checkNotNullExpressionValue(sourcePath, "file.absolutePath");
        String targetPath = imagePath.getAbsolutePath();
        Intrinsics.checkNotNullExpressionValue(targetPath, "imagePath.absolutePath");
        resizeImageFile(sourcePath, width, targetPath);
        // Returns the target, whether supplied or generated, so callers can read the resized image
        // from it.
        return imagePath;
    }

    static final class SingletonHolder {

        private static final WeldevikImageUtilWrapper instance;
        public static final SingletonHolder holderInstance;

        static {
            // Both fields are set when SingletonHolder is first initialized, which happens when
            // SharedInitializer.a() reads holderInstance.
            holderInstance = new SingletonHolder();
            instance = new WeldevikImageUtilWrapper(null);
        }
        private SingletonHolder() { }
        public final WeldevikImageUtilWrapper getInstance() {
            return instance;
        }

    }

    public static final class Companion {

        static final kotlin.reflect.KProperty[] delegates;

        static {
            PropertyReference1Impl sharedProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Companion.class), "shared", "getShared()Ljp/co/elsadex/imagepickerlibrary/jni/WeldevikImageUtilWrapper;");
            delegates = new kotlin.reflect.KProperty[]{Reflection.property1(sharedProperty)};
        }
        private Companion() {
        }
        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
        public final WeldevikImageUtilWrapper getShared() {
            Lazy lazy = getSharedLazy();
            kotlin.reflect.KProperty kProperty = delegates[0];
            return (WeldevikImageUtilWrapper) lazy.getValue();
        }
    }
    static {
        // The library has to load before any native method runs, and sharedLazy is assigned only
        // after the load.
        System.loadLibrary("WeldevikImageUtil");
        sharedLazy = LazyKt.lazy(SharedInitializer.initializer);
    }

}
