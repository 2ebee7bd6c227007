/*
 * Lets the user pick one of two printer types, either during startup or when opened from settings,
 * and stores the choice in the app preferences. The intent's isFromSettingsScreen extra drives two
 * methods. updateScreenForMode sets the titles, the visible controls and the preselected image.
 * onOkBtnClick saves a changed type, may reset the session, logs analytics and, in startup mode
 * only, routes to guidance or the main screen. Taps on the two printer images go through
 * selectPrinterType, which keeps selectedPrinterType and the highlighted image in step and enables
 * OK, and back presses end in finishAffinity.
 */
package com.elsadex.instaxbod.ui.startupscreens;

import analytics3.AnalyticsLogger;
import analytics3.LinkTarget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.constraintlayout.widget.Group;

import com.elsadex.instaxbod.WeldevikApplication;
import com.elsadex.instaxbod.ui.BaseActivity;
import com.elsadex.instaxbod.ui.MainActivity;
import com.elsadex.instaxbod.ui.guidance.PrinterGuidanceActivity;
import com.elsadex.instaxminiLink.R;

import app.analytics.AnalyticsTracker;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;

import app.weldevik.state.LinkType;
import app.weldevik.state.SettingsEvent;

import printer.PrinterType;

import app.res2.ResourceIds;

import kotlin.text.StringsKt;

import analytics4.EventJsonStore;
import analytics4.ScreenTracker;

import app.image.AppUtils;
import app.image.ViewExtensions;

public final class PrinterTypeSelectionActivity extends BaseActivity {
    public static final PrinterTypeSelectionCompanion Navigator = new PrinterTypeSelectionCompanion(null);
	/**
	 * Stays UNKNOWN until an image is tapped, so pressing OK without a tap counts as no change.
	 */
	private PrinterType selectedPrinterType = PrinterType.UNKNOWN;
    
    public Map viewCache = new LinkedHashMap();
    
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_printer_type_selection);
        new ScreenTracker().trackPrinterTypeSelection();
        updateScreenForMode();

		final PrinterTypeSelectionActivity activity = this;
		((ImageView) findViewCached(ResourceIds.imgMiniLink)).setOnClickListener(view ->
		onWeldevikMiniLinkClicked(activity, view) );

		((ImageView) findViewCached(ResourceIds.imgMiniLink2)).setOnClickListener(view ->
		onWeldevikMiniLink2Clicked(activity, view) );

        registerBackHandler();
    }

    private static final void onWeldevikMiniLinkClicked(PrinterTypeSelectionActivity activity, View view) {
        activity.selectPrinterType(PrinterType.WELDEVIK_MINI_LINK);
    }

    private static final void onWeldevikMiniLink2Clicked(PrinterTypeSelectionActivity activity, View view) {
        activity.selectPrinterType(PrinterType.WELDEVIK_MINI_LINK2);
    }

    // Back navigation leaves the whole task.
    private final void registerBackHandler() {
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finishAffinity();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
		}
    @Override
    public void onBackPressed() {
        // Forwarding to the dispatcher runs the callback from registerBackHandler, so every back
        // press ends in finishAffinity.
        getOnBackPressedDispatcher().onBackPressed();
		}
    
    // Looks up a view by id and caches it for later calls.
    @Override
    public View findViewCached(int viewId) {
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
    
    public final void onOkBtnClick(View view) {
        // A missing extra defaults to false, which means startup mode.
        boolean isFromSettingsScreen = getIntent().getBooleanExtra("isFromSettingsScreen", false);
        // A change needs a real selection that differs from the stored type. In startup mode
        // updateScreenForMode has already reset the stored type to UNKNOWN, so any tapped choice
        // counts. In settings mode, tapping the current type again gives false and nothing is
        // saved.
        boolean didChange = selectedPrinterType != PrinterType.UNKNOWN
            && WeldevikApplication.Companion.getPreferences().getPrinterType() != selectedPrinterType;

        if (didChange) {
            WeldevikApplication.Companion weldevikApp = WeldevikApplication.Companion;
            // The session is reset when a known printer with a saved device was in use before, or
            // whenever the new choice is MINI_LINK2. For example, moving from an unset type with
            // no saved device to MINI_LINK keeps the session.
            boolean hasSavedPrinter =
                (weldevikApp.getPreferences().getPrinterType() != PrinterType.UNKNOWN) && weldevikApp.getPreferences().getSavedPrinter() != null;
            boolean isLinkType2 = selectedPrinterType == PrinterType.WELDEVIK_MINI_LINK2;

            if (hasSavedPrinter || isLinkType2) {
                AppUtils.instance.resetSession();
            }
            weldevikApp.getPreferences().setPrinterType(selectedPrinterType);
            AnalyticsTracker.INSTANCE.trackPrinterType(selectedPrinterType);
            setResult(RESULT_OK, getIntent());
            {
                AnalyticsLogger logger = AnalyticsLogger.Companion.getInstance();
                logger.updateUserProperties();
                // A stored type value of 1 maps to LINK2; any other value maps to LINK.
                LinkTarget target = weldevikApp.getPreferences().getPrinterType().getValue() == 1
                    ? LinkTarget.LINK2
                    : LinkTarget.LINK;
                // Settings mode logs the app-mode change, while startup mode instead refreshes the
                // stored app settings through EventJsonStore.
                if (isFromSettingsScreen) {
                    logger.logSettingsAppMode(target);
                } else {
                    EventJsonStore.Companion.getLazyInstance().updateAppSettings(this);
                }
            }
        }
		
        // Settings mode reports the selection only when it changed, then simply closes and returns
        // to whatever opened it.
        if (isFromSettingsScreen) {
            if (didChange) {
                trackPrinterSelection();
            }
        }
        else {
            AnalyticsTracker.INSTANCE.trackLinkVersion();

            WeldevikApplication.Companion weldevikApp = WeldevikApplication.Companion;
            // Routing reads the stored type, not the local selection. MINI_LINK2 always goes to
            // guidance; otherwise, completed guidance leads to MainActivity and incomplete
            // guidance leads to the guidance screen.
            if (weldevikApp.getPreferences().getPrinterType() == PrinterType.WELDEVIK_MINI_LINK2) {
                PrinterGuidanceActivity.launcher.launch(this, selectedPrinterType);
            }
            else if (weldevikApp.getPreferences().isGuidanceCompleted()) {
                MainActivity.start(this);
            }
            else {
                PrinterGuidanceActivity.launcher.launch(this, selectedPrinterType);
            }
        }

        // Reached on every path, so this screen never stays under the next one.
        finish();
	}
public final void onCancelBtnClick(View view) {
        finish();
	}
    
    private final void updateScreenForMode() {
        // Settings mode shows the settings group and hides OK. Startup mode shows OK but disabled
        // until a selection is made, hides the group and clears the stored type.
        if (getIntent().getBooleanExtra("isFromSettingsScreen", false)) {
            ((TextView) findViewCached(ResourceIds.txtTitle))
                .setText(getString(R.string.printer_selection_settings_screen_title));
            ((TextView) findViewCached(ResourceIds.txtContent))
                .setText(getText(R.string.printer_selection_settings_screen_content));

            ViewExtensions viewExtensions = ViewExtensions.INSTANCE;
            Group group = (Group) findViewCached(ResourceIds.groupSettingsScreen);
            viewExtensions.show(group);

            Button button = (Button) findViewCached(ResourceIds.btnOk);
            viewExtensions.hide(button);
        }
        else {
            Button button = (Button) findViewCached(ResourceIds.btnOk);
            this.disableButton(button);

            ViewExtensions viewExtensions = ViewExtensions.INSTANCE;
            Group group = (Group) findViewCached(ResourceIds.groupSettingsScreen);
            viewExtensions.hide(group);

            Button okButton = (Button) findViewCached(ResourceIds.btnOk);
            viewExtensions.show(okButton);

            ((TextView) findViewCached(ResourceIds.txtTitle))
                .setText(getString(R.string.printer_selection_screen_title));
            ((TextView) findViewCached(ResourceIds.txtContent))
                .setText(getText(R.string.printer_selection_screen_content));

            WeldevikApplication.Companion weldevikApp = WeldevikApplication.Companion;
            // Clearing the type here makes the preselection check below match neither image, so
            // startup always begins with nothing selected.
            weldevikApp.getPreferences().setPrinterType(PrinterType.UNKNOWN);
        }

        WeldevikApplication.Companion weldevikApp = WeldevikApplication.Companion;
        // Preselects the image for the stored type; UNKNOWN highlights neither image.
        if (weldevikApp.getPreferences().getPrinterType() == PrinterType.WELDEVIK_MINI_LINK) {
            ((ImageView) findViewCached(ResourceIds.imgMiniLink)).setSelected(true);
        }
        else if (weldevikApp.getPreferences().getPrinterType() == PrinterType.WELDEVIK_MINI_LINK2) {
            ((ImageView) findViewCached(ResourceIds.imgMiniLink2)).setSelected(true);
        }
    }
    
	private final void trackPrinterSelection() {
        // The stored type, already updated by onOkBtnClick, is mapped through LinkType, and a
        // blank value sends no event.
        String selectedTypeValue =
            LinkType.Companion.fromPrinterType(WeldevikApplication.Companion.getPreferences().getPrinterType()).getValue();

        if (!StringsKt.isBlank(selectedTypeValue)) {
            AnalyticsTracker.INSTANCE.trackEvent(
                SettingsEvent.APP_MODE_SETTINGS.getScreenName(),
                SettingsEvent.APP_MODE_SETTINGS.getTrackingKey(),
                selectedTypeValue
            );
        }
    }

    private final void selectPrinterType(PrinterType type) {
        selectedPrinterType = type;
        // Exactly one image is highlighted for each of the two known types. Any other value leaves
        // the highlights as they were but still enables OK.
        switch (type) {
            case WELDEVIK_MINI_LINK:
                ((ImageView)findViewCached(ResourceIds.imgMiniLink)).setSelected(true);
                ((ImageView)findViewCached(ResourceIds.imgMiniLink2)).setSelected(false);
                break;
            case WELDEVIK_MINI_LINK2:
                ((ImageView)findViewCached(ResourceIds.imgMiniLink)).setSelected(false);
                ((ImageView)findViewCached(ResourceIds.imgMiniLink2)).setSelected(true);
                break;
            default:
                break;
        }

        Button button = (Button)findViewCached(ResourceIds.btnOk);
        // OK is enabled on any tap, including a repeat of the current choice.
        enableButton(button);
}

    private final void disableButton(Button button) {
        button.setEnabled(false);
        button.setAlpha(0.99f);
	}
    
    private final void enableButton(Button button) {
        button.setEnabled(true);
        button.setAlpha(1.0f);
	}
    
    public static final class PrinterTypeSelectionCompanion {
        public PrinterTypeSelectionCompanion(DefaultConstructorMarker marker) {
            this();
        }

        private PrinterTypeSelectionCompanion() {
        }
        
        /**
         * Passes the mode flag as the isFromSettingsScreen extra, which updateScreenForMode and
         * onOkBtnClick read back.
         */
        public final void start(Context context, boolean fromSettingsScreen) {
            Intent intent = new Intent(context, PrinterTypeSelectionActivity.class);
            intent.putExtra("isFromSettingsScreen", fromSettingsScreen);
            context.startActivity(intent);
    }

        // Uses false for isFromSettingsScreen when bit 2 of the mask is set.
        public static void startDefault(PrinterTypeSelectionCompanion companion,
                                        Context context,
                                        boolean isFromSettingsScreen,
                                        int configBits,
                                        Object settingsFlag) {
            // With configBits 3 the flag is forced to false; with 1 the passed value is kept.
            if ((configBits & 2) != 0) {
                isFromSettingsScreen = false;
            }
            companion.start(context, isFromSettingsScreen);
        }

    }
    
}
