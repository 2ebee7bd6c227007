/*
 * Downloads each font family named in the textedit_fonts_list resource, one after another, through
 * the Google Play services downloadable-fonts provider. start() creates a fonts_download
 * HandlerThread, gathers the names into an ArraySet and loads the first. Each family that is found
 * available, returns no fonts, or is finished by the async callback leads to loadNextFamily().
 * When the index passes the last entry, preferences record the fonts as synced and the thread's
 * looper is stopped.
 */
package app.image;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;

import com.elsadex.instaxbod.WeldevikApplication;
import com.elsadex.instaxminiLink.R;

import java.util.Arrays;
import java.util.Collection;

import androidx.collection.ArraySet;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class FontLoader {
    private final Context context;
    /**
     * Duplicate names collapse here, and valueAt() follows the set's own order, which need not
     * match the resource array.
     */
    private ArraySet<String> familyNames;
    /**
     * Hosts the requestFont callbacks; if a download is needed before start() has created it, the
     * Kotlin uninitialized-property exception is thrown.
     */
    private Handler handler;
    private int index;

    public FontLoader(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    private final void loadFamily(String str) {
        FontRequest request;
        if (str != null) {
            // The request is checked against the provider certificates in the referenced array
            // resource.
            request = new FontRequest("com.google.android.gms.fonts", "com.google.android.gms", str, R.array.com_google_android_gms_fonts_certs);
        } else {
            request = null;
            quitThread();
        }
        // Success and failure both advance to the next family, so one failed download does not
        // stop the rest.
        FontsContractCompat.FontRequestCallback callback = new FontsContractCompat.FontRequestCallback() {
            @Override // androidx.core.provider.FontsContractCompat.FontRequestCallback
            public void onTypefaceRequestFailed(int reason) {
                FontLoader.onFontFailed(FontLoader.this);
            }

            @Override // androidx.core.provider.FontsContractCompat.FontRequestCallback
            public void onTypefaceRetrieved(Typeface typeface) {
                Intrinsics.checkNotNullParameter(typeface, "typeface");
                FontLoader.onFontFailed(FontLoader.this);
            }
        };
        if (request != null) {
            FontsContractCompat.FontFamilyResult result;
            try {
                // Blocking provider query on the calling thread; a missing provider package stops
                // the thread and is rethrown unchecked.
                result = FontsContractCompat.fetchFonts(this.context, null, request);
            } catch (PackageManager.NameNotFoundException e) {
                quitThread();
                throw new RuntimeException(e);
            }
            Intrinsics.checkNotNullExpressionValue(result, "fetchFonts(context, null, request)");
            FontsContractCompat.FontInfo[] fonts = result.getFonts();
            Intrinsics.checkNotNullExpressionValue(fonts, "it.fonts");
            if (fonts.length != 0) {
                // A non-zero result code means the font is not available locally yet, so request a download
                if (result.getFonts()[0].getResultCode() != 0) {
                    Context context = this.context;
                    Handler handler = this.handler;
                    if (handler == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mHandler");
                        handler = null;
                    }
                    // Returns at once; the chain continues when the callback fires on the
                    // handler's thread.
                    FontsContractCompat.requestFont(context, request, callback, handler);
                    return;
                } else {
                    // Fonts already available, or no fonts returned, move on directly, so such
                    // families are loaded through nested loadFamily() and loadNextFamily() calls
                    // on one thread.
                    loadNextFamily();
                    return;
                }
            }
            loadNextFamily();
        }
    }

    /**
     * quitSafely() lets messages already due run and drops later ones; nothing happens before
     * start() creates a handler.
     */
    private void quitThread() {
        if (this.handler != null) {
            this.handler.getLooper().quitSafely();
        }
    }

    public static final void onFontFailed(FontLoader fontLoader) {
        fontLoader.loadNextFamily();
    }

    private final void loadNextFamily() {
        ArraySet<String> familySet = null;
        // Incremented first, so on a fresh loader with three names start() loads index 0, these
        // calls load 1 and 2, and the call reaching 3 marks the fonts synced.
        int i = this.index + 1;
        this.index = i;
        ArraySet<String> currentSet = this.familyNames;
        if (currentSet == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mFamilyNameSet");
            currentSet = null;
        }
        if (i < currentSet.size()) {
            ArraySet<String> nextSet = this.familyNames;
            if (nextSet == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mFamilyNameSet");
            } else {
                familySet = nextSet;
            }
            loadFamily(familySet.valueAt(this.index));
            return;
        }
        WeldevikApplication.Companion.getPreferences().setDownloadableFontsSynced(true);
        quitThread();
    }

    public final void start() {
        quitThread();
        HandlerThread handlerThread = new HandlerThread("fonts_download");
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper());
        ArraySet<String> familySet = new ArraySet<>();
        this.familyNames = familySet;
        String[] stringArray = this.context.getResources().getStringArray(R.array.textedit_fonts_list);
        Intrinsics.checkNotNullExpressionValue(stringArray, "context.resources.getStr…rray.textedit_fonts_list)");
        familySet.addAll((Collection) CollectionsKt.listOf(Arrays.copyOf(stringArray, stringArray.length)));
        ArraySet<String> currentSet = this.familyNames;
        if (currentSet == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mFamilyNameSet");
            currentSet = null;
        }
        loadFamily(currentSet.valueAt(this.index));
    }
}
