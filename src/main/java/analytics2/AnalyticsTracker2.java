/*
 * Turns app interactions into Google Analytics event hits. Each public method takes a category, an
 * action and an optional label from an app enum constant or from its arguments, builds a map with
 * HitBuilders.EventBuilder, and passes that map to AnalyticsTracker.INSTANCE.sendEvent. The only
 * shared state is the static eventPrefix, which setEventPrefix replaces and which every method
 * except trackUser and trackEvent puts in front of the category. setEventPrefix must run before
 * any tracking call whose category should carry the new prefix. Several methods switch on a Screen
 * or AnalyticsEvent value to choose the category and action, and they send nothing for a screen
 * with no case. The image correction and image edit methods send one hit per flag that is set, or
 * a single "not used" hit when no flag is set.
 */
package analytics2;

import android.text.TextUtils;

import com.google.android.gms.analytics.HitBuilders;

import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.image.ImageUtils.FilterType;

import app.weldevik.state.AirPrintItem;
import app.weldevik.state.AnalyticsEvent;
import app.weldevik.state.AnalyticsModel;
import app.weldevik.state.CollageAndSplitEvent;
import app.weldevik.state.CollectionMenuItem;
import app.weldevik.state.CompatibilityScenario;
import app.weldevik.state.ContentType;
import app.weldevik.state.FontAction;
import app.weldevik.state.FontPrintItem;
import app.weldevik.state.ImageAdjustment;
import app.weldevik.state.ImagePickCounter;
import app.weldevik.state.ImageTransform;
import app.weldevik.state.InstallUsage;
import app.weldevik.state.WeldevikCameraItem;
import app.weldevik.state.ModeInteraction;
import app.weldevik.state.MoviePrintEvent;
import app.weldevik.state.PrintHistoryEvent;
import app.weldevik.state.SaveToGalleryEvent;
import app.weldevik.state.Screen;
import app.weldevik.state.SettingsEvent;
import app.weldevik.state.SimplePrintEvent;
import app.weldevik.state.TemplatePrintEvent;
import app.weldevik.state.TextEditEvent;

/**
 * Every tracking method is an instance method reached through INSTANCE, but the prefix they read
 * is static, so all callers share one prefix whichever reference they hold.
 */
public final class AnalyticsTracker2 {
    /**
     * Created eagerly when the class is initialized. Because the constructor is private, this is
     * the only instance.
     */
    public static final AnalyticsTracker2 INSTANCE = new AnalyticsTracker2();

    // Prepended to the category of every prefixed event; set through setEventPrefix.
    private static String eventPrefix = "";

    /**
     * Private, so INSTANCE stays the only object. Nothing is set up here because the class's only
     * state is static.
     */
    private AnalyticsTracker2() {
    }

    /**
     * Builds a category/action/label hit from strings the caller has already resolved. The
     * category is eventPrefix followed by screenName, so a prefix "beta_" and a screen "simple"
     * give "beta_simple". trackPrintLabel is the only caller.
     */
    private static void sendEvent(String screenName, String trackingKey, String eventLabel) {
        Map<String, String> bundle =
                new HitBuilders.EventBuilder()
                        .setCategory((eventPrefix + screenName))
                        .setAction(trackingKey)
                        .setLabel(eventLabel)
                        .build();
        // The built map is passed straight on, and this class keeps no reference to it.
        AnalyticsTracker.INSTANCE.sendEvent(bundle);
    }

    /**
     * Builds the same hit shape as sendEvent, with the category again being the prefix plus
     * screenName. trackPrintIconLabel is the only caller.
     */
    private static void sendIconEvent(String screenName, String trackingKey, String eventLabel) {
        Map<String, String> bundle =
                new HitBuilders.EventBuilder()
                        .setCategory((eventPrefix + screenName))
                        .setAction(trackingKey)
                        .setLabel(eventLabel)
                        .build();
        AnalyticsTracker.INSTANCE.sendEvent(bundle);
    }

    /**
     * Sends one text-edit hit. The category is the prefix plus the event's feature key, not a
     * screen name, and the action is its tracking key. trackTextStyle calls this once for each
     * style attribute.
     */
    private void sendTextSetting(TextEditEvent textEdit, String eventLabel) {
        String eventName = eventPrefix + textEdit.getFeature().getKey();

        Map<String, String> printBundle =
                new HitBuilders.EventBuilder()
                        .setCategory(eventName)
                        .setAction(textEdit.getTrackingKey())
                        .setLabel(eventLabel)
                        .build();
        AnalyticsTracker.INSTANCE.sendEvent(printBundle);
    }

    /**
     * Sends the multiple-print-count event for the given screen. Screens without a case, such as
     * WELDEVIK_AIR_PRINT and GENERAL_EVENTS, send nothing.
     */
    public final void trackPrintLabel(@NotNull Screen screenName, @NotNull String eventLabel) {
        // Switching on a null screen would throw NullPointerException before any hit is built.
        // Each case takes the category and action from the MULTIPLE_PRINT_COUNT constant of that
        // screen's event enum and passes the label through unchanged.
        switch (screenName) {
            case SIMPLE_PRINT:
                SimplePrintEvent simplePrint = SimplePrintEvent.MULTIPLE_PRINT_COUNT;
                sendEvent(simplePrint.getScreenName(), simplePrint.getTrackingKey(), eventLabel);
                break;
            // The category comes from FontPrintItem, but the action comes from
            // CollageAndSplitEvent. The hit for this screen therefore shares its action with the
            // COLLAGE_AND_SPLIT_PRINT case but not its category.
            case ZENVAVEL_PRINT:
                FontPrintItem fontPrint = FontPrintItem.MULTIPLE_PRINT_COUNT;
                CollageAndSplitEvent collageSplitPrint = CollageAndSplitEvent.MULTIPLE_PRINT_COUNT;
                sendEvent(fontPrint.getParentKey(), collageSplitPrint.getTrackingKey(), eventLabel);
                break;
            case MOVIE_PRINT:
                MoviePrintEvent moviePrint = MoviePrintEvent.MULTIPLE_PRINT_COUNT;
                sendEvent(moviePrint.getScreenName(), moviePrint.getTrackingKey(), eventLabel);
                break;
            // For the camera, the category is the item's parent key and the action is its key,
            // rather than a screen name and tracking key as in the neighbouring cases.
            case WELDEVIK_CAMERA:
                WeldevikCameraItem weldevikCameraPrint = WeldevikCameraItem.MULTIPLE_PRINT_COUNT;
                sendEvent(weldevikCameraPrint.getParentKey(), weldevikCameraPrint.getKey(), eventLabel);
                break;
            case TEMPLATE_PRINT:
                TemplatePrintEvent templatePrint = TemplatePrintEvent.MULTIPLE_PRINT_COUNT;
                sendEvent(templatePrint.getScreenName(), templatePrint.getTrackingKey(), eventLabel);
                break;
            case COLLAGE_AND_SPLIT_PRINT:
                CollageAndSplitEvent collageAndSplitPrint = CollageAndSplitEvent.MULTIPLE_PRINT_COUNT;
                sendEvent(collageAndSplitPrint.getScreenName(), collageAndSplitPrint.getTrackingKey(), eventLabel);
                break;
        }
    }

    /**
     * trackWeldevikTimer, trackWeldevikDate, trackWeldevikFlash and trackWeldevikCameraMode build the same
     * bundle shape as this method. Only the meaning of the label differs.
     */
    public final void trackWeldevikCameraStatus(@NotNull WeldevikCameraItem weldevikCamera, @NotNull String eventLabel) {
        // The category comes from the item's screen key, so items on the same screen share a
        // category and differ only in action and label.
        Map<String, String> printBundle =
                new HitBuilders.EventBuilder()
                        .setCategory((eventPrefix + weldevikCamera.getScreen().getKey()))
                        .setAction(weldevikCamera.getKey())
                        .setLabel(eventLabel)
                        .build();
        AnalyticsTracker.INSTANCE.sendEvent(printBundle);
    }

    public final void trackMoviePrintStatus(@NotNull MoviePrintEvent moviePrint, @NotNull String eventLabel) {
        // The category uses the movie event's feature key, whereas trackPrintLabel uses
        // getScreenName for movie hits. The same enum constant can therefore carry a different
        // category depending on which method sends it.
        Map<String, String> printBundle =
                new HitBuilders.EventBuilder()
                        .setCategory((eventPrefix + moviePrint.getFeature().getKey()))
                        .setAction(moviePrint.getTrackingKey())
                        .setLabel(eventLabel)
                        .build();
        AnalyticsTracker.INSTANCE.sendEvent(printBundle);
    }

    public final void trackPrintHistoryStatus(@NotNull PrintHistoryEvent printHistory, @NotNull String eventLabel) {
        // Builds the same hit as trackPrintHistory, with the given label added.
        Map<String, String> printBundle =
                new HitBuilders.EventBuilder()
                        .setCategory((eventPrefix + printHistory.getFeature().getKey()))
                        .setAction(printHistory.getTrackingKey())
                        .setLabel(eventLabel)
                        .build();
        AnalyticsTracker.INSTANCE.sendEvent(printBundle);
    }

    /**
     * Uses the same per-screen mapping as trackPrintLabel, but with the print-icon constants and
     * an WELDEVIK_AIR_PRINT case added. Other screens send nothing.
     */
    public final void trackPrintIconLabel(@NotNull Screen screenName, @NotNull String eventLabel) {
        // Each case uses the PRINT_ICON constant of that screen's enum. Unlike trackPrintLabel,
        // the ZENVAVEL_PRINT case takes both its category and its action from FontPrintItem.
        switch (screenName) {
            case SIMPLE_PRINT:
                SimplePrintEvent simplePrint = SimplePrintEvent.PRINT_ICON;
                sendIconEvent(simplePrint.getScreenName(), simplePrint.getTrackingKey(), eventLabel);
                break;
            case ZENVAVEL_PRINT:
                FontPrintItem fontPrint = FontPrintItem.PRINT_ICON;
                sendIconEvent(fontPrint.getParentKey(), fontPrint.getKey(), eventLabel);
                break;
            case MOVIE_PRINT:
                MoviePrintEvent moviePrint = MoviePrintEvent.PRINT_ICON;
                sendIconEvent(moviePrint.getScreenName(), moviePrint.getTrackingKey(), eventLabel);
                break;
            case WELDEVIK_CAMERA:
                WeldevikCameraItem weldevikCameraPrint = WeldevikCameraItem.PRINT_ICON;
                sendIconEvent(weldevikCameraPrint.getParentKey(), weldevikCameraPrint.getKey(), eventLabel);
                break;
            case TEMPLATE_PRINT:
                TemplatePrintEvent templatePrint = TemplatePrintEvent.PRINT_ICON;
                sendIconEvent(templatePrint.getScreenName(), templatePrint.getTrackingKey(), eventLabel);
                break;
            case COLLAGE_AND_SPLIT_PRINT:
                CollageAndSplitEvent collageAndSplitPrint = CollageAndSplitEvent.PRINT_ICON;
                sendIconEvent(collageAndSplitPrint.getScreenName(), collageAndSplitPrint.getTrackingKey(), eventLabel);
                break;
            // The air-print screen reports the PRINT_STAMP item, with its parent key as the
            // category and its key as the action.
            case WELDEVIK_AIR_PRINT:
                AirPrintItem weldevikAirPrint = AirPrintItem.PRINT_STAMP;
                sendIconEvent(weldevikAirPrint.getParentKey(), weldevikAirPrint.getKey(), eventLabel);
                break;
        }
    }

    public final void trackCustomStamp(@NotNull String customStampName) {
        // The action comes from the event's getCategory(), not from getKey() as in
        // trackGeneralModel. The stamp name the caller passes becomes the label unchanged.
        Map<String, String> bundle =
                new HitBuilders.EventBuilder()
                        .setCategory(eventPrefix + AnalyticsEvent.CUSTOM_STAMP.getEventName())
                        .setAction(AnalyticsEvent.CUSTOM_STAMP.getCategory())
                        .setLabel(customStampName)
                        .build();
        AnalyticsTracker.INSTANCE.sendEvent(bundle);
    }

    public final void trackGeneralModel(@NotNull AnalyticsEvent screenName, @NotNull String eventLabel) {
        // The category is the prefix plus the event name, and the action is the event key.
        // trackGeneralState and trackGeneralValue build exactly the same hit from the same
        // arguments.
        Map<String, String> modelBundle =
                new HitBuilders.EventBuilder()
                        .setCategory(eventPrefix + screenName.getEventName())
                        .setAction(screenName.getKey())
                        .setLabel(eventLabel)
                        .build();
        AnalyticsTracker.INSTANCE.sendEvent(modelBundle);
    }

    public final void trackPrintMode(@NotNull String value) {
        // The event is fixed to PRINT_MODE, so the caller supplies only the label value.
        Map<String, String> bundle =
                new HitBuilders.EventBuilder()
                        .setCategory(eventPrefix + AnalyticsEvent.PRINT_MODE.getEventName())
                        .setAction(AnalyticsEvent.PRINT_MODE.getKey())
                        .setLabel(value)
                        .build();
        AnalyticsTracker.INSTANCE.sendEvent(bundle);
    }

    public final void trackPrintHistory(@NotNull PrintHistoryEvent printHistory) {
        // No label is set, so the hit carries only a category and an action.
        // trackPrintHistoryStatus is the labelled form.
        Map<String, String> bundle =
                new HitBuilders.EventBuilder()
                        .setCategory(eventPrefix + printHistory.getFeature().getKey())
                        .setAction(printHistory.getTrackingKey())
                        .build();
        AnalyticsTracker.INSTANCE.sendEvent(bundle);
    }

    public final void trackSaveToGallery(@NotNull SaveToGalleryEvent saveToGallery, @NotNull String eventLabel) {
        // The category uses getScreenName() rather than a feature key.
        Map<String, String> bundle =
                new HitBuilders.EventBuilder()
                        .setCategory((eventPrefix + saveToGallery.getScreenName()))
                        .setAction(saveToGallery.getTrackingKey())
                        .setLabel(eventLabel)
                        .build();
        AnalyticsTracker.INSTANCE.sendEvent(bundle);
    }

    public final void trackTemplatePrintFrame(@NotNull TemplatePrintEvent templatePrint, @NotNull String eventLabel) {
        // Builds the same hit as trackTemplatePrintStatus: the category is the feature key, the
        // action is the tracking key, and the label is passed through.
        Map<String, String> bundle =
                new HitBuilders.EventBuilder()
                        .setCategory((eventPrefix + templatePrint.getFeature().getKey()))
                        .setAction(templatePrint.getTrackingKey())
                        .setLabel(eventLabel)
                        .build();
        AnalyticsTracker.INSTANCE.sendEvent(bundle);
    }

    public final void trackSettings(@NotNull SettingsEvent settings) {
        // The label-free form of trackSettingsLabel. Category and action are built the same way.
        Map<String, String> bundle =
                new HitBuilders.EventBuilder()
                        .setCategory((eventPrefix + settings.getFeature().getKey()))
                        .setAction(settings.getTrackingKey())
                        .build();
        AnalyticsTracker.INSTANCE.sendEvent(bundle);
    }

    public final void trackSettingsLabel(@NotNull SettingsEvent settings, @NotNull String eventLabel) {
        // Same category and action as trackSettings, with the given label attached.
        Map<String, String> bundle =
                new HitBuilders.EventBuilder()
                        .setCategory((eventPrefix + settings.getFeature().getKey()))
                        .setAction(settings.getTrackingKey())
                        .setLabel(eventLabel)
                        .build();
        AnalyticsTracker.INSTANCE.sendEvent(bundle);
    }

    public final void trackSimplePrintStatus(@NotNull SimplePrintEvent simplePrint, @NotNull String eventLabel) {
        // The category uses the feature key, whereas trackPrintLabel and the image methods use
        // getScreenName() for simple-print hits.
        Map<String, String> printBundle =
                new HitBuilders.EventBuilder()
                        .setCategory((eventPrefix + simplePrint.getFeature().getKey()))
                        .setAction(simplePrint.getTrackingKey())
                        .setLabel(eventLabel)
                        .build();
        AnalyticsTracker.INSTANCE.sendEvent(printBundle);
    }

    public final void trackGeneralState(@NotNull AnalyticsEvent eventName, @NotNull String eventLabel) {
        // Same hit as trackGeneralModel and trackGeneralValue: event name as the category and key
        // as the action.
        Map<String, String> bundle =
                new HitBuilders.EventBuilder()
                        .setCategory((eventPrefix + eventName.getEventName()))
                        .setAction(eventName.getKey())
                        .setLabel(eventLabel)
                        .build();
        AnalyticsTracker.INSTANCE.sendEvent(bundle);
    }

    public final void trackTemplatePrintStatus(@NotNull TemplatePrintEvent templatePrint, @NotNull String eventLabel) {
        // Same hit shape as trackTemplatePrintFrame.
        Map<String, String> printBundle =
                new HitBuilders.EventBuilder()
                        .setCategory((eventPrefix + templatePrint.getFeature().getKey()))
                        .setAction(templatePrint.getTrackingKey())
                        .setLabel(eventLabel)
                        .build();
        AnalyticsTracker.INSTANCE.sendEvent(printBundle);
    }

    public final void trackTextCount(int count) {
        // The event is fixed to TXT_COUNT, and the count becomes the label as decimal text: 3
        // gives "3" and -1 gives "-1". The value is not range-checked.
        Map<String, String> printBundle =
                new HitBuilders.EventBuilder()
                        .setCategory((eventPrefix + TextEditEvent.TXT_COUNT.getFeature().getKey()))
                        .setAction(TextEditEvent.TXT_COUNT.getTrackingKey())
                        .setLabel((String.valueOf(count)))
                        .build();
        AnalyticsTracker.INSTANCE.sendEvent(printBundle);
    }

    public final void trackTextStyle(@NotNull String eventLabel, @NotNull String txtColor, @NotNull String bgColor, @NotNull String fontName, @NotNull String textAlignment, @NotNull String language) {
        // Sends six separate hits in this fixed order, PRINT first, each labelled with the
        // matching argument. If one send throws, the later hits are skipped, while the earlier
        // ones have already been passed to AnalyticsTracker.
        sendTextSetting(TextEditEvent.PRINT, eventLabel);
        sendTextSetting(TextEditEvent.TXT_COLOR, txtColor);
        sendTextSetting(TextEditEvent.BG_COLOR, bgColor);
        sendTextSetting(TextEditEvent.FONT, fontName);
        sendTextSetting(TextEditEvent.ALIGN, textAlignment);
        sendTextSetting(TextEditEvent.LANGUAGE, language);
    }

    public final void trackWeldevikTimer(@NotNull WeldevikCameraItem weldevikCamera, @NotNull String timerLabel) {
        // Same hit shape as trackWeldevikCameraStatus, with timerLabel stored as the label
        // unchanged.
        Map<String, String> printBundle =
                new HitBuilders.EventBuilder()
                        .setCategory((eventPrefix + weldevikCamera.getScreen().getKey()))
                        .setAction(weldevikCamera.getKey())
                        .setLabel(timerLabel)
                        .build();
        AnalyticsTracker.INSTANCE.sendEvent(printBundle);
    }

    public final void setEventPrefix(@NotNull String prefix) {
        // Every later hit reads the new value when its bundle is built; hits built earlier keep
        // the prefix they had. For example, "beta_" turns a category "home" into "beta_home". The
        // value is not checked or trimmed.
        eventPrefix = prefix;
    }

    public final void trackUser(@NotNull String uuid) {
        // Category and action are fixed literals, and eventPrefix is not applied, so user hits
        // keep the same category whatever setEventPrefix has set. The uuid is sent as the label
        // unchanged.
        Map<String, String> bundle = new HitBuilders.EventBuilder().setCategory("USER").setAction("user_id").setLabel(uuid).build();
        AnalyticsTracker.INSTANCE.sendEvent(bundle);
    }

    public final void trackMovieVideo(@NotNull MoviePrintEvent moviePrint) {
        // The label is always the VIDEO content-type key, so the caller passes only the movie
        // event.
        Map<String, String> bundle =
                new HitBuilders.EventBuilder()
                        .setCategory((eventPrefix + moviePrint.getFeature().getKey()))
                        .setAction(moviePrint.getTrackingKey())
                        .setLabel(ContentType.VIDEO.getKey())
                        .build();
        AnalyticsTracker.INSTANCE.sendEvent(bundle);
    }

    public final void trackCollageLayout(@NotNull CollageAndSplitEvent collageSplitPrint, @NotNull String eventLabel) {
        // Builds the same hit as trackCollageStatus: the feature key is the category and the
        // tracking key is the action.
        Map<String, String> bundle =
                new HitBuilders.EventBuilder()
                        .setCategory((eventPrefix + collageSplitPrint.getFeature().getKey()))
                        .setAction(collageSplitPrint.getTrackingKey())
                        .setLabel(eventLabel)
                        .build();
        AnalyticsTracker.INSTANCE.sendEvent(bundle);
    }

    public final void trackCollageStatus(@NotNull CollageAndSplitEvent collageSplitPrint, @NotNull String eventLabel) {
        // Same hit shape as trackCollageLayout.
        Map<String, String> bundle =
                new HitBuilders.EventBuilder()
                        .setCategory(eventPrefix + collageSplitPrint.getFeature().getKey())
                        .setAction(collageSplitPrint.getTrackingKey())
                        .setLabel(eventLabel)
                        .build();
        AnalyticsTracker.INSTANCE.sendEvent(bundle);
    }

    public final void trackGeneralValue(@NotNull AnalyticsEvent generalEvents, @NotNull String eventLabel) {
        // Same hit as trackGeneralModel and trackGeneralState.
        Map<String, String> bundle =
                new HitBuilders.EventBuilder()
                        .setCategory((eventPrefix + generalEvents.getEventName()))
                        .setAction(generalEvents.getKey())
                        .setLabel(eventLabel)
                        .build();
        AnalyticsTracker.INSTANCE.sendEvent(bundle);
    }

    public final void trackCompatibilityPrint(@NotNull CompatibilityScenario compatibilityPrint) {
        // The category is the scenario's screen key and the action is its own key. No label is
        // set; trackCompatibilityStatus adds one.
        Map<String, String> bundle =
                new HitBuilders.EventBuilder()
                        .setCategory(eventPrefix + compatibilityPrint.getScreen().getKey())
                        .setAction(compatibilityPrint.getKey())
                        .build();
        AnalyticsTracker.INSTANCE.sendEvent(bundle);
    }

    public final void trackCompatibilityStatus(@NotNull CompatibilityScenario compatibilityPrint, @NotNull String eventLabel) {
        // Same category and action as trackCompatibilityPrint, with the label attached.
        Map<String, String> bundle =
                new HitBuilders.EventBuilder()
                        .setCategory(eventPrefix + compatibilityPrint.getScreen().getKey())
                        .setAction(compatibilityPrint.getKey())
                        .setLabel(eventLabel)
                        .build();
        AnalyticsTracker.INSTANCE.sendEvent(bundle);
    }

    public final void trackWeldevikDate(@NotNull WeldevikCameraItem weldevikCamera, @NotNull String dateLabel) {
        // Same hit shape as the other camera methods that use the screen key, with dateLabel as
        // the label.
        Map<String, String> bundle =
                new HitBuilders.EventBuilder()
                        .setCategory((eventPrefix + weldevikCamera.getScreen().getKey()))
                        .setAction(weldevikCamera.getKey())
                        .setLabel(dateLabel)
                        .build();
        AnalyticsTracker.INSTANCE.sendEvent(bundle);
    }

    public final void trackDownloadCompleted() {
        // Only a category is set, so the hit has neither an action nor a label.
        Map<String, String> bundle =
                new HitBuilders.EventBuilder()
                        .setCategory((eventPrefix + AnalyticsEvent.DOWNLOAD_COMPLETED.getEventName()))
                        .build();
        AnalyticsTracker.INSTANCE.sendEvent(bundle);
    }

    public final void trackPrefixedEvent(@NotNull String screenName, @NotNull String trackingKey, @NotNull String eventLabel) {
        // The category is always set, even when screenName is empty.
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
        eventBuilder.setCategory(eventPrefix + screenName);
        // TextUtils.isEmpty is true for null and for "", so an empty action or label is left unset
        // rather than sent as an empty string. For example, prefix "beta_" with ("home", "",
        // "tap") gives category "beta_home", no action and label "tap".
        if (!TextUtils.isEmpty(trackingKey)) {
            eventBuilder.setAction(trackingKey);
        }
        if (!TextUtils.isEmpty(eventLabel)) {
            eventBuilder.setLabel(eventLabel);
        }
        AnalyticsTracker.INSTANCE.sendEvent(eventBuilder.build());
    }

    public final void trackEvent(@NotNull String screenName, @NotNull String trackingKey, @NotNull String eventLabel) {
        // Same as trackPrefixedEvent except that screenName is used as the category as given,
        // without eventPrefix.
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
        eventBuilder.setCategory(screenName);
        // An empty or null action and label are skipped in the same way as in trackPrefixedEvent.
        if (!TextUtils.isEmpty(trackingKey)) {
            eventBuilder.setAction(trackingKey);
        }
        if (!TextUtils.isEmpty(eventLabel)) {
            eventBuilder.setLabel(eventLabel);
        }
        AnalyticsTracker.INSTANCE.sendEvent(eventBuilder.build());
    }

    public final void trackWeldevikFlash(@NotNull WeldevikCameraItem weldevikCamera, @NotNull String flashLabel) {
        // Same hit shape as trackWeldevikCameraStatus, with flashLabel as the label.
        Map<String, String> printBundle =
                new HitBuilders.EventBuilder()
                        .setCategory((eventPrefix + weldevikCamera.getScreen().getKey()))
                        .setAction(weldevikCamera.getKey())
                        .setLabel(flashLabel)
                        .build();
        AnalyticsTracker.INSTANCE.sendEvent(printBundle);
    }

    /**
     * Builds the same bundle as trackZenvavelSource, using the parent key as the category and the
     * item key as the action.
     */
    public final void trackZenvavelPrintStatus(@NotNull FontPrintItem zenvavelPrintEvents, @NotNull String eventLabel) {
        // The category is the item's parent key rather than a screen key.
        Map<String, String> printBundle =
                new HitBuilders.EventBuilder()
                        .setCategory((eventPrefix + zenvavelPrintEvents.getParentKey()))
                        .setAction(zenvavelPrintEvents.getKey())
                        .setLabel(eventLabel)
                        .build();
        AnalyticsTracker.INSTANCE.sendEvent(printBundle);
    }

    public final void trackZenvavelEventCount(@NotNull CollectionMenuItem zenvavelEvent, int count) {
        // The category is the menu item's parent key and the action is its key. The count becomes
        // the label as decimal text, so 0 gives "0".
        Map<String, String> bundle =
                new HitBuilders.EventBuilder()
                        .setCategory((eventPrefix + zenvavelEvent.getParentKey()))
                        .setAction(zenvavelEvent.getKey())
                        .setLabel((String.valueOf(count)))
                        .build();
        AnalyticsTracker.INSTANCE.sendEvent(bundle);
    }

    public final void trackZenvavelOption(@NotNull CollectionMenuItem zenvavelEvent, @NotNull FontAction zenvavelOption) {
        // The label is the chosen FontAction's key, so the hit records which option was picked
        // under this menu item.
        Map<String, String> bundle =
                new HitBuilders.EventBuilder()
                        .setCategory((eventPrefix + zenvavelEvent.getParentKey()))
                        .setAction(zenvavelEvent.getKey())
                        .setLabel(zenvavelOption.getKey())
                        .build();
        AnalyticsTracker.INSTANCE.sendEvent(bundle);
    }

    public final void trackZenvavelSource(@NotNull FontPrintItem zenvavelPrintEvents, @NotNull String eventLabel) {
        // Same hit as trackZenvavelPrintStatus.
        Map<String, String> bundle =
                new HitBuilders.EventBuilder()
                        .setCategory((eventPrefix + zenvavelPrintEvents.getParentKey()))
                        .setAction(zenvavelPrintEvents.getKey())
                        .setLabel(eventLabel)
                        .build();
        AnalyticsTracker.INSTANCE.sendEvent(bundle);
    }

    public final void trackHomeMode(@NotNull ModeInteraction homeScreen, @NotNull String modeContent) {
        // The category is the interaction's screen key, the action is its key, and the label is
        // the mode content the caller passes.
        Map<String, String> homeBundle =
                new HitBuilders.EventBuilder()
                        .setCategory((eventPrefix + homeScreen.getScreen().getKey()))
                        .setAction(homeScreen.getKey())
                        .setLabel(modeContent)
                        .build();
        AnalyticsTracker.INSTANCE.sendEvent(homeBundle);
    }

    /**
     * Reports which image adjustments were applied on the given screen. A screen without a case
     * leaves key and action null, and then nothing is sent.
     */
    public final void trackImageCorrection(@NotNull Screen screenName, boolean adjustSaturation, boolean adjustBrightness, boolean adjustContrast) {
        // key becomes the category suffix and action becomes the hit's action. Each case below
        // fills both from one constant, except ZENVAVEL_PRINT, which mixes two enums.
        String key = null;
        String action = null;
        switch (screenName) {
            case SIMPLE_PRINT:
                SimplePrintEvent simplePrint = SimplePrintEvent.IMAGE_CORRECTION;
                key = simplePrint.getScreenName();
                action = simplePrint.getTrackingKey();
                break;
            // The category comes from FontPrintItem.IMAGE_CORRECTION, but the action comes from
            // SimplePrintEvent.IMAGE_CORRECTION. This screen therefore shares its action with
            // SIMPLE_PRINT while keeping its own category.
            case ZENVAVEL_PRINT:
                FontPrintItem fontPrint = FontPrintItem.IMAGE_CORRECTION;
                SimplePrintEvent simplePrintCorrection = SimplePrintEvent.IMAGE_CORRECTION;
                key = fontPrint.getParentKey();
                action = simplePrintCorrection.getTrackingKey();
                break;
            case MOVIE_PRINT:
                MoviePrintEvent moviePrint = MoviePrintEvent.IMAGE_CORRECTION;
                key = moviePrint.getScreenName();
                action = moviePrint.getTrackingKey();
                break;
            case WELDEVIK_CAMERA:
                WeldevikCameraItem weldevikCameraPrint = WeldevikCameraItem.IMAGE_CORRECTION;
                key = weldevikCameraPrint.getParentKey();
                action = weldevikCameraPrint.getKey();
                break;
            case TEMPLATE_PRINT:
                TemplatePrintEvent templatePrint = TemplatePrintEvent.IMAGE_CORRECTION;
                key = templatePrint.getScreenName();
                action = templatePrint.getTrackingKey();
                break;
            case COLLAGE_AND_SPLIT_PRINT:
                CollageAndSplitEvent collageAndSplitPrint = CollageAndSplitEvent.IMAGE_CORRECTION;
                key = collageAndSplitPrint.getScreenName();
                action = collageAndSplitPrint.getTrackingKey();
                break;
            case WELDEVIK_AIR_PRINT:
                AirPrintItem weldevikAirPrint = AirPrintItem.PRINT_CORRECTION;
                key = weldevikAirPrint.getParentKey();
                action = weldevikAirPrint.getKey();
                break;
            // General events use the event name as the category and the key as the action, as
            // trackGeneralEvent does.
            case GENERAL_EVENTS:
                AnalyticsEvent generalEvent = AnalyticsEvent.PRINT_CORRECTION;
                key = generalEvent.getEventName();
                action = generalEvent.getKey();
                break;
        }
        // This check also stops the send if a matched case's getter returns null, not only when no
        // case matched.
        if (key != null && action != null) {
            // With no flag set, one NOT_USED hit is sent and the method returns. The checks below
            // therefore run only when at least one adjustment was made.
            if (!adjustBrightness && !adjustContrast && !adjustSaturation) {
                Map<String, String> notUsed =
                        new HitBuilders.EventBuilder()
                                .setCategory((eventPrefix + key))
                                .setAction(action)
                                .setLabel((ImageAdjustment.NOT_USED.getKey()))
                                .build();
                AnalyticsTracker.INSTANCE.sendEvent(notUsed);
                return;
            }
            // Hits go out in the order brightness, contrast, saturation, whatever the parameter
            // order. For example, saturation=true, brightness=false, contrast=true sends CONTRAST
            // and then SATURATION: two hits with the same category and action.
            if (adjustBrightness) {
                Map<String, String> bright =
                        new HitBuilders.EventBuilder()
                                .setCategory((eventPrefix + key))
                                .setAction(action)
                                .setLabel((ImageAdjustment.BRIGHTNESS.getKey()))
                                .build();
                AnalyticsTracker.INSTANCE.sendEvent(bright);
            }
            if (adjustContrast) {
                Map<String, String> contrast =
                        new HitBuilders.EventBuilder()
                                .setCategory((eventPrefix + key))
                                .setAction(action)
                                .setLabel((ImageAdjustment.CONTRAST.getKey()))
                                .build();
                AnalyticsTracker.INSTANCE.sendEvent(contrast);
            }
            if (adjustSaturation) {
                Map<String, String> saturation =
                        new HitBuilders.EventBuilder()
                                .setCategory((eventPrefix + key))
                                .setAction(action)
                                .setLabel((ImageAdjustment.SATURATION.getKey()))
                                .build();
                AnalyticsTracker.INSTANCE.sendEvent(saturation);
            }
        }
    }

    /**
     * Only TEMPLATE_PRINT, COLLAGE_AND_SPLIT_PRINT and GENERAL_EVENTS are reported. Every other
     * screen falls to default, leaves key and action null, and sends nothing.
     */
    public final void trackImageEdit(@NotNull Screen screenName, boolean adjustRotation, boolean expansion) {
        String key = null;
        String action = null;
        switch (screenName) {
            // default is listed first, but as in any Java switch it runs only when no case
            // matches, and it leaves key and action null.
            default:
                break;
            case TEMPLATE_PRINT:
                // Here the action is getEventName(), whereas the correction and filter methods use
                // getTrackingKey() for the same enums.
                TemplatePrintEvent templatePrint = TemplatePrintEvent.IMAGE_EDIT;
                key = templatePrint.getScreenName();
                action = templatePrint.getEventName();
                break;
            case COLLAGE_AND_SPLIT_PRINT:
                CollageAndSplitEvent collageAndSplitPrint = CollageAndSplitEvent.IMAGE_EDIT;
                key = collageAndSplitPrint.getScreenName();
                action = collageAndSplitPrint.getEventName();
                break;
            // General events use PRINT_EDIT, with its event name as the category and its key as
            // the action.
            case GENERAL_EVENTS:
                AnalyticsEvent generalEvent = AnalyticsEvent.PRINT_EDIT;
                key = generalEvent.getEventName();
                action = generalEvent.getKey();
                break;
        }
        if (key != null && action != null) {
            // When neither transform is set, one hit with the ImageAdjustment NOT_USED label is
            // sent, the same label the correction method uses, and the method returns.
            if (!expansion && !adjustRotation) {
                Map<String, String> bundle =
                        new HitBuilders.EventBuilder()
                                .setCategory((eventPrefix + key))
                                .setAction(action)
                                .setLabel((ImageAdjustment.NOT_USED.getKey()))
                                .build();
                AnalyticsTracker.INSTANCE.sendEvent(bundle);
                return;
            }
            // Rotation is sent before expansion. With both flags true, two hits share a category
            // and action and differ only in label.
            if (adjustRotation) {
                Map<String, String> rotationBundle =
                        new HitBuilders.EventBuilder()
                                .setCategory((eventPrefix + key))
                                .setAction(action)
                                .setLabel((ImageTransform.ROTATION.getKey()))
                                .build();
                AnalyticsTracker.INSTANCE.sendEvent(rotationBundle);
            }
            if (expansion) {
                Map<String, String> expansionBundle =
                        new HitBuilders.EventBuilder()
                                .setCategory((eventPrefix + key))
                                .setAction(action)
                                .setLabel((ImageTransform.EXPANSION.getKey()))
                                .build();
                AnalyticsTracker.INSTANCE.sendEvent(expansionBundle);
            }
        }
    }

    public final void trackImageFilter(@NotNull Screen screenName, @NotNull String filterName) {
        // Assigned in exactly one of the two branches below, so it is always set before the send.
        Map<String, String> bundle;
        String key = null;
        String action = null;
        // The cases mirror trackImageCorrection, with each screen's IMAGE_FILTER or PRINT_FILTER
        // constant. An unlisted screen leaves key and action null.
        switch (screenName) {
            case ZENVAVEL_PRINT:
                FontPrintItem zenvavelPrint = FontPrintItem.IMAGE_FILTER;
                key = zenvavelPrint.getParentKey();
                action = zenvavelPrint.getKey();
                break;
            case SIMPLE_PRINT:
                SimplePrintEvent simplePrint = SimplePrintEvent.IMAGE_FILTER;
                key = simplePrint.getScreenName();
                action = simplePrint.getTrackingKey();
                break;
            case MOVIE_PRINT:
                MoviePrintEvent moviePrint = MoviePrintEvent.IMAGE_FILTER;
                key = moviePrint.getScreenName();
                action = moviePrint.getTrackingKey();
                break;
            case WELDEVIK_CAMERA:
                WeldevikCameraItem weldevikCameraPrint = WeldevikCameraItem.IMAGE_FILTER;
                key = weldevikCameraPrint.getParentKey();
                action = weldevikCameraPrint.getKey();
                break;
            case TEMPLATE_PRINT:
                TemplatePrintEvent templatePrint = TemplatePrintEvent.IMAGE_FILTER;
                key = templatePrint.getScreenName();
                action = templatePrint.getTrackingKey();
                break;
            case COLLAGE_AND_SPLIT_PRINT:
                CollageAndSplitEvent collageAndSplitPrint = CollageAndSplitEvent.IMAGE_FILTER;
                key = collageAndSplitPrint.getScreenName();
                action = collageAndSplitPrint.getTrackingKey();
                break;
            case WELDEVIK_AIR_PRINT:
                AirPrintItem weldevikAirPrint = AirPrintItem.PRINT_FILTER;
                key = weldevikAirPrint.getParentKey();
                action = weldevikAirPrint.getKey();
                break;
            case GENERAL_EVENTS:
                AnalyticsEvent generalEvent = AnalyticsEvent.PRINT_FILTER;
                key = generalEvent.getEventName();
                action = generalEvent.getKey();
                break;
        }
        // An unmatched screen, or a getter that returns null, sends nothing.
        if (key != null && action != null) {
            // name() gives the constant's declared name, lowercased here, and Objects.equals is
            // case-sensitive. So "none" matches and is sent as NOT_USED, while "None" does not
            // match and is sent as its own label.
            String noFilterName = FilterType.NONE.name().toLowerCase();
            // Picking no filter is reported as "not used"
            if (Objects.equals(filterName, noFilterName)) {
                bundle =
                        new HitBuilders.EventBuilder()
                                .setCategory((eventPrefix + key))
                                .setAction(action)
                                .setLabel((ImageAdjustment.NOT_USED.getKey()))
                                .build();
            } else {
                bundle =
                        new HitBuilders.EventBuilder()
                                .setCategory((eventPrefix + key))
                                .setAction(action)
                                .setLabel(filterName)
                                .build();
            }
            // When key and action are both set, exactly one hit is sent per call.
            AnalyticsTracker.INSTANCE.sendEvent(bundle);
        }
    }

    public final void trackGeneralEvent(@NotNull AnalyticsEvent event) {
        // Event name as the category and key as the action, with no label.
        Map<String, String> bundle =
                new HitBuilders.EventBuilder()
                        .setCategory((eventPrefix + event.getEventName()))
                        .setAction(event.getKey())
                        .build();
        AnalyticsTracker.INSTANCE.sendEvent(bundle);
    }

    public final void trackImagePickerCount(@NotNull ImagePickCounter imagePickerEvent, int count) {
        // The category comes from the counter's group rather than a parent key or screen key. The
        // count becomes the label as decimal text.
        Map<String, String> bundle =
                new HitBuilders.EventBuilder()
                        .setCategory((eventPrefix + imagePickerEvent.getGroup()))
                        .setAction(imagePickerEvent.getKey())
                        .setLabel((String.valueOf(count)))
                        .build();
        AnalyticsTracker.INSTANCE.sendEvent(bundle);
    }

    public final void trackInstallUser(@NotNull InstallUsage installUser) {
        // Parent key as the category and key as the action, with no label.
        Map<String, String> bundle =
                new HitBuilders.EventBuilder()
                        .setCategory((eventPrefix + installUser.getParentKey()))
                        .setAction(installUser.getKey())
                        .build();
        AnalyticsTracker.INSTANCE.sendEvent(bundle);
    }

    /**
     * The category is the item's parent key, whereas trackWeldevikCameraStatus and the other camera
     * methods use getScreen().getKey().
     */
    public final void trackWeldevikEventState(@NotNull WeldevikCameraItem eventName, @NotNull String eventLabel) {
        // Because the category is the parent key, the same item can land in a different category
        // here than in trackWeldevikCameraStatus.
        Map<String, String> bundle =
                new HitBuilders.EventBuilder()
                        .setCategory((eventPrefix + eventName.getParentKey()))
                        .setAction(eventName.getKey())
                        .setLabel(eventLabel)
                        .build();
        AnalyticsTracker.INSTANCE.sendEvent(bundle);
    }

    public final void trackWeldevikCameraMode(@NotNull WeldevikCameraItem weldevikCamera, @NotNull String cameraMode) {
        // Same hit shape as trackWeldevikCameraStatus, with cameraMode as the label.
        Map<String, String> printBundle =
                new HitBuilders.EventBuilder()
                        .setCategory((eventPrefix + weldevikCamera.getScreen().getKey()))
                        .setAction(weldevikCamera.getKey())
                        .setLabel(cameraMode)
                        .build();
        AnalyticsTracker.INSTANCE.sendEvent(printBundle);
    }

    /**
     * Sends one event per screen view, and the label depends on the screen: categoryName for
     * FRAME_PRINT, layerInfo for COLLAGE_PRINT, the enum's own category for MOVIE_PRINT and the
     * model for WELDEVIK_AIR_PRINT. Each nullable argument is read only in its own case, and
     * analyticsModel is dereferenced only for WELDEVIK_AIR_PRINT.
     */
    public final void trackScreenView(@NotNull AnalyticsEvent screenName, @Nullable String categoryName, @Nullable String layerInfo, @NotNull AnalyticsModel analyticsModel) {
        // Assigned on every path that reaches the final send. The only path that skips the send
        // returns early from default.
        Map<String, String> bundle;
        switch (screenName) {
            // categoryName is passed to setLabel without a null check.
            case FRAME_PRINT:
                bundle =
                        new HitBuilders.EventBuilder()
                                .setCategory((eventPrefix + screenName.getEventName()))
                                .setAction(screenName.getKey())
                                .setLabel(categoryName)
                                .build();
                break;
            // layerInfo is used as the label in the same way, without a null check.
            case COLLAGE_PRINT:
                bundle =
                        new HitBuilders.EventBuilder()
                                .setCategory((eventPrefix + screenName.getEventName()))
                                .setAction(screenName.getKey())
                                .setLabel(layerInfo)
                                .build();
                break;
            case MOVIE_PRINT:
                bundle =
                        new HitBuilders.EventBuilder()
                                .setCategory((eventPrefix + screenName.getEventName()))
                                .setAction(screenName.getKey())
                                .setLabel(screenName.getCategory())
                                .build();
                break;
            case WELDEVIK_AIR_PRINT:
                bundle =
                        new HitBuilders.EventBuilder()
                                .setCategory((eventPrefix + screenName.getEventName()))
                                .setAction(screenName.getKey())
                                .setLabel(analyticsModel.getGaLabel())
                                .build();
                break;
            default:
                // The compatibility test screen is not reported
                if (Objects.equals(screenName.getKey(), AnalyticsEvent.COMPATIBILITY_TEST.getKey()) && Objects.equals(screenName.getEventName(), AnalyticsEvent.COMPATIBILITY_TEST.getEventName())) {
                    return;
                }
                // Other screens get a hit with no label, and categoryName, layerInfo and
                // analyticsModel are all ignored.
                bundle =
                        new HitBuilders.EventBuilder()
                                .setCategory((eventPrefix + screenName.getEventName()))
                                .setAction(screenName.getKey())
                                .build();
                break;
        }
        // Exactly one hit per call, except for the compatibility-test case, which returned above.
        AnalyticsTracker.INSTANCE.sendEvent(bundle);
    }
}
