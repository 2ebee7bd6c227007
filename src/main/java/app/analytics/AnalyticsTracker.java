/*
 * Turns app actions in printing, camera, editing and settings into analytics calls. Most methods
 * forward enum keys or derived labels to AnalyticsTracker2; screen views also go to ScreenTracker,
 * and native errors go to Firebase Crashlytics. Print outcomes from every mode share one rule that
 * turns a ResultCode and an optional device error code into "success" or "failure_..." labels.
 * Several methods expand one choice into many events, and image-property tracking sends each value
 * under its own screen and again under GENERAL_EVENTS. The ...Defaults helpers read a bit mask
 * that swaps chosen arguments for defaults before delegating.
 */
package app.analytics;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import analytics.Analytics;
import analytics.ScreenTracker;

import analytics2.AnalyticsTracker2;

import app.bluetooth.device.ResultCode;

import app.image.ImageUtils;

import app.weldevik.state.AirPrintItem;
import app.weldevik.state.AnalyticsEvent;
import app.weldevik.state.AnalyticsModel;
import app.weldevik.state.CameraFacing;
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
 * Holds no state of its own; every tracking method is static, so the ...Defaults helpers that take
 * an AnalyticsTracker receiver still end up in the static methods below.
 */
public final class AnalyticsTracker {

    /**
     * Assigned once in the static initializer when the class is first loaded.
     */
    public static final AnalyticsTracker INSTANCE;

    /**
     * Private, so INSTANCE is the only object of this class.
     */
    private AnalyticsTracker() {
    }

    // Applies the default analytics model when bit 8 of the mask is set.
    public static void trackScreenEventDefaults(AnalyticsTracker tracker, Screen screen, String title, String subtitle, AnalyticsModel analyticsModel, int mask, Object marker) {
        // Other mask bits and the marker argument are ignored; with bit 8 clear, the caller's
        // model is passed through unchanged, even if it is null.
        if ((mask & 8) != 0) {
            analyticsModel = new AnalyticsModel(null, null, null, null, 15, null);
        }
        tracker.trackScreenEvent(screen, title, subtitle, analyticsModel);
    }

    /**
     * Only the WELDEVIK_MINI_LINK2 printer reports the given LUT key; every other stored printer
     * type reports LUT_OFF whatever the 3D LUT preference says.
     */
    private static void trackLutMode(String lutMode) {
        if (WeldevikApplication.Companion.getPreferences().getPrinterType() == PrinterType.WELDEVIK_MINI_LINK2) {
            AnalyticsTracker2.INSTANCE.trackPrintMode(lutMode);
        } else {
            AnalyticsTracker2.INSTANCE.trackPrintMode(LutState.LUT_OFF.getKey());
        }
    }

    /**
     * Every ...Result method below goes through this, so all print modes report outcomes with the
     * same label format.
     */
    private static String resultLabel(ResultCode resultCode, Integer errorCode) {
        // Label rules: OK gives "success", WELDEVIK_ERROR gives "failure_" plus the device
        // errorCode, and any other code gives "failure_" plus its own code. For example,
        // WELDEVIK_ERROR with errorCode 12 gives "failure_12". A null errorCode gives
        // "failure_null". resultCode must not be null.
        return resultCode != ResultCode.WELDEVIK_ERROR ? resultCode == ResultCode.OK ? "success" : "failure_" + resultCode.getCode() : "failure_" + errorCode;
    }

    // Applies empty action and label defaults selected by the mask.
    public static void trackEventDefaults(AnalyticsTracker tracker, String category, String action, String label, int mask, Object marker) {
        // Bit 2 replaces the action and bit 4 replaces the label; other bits and the marker are
        // ignored.
        if ((mask & 2) != 0) {
            action = "";
        }
        if ((mask & 4) != 0) {
            label = "";
        }
        // For example, mask 6 gives trackEvent(category, "", "") no matter which action and label
        // were passed.
        tracker.trackEvent(category, action, label);
    }

    // Applies empty action and label and a non-delayed default selected by the mask.
    public static void trackEventMaybeDelayedDefaults(AnalyticsTracker tracker, String category, String action, String label, boolean delayed, int mask, Object marker) {
        // Bit 2 empties the action, bit 4 empties the label, and bit 8 forces delayed to false.
        if ((mask & 2) != 0) {
            action = "";
        }
        // For example, mask 8 with delayed true still sends at once, because the forced false wins
        // over the caller's flag.
        tracker.trackEventMaybeDelayed(category, action, (mask & 4) != 0 ? "" : label, (mask & 8) != 0 ? false : delayed);
    }

    /**
     * Runs on the main thread when a post from trackEventMaybeDelayed fires, and uses the same
     * prefixed send as that method's immediate branch.
     */
    private static final void sendDelayedEvent(String category, String action, String label) {
        AnalyticsTracker2.INSTANCE.trackPrefixedEvent(category, action, label);
    }

    public static void trackAirPrintResult(AirPrintItem weldevikAirPrint, ResultCode status, Integer errorCode) {
        // The item's parent key becomes the category and its own key the action, so the outcome
        // lands under the air-print item that produced it.
        AnalyticsTracker2.INSTANCE.trackEvent(weldevikAirPrint.getParentKey(), weldevikAirPrint.getKey(), resultLabel(status, errorCode));
    }

    public static void trackShootMode(WeldevikCameraItem weldevikCamera, String shootMode) {
        ShootType phoneShoot = ShootType.PHONE_SHOOT;
        // Only an exact match with the phone-shoot key counts as a phone shot; any other value,
        // null included, is reported as PRINTER_TAP_SHOOT.
        if (Objects.equals(shootMode, phoneShoot.getKey())) {
            AnalyticsTracker2.INSTANCE.trackWeldevikEventState(weldevikCamera, phoneShoot.getKey());
        } else {
            AnalyticsTracker2.INSTANCE.trackWeldevikEventState(weldevikCamera, ShootType.PRINTER_TAP_SHOOT.getKey());
        }
    }

    public static void trackCameraMode(WeldevikCameraItem weldevikCamera, CameraFacing cameraMode) {
        AnalyticsTracker2.INSTANCE.trackWeldevikCameraMode(weldevikCamera, cameraMode.getKey());
    }

    public static void trackPrintCount(Screen screenName, String printCount) {
        AnalyticsTracker2.INSTANCE.trackPrintLabel(screenName, printCount);
    }

    /**
     * Reports a handled device error to Crashlytics as a non-fatal exception. It does nothing in
     * debug builds or when the user has not allowed log collection.
     */
    public static void logNativeError(Integer errorCode, String status) {
        if (!DebugFlags.debug && WeldevikApplication.Companion.getPreferences().isLogCollectionAllowed()) {
            try {
                // A null errorCode is recorded as 0, so the key always gets an int value.
                FirebaseCrashlytics.getInstance().setCustomKey("nserror-code", errorCode != null ? errorCode.intValue() : 0);
                FirebaseCrashlytics.getInstance().setCustomKey("nserror-domain", "com.example.photoprinter");
                FirebaseCrashlytics.getInstance().setCustomKey("NSLocalizedDescription", status);
                // The exception itself is new and empty; the error details travel only in the
                // custom keys set just before it.
                FirebaseCrashlytics.getInstance().recordException(new Exception());
            } catch (Exception e) {
                Log.e("Crashlytics", "Error getting crashlytics instance");
            }
        }
    }

    public static void trackCameraResult(WeldevikCameraItem weldevikCamera, ResultCode status, Integer errorCode) {
        AnalyticsTracker2.INSTANCE.trackWeldevikCameraStatus(weldevikCamera, resultLabel(status, errorCode));
    }

    public static void trackMoviePrintResult(MoviePrintEvent moviePrint, ResultCode status, Integer errorCode) {
        AnalyticsTracker2.INSTANCE.trackMoviePrintStatus(moviePrint, resultLabel(status, errorCode));
    }

    public static void trackPrintHistory(PrintHistoryEvent printHistory, String status) {
        AnalyticsTracker2.INSTANCE.trackPrintHistoryStatus(printHistory, status);
    }

    public static void trackPrintHistoryResult(PrintHistoryEvent printHistory, ResultCode status, Integer errorCode) {
        AnalyticsTracker2.INSTANCE.trackPrintHistoryStatus(printHistory, resultLabel(status, errorCode));
    }

    /**
     * Reports stamp use for one print: an empty list sends a single "not_used" label, and
     * otherwise one label per icon in list order, duplicates included.
     */
    public static void trackStampUsage(Screen screenName, ArrayList iconTypeList, boolean logPrintSuccess) {
        if (iconTypeList.isEmpty()) {
            // The extra print_success_* events are sent only when the caller asks for them, so
            // other callers can report stamp labels without counting a print.
            if (logPrintSuccess) {
                Analytics.INSTANCE.logEvent("print_success_stamp_not_used", null);
            }
            AnalyticsTracker2.INSTANCE.trackPrintIconLabel(screenName, "not_used");
            return;
        }
        if (logPrintSuccess) {
            Analytics.INSTANCE.logEvent("print_success_stamp_used", null);
        }
        Iterator it = iconTypeList.iterator();
        while (it.hasNext()) {
            // Each element is cast to String, so the list must hold only icon-name strings or this
            // throws ClassCastException.
            String icon = (String) it.next();
            AnalyticsTracker2.INSTANCE.trackPrintIconLabel(screenName, icon);
        }
    }

    /**
     * Maps a screen to its analytics event and sends the view to both AnalyticsTracker2 and
     * ScreenTracker with the same arguments. Screens without a mapping send nothing, and a null
     * screenName throws in the switch.
     */
    public static void trackScreenEvent(Screen screenName, String title, String subtitle, AnalyticsModel analyticsModel) {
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
                // The template screen is reported under the FRAME_PRINT event name, and the
                // collage-and-split screen under COLLAGE_PRINT.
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
        // Reached for screens outside the mapped set, such as GENERAL_EVENTS; nothing at all is
        // logged for them.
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
        AnalyticsTracker2.INSTANCE.trackScreenView(event, title, subtitle, analyticsModel);
        ScreenTracker.INSTANCE.trackScreen(event, title, subtitle, analyticsModel);
    }

    /**
     * Turns the used flag into a "used" or "not_used" key and sends it to the status call of the
     * matching print mode.
     */
    public static void trackTextUsage(Screen screenName, boolean textUsed, boolean logPrintSuccess) {
        String key;
        if (textUsed) {
            key = "used";
        } else {
            key = "not_used";
        }
        // The print_success_* events are independent of the screen switch, so they are sent even
        // for screens that get no status event.
        if (logPrintSuccess) {
            if (textUsed) {
                Analytics.INSTANCE.logEvent("print_success_text_used", null);
            } else {
                Analytics.INSTANCE.logEvent("print_success_text_not_used", null);
            }
        }
        switch (screenName) {
            case SIMPLE_PRINT:
                AnalyticsTracker2.INSTANCE.trackSimplePrintStatus(SimplePrintEvent.PRINT_TEXT, key);
                return;
            case MOVIE_PRINT:
                AnalyticsTracker2.INSTANCE.trackMoviePrintStatus(MoviePrintEvent.PRINT_TEXT, key);
                return;
            case WELDEVIK_CAMERA:
                AnalyticsTracker2.INSTANCE.trackWeldevikEventState(WeldevikCameraItem.PRINT_TEXT, key);
                return;
            case TEMPLATE_PRINT:
                AnalyticsTracker2.INSTANCE.trackTemplatePrintStatus(TemplatePrintEvent.PRINT_TEXT, key);
                return;
            case COLLAGE_AND_SPLIT_PRINT:
                AnalyticsTracker2.INSTANCE.trackCollageStatus(CollageAndSplitEvent.PRINT_TEXT, key);
                return;
            case ZENVAVEL_PRINT:
                AnalyticsTracker2.INSTANCE.trackZenvavelPrintStatus(FontPrintItem.PRINT_TEXT, key);
                return;
            case WELDEVIK_AIR_PRINT:
                // Air print has no status call of its own here, so the item's parent key and key
                // are sent through the generic trackEvent.
                AnalyticsTracker2.INSTANCE.trackEvent(AirPrintItem.PRINT_TEXT.getParentKey(), AirPrintItem.PRINT_TEXT.getKey(), key);
                return;
            // Other screens, such as COMPATIBILITY_TEST or PRINT_HISTORY, send no status event.
            default:
                return;
        }
    }

    public static void trackPrintHistoryView(PrintHistoryEvent printHistory) {
        AnalyticsTracker2.INSTANCE.trackPrintHistory(printHistory);
    }

    /**
     * Sends one BG_IMAGE_CORRECTION event per correction tool used. For example, brightness and
     * blur used gives two events, BRIGHTNESS then BLUR, and no tools used gives a single NOT_USED
     * event.
     */
    public static void trackImageCorrection(boolean brightnessUsed, boolean contrastUsed, boolean saturationUsed, boolean blurUsed) {
        if (brightnessUsed) {
            AnalyticsTracker2.INSTANCE.trackSaveToGallery(SaveToGalleryEvent.BG_IMAGE_CORRECTION, EditMode.BRIGHTNESS.getKey());
        }
        if (contrastUsed) {
            AnalyticsTracker2.INSTANCE.trackSaveToGallery(SaveToGalleryEvent.BG_IMAGE_CORRECTION, EditMode.CONTRAST.getKey());
        }
        if (saturationUsed) {
            AnalyticsTracker2.INSTANCE.trackSaveToGallery(SaveToGalleryEvent.BG_IMAGE_CORRECTION, EditMode.SATURATION.getKey());
        }
        if (blurUsed) {
            AnalyticsTracker2.INSTANCE.trackSaveToGallery(SaveToGalleryEvent.BG_IMAGE_CORRECTION, EditMode.BLUR.getKey());
        }
        // NOT_USED is sent only when all four flags are false, so it never appears together with a
        // tool key.
        if (!brightnessUsed && !contrastUsed && !saturationUsed && !blurUsed) {
            AnalyticsTracker2.INSTANCE.trackSaveToGallery(SaveToGalleryEvent.BG_IMAGE_CORRECTION, EditMode.NOT_USED.getKey());
        }
    }

    /**
     * Follows the same rule as trackImageCorrection for zoom and rotation, under BG_IMAGE_EDIT.
     */
    public static void trackImageEditUsage(boolean zoomUsed, boolean rotationUsed) {
        if (zoomUsed) {
            AnalyticsTracker2.INSTANCE.trackSaveToGallery(SaveToGalleryEvent.BG_IMAGE_EDIT, EditMode.ZOOM.getKey());
        }
        if (rotationUsed) {
            AnalyticsTracker2.INSTANCE.trackSaveToGallery(SaveToGalleryEvent.BG_IMAGE_EDIT, EditMode.ROTATION.getKey());
        }
        if (!zoomUsed && !rotationUsed) {
            AnalyticsTracker2.INSTANCE.trackSaveToGallery(SaveToGalleryEvent.BG_IMAGE_EDIT, EditMode.NOT_USED.getKey());
        }
    }

    public static void trackSaveToGallery(SaveToGalleryEvent saveToGallery, String value) {
        AnalyticsTracker2.INSTANCE.trackSaveToGallery(saveToGallery, value);
    }

    /**
     * NONE is reported as NOT_USED. Any FilterType value outside the four listed cases throws
     * NoWhenBranchMatchedException, so adding a filter type needs a new case here.
     */
    public static void trackFilter(ImageUtils.FilterType currentFilter) {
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
                throw new NoWhenBranchMatchedException();
        }
        AnalyticsTracker2.INSTANCE.trackSaveToGallery(SaveToGalleryEvent.BG_IMAGE_FILTER, editMode.getKey());
    }

    public static void trackScreenView(String screen, Activity activity) {
        // Goes to analytics2.AnalyticsTracker's sendScreenView, which is a different tracker
        // object from AnalyticsTracker2.
        analytics2.AnalyticsTracker.INSTANCE.sendScreenView(screen);
    }

    public static void trackTemplateFrame(TemplatePrintEvent templatePrint, String frameName) {
        AnalyticsTracker2.INSTANCE.trackTemplatePrintFrame(templatePrint, frameName);
    }

    /**
     * Reports the link generation of the stored printer type as its numeric LinkType id, using the
     * delayed path, so the event leaves about 20 seconds later.
     */
    public static void trackLinkVersion() {
        int id = LinkType.Companion.fromPrinterType(WeldevikApplication.Companion.getPreferences().getPrinterType()).getId();
        InitialStep initialStep = InitialStep.SELECT_LINK_VERSION;
        trackEventMaybeDelayed(initialStep.getScreen(), initialStep.getKey(), String.valueOf(id), true);
    }

    public static void trackAutoPowerOff(SettingsEvent settings, PowerOffSetting autoPowerOffSettings) {
        // Sends the power-off option's key as the label of the given settings event.
        AnalyticsTracker2.INSTANCE.trackSettingsLabel(settings, autoPowerOffSettings.getKey());
    }

    public static void trackSettings(SettingsEvent settings) {
        AnalyticsTracker2.INSTANCE.trackSettings(settings);
    }

    public static void trackSettingValue(SettingsEvent settings, String label) {
        AnalyticsTracker2.INSTANCE.trackSettingsLabel(settings, label);
    }

    public static void trackSimplePrintResult(SimplePrintEvent simplePrint, ResultCode status, Integer errorCode) {
        AnalyticsTracker2.INSTANCE.trackSimplePrintStatus(simplePrint, resultLabel(status, errorCode));
    }

    public static void trackEventToggle(AnalyticsEvent eventName, boolean enabled) {
        // The boolean becomes "on" or "off" as the state label of the general event.
        AnalyticsTracker2.INSTANCE.trackGeneralState(eventName, enabled ? "on" : "off");
    }

    public static void trackMoviePrint(MoviePrintEvent moviePrint) {
        AnalyticsTracker2.INSTANCE.trackMovieVideo(moviePrint);
    }

    public static void trackTemplatePrintResult(TemplatePrintEvent templatePrint, ResultCode status, Integer errorCode) {
        AnalyticsTracker2.INSTANCE.trackTemplatePrintStatus(templatePrint, resultLabel(status, errorCode));
    }

    public static void trackCollageLayout(CollageAndSplitEvent collageSplitPrint, String layoutName) {
        AnalyticsTracker2.INSTANCE.trackCollageLayout(collageSplitPrint, layoutName);
    }

    /**
     * Sends the number of text items, then one style event per item, giving text color, background
     * color, font, alignment and language for a supported print screen.
     */
    public static void trackTextProperties(Screen screenName, List<? extends TextProperties> textPropList, String language) {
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
            // Unsupported screens return before anything is sent, including the text count.
            default:
                return;
        }
        // Font and color names are looked up by list position, so these lists must stay in the
        // same order as the indexes that TextProperties stores.
        fontNames = CollectionsKt.listOf(new String[]{"none", "roboto", "cutive mono", "sawarabi gothic", "sawarabi mincho", "tenali ramakrishna", "indie flower", "cormorant garamond", "tangerine", "pinyon script", "marck script"});
        List<String> fontColors = CollectionsKt.listOf(new String[]{"no_color", "white", "black", "pink", "red", "orange", "yellow", "green", "cyan", "blue", "violet"});
        // Gravity values: center, start, end
        Map<Integer, String> alignmentNames = MapsKt.mapOf(TuplesKt.to(17, "center"), TuplesKt.to(8388611, "left"), TuplesKt.to(8388613, "right"));
        // The count is sent even for an empty list, which gives 0 and no style events.
        AnalyticsTracker2.INSTANCE.trackTextCount(textPropList.size());
        for (TextProperties textProperties : textPropList) {
            String textColor;
            String backgroundColor;
            switch (textProperties.getTextColorSource()) {
                case COLOR_LIST:
                    // The text color index is shifted by one past "no_color". For example, index 2
                    // gives "pink", and index 9 is the highest that stays in range and gives
                    // "violet".
                    textColor = fontColors.get(textProperties.getTextColorListIndex() + 1);
                    break;
                case HSBA_COLOR:
                    textColor = "gradient";
                    break;
                // Any color source other than the list or HSBA is reported as "dropper".
                default:
                    textColor = "dropper";
                    break;
            }
            switch (textProperties.getTextBGColorSource()) {
                case COLOR_LIST:
                    // The background index is used without a shift, so index 0 gives "no_color"
                    // and index 2 gives "black".
                    backgroundColor = fontColors.get(textProperties.getTextBGColorListIndex());
                    break;
                case HSBA_COLOR:
                    backgroundColor = "gradient";
                    break;
                default:
                    backgroundColor = "dropper";
                    break;
            }
            String alignmentName = alignmentNames.get(textProperties.getAlignment());
            // Gravity values outside the three mapped ones are reported as "left".
            if (alignmentName == null) {
                alignmentName = "left";
            }
            // fontIndex 0 maps to "none". An index outside the 11 names, like a color index
            // outside its list, throws IndexOutOfBoundsException and stops the remaining items.
            AnalyticsTracker2.INSTANCE.trackTextStyle(screenLabel, textColor, backgroundColor, fontNames.get(textProperties.getFontIndex()), alignmentName, language);
        }
    }

    public static void trackCollageResult(CollageAndSplitEvent collageSplitPrint, ResultCode status, Integer errorCode) {
        AnalyticsTracker2.INSTANCE.trackCollageStatus(collageSplitPrint, resultLabel(status, errorCode));
    }

    public static void trackTimer(WeldevikCameraItem weldevikCamera, TimerMode timer) {
        AnalyticsTracker2.INSTANCE.trackWeldevikTimer(weldevikCamera, timer.getKey());
    }

    public static void trackGeneralEvent(AnalyticsEvent generalEvents, String value) {
        AnalyticsTracker2.INSTANCE.trackGeneralValue(generalEvents, value);
    }

    public static void trackCompatibilityPrint(CompatibilityScenario compatibilityPrint) {
        AnalyticsTracker2.INSTANCE.trackCompatibilityPrint(compatibilityPrint);
    }

    /**
     * Only WELDEVIK_MINI_LINK2 gets the "L2_" prefix; every other type clears it to an empty
     * string.
     */
    public static void trackPrinterType(PrinterType printerType) {
        String prefix;
        switch (printerType) {
            case WELDEVIK_MINI_LINK2:
                prefix = "L2_";
                break;
            default:
                prefix = "";
                break;
        }
        // Both trackers get the same prefix, so screen views and events are tagged the same way
        // for the selected printer.
        ScreenTracker.INSTANCE.setPrefix(prefix);
        AnalyticsTracker2.INSTANCE.setEventPrefix(prefix);
    }

    public static void trackCompatibilityResult(CompatibilityScenario compatibilityPrint, ResultCode status, Integer errorCode) {
        AnalyticsTracker2.INSTANCE.trackCompatibilityStatus(compatibilityPrint, resultLabel(status, errorCode));
    }

    public static void trackStamp(String stampName) {
        AnalyticsTracker2.INSTANCE.trackCustomStamp(stampName);
    }

    public static void trackDateStamp(WeldevikCameraItem weldevikCamera, boolean dateOn) {
        // The boolean picks DATE_ON or DATE_OFF, and that key is sent as the camera date state.
        AnalyticsTracker2.INSTANCE.trackWeldevikDate(weldevikCamera, (dateOn ? DateSetting.DATE_ON : DateSetting.DATE_OFF).getKey());
    }

    public static void trackFlash(WeldevikCameraItem weldevikCamera, FlashMode flash) {
        AnalyticsTracker2.INSTANCE.trackWeldevikFlash(weldevikCamera, flash.getKey());
    }

    public static void trackZenvavelResult(FontPrintItem zenvavelPrintEvents, ResultCode status, Integer errorCode) {
        AnalyticsTracker2.INSTANCE.trackZenvavelPrintStatus(zenvavelPrintEvents, resultLabel(status, errorCode));
    }

    public static void trackFontPrintLogos(StampParams stampParams) {
        // A null stampParams sends nothing. Otherwise it sends two source events, logo first and
        // then composite image, each with its source's code.
        if (stampParams != null) {
            AnalyticsTracker2 eventTracker = AnalyticsTracker2.INSTANCE;
            eventTracker.trackZenvavelSource(FontPrintItem.FONT_PRINT_LOGO, stampParams.getLogoSource().getCode());
            eventTracker.trackZenvavelSource(FontPrintItem.FONT_PRINT_IMAGE, stampParams.getCompositeImageSource().getCode());
        }
    }

    public static void trackZenvavelMenu(FontAction zenvavelMenuOption) {
        AnalyticsTracker2.INSTANCE.trackZenvavelOption(CollectionMenuItem.MENU_SELECT, zenvavelMenuOption);
    }

    /** A step of the sketch-to-stamp maker. */
    public static void track(analytics.AnalyticsEvent event) {
        trackEvent("sketch_print", event.getAction(), "");
    }

    public static void trackEvent(String category, String action, String label) {
        // Unlike trackEventMaybeDelayed, this sends through AnalyticsTracker2.trackEvent rather
        // than the prefixed path.
        AnalyticsTracker2.INSTANCE.trackEvent(category, action, label);
    }

    // When delayed, the event is sent from the main thread after 20 seconds.
    public static void trackEventMaybeDelayed(String category, String action, String label, boolean delayed) {
        if (delayed) {
            // The Handler is not kept, so the 20000 ms post cannot be cancelled and is sent even
            // if the calling screen has gone. The lambda captures the three strings at call time.
            new Handler(Looper.getMainLooper()).postDelayed(() -> sendDelayedEvent(category, action, label), 20000L);
        } else {
            AnalyticsTracker2.INSTANCE.trackPrefixedEvent(category, action, label);
        }
    }

    static {
        // Runs once at class load, so INSTANCE is ready before any ...Defaults helper is called
        // with it.
        AnalyticsTracker analyticsTracker = new AnalyticsTracker();
        INSTANCE = analyticsTracker;
    }

    /**
     * Forwards the mode-interaction item and mode string to AnalyticsTracker2.trackHomeMode.
     */
    public static void trackHomeScreen(ModeInteraction homeScreen, String mode) {
        AnalyticsTracker2.INSTANCE.trackHomeMode(homeScreen, mode);
    }

    public static void trackHomeMode(ModeInteraction homeScreen, String mode) {
        AnalyticsTracker2.INSTANCE.trackHomeMode(homeScreen, mode);
    }

    /**
     * Called from trackImageProperties with the ViewState title as the printer model value.
     */
    private static void trackPrinterModel(String title) {
        AnalyticsTracker2.INSTANCE.trackGeneralModel(AnalyticsEvent.PRINTER_MODEL, title);
    }

    // Applies null filter list defaults selected by the mask.
    public static void trackImagePropertiesDefaults(AnalyticsTracker tracker, Screen screenName, ViewState imageProperties, ArrayList filters, ArrayList filterNames, int mask, Object marker) {
        ArrayList filtersOrDefault;
        ArrayList filterNamesOrDefault;
        // Bit 4 replaces the filter-type list with null and bit 8 replaces the filter-name list
        // with null; null lists send no filter events in the collage branch.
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
        // Other mask bits and the marker are ignored.
        tracker.trackImageProperties(screenName, imageProperties, filtersOrDefault, filterNamesOrDefault);
    }

    /**
     * Sends each image property twice, once for the given screen and once for GENERAL_EVENTS.
     * Filters come from the lists for collage and from the current mode elsewhere. Printer model
     * and LUT mode are sent for every screen.
     */
    public static void trackImageProperties(Screen screenName, ViewState imageProperties, ArrayList<ImageUtils.FilterType> filters, ArrayList<String> filterNames) {
        String key;
        // COMPATIBILITY_TEST and PRINT_HISTORY skip all correction, filter and edit events, but
        // still reach the printer model and LUT calls below.
        if (screenName != Screen.COMPATIBILITY_TEST && screenName != Screen.PRINT_HISTORY) {
            // The three ViewState flags go in the order isLoading, isVisible, isEnabled, matching
            // the order of AnalyticsTracker2.trackImageCorrection's parameters.
            AnalyticsTracker2.INSTANCE.trackImageCorrection(screenName, imageProperties.isLoading(), imageProperties.isVisible(), imageProperties.isEnabled());
            AnalyticsTracker2.INSTANCE.trackImageCorrection(Screen.GENERAL_EVENTS, imageProperties.isLoading(), imageProperties.isVisible(), imageProperties.isEnabled());
            if (screenName == Screen.COLLAGE_AND_SPLIT_PRINT) {
                if (filters != null) {
                    for (ImageUtils.FilterType filterType : filters) {
                        // Enum names are lowercased with the default locale. For example, SEPIA
                        // becomes "sepia", and filter names from the second list are lowercased
                        // the same way.
                        String filterName = filterType.toString().toLowerCase();
                        AnalyticsTracker2.INSTANCE.trackImageFilter(screenName, filterName);
                        AnalyticsTracker2.INSTANCE.trackImageFilter(Screen.GENERAL_EVENTS, filterName);
                    }
                }
                if (filterNames != null) {
                    for (String name : filterNames) {
                        String filterName = name.toLowerCase();
                        AnalyticsTracker2.INSTANCE.trackImageFilter(screenName, filterName);
                        AnalyticsTracker2.INSTANCE.trackImageFilter(Screen.GENERAL_EVENTS, filterName);
                    }
                }
            } else {
                // Non-collage screens send the single current mode string instead of walking the
                // lists, so the filters and filterNames arguments are ignored there.
                AnalyticsTracker2.INSTANCE.trackImageFilter(screenName, imageProperties.getCurrentMode());
                AnalyticsTracker2.INSTANCE.trackImageFilter(Screen.GENERAL_EVENTS, imageProperties.getCurrentMode());
            }
            // Edit events are sent only when the ViewState is selected, using its checked and
            // dismissed flags.
            if (imageProperties.isSelected()) {
                AnalyticsTracker2.INSTANCE.trackImageEdit(screenName, imageProperties.isChecked(), imageProperties.isDismissed());
                AnalyticsTracker2.INSTANCE.trackImageEdit(Screen.GENERAL_EVENTS, imageProperties.isChecked(), imageProperties.isDismissed());
            }
        }
        trackPrinterModel(imageProperties.getTitle());
        // The LUT key comes from the 3D LUT preference, but trackLutMode replaces it with LUT_OFF
        // unless the stored printer is WELDEVIK_MINI_LINK2.
        if (WeldevikApplication.Companion.getPreferences().isThreeDLutEnabled()) {
            key = LutState.LUT_ON.getKey();
        } else {
            key = LutState.LUT_OFF.getKey();
        }
        trackLutMode(key);
    }

    public static void trackGeneralEventItem(AnalyticsEvent event) {
        // Sends the general event with no extra label.
        AnalyticsTracker2.INSTANCE.trackGeneralEvent(event);
    }

    public static void trackInstallUser(InstallUsage installUser) {
        AnalyticsTracker2.INSTANCE.trackInstallUser(installUser);
    }

    public static void trackLaunch() {
        // Reports app launch as AnalyticsTracker2's download-completed event.
        AnalyticsTracker2.INSTANCE.trackDownloadCompleted();
    }

    public static void trackCollectionCount(int collectionCount) {
        // Sends the collection size as a count under MY_COLLECTION_COUNT.
        AnalyticsTracker2.INSTANCE.trackZenvavelEventCount(CollectionMenuItem.MY_COLLECTION_COUNT, collectionCount);
    }
}
