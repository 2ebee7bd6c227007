/*
 * Shows a Bluetooth connection help screen that counts how often its help link opens an external
 * page and hands that count back to the caller. Navigator.start opens it with
 * startActivityForResult, and each tap on the help link row raises faqVisitCount and fires a VIEW
 * intent for the help URL string. The count survives recreation through the saved-instance bundle.
 * Back and the close icon both return it as an extra under VISIT_COUNT_KEY with result code
 * RESULT_CODE.
 */
package com.elsadex.instaxbod.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.elsadex.instaxminiLink.R;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;

import app.res2.ResourceIds;

import analytics4.ScreenTracker;

public final class BtConnectionHelpActivity extends AppCompatActivity {
    public static final BtConnectionHelpCompanion Navigator = new BtConnectionHelpCompanion(null);
    private static final String VISIT_COUNT_KEY;
    private static final int RESULT_CODE;
    private int faqVisitCount;
    
    /**
     * Views are keyed by their boxed int id. Only non-null lookups are stored, so an id missing
     * from the layout is searched again on every call.
     */
    public Map viewCache = new LinkedHashMap();
    
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // On first launch the bundle is null and the count starts at zero. After recreation it
        // resumes from the value written in onSaveInstanceState.
        if (bundle != null) {
            faqVisitCount = bundle.getInt(VISIT_COUNT_KEY, 0);
        }
        setContentView(R.layout.activity_bt_connection_help);
        new ScreenTracker().trackBtConnectionHelp();
        overridePendingTransition(R.anim.slide_from_bottom_up, R.anim.slide_to_bottom_down);

        final BtConnectionHelpActivity helpActivity = this;
        ((ConstraintLayout)findCachedView(ResourceIds.layoutHelpLink)).setOnClickListener(view -> onHelpLinkClicked(helpActivity, view));
        ((ImageView)findCachedView(ResourceIds.imgClose)).setOnClickListener(view -> onCloseClicked(helpActivity, view));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(VISIT_COUNT_KEY, faqVisitCount);
    }

    public static final String getVisitCountKey() {
        return VISIT_COUNT_KEY;
    }

    public static final int getResultCode() {
        return RESULT_CODE;
    }

    // Returns how many times the help page was opened to the calling activity.
    private final void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra(VISIT_COUNT_KEY, faqVisitCount);
        // Callers should compare against getResultCode(), which is 1001, rather than RESULT_OK,
        // and read the count with getVisitCountKey().
        setResult(RESULT_CODE, intent);
        finish();
    }
    
    // Looks up a view by id and caches it for later calls.
    public View findCachedView(int viewId) {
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
    
    @Override
    public void onBackPressed() {
        // Back goes through finishWithResult, so the count reaches the caller whether the user
        // presses back or taps the close icon.
        finishWithResult();
    }

    private static final void onHelpLinkClicked(BtConnectionHelpActivity activity, View view) {
        // Incremented on each tap, so two taps before closing return 2.
        activity.faqVisitCount++;

        Intent intent = new Intent("android.intent.action.VIEW",
            Uri.parse(activity.getString(R.string.bluetoothLink2HelpUrl)));
        activity.startActivity(intent);
    }


    private static final void onCloseClicked(BtConnectionHelpActivity activity, View view) {
        activity.finishWithResult();
    }


    public static final class BtConnectionHelpCompanion {
        /**
         * The marker argument is ignored and the call delegates to the private constructor; the
         * static Navigator field passes null.
         */
        public BtConnectionHelpCompanion(DefaultConstructorMarker marker) {
            this();
        }

        private BtConnectionHelpCompanion() {
        }
        
        public final void start(Activity activity, int requestCode) {
            activity.startActivityForResult(new Intent(activity, BtConnectionHelpActivity.class), requestCode);
        }
    

        public final String getVisitCountKey() {
            return BtConnectionHelpActivity.getVisitCountKey();
        }
    
        public final int getResultCode() {
            return BtConnectionHelpActivity.getResultCode();
        }
        
    }
    static {
        String str = "faqVisitCount";
        VISIT_COUNT_KEY = str;
        RESULT_CODE = 1001;
    }
}
