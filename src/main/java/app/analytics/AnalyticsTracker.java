package app.analytics;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import analytics.Analytics;
import analytics.ScreenTracker;

import analytics2.EventTracker;
import analytics2.ScreenViewTracker;

import app.bluetooth.device.ResultCode;

import app.image.ImageUtils;

import app.weldevik.state.AirPrintItem;
import app.weldevik.state.AnalyticsEvent;
import app.weldevik.state.AnalyticsModel;
import app.weldevik.state.CameraMode;
import app.weldevik.state.CollageAndSplitEvent;
import app.weldevik.state.CollectionMenuItem;
import app.weldevik.state.CompatibilityScenario;
import app.weldevik.state.DateSetting;
import app.weldevik.state.EditMode;
import app.weldevik.state.FlashMode;
import app.weldevik.state.FontAction;
import app.weldevik.state.FontPrintItem;
import app.weldevik.state.InitialStep;
import app.weldevik.state.InstallUsage;
import app.weldevik.state.WeldevikCameraItem;
import app.weldevik.state.LinkType;
import app.weldevik.state.LutState;
import app.weldevik.state.ModeInteraction;
import app.weldevik.state.MoviePrintEvent;
import app.weldevik.state.PowerOffSetting;
import app.weldevik.state.PrintHistoryEvent;
import app.weldevik.state.SaveToGalleryEvent;
import app.weldevik.state.Screen;
import app.weldevik.state.SettingsEvent;
import app.weldevik.state.ShootType;
import app.weldevik.state.SimplePrintEvent;
import app.weldevik.state.TemplatePrintEvent;
import app.weldevik.state.TimerMode;
import app.weldevik.state.ViewState;

import app.media2.StampParams;

import printer.PrinterType;

import app.image.DebugFlags;

import app.text.TextProperties;

import com.elsadex.instaxbod.WeldevikApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kotlin.NoWhenBranchMatchedException;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

/**
 * Singleton facade that turns app state into analytics calls. It keeps no state of its own:
 * prefixes and delays live in the trackers and the main-thread handler.
 */
public final class AnalyticsTracker {

    public static final AnalyticsTracker INSTANCE;

    private AnalyticsTracker() {
    }

    // Applies the default analytics model when bit 8 of the mask is set.
    public static void trackScreenEventDefaults(AnalyticsTracker tracker, Screen screen, String title, String subtitle, AnalyticsModel analyticsModel, int mask, Object marker) {
        if ((mask & 8) != 0) {
            analyticsModel = new AnalyticsModel(null, null, null, null, 15, null);
        }
        tracker.trackScreenEvent(screen, title, subtitle, analyticsModel);
    }

    private final void trackLutMode(String lutMode) {
        // Only the Mini Link 2 reports the caller's LUT value. Every other printer is always
        // reported as LUT off.
        if (WeldevikApplication.companion.getState().getPrinterType() == PrinterType.WELDEVIK_MINI_LINK2) {
            EventTracker.INSTANCE.logLutMode(lutMode);
        } else {
            EventTracker.INSTANCE.logLutMode(LutState.LUT_OFF.getKey());
        }
    }

    private final String resultLabel(ResultCode resultCode, Integer errorCode) {
        // Label rules: OK gives "success", WELDEVIK_ERROR gives "failure_" plus the device
        // errorCode, and any other code gives "failure_" plus its own code. For example,
        // WELDEVIK_ERROR with errorCode 12 gives "failure_12". A null errorCode gives
        // "failure_null". resultCode must not be null.
        return resultCode != ResultCode.WELDEVIK_ERROR ? resultCode == ResultCode.OK ? "success" : "failure_" + resultCode.getCode() : "failure_" + errorCode;
    }

    // Applies empty action and label defaults selected by the mask.
    public static void trackEventDefaults(AnalyticsTracker tracker, String category, String action, String label, int mask, Object marker) {
        // Bit 2 blanks the action and bit 4 the label. A mask of 6 blanks both. The category is
        // always passed as given, and marker is never read.
        if ((mask & 2) != 0) {
            action = "";
        }
        if ((mask & 4) != 0) {
            label = "";
        }
        tracker.trackEvent(category, action, label);
    }

    // Applies empty action and label and a non-delayed default selected by the mask.
    public static void trackEventMaybeDelayedDefaults(AnalyticsTracker tracker, String category, String action, String label, boolean delayed, int mask, Object marker) {
        if ((mask & 2) != 0) {
            action = "";
        }
        // Bit 4 blanks the label and bit 8 forces an immediate send. A mask of 12 therefore logs
        // at once with an empty label, whatever delayed was.
        tracker.trackEventMaybeDelayed(category, action, (mask & 4) != 0 ? "" : label, (mask & 8) != 0 ? false : delayed);
    }

    private static final void sendDelayedEvent(String category, String action, String label) {
        EventTracker.INSTANCE.logDeferrableEvent(category, action, label);
    }

    public final void trackAirPrintResult(AirPrintItem weldevikAirPrint, ResultCode status, Integer errorCode) {
        EventTracker.INSTANCE.logEvent(weldevikAirPrint.getParentKey(), weldevikAirPrint.getKey(), resultLabel(status, errorCode));
    }

    public final void trackShootMode(WeldevikCameraItem weldevikCamera, String shootMode) {
        ShootType phoneShoot = ShootType.PHONE_SHOOT;
        // Any other shootMode, including null, is reported as a printer-tap shoot.
        if (Objects.equals(shootMode, phoneShoot.getKey())) {
            EventTracker.INSTANCE.logWeldevikCamera(weldevikCamera, phoneShoot.getKey());
        } else {
            EventTracker.INSTANCE.logWeldevikCamera(weldevikCamera, ShootType.PRINTER_TAP_SHOOT.getKey());
        }
    }

    public final void trackCameraMode(WeldevikCameraItem weldevikCamera, CameraMode cameraMode) {
        EventTracker.INSTANCE.logCameraMode(weldevikCamera, cameraMode.getKey());
    }

    public final void trackPrintCount(Screen screenName, String printCount) {
        EventTracker.INSTANCE.logPrintCount(screenName, printCount);
    }

    public final void logNativeError(Integer errorCode, String status) {
        // Nothing is sent in debug builds or when the user has turned crash reporting off.
        if (!DebugFlags.debug && WeldevikApplication.companion.getState().isCrashReportingEnabled()) {
            try {
                // A null errorCode is recorded as 0.
                FirebaseCrashlytics.getInstance().setCustomKey("nserror-code", errorCode != null ? errorCode.intValue() : 0);
                FirebaseCrashlytics.getInstance().setCustomKey("nserror-domain", "com.example.photoprinter");
                FirebaseCrashlytics.getInstance().setCustomKey("NSLocalizedDescription", status);
                // The custom keys are set first so that they accompany this non-fatal report. The
                // new Exception carries the stack of this call.
                FirebaseCrashlytics.getInstance().recordException(new Exception());
            } catch (Exception e) {
                Log.e("Crashlytics", "Error getting crashlytics instance");
            }
        }
    }

    public final void trackCameraResult(WeldevikCameraItem weldevikCamera, ResultCode status, Integer errorCode) {
        EventTracker.INSTANCE.logCameraResult(weldevikCamera, resultLabel(status, errorCode));
    }

    public final void trackMoviePrintResult(MoviePrintEvent moviePrint, ResultCode status, Integer errorCode) {
        EventTracker.INSTANCE.logMoviePrint(moviePrint, resultLabel(status, errorCode));
    }

    public final void trackPrintHistory(PrintHistoryEvent printHistory, String status) {
        EventTracker.INSTANCE.logPrintHistory(printHistory, status);
    }

    public final void trackPrintHistoryResult(PrintHistoryEvent printHistory, ResultCode status, Integer errorCode) {
        EventTracker.INSTANCE.logPrintHistory(printHistory, resultLabel(status, errorCode));
    }

    public final void trackStampUsage(Screen screenName, ArrayList iconTypeList, boolean logPrintSuccess) {
        // An empty list logs a single "not_used" entry. Otherwise one entry is logged per icon,
        // and the same icon may repeat.
        if (iconTypeList.isEmpty()) {
            if (logPrintSuccess) {
                Analytics.INSTANCE.logEvent("print_success_stamp_not_used", null);
            }
            EventTracker.INSTANCE.logStampUsage(screenName, "not_used");
            return;
        }
        if (logPrintSuccess) {
            Analytics.INSTANCE.logEvent("print_success_stamp_used", null);
        }
        Iterator it = iconTypeList.iterator();
        while (it.hasNext()) {
            // Elements must be Strings, or this cast throws ClassCastException.
            String icon = (String) it.next();
            EventTracker.INSTANCE.logStampUsage(screenName, icon);
        }
    }

    public final void trackScreenEvent(Screen screenName, String title, String subtitle, AnalyticsModel analyticsModel) {
        AnalyticsEvent event;
        switch (screenName) {
            case SIMPLE_PRINT:
                event = AnalyticsEvent.SIMPLE_PRINT;
                break;
            case MOVIE_PRINT:
                event = AnalyticsEvent.MOVIE_PRINT;
                break;
            case WELDEVIK_CAMERA:
                event = AnalyticsEvent.WELDEVIK_CAMERA;
                break;
            case TEMPLATE_PRINT:
                event = AnalyticsEvent.FRAME_PRINT;
                break;
            case COLLAGE_AND_SPLIT_PRINT:
                event = AnalyticsEvent.COLLAGE_PRINT;
                break;
            case COMPATIBILITY_TEST:
                event = AnalyticsEvent.COMPATIBILITY_TEST;
                break;
            case COLLABORATIVE_PRINT:
                event = AnalyticsEvent.COLLABORATIVE_PRINT;
                break;
            case ZENVAVEL_PRINT:
                event = AnalyticsEvent.ZENVAVEL_PRINT;
                break;
            case PRINT_HISTORY:
                event = AnalyticsEvent.PRINT_HISTORY;
                break;
            case WELDEVIK_AIR_PRINT:
                event = AnalyticsEvent.WELDEVIK_AIR_PRINT;
                break;
            case COMPATIBILITY_QUICK:
                event = AnalyticsEvent.QUICK_DIAGNOSIS;
                break;
            case COMPATIBILITY_PRECISE:
                event = AnalyticsEvent.PRECISE_DIAGNOSIS;
                break;
            case COMPATIBILITY_COLOR:
                event = AnalyticsEvent.COLOR_DIAGNOSIS;
                break;
            default:
                event = null;
                break;
        }
        // Screens with no mapped event log nothing at all.
        if (event == null) {
            return;
        }
        // Zenvavel also sends a separate "success" event every time its screen is tracked, before
        // the screen event itself.
        if (event == AnalyticsEvent.ZENVAVEL_PRINT) {
            Bundle bundle = new Bundle();
            bundle.putString("item_category", AnalyticsEvent.ZENVAVEL_PRINT.getEventName());
            bundle.putString("label", "success");
            Analytics.INSTANCE.logEvent("zenvavel_print", bundle);
        }
        EventTracker.INSTANCE.logScreenEvent(event, title, subtitle, analyticsModel);
        ScreenTracker.INSTANCE.trackScreen(event, title, subtitle, analyticsModel);
    }

    public final void trackTextUsage(Screen screenName, boolean textUsed, boolean logPrintSuccess) {
        String key;
        if (textUsed) {
            key = "used";
        } else {
            key = "not_used";
        }
        if (logPrintSuccess) {
            if (textUsed) {
                Analytics.INSTANCE.logEvent("print_success_text_used", null);
            } else {
                Analytics.INSTANCE.logEvent("print_success_text_not_used", null);
            }
        }
        // Screens not listed here only get the print-success event above, when requested.
        switch (screenName) {
            case SIMPLE_PRINT:
                EventTracker.INSTANCE.logSimplePrint(SimplePrintEvent.PRINT_TEXT, key);
                return;
            case MOVIE_PRINT:
                EventTracker.INSTANCE.logMoviePrint(MoviePrintEvent.PRINT_TEXT, key);
                return;
            case WELDEVIK_CAMERA:
                EventTracker.INSTANCE.logWeldevikCamera(WeldevikCameraItem.PRINT_TEXT, key);
                return;
            case TEMPLATE_PRINT:
                EventTracker.INSTANCE.logTemplatePrint(TemplatePrintEvent.PRINT_TEXT, key);
                return;
            case COLLAGE_AND_SPLIT_PRINT:
                EventTracker.INSTANCE.logCollagePrint(CollageAndSplitEvent.PRINT_TEXT, key);
                return;
            case ZENVAVEL_PRINT:
                EventTracker.INSTANCE.logZenvavelPrint(FontPrintItem.PRINT_TEXT, key);
                return;
            case WELDEVIK_AIR_PRINT:
                EventTracker.INSTANCE.logEvent(AirPrintItem.PRINT_TEXT.getParentKey(), AirPrintItem.PRINT_TEXT.getKey(), key);
                return;
            default:
                return;
        }
    }

    public final void trackPrintHistoryView(PrintHistoryEvent printHistory) {
        EventTracker.INSTANCE.logPrintHistoryAction(printHistory);
    }

    public final void trackImageCorrection(boolean brightnessUsed, boolean contrastUsed, boolean saturationUsed, boolean blurUsed) {
        if (brightnessUsed) {
            EventTracker.INSTANCE.logSaveToGallery(SaveToGalleryEvent.BG_IMAGE_CORRECTION, EditMode.BRIGHTNESS.getKey());
        }
        if (contrastUsed) {
            EventTracker.INSTANCE.logSaveToGallery(SaveToGalleryEvent.BG_IMAGE_CORRECTION, EditMode.CONTRAST.getKey());
        }
        if (saturationUsed) {
            EventTracker.INSTANCE.logSaveToGallery(SaveToGalleryEvent.BG_IMAGE_CORRECTION, EditMode.SATURATION.getKey());
        }
        if (blurUsed) {
            EventTracker.INSTANCE.logSaveToGallery(SaveToGalleryEvent.BG_IMAGE_CORRECTION, EditMode.BLUR.getKey());
        }
        // "not_used" is sent only when none of the four adjustments was used. Otherwise one event
        // is sent per adjustment used.
        if (!brightnessUsed && !contrastUsed && !saturationUsed && !blurUsed) {
            EventTracker.INSTANCE.logSaveToGallery(SaveToGalleryEvent.BG_IMAGE_CORRECTION, EditMode.NOT_USED.getKey());
        }
    }

    public final void trackImageEditUsage(boolean zoomUsed, boolean rotationUsed) {
        if (zoomUsed) {
            EventTracker.INSTANCE.logSaveToGallery(SaveToGalleryEvent.BG_IMAGE_EDIT, EditMode.ZOOM.getKey());
        }
        if (rotationUsed) {
            EventTracker.INSTANCE.logSaveToGallery(SaveToGalleryEvent.BG_IMAGE_EDIT, EditMode.ROTATION.getKey());
        }
        // "not_used" is sent only when neither zoom nor rotation was used.
        if (!zoomUsed && !rotationUsed) {
            EventTracker.INSTANCE.logSaveToGallery(SaveToGalleryEvent.BG_IMAGE_EDIT, EditMode.NOT_USED.getKey());
        }
    }

    public final void trackSaveToGallery(SaveToGalleryEvent saveToGallery, String value) {
        EventTracker.INSTANCE.logSaveToGallery(saveToGallery, value);
    }

    public final void trackFilter(ImageUtils.FilterType currentFilter) {
        EditMode editMode;
        switch (currentFilter) {
            case AUTO:
                editMode = EditMode.AUTO;
                break;
            case MONOCHROME:
                editMode = EditMode.MONOCHROME;
                break;
            case SEPIA:
                editMode = EditMode.SEPIA;
                break;
            case NONE:
                editMode = EditMode.NOT_USED;
                break;
            default:
                // Every current FilterType is mapped, so a newly added one throws here until it is
                // mapped.
                throw new NoWhenBranchMatchedException();
        }
        EventTracker.INSTANCE.logSaveToGallery(SaveToGalleryEvent.BG_IMAGE_FILTER, editMode.getKey());
    }

    public final void trackScreenView(String screen, Activity activity) {
        ScreenViewTracker.INSTANCE.sendScreenView(screen);
    }

    public final void trackTemplateFrame(TemplatePrintEvent templatePrint, String frameName) {
        EventTracker.INSTANCE.logTemplateFrame(templatePrint, frameName);
    }

    public final void trackLinkVersion() {
        int id = LinkType.Companion.fromPrinterType(WeldevikApplication.companion.getState().getPrinterType()).getId();
        InitialStep initialStep = InitialStep.SELECT_LINK_VERSION;
        // The label is the link id as a decimal string. It is always sent through the delayed
        // path.
        trackEventMaybeDelayed(initialStep.getScreen(), initialStep.getKey(), String.valueOf(id), true);
    }

    public final void trackAutoPowerOff(SettingsEvent settings, PowerOffSetting autoPowerOffSettings) {
        EventTracker.INSTANCE.logSettingValue(settings, autoPowerOffSettings.getKey());
    }

    public final void trackSettings(SettingsEvent settings) {
        EventTracker.INSTANCE.logSettings(settings);
    }

    public final void trackSettingValue(SettingsEvent settings, String label) {
        EventTracker.INSTANCE.logSettingValue(settings, label);
    }

    public final void trackSimplePrintResult(SimplePrintEvent simplePrint, ResultCode status, Integer errorCode) {
        EventTracker.INSTANCE.logSimplePrint(simplePrint, resultLabel(status, errorCode));
    }

    public final void trackEventToggle(AnalyticsEvent eventName, boolean enabled) {
        EventTracker.INSTANCE.logEventToggle(eventName, enabled ? "on" : "off");
    }

    public final void trackMoviePrint(MoviePrintEvent moviePrint) {
        EventTracker.INSTANCE.logMoviePrintEvent(moviePrint);
    }

    public final void trackTemplatePrintResult(TemplatePrintEvent templatePrint, ResultCode status, Integer errorCode) {
        EventTracker.INSTANCE.logTemplatePrint(templatePrint, resultLabel(status, errorCode));
    }

    public final void trackCollageLayout(CollageAndSplitEvent collageSplitPrint, String layoutName) {
        EventTracker.INSTANCE.logCollageLayout(collageSplitPrint, layoutName);
    }

    public final void trackTextProperties(Screen screenName, List<? extends TextProperties> textPropList, String language) {
        String screenLabel;
        List<String> fontNames;
        switch (screenName) {
            case SIMPLE_PRINT:
                screenLabel = "simple_print";
                break;
            case MOVIE_PRINT:
                screenLabel = "movie_print";
                break;
            case WELDEVIK_CAMERA:
                screenLabel = "weldevik_camera";
                break;
            case TEMPLATE_PRINT:
                screenLabel = "frame_print";
                break;
            case COLLAGE_AND_SPLIT_PRINT:
                screenLabel = "collage_split";
                break;
            case ZENVAVEL_PRINT:
                screenLabel = "zenvavel_print";
                break;
            // Screens without a label return before anything is logged, including the text count.
            default:
                return;
        }
        fontNames = CollectionsKt.listOf(new String[]{"none", "roboto", "cutive mono", "sawarabi gothic", "sawarabi mincho", "tenali ramakrishna", "indie flower", "cormorant garamond", "tangerine", "pinyon script", "marck script"});
        List<String> fontColors = CollectionsKt.listOf(new String[]{"no_color", "white", "black", "pink", "red", "orange", "yellow", "green", "cyan", "blue", "violet"});
        // Gravity values: center, start, end
        Map<Integer, String> alignmentNames = MapsKt.mapOf(TuplesKt.to(17, "center"), TuplesKt.to(8388611, "left"), TuplesKt.to(8388613, "right"));
        // The count is logged once before the per-item events. An empty list logs a count of 0 and
        // no properties.
        EventTracker.INSTANCE.logTextCount(textPropList.size());
        for (TextProperties textProperties : textPropList) {
            String textColor;
            String backgroundColor;
            switch (textProperties.getTextColorSource()) {
                case COLOR_LIST:
                    // Text colors are offset by one so that list index 0 maps to "white" and
                    // "no_color" is never reported for text. A text index outside 0..9 throws
                    // IndexOutOfBoundsException.
                    textColor = fontColors.get(textProperties.getTextColorListIndex() + 1);
                    break;
                case HSBA_COLOR:
                    textColor = "gradient";
                    break;
                default:
                    textColor = "dropper";
                    break;
            }
            switch (textProperties.getTextBGColorSource()) {
                case COLOR_LIST:
                    // Background colors are not offset, so index 0 is "no_color" and index 1 is
                    // "white". The valid range is 0..10.
                    backgroundColor = fontColors.get(textProperties.getTextBGColorListIndex());
                    break;
                case HSBA_COLOR:
                    backgroundColor = "gradient";
                    break;
                default:
                    backgroundColor = "dropper";
                    break;
            }
            // Any alignment missing from the map is reported as "left", the same label as start
            // gravity.
            String str = alignmentNames.get(textProperties.getAlignment());
            if (str == null) {
                str = "left";
            }
            // Font index 0 is "none". The list has 11 entries, so an index above 10 throws and
            // stops logging for the remaining items.
            EventTracker.INSTANCE.logTextProperties(screenLabel, textColor, backgroundColor, fontNames.get(textProperties.getFontIndex()), str, language);
        }
    }

    public final void trackCollageResult(CollageAndSplitEvent collageSplitPrint, ResultCode status, Integer errorCode) {
        EventTracker.INSTANCE.logCollagePrint(collageSplitPrint, resultLabel(status, errorCode));
    }

    public final void trackTimer(WeldevikCameraItem weldevikCamera, TimerMode timer) {
        EventTracker.INSTANCE.logTimer(weldevikCamera, timer.getKey());
    }

    public final void trackGeneralEvent(AnalyticsEvent generalEvents, String value) {
        EventTracker.INSTANCE.logGeneralEvent(generalEvents, value);
    }

    public final void trackCompatibilityPrint(CompatibilityScenario compatibilityPrint) {
        EventTracker.INSTANCE.logCompatibilityPrint(compatibilityPrint);
    }

    public final void trackPrinterType(PrinterType printerType) {
        String str;
        switch (printerType) {
            // The prefix is "L2_" only for the Mini Link 2. Every other printer clears it.
            case WELDEVIK_MINI_LINK2:
                str = "L2_";
                break;
            default:
                str = "";
                break;
        }
        // Both trackers get the same prefix. It applies to every event sent afterwards, so call
        // this whenever the printer type changes.
        ScreenTracker.INSTANCE.setPrefix(str);
        EventTracker.INSTANCE.setEventPrefix(str);
    }

    public final void trackCompatibilityResult(CompatibilityScenario compatibilityPrint, ResultCode status, Integer errorCode) {
        EventTracker.INSTANCE.logCompatibilityResult(compatibilityPrint, resultLabel(status, errorCode));
    }

    public final void trackStamp(String stampName) {
        EventTracker.INSTANCE.logStamp(stampName);
    }

    public final void trackDateStamp(WeldevikCameraItem weldevikCamera, boolean dateOn) {
        EventTracker.INSTANCE.logDateStamp(weldevikCamera, (dateOn ? DateSetting.DATE_ON : DateSetting.DATE_OFF).getKey());
    }

    public final void trackFlash(WeldevikCameraItem weldevikCamera, FlashMode flash) {
        EventTracker.INSTANCE.logFlash(weldevikCamera, flash.getKey());
    }

    public final void trackZenvavelResult(FontPrintItem zenvavelPrintEvents, ResultCode status, Integer errorCode) {
        EventTracker.INSTANCE.logZenvavelPrint(zenvavelPrintEvents, resultLabel(status, errorCode));
    }

    public final void trackFontPrintLogos(StampParams stampParams) {
        // A null stampParams logs nothing.
        if (stampParams != null) {
            EventTracker eventTracker = EventTracker.INSTANCE;
            eventTracker.logFontPrintSource(FontPrintItem.FONT_PRINT_LOGO, stampParams.getLogoSource().getValue());
            eventTracker.logFontPrintSource(FontPrintItem.FONT_PRINT_IMAGE, stampParams.getCompositeImageSource().getValue());
        }
    }

    public final void trackZenvavelMenu(FontAction zenvavelMenuOption) {
        EventTracker.INSTANCE.logZenvavelMenu(CollectionMenuItem.MENU_SELECT, zenvavelMenuOption);
    }

    public final void trackEvent(String category, String action, String label) {
        EventTracker.INSTANCE.logEvent(category, action, label);
    }

    // When delayed, the event is sent from the main thread after 20 seconds.
    public final void trackEventMaybeDelayed(String category, String action, String label, boolean delayed) {
        // Both paths end in logDeferrableEvent, so the flag changes only timing, not content.
        if (delayed) {
            // Each call posts its own Runnable with no token, so it cannot be cancelled. Two calls
            // within 20000 ms send two events.
            new Handler(Looper.getMainLooper()).postDelayed(() -> sendDelayedEvent(category, action, label), 20000L);
        } else {
            EventTracker.INSTANCE.logDeferrableEvent(category, action, label);
        }
    }

    static {
        // INSTANCE is created once when the class loads and is the only instance.
        AnalyticsTracker analyticsTracker = new AnalyticsTracker();
        INSTANCE = analyticsTracker;
    }

    public final void trackHomeScreen(ModeInteraction homeScreen, String mode) {
        EventTracker.INSTANCE.logHomeScreen(homeScreen, mode);
    }

    public final void trackHomeMode(ModeInteraction homeScreen, String mode) {
        EventTracker.INSTANCE.logHomeScreen(homeScreen, mode);
    }

    private final void trackPrinterModel(String title) {
        EventTracker.INSTANCE.logPrinterModel(AnalyticsEvent.PRINTER_MODEL, title);
    }

    // Applies null filter list defaults selected by the mask.
    public static void trackImagePropertiesDefaults(AnalyticsTracker tracker, Screen screenName, ViewState imageProperties, ArrayList filters, ArrayList filterNames, int mask, Object marker) {
        ArrayList filtersOrDefault;
        ArrayList filterNamesOrDefault;
        // Bit 4 drops the filter list and bit 8 the name list. trackImageProperties skips a null
        // list rather than failing.
        if ((mask & 4) != 0) {
            filtersOrDefault = null;
        } else {
            filtersOrDefault = filters;
        }
        if ((mask & 8) != 0) {
            filterNamesOrDefault = null;
        } else {
            filterNamesOrDefault = filterNames;
        }
        tracker.trackImageProperties(screenName, imageProperties, filtersOrDefault, filterNamesOrDefault);
    }

    public final void trackImageProperties(Screen screenName, ViewState imageProperties, ArrayList<ImageUtils.FilterType> filters, ArrayList<String> filterNames) {
        String key;
        // Compatibility test and print history skip the image events, but the printer model and
        // LUT mode below are still logged for every screen.
        if (screenName != Screen.COMPATIBILITY_TEST && screenName != Screen.PRINT_HISTORY) {
            // Each image metric is logged twice, once for the screen and once under
            // GENERAL_EVENTS.
            EventTracker.INSTANCE.logImageProperties(screenName, imageProperties.isLoading(), imageProperties.isVisible(), imageProperties.isEnabled());
            EventTracker.INSTANCE.logImageProperties(Screen.GENERAL_EVENTS, imageProperties.isLoading(), imageProperties.isVisible(), imageProperties.isEnabled());
            // Collage screens log every filter and filter name, lowercased. Other screens log only
            // the current mode.
            if (screenName == Screen.COLLAGE_AND_SPLIT_PRINT) {
                if (filters != null) {
                    for (ImageUtils.FilterType filterType : filters) {
                        String lowerCase = filterType.toString().toLowerCase();
                        EventTracker.INSTANCE.logFilter(screenName, lowerCase);
                        EventTracker.INSTANCE.logFilter(Screen.GENERAL_EVENTS, lowerCase);
                    }
                }
                if (filterNames != null) {
                    for (String str : filterNames) {
                        String lowerCase2 = str.toLowerCase();
                        EventTracker.INSTANCE.logFilter(screenName, lowerCase2);
                        EventTracker.INSTANCE.logFilter(Screen.GENERAL_EVENTS, lowerCase2);
                    }
                }
            } else {
                EventTracker.INSTANCE.logFilter(screenName, imageProperties.getCurrentMode());
                EventTracker.INSTANCE.logFilter(Screen.GENERAL_EVENTS, imageProperties.getCurrentMode());
            }
            // Adjustment values are logged only when the image is selected.
            if (imageProperties.isSelected()) {
                EventTracker.INSTANCE.logImageAdjustment(screenName, imageProperties.isChecked(), imageProperties.isDismissed());
                EventTracker.INSTANCE.logImageAdjustment(Screen.GENERAL_EVENTS, imageProperties.isChecked(), imageProperties.isDismissed());
            }
        }
        trackPrinterModel(imageProperties.getTitle());
        // The key comes from app state, but trackLutMode still reports off for printers other than
        // the Mini Link 2.
        if (WeldevikApplication.companion.getState().isLutEnabled()) {
            key = LutState.LUT_ON.getKey();
        } else {
            key = LutState.LUT_OFF.getKey();
        }
        trackLutMode(key);
    }

    public final void trackGeneralEventItem(AnalyticsEvent event) {
        EventTracker.INSTANCE.logAnalyticsEvent(event);
    }

    public final void trackInstallUser(InstallUsage installUser) {
        EventTracker.INSTANCE.logInstallUser(installUser);
    }

    public final void trackLaunch() {
        EventTracker.INSTANCE.logLaunch();
    }

    public final void trackCollectionCount(int collectionCount) {
        EventTracker.INSTANCE.logCollectionCount(CollectionMenuItem.MY_COLLECTION_COUNT, collectionCount);
    }
}
