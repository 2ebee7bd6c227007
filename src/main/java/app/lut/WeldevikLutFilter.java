/*
 * Recolors bitmaps through a full 24-bit lookup table in which each RGB value indexes one
 * replacement color. The shared instance comes from Companion.getInstance, whose lazy value
 * InstanceInitializer takes from SingletonHolder. Callers set a key with setApiKey, load a table
 * from an asset, then call applyLut. Loading and applying both pass the key to the license
 * validator first, and isLoaded reports whether a load finished. reset drops the table, so
 * applyLut needs a new load after it.
 */
package app.lut;

import android.content.Context;
import android.graphics.Bitmap;

import com.elsadex.instaxlicence.WeldevikLicenseValidator;

import kotlin.Lazy;
import kotlin.LazyKt;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public final class WeldevikLutFilter {
    /**
     * 256 * 256 * 256 = 16,777,216 entries, one per RGB value, so a loaded table takes 64 MiB of
     * ints.
     */
    private final int TABLE_SIZE = 256 * 256 * 256;

    private static final Lazy lazyInstance = LazyKt.lazy(InstanceInitializer.INSTANCE);

    private boolean licensed;

    private String apiKey;

    private int[] lut;

    public static final Companion Companion = new Companion(null);

    static final class SingletonHolder {
        public static final SingletonHolder INSTANCE = new SingletonHolder();
        private final static WeldevikLutFilter instance = new WeldevikLutFilter(null);

        private SingletonHolder() {

        }

        public final WeldevikLutFilter getInstance() {
            return instance;
        }
    }

    public static final class Companion {
        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {

        }

        public final WeldevikLutFilter getInstance() {
            Lazy lazy = WeldevikLutFilter.getLazyInstance();
            return (WeldevikLutFilter)lazy.getValue();
        }
    }

    private WeldevikLutFilter() {
    }

    public WeldevikLutFilter(kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this();
    }

    /**
     * A non-zero checkLicense code is returned unchanged and lut is left as it was. Otherwise a
     * fresh table is filled in file order, so entry n is the color for RGB key n. On IOException
     * it returns 2002, with lut already replaced by the partly filled array and licensed
     * unchanged.
     */
    private final int loadLut(Context context, InputStream input) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        int result = checkLicense(context);
        if (result == 0) {
            this.lut = new int[TABLE_SIZE];

            try {
                BufferedInputStream bis = new BufferedInputStream(input);
                byte[] buffer = new byte[1024];
                int read = bis.read(buffer);

                int index = 0;
                for (; read != -1; read = bis.read(buffer)) {
                    // each table entry takes four bytes: one skipped, then red, green and blue
                    for (int pos = 0; pos < read; pos += 4) {
                        // The masks strip sign extension: byte 0xFF (-1) shifted left 16 is
                        // 0xFFFF0000, and the mask leaves 0x00FF0000. Alpha stays 0 here because
                        // applyLut adds it.
                        lut[index] = buffer[pos + 1] << 16 & 0xff0000;
                        lut[index] += buffer[pos + 2] << 8 & 0xff00;
                        lut[index] += buffer[pos + 3] & 0xff;
                        index++;
                    }
                }

                bis.close();

                input.close();
                result = 0;
                this.licensed = true;
            } catch (IOException exception) {
                exception.printStackTrace();
                result = 2002;
            }
        }

        return result;
    }

    /**
     * Without a key it returns 2006 and never calls the validator; otherwise the validator's code
     * passes through, and callers treat only 0 as success.
     */
    private final int checkLicense(Context context) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        int result;
        String auth = this.apiKey;
        if (auth != null) {
            result = WeldevikLicenseValidator.Companion.validate(context, auth, "3DLutSDK");
        } else {
            result = 2006;
        }

        return result;
    }

    public final int loadDefaultLut(Context context) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return this.loadLutFromAssets(context, "20210212_3DLUT.bin");
    }

    /**
     * A failure to open the asset also gives 2002, the same code as a read failure inside loadLut.
     */
    public final int loadLutFromAssets(Context context, String fileName) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        int result;
        try {
            InputStream input = context.getAssets().open(fileName);
            result = this.loadLut(context, input);
        } catch (IOException exception) {
            exception.printStackTrace();
            result = 2002;
        }

        return result;
    }



    /**
     * Needs a loaded table, since lut is indexed directly and is null before loading and after
     * reset, and the license is checked on every call. The low 24 bits of each pixel are the key:
     * 0x80102030 uses entry 0x102030 = 1,056,816. Input alpha is dropped, and every output pixel
     * is opaque in a new ARGB_8888 bitmap.
     */
    public final Bitmap applyLut(Context context, Bitmap input) throws Exception {
        int auth = this.checkLicense(context);
        if (auth != 0) {
            throw new Exception("License error(" + auth + ')');
        } else {
            int width = input.getWidth();
            int height = input.getHeight();
            int[] pixels = new int[width * height];
            input.getPixels(pixels, 0, width, 0, 0, width, height);

            int x;
            int y;
            for(y = 0; y < height; ++y) {
                for(x = 0; x < width; ++x) {
                    int pos = y * width + x;
                    int key = pixels[pos] & 16777215;
                    pixels[pos] = this.lut[key] | 0xff000000;
                }
            }


            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);



            return bitmap;
        }
    }

    public final void setApiKey(String apiKey) {

        this.apiKey = apiKey;
    }

    /**
     * After this, isLoaded reports false until the next successful load.
     */
    public final void reset() {
        this.licensed = false;
        this.lut = null;
    }

    public static final Lazy getLazyInstance() {
        return lazyInstance;
    }

    public final boolean isLoaded() {
        return this.licensed;
    }
}
