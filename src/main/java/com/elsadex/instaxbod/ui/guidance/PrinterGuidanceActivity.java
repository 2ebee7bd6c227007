/*
 * Shows a power-on animation for the chosen printer model, then lets the user continue to
 * Bluetooth connection or skip to the main screen. The launcher passes the printer type as an int
 * extra under "printerType", which loadAnimation reads back to pick an animation drawable that
 * Glide loads into the cached view. The next button asks the base class to check location
 * permissions before starting the Bluetooth connection screen for a result. Any result returned
 * for that request code closes this screen and opens the main screen; skip opens it directly.
 */
package com.elsadex.instaxbod.ui.guidance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.elsadex.instaxbod.ui.BaseActivity;
import com.elsadex.instaxbod.ui.MainActivity;
import com.elsadex.instaxbod.ui.settings.BtConnectionActivity;
import com.elsadex.instaxminiLink.R;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;

import printer.PrinterType;

import res.ViewIds;

import analytics3.ScreenType;

import analytics4.ScreenTracker;

public final class PrinterGuidanceActivity extends BaseActivity {
    public static final Launcher launcher = new Launcher(null);
    public Map views = new LinkedHashMap();

    public static final class Launcher {
        private Launcher() {
        }

        public Launcher(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Stores the type's int value under "printerType", the same key loadAnimation reads; a
         * null type fails the check first.
         */
        public final void launch(Context context, PrinterType selectedPrinterType) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(selectedPrinterType, "selectedPrinterType");
            Intent intent = new Intent(context, PrinterGuidanceActivity.class);
            intent.putExtra("printerType", selectedPrinterType.getValue());
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer_guidance_animation);
        new ScreenTracker().trackPrinterGuidance();
        loadAnimation();
    }

    private final void loadAnimation() {
        // A missing extra falls back to the UNKNOWN value, which fromValue maps back to a printer
        // type.
        PrinterType printerType = PrinterType.Companion.fromValue(getIntent().getIntExtra("printerType", PrinterType.UNKNOWN.getValue()));
        int drawableId;
        // Link 1 and Link 2 get their own animations; any other type, including UNKNOWN, shows the
        // placeholder, which Glide also shows while the load is pending.
        switch (printerType) {
            case WELDEVIK_MINI_LINK:
                drawableId = R.drawable.anim_link1on;
                break;
            case WELDEVIK_MINI_LINK2:
                drawableId = R.drawable.anim_link2on;
                break;
            default:
                drawableId = R.drawable.place_holder;
                break;
        }
        ((RequestBuilder) Glide.with(this).load(drawableId).placeholder(R.drawable.place_holder)).into((ImageView) findViewCached(ViewIds.guidanceAnimation));
    }

    /**
     * Ignored unless shouldHandleClick() returns true; opening the Bluetooth screen is handed to
     * checkLocationPermissions as a deferred action tagged "btnSettings", so it runs only when
     * that method invokes it.
     */
    public final void onNxtBtnClicked(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        if (shouldHandleClick()) {
            final class OpenSettingsAction extends Lambda implements Function0 {
                OpenSettingsAction() {
                    super(0);
                }

                @Override
                public Object invoke() {
                    openSettings();
                    return Unit.INSTANCE;
                }

                public final void openSettings() {
                    BtConnectionActivity.Companion.startForResult(PrinterGuidanceActivity.this, ScreenType.INITAL_SETTINGS);
                }
            }
            checkLocationPermissions("btnSettings", new OpenSettingsAction());
        }
    }

    /**
     * Not gated by shouldHandleClick; it opens the main screen and closes this one.
     */
    public final void onSkipBtnClicked(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        MainActivity.start(this);
        finish();
    }

    /**
     * The result code and data are ignored: any result for the Bluetooth request code, whether
     * success or cancel, finishes this screen and opens the main screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == BtConnectionActivity.Companion.getRequestCode()) {
            finish();
            MainActivity.start(this);
        }
    }

    // Looks views up by id once and caches them
    @Override
    public View findViewCached(int i) {
        // The int id is autoboxed to the map key; ids that are not found are not cached.
        Map map = this.views;
        View view = (View) map.get(i);
        if (view == null) {
            view = findViewById(i);
            if (view != null) {
                map.put(i, view);
            } else {
                view = null;
            }
        }
        return view;
    }
}
