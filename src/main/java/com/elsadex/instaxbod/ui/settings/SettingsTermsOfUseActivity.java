/*
 * Shows the terms-of-use text in a WebView and closes when the OK button is tapped. onCreate sets
 * the layout and records the screen, then passes AppUtils.loadLegalHtml the asset folder path
 * together with a callback. Whatever URL string that call hands to the callback is loaded into the
 * WebView over a transparent background. Navigator.start launches the screen with a fixed flag
 * value set on the intent.
 */
package com.elsadex.instaxbod.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.elsadex.instaxbod.ui.BaseActivity;

import com.elsadex.instaxminiLink.R;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;

import app.res2.ResourceIds;

import analytics4.ScreenTracker;

import app.image.AppUtils;

public final class SettingsTermsOfUseActivity extends BaseActivity {
    public static final SettingsTermsOfUseCompanion Navigator = new SettingsTermsOfUseCompanion(null);
    
    /**
     * Found views are stored by boxed int id. A null lookup is not cached, so a missing id is
     * looked up again the next time.
     */
    public Map viewCache = new LinkedHashMap();
    
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Orientation 1 is requested on every API level except 26, where the system default is
        // left in place.
        if (Build.VERSION.SDK_INT != 26) {
            setRequestedOrientation(1);
        }

        setContentView(R.layout.activity_settings_terms_of_use);
        new ScreenTracker().trackSettingsTermsOfUse();


        // Adapts the URL loader to Kotlin's one-argument function type: invoke casts its argument
        // to String, loads it, and returns Unit as that interface requires.
        class LoadUrlCallback extends Lambda implements Function1 {
            public final void loadUrlIntoWebView(String url) {
                final int webViewId = ResourceIds.webView;
                ((WebView)getCachedView(webViewId)).setBackgroundColor(getColor(R.color.transparent));
                ((WebView)getCachedView(webViewId)).loadUrl(url);
            }
            LoadUrlCallback() {
                super(1);
            }
    
            @Override
            public Object invoke(Object str) {
                loadUrlIntoWebView((String)str);
                return Unit.INSTANCE;
            }
        }

        AppUtils.INSTANCE.loadLegalHtml(this,
            "file:///android_asset/fg_terms/terms_of_use/",
            new LoadUrlCallback());

        final SettingsTermsOfUseActivity termsActivity = this;
        ((Button) getCachedView(ResourceIds.btnOk))
            .setOnClickListener(view -> onCloseClicked(termsActivity, view));
    }
    
    // Looks up a view by id and caches it for later calls.
    public View getCachedView(int viewId) {
        Map cacheMap = viewCache;
        View cached = (View)cacheMap.get(viewId);
        if (cached == null) {
            View found = findViewById(viewId);
            if (found != null) {
                cacheMap.put(viewId, found);
                cached = found;
            } else {
                cached = null;
            }
        }
        return cached;
    }


    /**
     * Only finishes; no result is set, so a caller gets no data back.
     */
    private static final void onCloseClicked(SettingsTermsOfUseActivity activity, View view) {
        activity.finish();
    }


    public static final class SettingsTermsOfUseCompanion {
        public SettingsTermsOfUseCompanion(DefaultConstructorMarker marker) {
            this();
        }

        private SettingsTermsOfUseCompanion() {
        }
        
        public final void start(Activity activity) {
            Intent intent = new Intent(activity, SettingsTermsOfUseActivity.class);
            // setFlags replaces any flags already on the intent rather than adding to them.
            intent.setFlags(268435456);
            activity.startActivity(intent);
        }
    
    }

}
