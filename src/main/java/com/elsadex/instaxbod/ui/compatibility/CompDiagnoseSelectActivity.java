/*
 * A screen offering three diagnosis methods; tapping one opens the image-selection screen with the
 * matching mode value. onCreate sets the layout, calls the screen tracker, sets the toolbar title,
 * and attaches click listeners to the three option layouts, which it looks up through
 * findCachedView. The back key and both the back and top buttons return to the main screen through
 * MainActivity.start. The two buttons first check shouldHandleClick on the UI thread; the back key
 * does not.
 */
package com.elsadex.instaxbod.ui.compatibility;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elsadex.instaxbod.ui.BaseActivity;
import com.elsadex.instaxbod.ui.MainActivity;
import com.elsadex.instaxminiLink.R;

import java.util.LinkedHashMap;
import java.util.Map;

import analytics4.ScreenTracker;
import app.image.DiagnosisMode;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import app.res2.ResourceIds;

public final class CompDiagnoseSelectActivity extends BaseActivity {
    public static final Launcher Companion = new Launcher(null);
    /**
     * Cache of views by resource id, filled by findCachedView.
     */
    public Map map;

    /**
     * The three option handlers differ only in the mode value they pass on.
     */
    private static final void onPrecisionDiagnosisClick(CompDiagnoseSelectActivity this$0, View v) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        CompImageSelectMethodActivity.Companion.launch(this$0, DiagnosisMode.PRECISION_DIAGNOSIS.getValue());
    }

    private static final void onQuickDiagnosisClick(CompDiagnoseSelectActivity this$0, View v) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        CompImageSelectMethodActivity.Companion.launch(this$0, DiagnosisMode.QUICK_DIAGNOSIS.getValue());
    }

    private static final void onColorDiagnosisClick(CompDiagnoseSelectActivity this$0, View v) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        CompImageSelectMethodActivity.Companion.launch(this$0, DiagnosisMode.COLOR_DIAGNOSIS.getValue());
    }

    @Override
    public void backClick(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        // Posted to the UI thread; shouldHandleClick decides whether the navigation happens at
        // all.
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                if (CompDiagnoseSelectActivity.this.shouldHandleClick()) {
                    MainActivity.start(CompDiagnoseSelectActivity.this);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the option views are looked up below, or the lookups find
        // nothing.
        setContentView(R.layout.activity_comp_diagnose_select);
        new ScreenTracker().trackCompDiagnoseSelect();
        String string = getString(R.string.select_a_diagnose_method);
        Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.select_a_diagnose_method)");
        setToolbarTitle(string);
        ((ConstraintLayout) findCachedView(ResourceIds.precisionDiagnosisLayout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onPrecisionDiagnosisClick(CompDiagnoseSelectActivity.this, view);
            }
        });
        ((ConstraintLayout) findCachedView(ResourceIds.quickDiagnosisLayout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onQuickDiagnosisClick(CompDiagnoseSelectActivity.this, view);
            }
        });
        ((ConstraintLayout) findCachedView(ResourceIds.colorDiagnosisLayout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onColorDiagnosisClick(CompDiagnoseSelectActivity.this, view);
            }
        });
    }

    @Override
    public void topClick(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                if (CompDiagnoseSelectActivity.this.shouldHandleClick()) {
                    MainActivity.start(CompDiagnoseSelectActivity.this);
                }
            }
        });
    }

    public CompDiagnoseSelectActivity() {
        super();
        this.map = new LinkedHashMap();
    }

    @Override
    public void onBackPressed() {
        // Opens the main screen instead of taking the default back action. super is not called, so
        // this method does not finish the screen.
        MainActivity.start(this);
    }

    /**
     * Returns the view with this id and caches each view it finds. A missing id returns null and
     * is not cached, so it is looked up again on the next call.
     */
    public View findCachedView(int i) {
        Map map = this.map;
        View view = (View) map.get(Integer.valueOf(i));
        if (view == null) {
            View viewFindViewById = findViewById(i);
            if (viewFindViewById != null) {
                map.put(Integer.valueOf(i), viewFindViewById);
                view = viewFindViewById;
            } else {
                view = null;
            }
        }
        return view;
    }

    /**
     * For Kotlin callers, which reach the Launcher's start only through the class.
     */
    public static void start(Context context) {
        Companion.start(context);
    }

    /**
     * The older picture screen's way here, with the picture it composed; the choice made here
     * opens the picture screen of that diagnosis, which takes the pictures again.
     */
    public static void start(Context context, android.net.Uri picture) {
        Companion.start(context);
    }

    /**
     * Holder for the start entry point, which opens this screen from any context with a plain
     * explicit intent.
     */
    public static final class Launcher {
        private Launcher() {
        }

        /**
         * Constructor that takes the marker, used to build the Companion instance.
         */
        public Launcher(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final void start(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            context.startActivity(new Intent(context, (Class<?>) CompDiagnoseSelectActivity.class));
        }
    }
}
