/*
 * Reports app usage events to two analytics backends through one shared logger object. Each log
 * method builds the same keyed values twice: once as an Android Bundle that logEvent passes to
 * Firebase Analytics, and once as a PostHog Properties map passed to PostHogTracker.capture.
 * AnalyticsEvent labels name the events and AnalyticsKey labels name the keys. Three start-up
 * methods (permissions, settings and app start) check the stored isAnalyticsReady flag first, and
 * while it is false they append their values to EventJsonStore instead of sending them.
 * initFirebase must run before anything reads the firebaseAnalytics field, and
 * updateCollectionConsent switches every collector on or off from the stored consent, tracking and
 * region preferences.
 */
package analytics3;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import analytics2.AnalyticsTracker;
import analytics4.EventJsonStore;
import analytics4.PostHogTracker;
import app.image.Region2;
import com.elsadex.instaxbod.WeldevikApplication;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.google.firebase.messaging.FirebaseMessaging;
import com.posthog.android.Properties;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.IndexedValue;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * One object serves the whole process. getInstance, Companion.getInstance and the static instance
 * field all hand back the object built inside SingletonHolder. Its only per-object state is
 * firebaseAnalytics, which stays unset until initFirebase runs, so that call has to happen before
 * anything else touches Firebase.
 */
public final class AnalyticsLogger {

    /**
     * Gives callers a static-style way in. getInstance reads the Lazy held in instanceDelegate,
     * and that Lazy is built from SingletonHolder.get, so repeated calls return the same object
     * rather than new ones.
     */
    public static final class Companion {
        /**
         * The marker argument is ignored. This constructor only forwards to the private one, so
         * the outer class can create its Companion with new Companion(null) without exposing a
         * no-argument constructor.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        /**
         * The Lazy holds a plain Object, so the result is cast back. The cast cannot fail, because
         * the only initializer given to instanceDelegate returns SingletonHolder.get(), which is
         * typed as AnalyticsLogger.
         */
        public final AnalyticsLogger getInstance() {
            Object value = AnalyticsLogger.instanceDelegate.getValue();
            return (AnalyticsLogger) value;
        }

    }

    /**
     * Holds the single AnalyticsLogger in a static field. The JVM builds that field when
     * SingletonHolder is first initialized, which happens on the first read of instanceDelegate.
     * Class initialization runs once per class loader, so every caller shares one object without
     * explicit locking here.
     */
    static final class SingletonHolder {
        /**
         * The holder keeps its own object only so that get can be called on it. get returns the
         * static instance and carries nothing per holder, so any reference to SingletonHolder
         * gives the same logger.
         */
        public static final SingletonHolder INSTANCE = new SingletonHolder();
        private static final AnalyticsLogger instance = new AnalyticsLogger();

        private SingletonHolder() {
        }

        public final AnalyticsLogger get() {
            return instance;
        }

    }

    /**
     * Maps color indices from the print effect lists to the lowercase text sent as EFFECT_COLOR
     * values. NULL carries the text null and stands for index -1. The other ten constants follow
     * NULL in the order that fromIndex counts them.
     */
    public enum EffectColor {
        NULL("null"),
        WHITE("white"),
        BLACK("black"),
        PINK("pink"),
        RED("red"),
        ORANGE("orange"),
        YELLOW("yellow"),
        GREEN("green"),
        CYAN("cyan"),
        BLUE("blue"),
        VIOLET("violet");

        public static final Companion Companion = new Companion(null);
        private final String label;

        public static final class Companion {
            public Companion(DefaultConstructorMarker marker) {
                this();
            }

            private Companion() {
            }

            /**
             * Turns an index into a color. The value -1 gives NULL, 0 to 9 give WHITE through
             * VIOLET in declaration order, and any other value falls back to WHITE. For example,
             * fromIndex(3) returns RED with label red, fromIndex(12) returns WHITE, and
             * fromIndex(-1) returns NULL.
             */
            public final EffectColor fromIndex(int index) {
                // -1 is tested before the switch so that it maps to NULL. Without this test it
                // would reach the default branch and be reported as white, like any other unknown
                // index.
                if (index != -1) {
                    switch (index) {
                        case 0:
                            return WHITE;
                        case 1:
                            return BLACK;
                        case 2:
                            return PINK;
                        case 3:
                            return RED;
                        case 4:
                            return ORANGE;
                        case 5:
                            return YELLOW;
                        case 6:
                            return GREEN;
                        case 7:
                            return CYAN;
                        case 8:
                            return BLUE;
                        case 9:
                            return VIOLET;
                        // Out-of-range indices such as 10 or -2 become white instead of raising an
                        // error, so logWeldevikAirPrint always gets a label for every entry in its
                        // color list.
                        default:
                            return WHITE;
                    }
                }
                return NULL;
            }

        }

        EffectColor(String label) {
            this.label = label;
        }

        public final String getLabel() {
            return this.label;
        }
    }

    public static final Companion Companion = new Companion(null);
    /**
     * The Lazy wraps SingletonHolder.get. The first getValue triggers SingletonHolder's class
     * initialization, and later calls return the cached object. This field must stay above the
     * instance field: static initializers run in textual order, and instance reads this field
     * while the class is being initialized, so placed below it would still be null at that moment.
     */
    private static final Lazy instanceDelegate = LazyKt.lazy(() -> SingletonHolder.INSTANCE.get());
    /**
     * The same logger as a field, for callers that read it as AnalyticsLogger.instance.
     */
    public static final AnalyticsLogger instance = (AnalyticsLogger) instanceDelegate.getValue();
    private static final String TAG = "WeldevikAnalytics";
    /**
     * Null until initFirebase runs. Every reader checks for null and raises an
     * uninitialized-property exception naming firebaseAnalytics. Only logEvent catches that
     * exception, so setUserId, updateCollectionConsent, updateUserProperties and flush all throw
     * when called before initFirebase.
     */
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Turns the stored app-mode number into the text written as the APP_MODE user property. 0
     * gives LinkTarget.LINK's label, 1 gives LinkTarget.LINK2's label, and any other number gives
     * null. Preferences are read on every call, so the result follows mode changes without any
     * cached copy.
     */
    public final String getAppModeLink() {
        int appMode = WeldevikApplication.Companion.getPreferences().getAppMode().getValue();
        if (appMode == 0) {
            return LinkTarget.LINK.getLabel();
        }
        // This check runs after the 0 case, so only the value 1 reaches LINK2. For example, a
        // stored 2 or -1 returns null here, and that null is later passed on as the property
        // value.
        if (appMode != 1) {
            return null;
        }
        return LinkTarget.LINK2.getLabel();
    }

    /**
     * Static entry point for Java callers. It returns the same object as Companion.getInstance()
     * and the instance field, so mixing the three ways of access never creates a second logger.
     */
    public static AnalyticsLogger getInstance() {
        return Companion.getInstance();
    }

    /**
     * Sends one event to Firebase Analytics under the event's label. Any exception is caught and
     * written to the Android info log, including the one raised when initFirebase has not run yet.
     * In that case the event is dropped and the calling log method goes on to its PostHog call.
     * Every public log method except logNotificationOpened sends its Firebase event through here.
     */
    private final void logEvent(AnalyticsEvent event, Bundle params) {
        try {
            FirebaseAnalytics analytics = this.firebaseAnalytics;
            if (analytics == null) {
                // throwUninitializedPropertyAccessException always throws, so the assignment after
                // it never runs. The exception lands in the catch block below rather than reaching
                // the caller.
                Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
                analytics = null;
            }
            analytics.logEvent(event.getLabel(), params);
        } catch (Exception e) {
            // Only the exception text is logged, not params, so the values of a dropped event
            // cannot be recovered from this log line.
            Log.i("xxy", "logGaEvent:" + e + " ");
        }
    }

    /**
     * Must run before any event is logged. It takes the Firebase Analytics object for the default
     * FirebaseApp's application context and stores it in firebaseAnalytics. The default
     * FirebaseApp has to exist already for FirebaseApp.getInstance to return it. Calling this
     * again simply replaces the field with whatever instance is returned.
     */
    public final void initFirebase() {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(FirebaseApp.getInstance().getApplicationContext());
        this.firebaseAnalytics = analytics;
    }

    /**
     * Records five permission states passed as strings. While isAnalyticsReady is false, the
     * values go into EventJsonStore under the constant name APP_PERMISSION, keyed by the
     * AnalyticsKey labels, and neither Firebase nor PostHog sees them. Once the flag is true, the
     * values go straight to both backends. All six parameters are null-checked before either path
     * runs.
     */
    public final void logAppPermission(Context context, String bluetooth, String notification, String photos, String camera, String microphone) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(bluetooth, "bluetooth");
        Intrinsics.checkNotNullParameter(notification, "notification");
        Intrinsics.checkNotNullParameter(photos, "photos");
        Intrinsics.checkNotNullParameter(camera, "camera");
        Intrinsics.checkNotNullParameter(microphone, "microphone");
        WeldevikApplication.Companion app = WeldevikApplication.Companion;
        // The ready flag is read on every call, so calls made before and after it flips take
        // different paths. This method only ever appends to the store and never replays what it
        // stored earlier.
        if (!app.getPreferences().isAnalyticsReady()) {
            // LinkedHashMap keeps insertion order, so the stored entry lists its keys in the same
            // order as the Bundle and Properties on the live path.
            LinkedHashMap linkedHashMap = new LinkedHashMap();
            linkedHashMap.put(AnalyticsKey.BLUETOOTH.getLabel(), bluetooth);
            linkedHashMap.put(AnalyticsKey.NOTIFICATION.getLabel(), notification);
            linkedHashMap.put(AnalyticsKey.PHOTOS.getLabel(), photos);
            linkedHashMap.put(AnalyticsKey.CAMERA.getLabel(), camera);
            linkedHashMap.put(AnalyticsKey.MICROPHONE.getLabel(), microphone);
            // The store entry is named by AnalyticsEvent.name(), the Java constant name, while the
            // live path sends event.getLabel() through logEvent. Anything that reads the store
            // later therefore sees the constant name, not the label.
            EventJsonStore.Companion.getInstance().appendEntry(context, AnalyticsEvent.APP_PERMISSION.name(), linkedHashMap);
            // Returns early, so an event that went into the store is never also sent live on the
            // same call.
            return;
        }
        AnalyticsEvent analyticsEvent = AnalyticsEvent.APP_PERMISSION;
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKey.BLUETOOTH.getLabel(), bluetooth);
        bundle.putString(AnalyticsKey.NOTIFICATION.getLabel(), notification);
        bundle.putString(AnalyticsKey.PHOTOS.getLabel(), photos);
        bundle.putString(AnalyticsKey.CAMERA.getLabel(), camera);
        bundle.putString(AnalyticsKey.MICROPHONE.getLabel(), microphone);
        Unit unit = Unit.INSTANCE;
        logEvent(analyticsEvent, bundle);
        // PostHog gets the same five keys and values as the Bundle. This call runs even when the
        // Firebase send failed, because logEvent swallows its own errors and returns normally.
        PostHogTracker lazyInstance = PostHogTracker.Companion.getInstance();
        Properties builder = new Properties();
        builder.putValue(AnalyticsKey.BLUETOOTH.getLabel(), bluetooth);
        builder.putValue(AnalyticsKey.NOTIFICATION.getLabel(), notification);
        builder.putValue(AnalyticsKey.PHOTOS.getLabel(), photos);
        builder.putValue(AnalyticsKey.CAMERA.getLabel(), camera);
        builder.putValue(AnalyticsKey.MICROPHONE.getLabel(), microphone);
        lazyInstance.capture(analyticsEvent, builder);
    }

    /**
     * Records seven app settings. The pending path stores each enum's name(), while the live path
     * sends each enum's getLabel(). As a result, a stored entry holds the constant name of a
     * setting, and a live event holds its label. The Bundle and the Properties carry the same
     * seven keys in the same order.
     */
    public final void logAppSettings(Context context, ColorTone printMode, ToggleSwitch camera, OnOffMode vibration, ToggleOption sound, DateFormat2 datePrint, LinkTarget appMode, TrackingPermission download) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(printMode, "printMode");
        Intrinsics.checkNotNullParameter(camera, "camera");
        Intrinsics.checkNotNullParameter(vibration, "vibration");
        Intrinsics.checkNotNullParameter(sound, "sound");
        Intrinsics.checkNotNullParameter(datePrint, "datePrint");
        Intrinsics.checkNotNullParameter(appMode, "appMode");
        Intrinsics.checkNotNullParameter(download, "download");
        // All eight parameters were checked above, context included, although context is only used
        // on the pending path. Callers must pass a non-null context even after isAnalyticsReady
        // becomes true.
        WeldevikApplication.Companion app = WeldevikApplication.Companion;
        if (!app.getPreferences().isAnalyticsReady()) {
            LinkedHashMap linkedHashMap = new LinkedHashMap();
            linkedHashMap.put(AnalyticsKey.PRINT_MODE.getLabel(), printMode.name());
            linkedHashMap.put(AnalyticsKey.CAMERA.getLabel(), camera.name());
            linkedHashMap.put(AnalyticsKey.SOUND.getLabel(), sound.name());
            linkedHashMap.put(AnalyticsKey.DATE_PRINT.getLabel(), datePrint.name());
            linkedHashMap.put(AnalyticsKey.APP_MODE.getLabel(), appMode.name());
            linkedHashMap.put(AnalyticsKey.VIBRATION.getLabel(), vibration.name());
            linkedHashMap.put(AnalyticsKey.DOWNLOAD.getLabel(), download.name());
            EventJsonStore.Companion.getInstance().appendEntry(context, AnalyticsEvent.APP_SETTINGS.name(), linkedHashMap);
            return;
        }
        AnalyticsEvent analyticsEvent = AnalyticsEvent.APP_SETTINGS;
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKey.PRINT_MODE.getLabel(), printMode.getLabel());
        bundle.putString(AnalyticsKey.CAMERA.getLabel(), camera.getLabel());
        bundle.putString(AnalyticsKey.SOUND.getLabel(), sound.getLabel());
        bundle.putString(AnalyticsKey.DATE_PRINT.getLabel(), datePrint.getLabel());
        bundle.putString(AnalyticsKey.APP_MODE.getLabel(), appMode.getLabel());
        bundle.putString(AnalyticsKey.VIBRATION.getLabel(), vibration.getLabel());
        bundle.putString(AnalyticsKey.DOWNLOAD.getLabel(), download.getLabel());
        Unit unit = Unit.INSTANCE;
        logEvent(analyticsEvent, bundle);
        PostHogTracker lazyInstance = PostHogTracker.Companion.getInstance();
        Properties builder = new Properties();
        builder.putValue(AnalyticsKey.PRINT_MODE.getLabel(), printMode.getLabel());
        builder.putValue(AnalyticsKey.CAMERA.getLabel(), camera.getLabel());
        builder.putValue(AnalyticsKey.SOUND.getLabel(), sound.getLabel());
        builder.putValue(AnalyticsKey.DATE_PRINT.getLabel(), datePrint.getLabel());
        builder.putValue(AnalyticsKey.APP_MODE.getLabel(), appMode.getLabel());
        builder.putValue(AnalyticsKey.VIBRATION.getLabel(), vibration.getLabel());
        builder.putValue(AnalyticsKey.DOWNLOAD.getLabel(), download.getLabel());
        lazyInstance.capture(analyticsEvent, builder);
    }

    /**
     * Records how the app was started: the start type, an optional detail string, the Firebase
     * installation id and any number of FCM tokens. startTypeDetail and tokens may be null, while
     * startType and firebaseId are checked. As with the other start-up methods, the
     * isAnalyticsReady flag picks between the store and the live send.
     */
    public final void logAppStart(Context context, EntryPoint startType, String startTypeDetail, String firebaseId, String[] tokens) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(startType, "startType");
        Intrinsics.checkNotNullParameter(firebaseId, "firebaseId");
        if (!WeldevikApplication.Companion.getPreferences().isAnalyticsReady()) {
            LinkedHashMap linkedHashMap = new LinkedHashMap();
            linkedHashMap.put(AnalyticsKey.START_TYPE.getLabel(), startType.name());
            // On the pending path a null detail leaves START_TYPE_DETAIL out of the map entirely.
            // The live path below puts the key in with a null value instead, so stored and live
            // events differ in which keys they hold.
            if (startTypeDetail != null) {
                linkedHashMap.put(AnalyticsKey.START_TYPE_DETAIL.getLabel(), startTypeDetail);
            }
            linkedHashMap.put(AnalyticsKey.FB_INSTALLED_ID.getLabel(), firebaseId);
            // Each token becomes its own key: the FCM_TOKEN_ label followed by the token's 1-based
            // position. For example, tokens {a, b} put a under the label plus 1 and b under the
            // label plus 2. A null array or an empty array adds no token keys.
            if (tokens != null) {
                Iterator it = ((Iterable) ArraysKt.withIndex(tokens)).iterator();
                while (it.hasNext()) {
                    IndexedValue token = (IndexedValue) it.next();
                    // Adding 1 to the index makes the numbering start at 1 rather than 0, and all
                    // three token loops in this method use the same rule.
                    linkedHashMap.put(AnalyticsKey.FCM_TOKEN_.getLabel() + (token.getIndex() + 1), (String) token.getValue());
                }
            }
            EventJsonStore.Companion.getInstance().appendEntry(context, AnalyticsEvent.APP_START.name(), linkedHashMap);
            return;
        }
        AnalyticsEvent analyticsEvent = AnalyticsEvent.APP_START;
        Bundle bundle = new Bundle();
        // Live events carry startType.getLabel(), whereas pending entries carry startType.name(),
        // the same split as in logAppSettings.
        bundle.putString(AnalyticsKey.START_TYPE.getLabel(), startType.getLabel());
        bundle.putString(AnalyticsKey.START_TYPE_DETAIL.getLabel(), startTypeDetail);
        bundle.putString(AnalyticsKey.FB_INSTALLED_ID.getLabel(), firebaseId);
        if (tokens != null) {
            // Uses the same numbering as the pending loop, so the token at array index 0 ends up
            // under the label plus 1 in the store, in Firebase and in PostHog alike.
            Iterator it = ((Iterable) ArraysKt.withIndex(tokens)).iterator();
            while (it.hasNext()) {
                IndexedValue token = (IndexedValue) it.next();
                bundle.putString(AnalyticsKey.FCM_TOKEN_.getLabel() + (token.getIndex() + 1), (String) token.getValue());
            }
        }
        Unit unit = Unit.INSTANCE;
        logEvent(analyticsEvent, bundle);
        PostHogTracker lazyInstance = PostHogTracker.Companion.getInstance();
        Properties builder = new Properties();
        builder.putValue(AnalyticsKey.START_TYPE.getLabel(), startType.getLabel());
        builder.putValue(AnalyticsKey.START_TYPE_DETAIL.getLabel(), startTypeDetail);
        builder.putValue(AnalyticsKey.FB_INSTALLED_ID.getLabel(), firebaseId);
        if (tokens != null) {
            Iterator it = ((Iterable) ArraysKt.withIndex(tokens)).iterator();
            while (it.hasNext()) {
                IndexedValue token = (IndexedValue) it.next();
                builder.putValue(AnalyticsKey.FCM_TOKEN_.getLabel() + (token.getIndex() + 1), (String) token.getValue());
            }
        }
        // Passes AnalyticsEvent.APP_START directly. It is the same constant already held in
        // analyticsEvent, so Firebase and PostHog receive the same event.
        lazyInstance.capture(AnalyticsEvent.APP_START, builder);
    }

    /**
     * Sends one error code with BT_CONNECT_FAILURE to both backends. From this method to the end
     * of the class, no log method checks isAnalyticsReady or uses EventJsonStore; each one sends
     * straight away.
     */
    public final void logBtConnectFailure(String errorCode) {
        Intrinsics.checkNotNullParameter(errorCode, "errorCode");
        AnalyticsEvent analyticsEvent = AnalyticsEvent.BT_CONNECT_FAILURE;
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKey.ERROR_CODE.getLabel(), errorCode);
        Unit unit = Unit.INSTANCE;
        logEvent(analyticsEvent, bundle);
        PostHogTracker lazyInstance = PostHogTracker.Companion.getInstance();
        Properties builder = new Properties();
        builder.putValue(AnalyticsKey.ERROR_CODE.getLabel(), errorCode);
        lazyInstance.capture(analyticsEvent, builder);
    }

    /**
     * Sends BT_CONNECT_SUCCESS to Firebase only, with an empty Bundle, and PostHog gets nothing.
     * logBtConnectSuccess sends the same event name to both backends with full connection details.
     */
    public final void logConnectSuccess() {
        logEvent(AnalyticsEvent.BT_CONNECT_SUCCESS, new Bundle());
    }

    /**
     * Sends connection details with BT_CONNECT_SUCCESS. deviceId and fwVersion are not
     * null-checked and are passed on as given, possibly null. The attempt and success counts go in
     * as ints, and the enums are sent as their labels.
     */
    public final void logBtConnectSuccess(ModeSelection connectMode, String deviceId, LinkAction deviceType, String fwVersion, String deviceColor, int attemptCount, Integer successCount) {
        Intrinsics.checkNotNullParameter(connectMode, "connectMode");
        Intrinsics.checkNotNullParameter(deviceType, "deviceType");
        Intrinsics.checkNotNullParameter(deviceColor, "deviceColor");
        AnalyticsEvent analyticsEvent = AnalyticsEvent.BT_CONNECT_SUCCESS;
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKey.CONNECT_MODE.getLabel(), connectMode.getLabel());
        bundle.putString(AnalyticsKey.DEVICE_ID.getLabel(), deviceId);
        bundle.putString(AnalyticsKey.DEVICE_TYPE.getLabel(), deviceType.getLabel());
        bundle.putString(AnalyticsKey.FW_VERSION.getLabel(), fwVersion);
        bundle.putString(AnalyticsKey.DEVICE_COLOR.getLabel(), deviceColor);
        bundle.putInt(AnalyticsKey.TOTAL_PRINT_ATTEMPT_COUNT.getLabel(), attemptCount);
        // A null successCount is sent as 0. For example, attemptCount 5 with successCount null
        // yields 5 and 0, and the PostHog copy below applies the same substitution, so the two
        // backends agree.
        bundle.putInt(AnalyticsKey.TOTAL_PRINT_SUCCESS_COUNT.getLabel(), successCount != null ? successCount.intValue() : 0);
        Unit unit = Unit.INSTANCE;
        logEvent(analyticsEvent, bundle);
        PostHogTracker lazyInstance = PostHogTracker.Companion.getInstance();
        Properties builder = new Properties();
        builder.putValue(AnalyticsKey.CONNECT_MODE.getLabel(), connectMode.getLabel());
        builder.putValue(AnalyticsKey.DEVICE_ID.getLabel(), deviceId);
        builder.putValue(AnalyticsKey.DEVICE_TYPE.getLabel(), deviceType.getLabel());
        builder.putValue(AnalyticsKey.FW_VERSION.getLabel(), fwVersion);
        builder.putValue(AnalyticsKey.DEVICE_COLOR.getLabel(), deviceColor);
        builder.putValue(AnalyticsKey.TOTAL_PRINT_ATTEMPT_COUNT.getLabel(), attemptCount);
        builder.putValue(AnalyticsKey.TOTAL_PRINT_SUCCESS_COUNT.getLabel(), successCount != null ? successCount.intValue() : 0);
        lazyInstance.capture(analyticsEvent, builder);
    }

    /**
     * Reports the disconnect cause as its label, under CAUSE, to both backends.
     */
    public final void logBtDisconnect(DisconnectReason cause) {
        Intrinsics.checkNotNullParameter(cause, "cause");
        AnalyticsEvent analyticsEvent = AnalyticsEvent.BT_DISCONNECT;
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKey.CAUSE.getLabel(), cause.getLabel());
        Unit unit = Unit.INSTANCE;
        logEvent(analyticsEvent, bundle);
        PostHogTracker lazyInstance = PostHogTracker.Companion.getInstance();
        Properties builder = new Properties();
        builder.putValue(AnalyticsKey.CAUSE.getLabel(), cause.getLabel());
        lazyInstance.capture(analyticsEvent, builder);
    }

    /**
     * Reports the number of devices a search found, as an int under DEVICE_COUNT. Zero and
     * negative values are sent unchanged, because there is no range check.
     */
    public final void logBtSearch(int deviceCount) {
        AnalyticsEvent analyticsEvent = AnalyticsEvent.BT_SEARCH;
        Bundle bundle = new Bundle();
        bundle.putInt(AnalyticsKey.DEVICE_COUNT.getLabel(), deviceCount);
        Unit unit = Unit.INSTANCE;
        logEvent(analyticsEvent, bundle);
        PostHogTracker lazyInstance = PostHogTracker.Companion.getInstance();
        Properties builder = new Properties();
        builder.putValue(AnalyticsKey.DEVICE_COUNT.getLabel(), deviceCount);
        lazyInstance.capture(analyticsEvent, builder);
    }

    /**
     * Sends the previous screen name with nine counters for the Bluetooth settings screen. Only
     * previousScreen is null-checked. The ints carry no range check, and each goes under its own
     * key in both backends.
     */
    public final void logBtSettings(String previousScreen, int searchCount, int searchFoundCount, int searchTimeoutCount, int connectAttemptCount, int connectSuccessCount, int connectFailureCount, int disconnectCount, int viewHelpCount, int viewFaqCount) {
        Intrinsics.checkNotNullParameter(previousScreen, "previousScreen");
        AnalyticsEvent analyticsEvent = AnalyticsEvent.BT_SETTINGS;
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKey.PREVIOUS_SCREEN.getLabel(), previousScreen);
        bundle.putInt(AnalyticsKey.SEARCH_COUNT.getLabel(), searchCount);
        bundle.putInt(AnalyticsKey.SEARCH_FOUND_COUNT.getLabel(), searchFoundCount);
        bundle.putInt(AnalyticsKey.SEARCH_TIMEOUT_COUNT.getLabel(), searchTimeoutCount);
        bundle.putInt(AnalyticsKey.CONNECT_ATTEMPT_COUNT.getLabel(), connectAttemptCount);
        bundle.putInt(AnalyticsKey.CONNECT_SUCCESS_COUNT.getLabel(), connectSuccessCount);
        bundle.putInt(AnalyticsKey.CONNECT_FAILURE_COUNT.getLabel(), connectFailureCount);
        bundle.putInt(AnalyticsKey.DISCONNECT_COUNT.getLabel(), disconnectCount);
        bundle.putInt(AnalyticsKey.VIEW_HELP_COUNT.getLabel(), viewHelpCount);
        bundle.putInt(AnalyticsKey.VIEW_FAQ_COUNT.getLabel(), viewFaqCount);
        Unit unit = Unit.INSTANCE;
        logEvent(analyticsEvent, bundle);
        PostHogTracker lazyInstance = PostHogTracker.Companion.getInstance();
        Properties builder = new Properties();
        builder.putValue(AnalyticsKey.PREVIOUS_SCREEN.getLabel(), previousScreen);
        builder.putValue(AnalyticsKey.SEARCH_COUNT.getLabel(), searchCount);
        builder.putValue(AnalyticsKey.SEARCH_FOUND_COUNT.getLabel(), searchFoundCount);
        builder.putValue(AnalyticsKey.SEARCH_TIMEOUT_COUNT.getLabel(), searchTimeoutCount);
        builder.putValue(AnalyticsKey.CONNECT_ATTEMPT_COUNT.getLabel(), connectAttemptCount);
        builder.putValue(AnalyticsKey.CONNECT_SUCCESS_COUNT.getLabel(), connectSuccessCount);
        builder.putValue(AnalyticsKey.CONNECT_FAILURE_COUNT.getLabel(), connectFailureCount);
        builder.putValue(AnalyticsKey.DISCONNECT_COUNT.getLabel(), disconnectCount);
        builder.putValue(AnalyticsKey.VIEW_HELP_COUNT.getLabel(), viewHelpCount);
        builder.putValue(AnalyticsKey.VIEW_FAQ_COUNT.getLabel(), viewFaqCount);
        lazyInstance.capture(analyticsEvent, builder);
    }

    /**
     * Reports a finished collage print. It sends the shared print fields (id, device id and type,
     * copies, print mode, date and time) plus the layout id, the frame and image counts and the
     * frame-border label. All seven object parameters are null-checked, and the three ints are
     * sent as given.
     */
    public final void logCollagePrintSuccess(String printId, String deviceId, LinkAction deviceType, int copies, ColorTone printMode, String dateTime, String layoutId, int frameCount, int imageCount, OnOffValue frameBorder) {
        Intrinsics.checkNotNullParameter(printId, "printId");
        Intrinsics.checkNotNullParameter(deviceId, "deviceId");
        Intrinsics.checkNotNullParameter(deviceType, "deviceType");
        Intrinsics.checkNotNullParameter(printMode, "printMode");
        Intrinsics.checkNotNullParameter(dateTime, "dateTime");
        Intrinsics.checkNotNullParameter(layoutId, "layoutId");
        Intrinsics.checkNotNullParameter(frameBorder, "frameBorder");
        AnalyticsEvent analyticsEvent = AnalyticsEvent.COLLAGE_PRINT_PRINT_SUCCESS;
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKey.PRINT_ID.getLabel(), printId);
        bundle.putString(AnalyticsKey.DEVICE_ID.getLabel(), deviceId);
        bundle.putString(AnalyticsKey.DEVICE_TYPE.getLabel(), deviceType.getLabel());
        bundle.putInt(AnalyticsKey.COPIES.getLabel(), copies);
        bundle.putString(AnalyticsKey.PRINT_MODE.getLabel(), printMode.getLabel());
        bundle.putString(AnalyticsKey.DATE_TIME.getLabel(), dateTime);
        bundle.putString(AnalyticsKey.LAYOUT_ID.getLabel(), layoutId);
        bundle.putInt(AnalyticsKey.FRAME_COUNT.getLabel(), frameCount);
        bundle.putInt(AnalyticsKey.IMAGE_COUNT.getLabel(), imageCount);
        bundle.putString(AnalyticsKey.FRAME_BORDER.getLabel(), frameBorder.getLabel());
        Unit unit = Unit.INSTANCE;
        logEvent(analyticsEvent, bundle);
        PostHogTracker lazyInstance = PostHogTracker.Companion.getInstance();
        Properties builder = new Properties();
        builder.putValue(AnalyticsKey.PRINT_ID.getLabel(), printId);
        builder.putValue(AnalyticsKey.DEVICE_ID.getLabel(), deviceId);
        builder.putValue(AnalyticsKey.DEVICE_TYPE.getLabel(), deviceType.getLabel());
        builder.putValue(AnalyticsKey.COPIES.getLabel(), copies);
        builder.putValue(AnalyticsKey.PRINT_MODE.getLabel(), printMode.getLabel());
        builder.putValue(AnalyticsKey.DATE_TIME.getLabel(), dateTime);
        builder.putValue(AnalyticsKey.LAYOUT_ID.getLabel(), layoutId);
        builder.putValue(AnalyticsKey.FRAME_COUNT.getLabel(), frameCount);
        builder.putValue(AnalyticsKey.IMAGE_COUNT.getLabel(), imageCount);
        builder.putValue(AnalyticsKey.FRAME_BORDER.getLabel(), frameBorder.getLabel());
        lazyInstance.capture(analyticsEvent, builder);
    }

    /**
     * Reports which feature's download was cancelled, as the PrintFeature label under FUNCTION.
     */
    public final void logDownloadCancel(PrintFeature function) {
        Intrinsics.checkNotNullParameter(function, "function");
        AnalyticsEvent analyticsEvent = AnalyticsEvent.DOWNLOAD_CANCEL;
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKey.FUNCTION.getLabel(), function.getLabel());
        Unit unit = Unit.INSTANCE;
        logEvent(analyticsEvent, bundle);
        PostHogTracker lazyInstance = PostHogTracker.Companion.getInstance();
        Properties builder = new Properties();
        builder.putValue(AnalyticsKey.FUNCTION.getLabel(), function.getLabel());
        lazyInstance.capture(analyticsEvent, builder);
    }

    /**
     * Region is reported as its group, not its name. The region user property in
     * updateUserProperties uses the name instead.
     */
    public final void logDownloadFailure(PrintFeature function, Region2 region, int retryCount, String errorCode) {
        Intrinsics.checkNotNullParameter(function, "function");
        Intrinsics.checkNotNullParameter(region, "region");
        // errorCode is required here, unlike in logPrintFailure, which accepts null and sends an
        // empty string in its place.
        Intrinsics.checkNotNullParameter(errorCode, "errorCode");
        AnalyticsEvent analyticsEvent = AnalyticsEvent.DOWNLOAD_FAILURE;
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKey.FUNCTION.getLabel(), function.getLabel());
        bundle.putString(AnalyticsKey.REGION.getLabel(), region.getGroup());
        bundle.putInt(AnalyticsKey.RETRY_COUNT.getLabel(), retryCount);
        bundle.putString(AnalyticsKey.ERROR_CODE.getLabel(), errorCode);
        Unit unit = Unit.INSTANCE;
        logEvent(analyticsEvent, bundle);
        PostHogTracker lazyInstance = PostHogTracker.Companion.getInstance();
        Properties builder = new Properties();
        builder.putValue(AnalyticsKey.FUNCTION.getLabel(), function.getLabel());
        builder.putValue(AnalyticsKey.REGION.getLabel(), region.getGroup());
        builder.putValue(AnalyticsKey.RETRY_COUNT.getLabel(), retryCount);
        builder.putValue(AnalyticsKey.ERROR_CODE.getLabel(), errorCode);
        lazyInstance.capture(analyticsEvent, builder);
    }

    /**
     * Reports a finished frame print with the shared print fields plus the chosen frame id. Every
     * object argument is null-checked, so a missing frameId stops the call before either backend
     * sees anything.
     */
    public final void logFramePrintSuccess(String printId, String deviceId, LinkAction deviceType, int copies, ColorTone printMode, String dateTime, String frameId) {
        Intrinsics.checkNotNullParameter(printId, "printId");
        Intrinsics.checkNotNullParameter(deviceId, "deviceId");
        Intrinsics.checkNotNullParameter(deviceType, "deviceType");
        Intrinsics.checkNotNullParameter(printMode, "printMode");
        Intrinsics.checkNotNullParameter(dateTime, "dateTime");
        Intrinsics.checkNotNullParameter(frameId, "frameId");
        AnalyticsEvent analyticsEvent = AnalyticsEvent.FRAME_PRINT_PRINT_SUCCESS;
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKey.PRINT_ID.getLabel(), printId);
        bundle.putString(AnalyticsKey.DEVICE_ID.getLabel(), deviceId);
        bundle.putString(AnalyticsKey.DEVICE_TYPE.getLabel(), deviceType.getLabel());
        bundle.putInt(AnalyticsKey.COPIES.getLabel(), copies);
        bundle.putString(AnalyticsKey.PRINT_MODE.getLabel(), printMode.getLabel());
        bundle.putString(AnalyticsKey.DATE_TIME.getLabel(), dateTime);
        bundle.putString(AnalyticsKey.FRAME_ID.getLabel(), frameId);
        Unit unit = Unit.INSTANCE;
        logEvent(analyticsEvent, bundle);
        PostHogTracker lazyInstance = PostHogTracker.Companion.getInstance();
        Properties builder = new Properties();
        builder.putValue(AnalyticsKey.PRINT_ID.getLabel(), printId);
        builder.putValue(AnalyticsKey.DEVICE_ID.getLabel(), deviceId);
        builder.putValue(AnalyticsKey.DEVICE_TYPE.getLabel(), deviceType.getLabel());
        builder.putValue(AnalyticsKey.COPIES.getLabel(), copies);
        builder.putValue(AnalyticsKey.PRINT_MODE.getLabel(), printMode.getLabel());
        builder.putValue(AnalyticsKey.DATE_TIME.getLabel(), dateTime);
        builder.putValue(AnalyticsKey.FRAME_ID.getLabel(), frameId);
        lazyInstance.capture(analyticsEvent, builder);
    }

    /**
     * Reports edit statistics for one print: the print id, the feature and seventeen int counters
     * covering media, text, the sticker kinds, zoom and rotation, filters and corrections. Each
     * counter maps to its own key in both backends. Because every counter is an int passed by
     * position, callers must keep the parameter order; swapping two arguments would silently put
     * counts under the wrong keys.
     */
    public final void logImageEdit(String printId, PrintFeature function, int stillCount, int videoCount, int textCount, int emojiStickerCount, int seasonStickerCount, int heartStickerCount, int alphabetStickerCount, int sketchStickerCount, int editZoomCount, int editRotationCount, int filterMonoCount, int filterSepiaCount, int filterAutoCount, int filterNoneCount, int correctionBrtCount, int correctionConCount, int correctionSatCount) {
        Intrinsics.checkNotNullParameter(printId, "printId");
        Intrinsics.checkNotNullParameter(function, "function");
        AnalyticsEvent analyticsEvent = AnalyticsEvent.IMAGE_EDIT;
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKey.PRINT_ID.getLabel(), printId);
        bundle.putString(AnalyticsKey.FUNCTION.getLabel(), function.getLabel());
        bundle.putInt(AnalyticsKey.STILL_COUNT.getLabel(), stillCount);
        bundle.putInt(AnalyticsKey.VIDEO_COUNT.getLabel(), videoCount);
        bundle.putInt(AnalyticsKey.TEXT_COUNT.getLabel(), textCount);
        bundle.putInt(AnalyticsKey.EMOJI_STICKER_COUNT.getLabel(), emojiStickerCount);
        bundle.putInt(AnalyticsKey.SEASON_STICKER_COUNT.getLabel(), seasonStickerCount);
        bundle.putInt(AnalyticsKey.HEART_STICKER_COUNT.getLabel(), heartStickerCount);
        bundle.putInt(AnalyticsKey.ALPHABET_STICKER_COUNT.getLabel(), alphabetStickerCount);
        bundle.putInt(AnalyticsKey.SKETCH_STICKER_COUNT.getLabel(), sketchStickerCount);
        bundle.putInt(AnalyticsKey.EDIT_ZOOM_COUNT.getLabel(), editZoomCount);
        bundle.putInt(AnalyticsKey.EDIT_ROTATION_COUNT.getLabel(), editRotationCount);
        bundle.putInt(AnalyticsKey.FILTER_MONO_COUNT.getLabel(), filterMonoCount);
        bundle.putInt(AnalyticsKey.FILTER_SEPIA_COUNT.getLabel(), filterSepiaCount);
        bundle.putInt(AnalyticsKey.FILTER_AUTO_COUNT.getLabel(), filterAutoCount);
        bundle.putInt(AnalyticsKey.FILTER_NONE_COUNT.getLabel(), filterNoneCount);
        bundle.putInt(AnalyticsKey.CORRECTION_BRT_COUNT.getLabel(), correctionBrtCount);
        bundle.putInt(AnalyticsKey.CORRECTION_CON_COUNT.getLabel(), correctionConCount);
        bundle.putInt(AnalyticsKey.CORRECTION_SAT_COUNT.getLabel(), correctionSatCount);
        Unit unit = Unit.INSTANCE;
        logEvent(analyticsEvent, bundle);
        PostHogTracker lazyInstance = PostHogTracker.Companion.getInstance();
        Properties builder = new Properties();
        builder.putValue(AnalyticsKey.PRINT_ID.getLabel(), printId);
        builder.putValue(AnalyticsKey.FUNCTION.getLabel(), function.getLabel());
        builder.putValue(AnalyticsKey.STILL_COUNT.getLabel(), stillCount);
        builder.putValue(AnalyticsKey.VIDEO_COUNT.getLabel(), videoCount);
        builder.putValue(AnalyticsKey.TEXT_COUNT.getLabel(), textCount);
        builder.putValue(AnalyticsKey.EMOJI_STICKER_COUNT.getLabel(), emojiStickerCount);
        builder.putValue(AnalyticsKey.SEASON_STICKER_COUNT.getLabel(), seasonStickerCount);
        builder.putValue(AnalyticsKey.HEART_STICKER_COUNT.getLabel(), heartStickerCount);
        builder.putValue(AnalyticsKey.ALPHABET_STICKER_COUNT.getLabel(), alphabetStickerCount);
        builder.putValue(AnalyticsKey.SKETCH_STICKER_COUNT.getLabel(), sketchStickerCount);
        builder.putValue(AnalyticsKey.EDIT_ZOOM_COUNT.getLabel(), editZoomCount);
        builder.putValue(AnalyticsKey.EDIT_ROTATION_COUNT.getLabel(), editRotationCount);
        builder.putValue(AnalyticsKey.FILTER_MONO_COUNT.getLabel(), filterMonoCount);
        builder.putValue(AnalyticsKey.FILTER_SEPIA_COUNT.getLabel(), filterSepiaCount);
        builder.putValue(AnalyticsKey.FILTER_AUTO_COUNT.getLabel(), filterAutoCount);
        builder.putValue(AnalyticsKey.FILTER_NONE_COUNT.getLabel(), filterNoneCount);
        builder.putValue(AnalyticsKey.CORRECTION_BRT_COUNT.getLabel(), correctionBrtCount);
        builder.putValue(AnalyticsKey.CORRECTION_CON_COUNT.getLabel(), correctionConCount);
        builder.putValue(AnalyticsKey.CORRECTION_SAT_COUNT.getLabel(), correctionSatCount);
        lazyInstance.capture(analyticsEvent, builder);
    }

    /**
     * Reports one sticker placed on a print image. stickerCategory may be null, and then
     * STICKER_TYPE is sent with a null value rather than left out. stickerId and the other
     * arguments are required.
     */
    public final void logImageEditWithSticker(String printId, PrintFeature function, StickerCategory stickerCategory, String stickerId) {
        Intrinsics.checkNotNullParameter(printId, "printId");
        Intrinsics.checkNotNullParameter(function, "function");
        Intrinsics.checkNotNullParameter(stickerId, "stickerId");
        AnalyticsEvent analyticsEvent = AnalyticsEvent.IMAGE_EDIT_WITH_STICKER;
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKey.PRINT_ID.getLabel(), printId);
        bundle.putString(AnalyticsKey.FUNCTION.getLabel(), function.getLabel());
        bundle.putString(AnalyticsKey.STICKER_TYPE.getLabel(), stickerCategory != null ? stickerCategory.getLabel() : null);
        bundle.putString(AnalyticsKey.STICKER_ID.getLabel(), stickerId);
        Unit unit = Unit.INSTANCE;
        logEvent(analyticsEvent, bundle);
        PostHogTracker lazyInstance = PostHogTracker.Companion.getInstance();
        Properties builder = new Properties();
        builder.putValue(AnalyticsKey.PRINT_ID.getLabel(), printId);
        builder.putValue(AnalyticsKey.FUNCTION.getLabel(), function.getLabel());
        builder.putValue(AnalyticsKey.STICKER_TYPE.getLabel(), stickerCategory != null ? stickerCategory.getLabel() : null);
        builder.putValue(AnalyticsKey.STICKER_ID.getLabel(), stickerId);
        lazyInstance.capture(analyticsEvent, builder);
    }

    /**
     * Reports text styling on a print image. The text color, background color and font are passed
     * as raw strings, while alignment and shadow are sent as enum labels. All seven arguments are
     * null-checked.
     */
    public final void logImageEditWithText(String printId, PrintFeature function, String textColor, String bgColor, String font, TextAlignment textAlign, OnOffFlag textShadow) {
        Intrinsics.checkNotNullParameter(printId, "printId");
        Intrinsics.checkNotNullParameter(function, "function");
        Intrinsics.checkNotNullParameter(textColor, "textColor");
        Intrinsics.checkNotNullParameter(bgColor, "bgColor");
        Intrinsics.checkNotNullParameter(font, "font");
        Intrinsics.checkNotNullParameter(textAlign, "textAlign");
        Intrinsics.checkNotNullParameter(textShadow, "textShadow");
        AnalyticsEvent analyticsEvent = AnalyticsEvent.IMAGE_EDIT_WITH_TEXT;
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKey.PRINT_ID.getLabel(), printId);
        bundle.putString(AnalyticsKey.FUNCTION.getLabel(), function.getLabel());
        bundle.putString(AnalyticsKey.TEXT_COLOR.getLabel(), textColor);
        bundle.putString(AnalyticsKey.BG_COLOR.getLabel(), bgColor);
        bundle.putString(AnalyticsKey.FONT.getLabel(), font);
        bundle.putString(AnalyticsKey.TEXT_ALIGN.getLabel(), textAlign.getLabel());
        bundle.putString(AnalyticsKey.TEXT_SHADOW.getLabel(), textShadow.getLabel());
        Unit unit = Unit.INSTANCE;
        logEvent(analyticsEvent, bundle);
        PostHogTracker lazyInstance = PostHogTracker.Companion.getInstance();
        Properties builder = new Properties();
        builder.putValue(AnalyticsKey.PRINT_ID.getLabel(), printId);
        builder.putValue(AnalyticsKey.FUNCTION.getLabel(), function.getLabel());
        builder.putValue(AnalyticsKey.TEXT_COLOR.getLabel(), textColor);
        builder.putValue(AnalyticsKey.BG_COLOR.getLabel(), bgColor);
        builder.putValue(AnalyticsKey.FONT.getLabel(), font);
        builder.putValue(AnalyticsKey.TEXT_ALIGN.getLabel(), textAlign.getLabel());
        builder.putValue(AnalyticsKey.TEXT_SHADOW.getLabel(), textShadow.getLabel());
        lazyInstance.capture(analyticsEvent, builder);
    }

    /**
     * Reports dismissal of an in-app message by campaign id. All three in-app message methods put
     * the id under CAMPAIGN_ID, so the view, link and dismiss events for one campaign share that
     * key.
     */
    public final void logInappMsgDismiss(String campaignId) {
        Intrinsics.checkNotNullParameter(campaignId, "campaignId");
        AnalyticsEvent analyticsEvent = AnalyticsEvent.INAPPMSG_DISMISS;
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKey.CAMPAIGN_ID.getLabel(), campaignId);
        Unit unit = Unit.INSTANCE;
        logEvent(analyticsEvent, bundle);
        PostHogTracker lazyInstance = PostHogTracker.Companion.getInstance();
        Properties builder = new Properties();
        builder.putValue(AnalyticsKey.CAMPAIGN_ID.getLabel(), campaignId);
        lazyInstance.capture(analyticsEvent, builder);
    }

    /**
     * Sends the opened URL under URL, together with the campaign id; both arguments are required.
     */
    public final void logInappMsgOpenLink(String campaignId, String url) {
        Intrinsics.checkNotNullParameter(campaignId, "campaignId");
        Intrinsics.checkNotNullParameter(url, "url");
        AnalyticsEvent analyticsEvent = AnalyticsEvent.INAPPMSG_OPEN_LINK;
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKey.CAMPAIGN_ID.getLabel(), campaignId);
        bundle.putString(AnalyticsKey.URL.getLabel(), url);
        Unit unit = Unit.INSTANCE;
        logEvent(analyticsEvent, bundle);
        PostHogTracker lazyInstance = PostHogTracker.Companion.getInstance();
        Properties builder = new Properties();
        builder.putValue(AnalyticsKey.CAMPAIGN_ID.getLabel(), campaignId);
        builder.putValue(AnalyticsKey.URL.getLabel(), url);
        lazyInstance.capture(analyticsEvent, builder);
    }

    /**
     * Reports that an in-app message was shown, keyed only by its campaign id.
     */
    public final void logInappMsgView(String campaignId) {
        Intrinsics.checkNotNullParameter(campaignId, "campaignId");
        AnalyticsEvent analyticsEvent = AnalyticsEvent.INAPPMSG_VIEW;
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKey.CAMPAIGN_ID.getLabel(), campaignId);
        Unit unit = Unit.INSTANCE;
        logEvent(analyticsEvent, bundle);
        PostHogTracker lazyInstance = PostHogTracker.Companion.getInstance();
        Properties builder = new Properties();
        builder.putValue(AnalyticsKey.CAMPAIGN_ID.getLabel(), campaignId);
        lazyInstance.capture(analyticsEvent, builder);
    }

    /**
     * Reports a successful content download. contentId is not null-checked and may be sent as
     * null. The region goes in as its group, and retryCount is sent exactly as given.
     */
    public final void logWeldevikAirDownload(String contentId, Region2 region, int retryCount) {
        Intrinsics.checkNotNullParameter(region, "region");
        AnalyticsEvent analyticsEvent = AnalyticsEvent.WELDEVIK_AIR_DOWNLOAD_SUCCESS;
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKey.CONTENT_ID.getLabel(), contentId);
        bundle.putString(AnalyticsKey.REGION.getLabel(), region.getGroup());
        bundle.putInt(AnalyticsKey.RETRY_COUNT.getLabel(), retryCount);
        Unit unit = Unit.INSTANCE;
        logEvent(analyticsEvent, bundle);
        PostHogTracker lazyInstance = PostHogTracker.Companion.getInstance();
        Properties builder = new Properties();
        builder.putValue(AnalyticsKey.CONTENT_ID.getLabel(), contentId);
        builder.putValue(AnalyticsKey.REGION.getLabel(), region.getGroup());
        builder.putValue(AnalyticsKey.RETRY_COUNT.getLabel(), retryCount);
        lazyInstance.capture(analyticsEvent, builder);
    }

    /**
     * Reports a finished print with the shared print fields plus the image source, the QR code
     * color, two effect counters and two optional lists. effectTypes and effectColors each expand
     * into numbered keys. Colors arrive as indices and are turned into labels through
     * EffectColor.fromIndex before sending.
     */
    public final void logWeldevikAirPrint(String printId, String deviceId, LinkAction deviceType, int copies, ColorTone printMode, String dateTime, ShootMode imageSource, String qrCodeColor, int effectPrinterCount, int effectPhoneCount, ArrayList<String> effectTypes, ArrayList<Integer> effectColors) {
        Intrinsics.checkNotNullParameter(printId, "printId");
        Intrinsics.checkNotNullParameter(deviceId, "deviceId");
        Intrinsics.checkNotNullParameter(deviceType, "deviceType");
        Intrinsics.checkNotNullParameter(printMode, "printMode");
        Intrinsics.checkNotNullParameter(dateTime, "dateTime");
        Intrinsics.checkNotNullParameter(imageSource, "imageSource");
        Intrinsics.checkNotNullParameter(qrCodeColor, "qrCodeColor");
        AnalyticsEvent analyticsEvent = AnalyticsEvent.WELDEVIK_AIR_PRINT_SUCCESS;
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKey.PRINT_ID.getLabel(), printId);
        bundle.putString(AnalyticsKey.DEVICE_ID.getLabel(), deviceId);
        bundle.putString(AnalyticsKey.DEVICE_TYPE.getLabel(), deviceType.getLabel());
        bundle.putInt(AnalyticsKey.COPIES.getLabel(), copies);
        bundle.putString(AnalyticsKey.PRINT_MODE.getLabel(), printMode.getLabel());
        bundle.putString(AnalyticsKey.DATE_TIME.getLabel(), dateTime);
        bundle.putString(AnalyticsKey.IMAGE_SOURCE.getLabel(), imageSource.getLabel());
        // Firebase receives QR_CODE_COLOR only when imageSource is not STILL. The PostHog copy
        // below always includes the key, so for still images the two backends hold different key
        // sets.
        if (imageSource != ShootMode.STILL) {
            bundle.putString(AnalyticsKey.QR_CODE_COLOR.getLabel(), qrCodeColor);
        }
        bundle.putInt(AnalyticsKey.EFFECT_PRINTER_COUNT.getLabel(), effectPrinterCount);
        bundle.putInt(AnalyticsKey.EFFECT_PHONE_COUNT.getLabel(), effectPhoneCount);
        // Each effect type becomes a key ending in its 1-based position. For example, a list of
        // two gives the EFFECT_TYPE label plus 1 and plus 2. A null list adds nothing, and so does
        // an empty one.
        if (effectTypes != null) {
            int index = 0;
            for (String effectType : effectTypes) {
                int number = index + 1;
                bundle.putString(AnalyticsKey.EFFECT_TYPE.getLabel() + number, effectType);
                index = number;
            }
        }
        if (effectColors != null) {
            int index = 0;
            // Each index goes through fromIndex. For example, [3, -1, 15] is sent as red, null and
            // white under the EFFECT_COLOR label plus 1, 2 and 3.
            for (Integer colorIndex : effectColors) {
                int number = index + 1;
                bundle.putString(AnalyticsKey.EFFECT_COLOR.getLabel() + number, EffectColor.Companion.fromIndex(colorIndex.intValue()).getLabel());
                index = number;
            }
        }
        Unit unit = Unit.INSTANCE;
        logEvent(analyticsEvent, bundle);
        PostHogTracker lazyInstance = PostHogTracker.Companion.getInstance();
        Properties builder = new Properties();
        builder.putValue(AnalyticsKey.PRINT_ID.getLabel(), printId);
        builder.putValue(AnalyticsKey.DEVICE_ID.getLabel(), deviceId);
        builder.putValue(AnalyticsKey.DEVICE_TYPE.getLabel(), deviceType.getLabel());
        builder.putValue(AnalyticsKey.COPIES.getLabel(), copies);
        builder.putValue(AnalyticsKey.PRINT_MODE.getLabel(), printMode.getLabel());
        builder.putValue(AnalyticsKey.DATE_TIME.getLabel(), dateTime);
        builder.putValue(AnalyticsKey.IMAGE_SOURCE.getLabel(), imageSource.getLabel());
        builder.putValue(AnalyticsKey.QR_CODE_COLOR.getLabel(), qrCodeColor);
        builder.putValue(AnalyticsKey.EFFECT_PRINTER_COUNT.getLabel(), effectPrinterCount);
        builder.putValue(AnalyticsKey.EFFECT_PHONE_COUNT.getLabel(), effectPhoneCount);
        if (effectTypes != null) {
            int index = 0;
            for (String effectType : effectTypes) {
                int number = index + 1;
                builder.putValue(AnalyticsKey.EFFECT_TYPE.getLabel() + number, effectType);
                index = number;
            }
        }
        // Uses the same numbering and the same color mapping as the Firebase loop, so both
        // backends see identical effect keys and values.
        if (effectColors != null) {
            int index = 0;
            for (Integer colorIndex : effectColors) {
                int number = index + 1;
                builder.putValue(AnalyticsKey.EFFECT_COLOR.getLabel() + number, EffectColor.Companion.fromIndex(colorIndex.intValue()).getLabel());
                index = number;
            }
        }
        lazyInstance.capture(analyticsEvent, builder);
    }

    /**
     * Reports the camera settings in effect for a shot: shoot mode, flash, camera facing, timer
     * and mirror, each sent as its enum's label. All five arguments are required.
     */
    public final void logWeldevikAirShoot(RecordMode shootMode, TriStateSetting flashSetting, CameraFacing cameraType, TimerDuration timerSetting, OrientationLock mirrorSetting) {
        Intrinsics.checkNotNullParameter(shootMode, "shootMode");
        Intrinsics.checkNotNullParameter(flashSetting, "flashSetting");
        Intrinsics.checkNotNullParameter(cameraType, "cameraType");
        Intrinsics.checkNotNullParameter(timerSetting, "timerSetting");
        Intrinsics.checkNotNullParameter(mirrorSetting, "mirrorSetting");
        AnalyticsEvent analyticsEvent = AnalyticsEvent.WELDEVIK_AIR_SHOOT;
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKey.SHOOT_MODE.getLabel(), shootMode.getLabel());
        bundle.putString(AnalyticsKey.FLASH_SETTING.getLabel(), flashSetting.getLabel());
        bundle.putString(AnalyticsKey.CAMERA_TYPE.getLabel(), cameraType.getLabel());
        bundle.putString(AnalyticsKey.TIMER_SETTING.getLabel(), timerSetting.getLabel());
        bundle.putString(AnalyticsKey.MIRROR_SETTING.getLabel(), mirrorSetting.getLabel());
        Unit unit = Unit.INSTANCE;
        logEvent(analyticsEvent, bundle);
        PostHogTracker lazyInstance = PostHogTracker.Companion.getInstance();
        Properties builder = new Properties();
        builder.putValue(AnalyticsKey.SHOOT_MODE.getLabel(), shootMode.getLabel());
        builder.putValue(AnalyticsKey.FLASH_SETTING.getLabel(), flashSetting.getLabel());
        builder.putValue(AnalyticsKey.CAMERA_TYPE.getLabel(), cameraType.getLabel());
        builder.putValue(AnalyticsKey.TIMER_SETTING.getLabel(), timerSetting.getLabel());
        builder.putValue(AnalyticsKey.MIRROR_SETTING.getLabel(), mirrorSetting.getLabel());
        lazyInstance.capture(analyticsEvent, builder);
    }

    /**
     * Reports a finished upload. The content id is sent under the PRINT_ID key, not under
     * CONTENT_ID as in logWeldevikAirDownload. A null id becomes an empty string. region and
     * downloadPermission are required.
     */
    public final void logWeldevikAirUploadSuccess(String contentId, Region2 region, TrackingPermission downloadPermission, int retryCount) {
        Intrinsics.checkNotNullParameter(region, "region");
        Intrinsics.checkNotNullParameter(downloadPermission, "downloadPermission");
        AnalyticsEvent analyticsEvent = AnalyticsEvent.WELDEVIK_AIR_UPLOAD_SUCCESS;
        Bundle bundle = new Bundle();
        // Replacing null with an empty string keeps the key present with a string value. Because
        // the parameter itself is reassigned, the PostHog copy below also sees the empty string.
        if (contentId == null) {
            contentId = "";
        }
        bundle.putString(AnalyticsKey.PRINT_ID.getLabel(), contentId);
        bundle.putString(AnalyticsKey.REGION.getLabel(), region.getGroup());
        bundle.putString(AnalyticsKey.DOWNLOAD_PERMISSION.getLabel(), downloadPermission.getLabel());
        bundle.putInt(AnalyticsKey.RETRY_COUNT.getLabel(), retryCount);
        Unit unit = Unit.INSTANCE;
        logEvent(analyticsEvent, bundle);
        PostHogTracker lazyInstance = PostHogTracker.Companion.getInstance();
        Properties builder = new Properties();
        if (contentId == null) {
            contentId = "";
        }
        builder.putValue(AnalyticsKey.PRINT_ID.getLabel(), contentId);
        builder.putValue(AnalyticsKey.REGION.getLabel(), region.getGroup());
        builder.putValue(AnalyticsKey.DOWNLOAD_PERMISSION.getLabel(), downloadPermission.getLabel());
        builder.putValue(AnalyticsKey.RETRY_COUNT.getLabel(), retryCount);
        lazyInstance.capture(analyticsEvent, builder);
    }

    /**
     * Reports a finished camera print: the shared print fields plus the date-print setting's label
     * under DATE_PRINT. Every argument is null-checked.
     */
    public final void logWeldevikCameraPrint(String printId, String deviceId, LinkAction deviceType, int copies, ColorTone printMode, String dateTime, OnOffOption datePrint) {
        Intrinsics.checkNotNullParameter(printId, "printId");
        Intrinsics.checkNotNullParameter(deviceId, "deviceId");
        Intrinsics.checkNotNullParameter(deviceType, "deviceType");
        Intrinsics.checkNotNullParameter(printMode, "printMode");
        Intrinsics.checkNotNullParameter(dateTime, "dateTime");
        Intrinsics.checkNotNullParameter(datePrint, "datePrint");
        AnalyticsEvent analyticsEvent = AnalyticsEvent.WELDEVIK_CAMERA_PRINT_SUCCESS;
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKey.PRINT_ID.getLabel(), printId);
        bundle.putString(AnalyticsKey.DEVICE_ID.getLabel(), deviceId);
        bundle.putString(AnalyticsKey.DEVICE_TYPE.getLabel(), deviceType.getLabel());
        bundle.putInt(AnalyticsKey.COPIES.getLabel(), copies);
        bundle.putString(AnalyticsKey.PRINT_MODE.getLabel(), printMode.getLabel());
        bundle.putString(AnalyticsKey.DATE_TIME.getLabel(), dateTime);
        bundle.putString(AnalyticsKey.DATE_PRINT.getLabel(), datePrint.getLabel());
        Unit unit = Unit.INSTANCE;
        logEvent(analyticsEvent, bundle);
        PostHogTracker lazyInstance = PostHogTracker.Companion.getInstance();
        Properties builder = new Properties();
        builder.putValue(AnalyticsKey.PRINT_ID.getLabel(), printId);
        builder.putValue(AnalyticsKey.DEVICE_ID.getLabel(), deviceId);
        builder.putValue(AnalyticsKey.DEVICE_TYPE.getLabel(), deviceType.getLabel());
        builder.putValue(AnalyticsKey.COPIES.getLabel(), copies);
        builder.putValue(AnalyticsKey.PRINT_MODE.getLabel(), printMode.getLabel());
        builder.putValue(AnalyticsKey.DATE_TIME.getLabel(), dateTime);
        builder.putValue(AnalyticsKey.DATE_PRINT.getLabel(), datePrint.getLabel());
        lazyInstance.capture(analyticsEvent, builder);
    }

    /**
     * Reports the settings of a camera shot, including the trigger for the shot and the date-print
     * option, each as its enum's label.
     */
    public final void logWeldevikCameraShoot(TriStateSetting flashSetting, CameraFacing cameraType, TimerDuration timerSetting, OnOffOption datePrint, PrintSource shootTrigger) {
        Intrinsics.checkNotNullParameter(flashSetting, "flashSetting");
        Intrinsics.checkNotNullParameter(cameraType, "cameraType");
        Intrinsics.checkNotNullParameter(timerSetting, "timerSetting");
        Intrinsics.checkNotNullParameter(datePrint, "datePrint");
        Intrinsics.checkNotNullParameter(shootTrigger, "shootTrigger");
        AnalyticsEvent analyticsEvent = AnalyticsEvent.WELDEVIK_CAMERA_SHOOT;
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKey.FLASH_SETTING.getLabel(), flashSetting.getLabel());
        bundle.putString(AnalyticsKey.CAMERA_TYPE.getLabel(), cameraType.getLabel());
        bundle.putString(AnalyticsKey.TIMER_SETTING.getLabel(), timerSetting.getLabel());
        bundle.putString(AnalyticsKey.DATE_PRINT.getLabel(), datePrint.getLabel());
        bundle.putString(AnalyticsKey.SHOOT_TRIGGER.getLabel(), shootTrigger.getLabel());
        Unit unit = Unit.INSTANCE;
        logEvent(analyticsEvent, bundle);
        PostHogTracker lazyInstance = PostHogTracker.Companion.getInstance();
        Properties builder = new Properties();
        builder.putValue(AnalyticsKey.FLASH_SETTING.getLabel(), flashSetting.getLabel());
        builder.putValue(AnalyticsKey.CAMERA_TYPE.getLabel(), cameraType.getLabel());
        builder.putValue(AnalyticsKey.TIMER_SETTING.getLabel(), timerSetting.getLabel());
        builder.putValue(AnalyticsKey.DATE_PRINT.getLabel(), datePrint.getLabel());
        builder.putValue(AnalyticsKey.SHOOT_TRIGGER.getLabel(), shootTrigger.getLabel());
        lazyInstance.capture(analyticsEvent, builder);
    }

    /**
     * Reports a finished test print in which several fields are optional. Zero copies, a null
     * testMethod and null user image sources each leave their key out of both backends entirely.
     * testMethod, userImageSource1 and userImageSource2 are the object parameters without a null
     * check.
     */
    public final void logMatchTestPrint(String printId, String deviceId, LinkAction deviceType, int copies, ColorTone printMode, String dateTime, PrintQuality testMethod, StepOption photoCount, ImageSourceType userImageSource1, ImageSourceType userImageSource2) {
        Intrinsics.checkNotNullParameter(printId, "printId");
        Intrinsics.checkNotNullParameter(deviceId, "deviceId");
        Intrinsics.checkNotNullParameter(deviceType, "deviceType");
        Intrinsics.checkNotNullParameter(printMode, "printMode");
        Intrinsics.checkNotNullParameter(dateTime, "dateTime");
        Intrinsics.checkNotNullParameter(photoCount, "photoCount");
        AnalyticsEvent analyticsEvent = AnalyticsEvent.MATCH_TEST_PRINT_SUCCESS;
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKey.PRINT_ID.getLabel(), printId);
        bundle.putString(AnalyticsKey.DEVICE_ID.getLabel(), deviceId);
        bundle.putString(AnalyticsKey.DEVICE_TYPE.getLabel(), deviceType.getLabel());
        // Zero counts as not set here. With copies 0 no COPIES key is sent, while 2 sends 2.
        // Negative values are still sent as they are.
        if (copies != 0) {
            bundle.putInt(AnalyticsKey.COPIES.getLabel(), copies);
        }
        bundle.putString(AnalyticsKey.PRINT_MODE.getLabel(), printMode.getLabel());
        bundle.putString(AnalyticsKey.DATE_TIME.getLabel(), dateTime);
        if (testMethod != null) {
            bundle.putString(AnalyticsKey.TEST_METHOD.getLabel(), testMethod.getLabel());
        }
        // The photo count comes from photoCount.getValue(), not from the enum label used for most
        // other fields.
        bundle.putInt(AnalyticsKey.PHOTO_COUNT.getLabel(), photoCount.getValue());
        if (userImageSource1 != null) {
            bundle.putString(AnalyticsKey.USER_IMAGE_SOURCE1.getLabel(), userImageSource1.getLabel());
        }
        if (userImageSource2 != null) {
            bundle.putString(AnalyticsKey.USER_IMAGE_SOURCE2.getLabel(), userImageSource2.getLabel());
        }
        Unit unit = Unit.INSTANCE;
        logEvent(analyticsEvent, bundle);
        PostHogTracker lazyInstance = PostHogTracker.Companion.getInstance();
        Properties builder = new Properties();
        builder.putValue(AnalyticsKey.PRINT_ID.getLabel(), printId);
        builder.putValue(AnalyticsKey.DEVICE_ID.getLabel(), deviceId);
        builder.putValue(AnalyticsKey.DEVICE_TYPE.getLabel(), deviceType.getLabel());
        if (copies != 0) {
            builder.putValue(AnalyticsKey.COPIES.getLabel(), copies);
        }
        builder.putValue(AnalyticsKey.PRINT_MODE.getLabel(), printMode.getLabel());
        builder.putValue(AnalyticsKey.DATE_TIME.getLabel(), dateTime);
        if (testMethod != null) {
            builder.putValue(AnalyticsKey.TEST_METHOD.getLabel(), testMethod.getLabel());
        }
        builder.putValue(AnalyticsKey.PHOTO_COUNT.getLabel(), photoCount.getValue());
        if (userImageSource1 != null) {
            builder.putValue(AnalyticsKey.USER_IMAGE_SOURCE1.getLabel(), userImageSource1.getLabel());
        }
        if (userImageSource2 != null) {
            builder.putValue(AnalyticsKey.USER_IMAGE_SOURCE2.getLabel(), userImageSource2.getLabel());
        }
        lazyInstance.capture(analyticsEvent, builder);
    }

    /**
     * Reports flash, camera facing and trigger for a test shot, as labels, to both backends.
     */
    public final void logMatchTestShoot(TriStateSetting flashSetting, CameraFacing cameraType, PrintSource shootTrigger) {
        Intrinsics.checkNotNullParameter(flashSetting, "flashSetting");
        Intrinsics.checkNotNullParameter(cameraType, "cameraType");
        Intrinsics.checkNotNullParameter(shootTrigger, "shootTrigger");
        AnalyticsEvent analyticsEvent = AnalyticsEvent.MATCH_TEST_SHOOT;
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKey.FLASH_SETTING.getLabel(), flashSetting.getLabel());
        bundle.putString(AnalyticsKey.CAMERA_TYPE.getLabel(), cameraType.getLabel());
        bundle.putString(AnalyticsKey.SHOOT_TRIGGER.getLabel(), shootTrigger.getLabel());
        Unit unit = Unit.INSTANCE;
        logEvent(analyticsEvent, bundle);
        PostHogTracker lazyInstance = PostHogTracker.Companion.getInstance();
        Properties builder = new Properties();
        builder.putValue(AnalyticsKey.FLASH_SETTING.getLabel(), flashSetting.getLabel());
        builder.putValue(AnalyticsKey.CAMERA_TYPE.getLabel(), cameraType.getLabel());
        builder.putValue(AnalyticsKey.SHOOT_TRIGGER.getLabel(), shootTrigger.getLabel());
        lazyInstance.capture(analyticsEvent, builder);
    }

    /**
     * Sends NOTIFICATION_OPENED to PostHog only; Firebase gets no event from this method. The keys
     * come from InAppMessageKey rather than AnalyticsKey. None of the four values is null-checked,
     * so any of them may be sent as null.
     */
    public final void logNotificationOpened(String messageName, Integer messageTime, String messageId, String label) {
        PostHogTracker lazyInstance = PostHogTracker.Companion.getInstance();
        AnalyticsEvent analyticsEvent = AnalyticsEvent.NOTIFICATION_OPENED;
        Properties builder = new Properties();
        builder.putValue(InAppMessageKey.MESSAGE_NAME.getLabel(), messageName);
        // messageTime is an Integer and goes in boxed. A null stays null here instead of becoming
        // 0, unlike successCount in logBtConnectSuccess.
        builder.putValue(InAppMessageKey.MESSAGE_TIME.getLabel(), messageTime);
        builder.putValue(InAppMessageKey.MESSAGE_ID.getLabel(), messageId);
        builder.putValue(InAppMessageKey.LABEL.getLabel(), label);
        Unit unit = Unit.INSTANCE;
        lazyInstance.capture(analyticsEvent, builder);
    }

    /**
     * Reports a finished party print: the shared print fields plus user count, layout id, frame
     * count, frame border and surprise mode. layoutId is the only object argument without a null
     * check, so it may be sent as null.
     */
    public final void logPartyPrintSuccess(String printId, String deviceId, LinkAction deviceType, int copies, ColorTone printMode, String dateTime, int userCount, String layoutId, int frameCount, OnOffValue frameBorder, OnOffState surpriseMode) {
        Intrinsics.checkNotNullParameter(printId, "printId");
        Intrinsics.checkNotNullParameter(deviceId, "deviceId");
        Intrinsics.checkNotNullParameter(deviceType, "deviceType");
        Intrinsics.checkNotNullParameter(printMode, "printMode");
        Intrinsics.checkNotNullParameter(dateTime, "dateTime");
        Intrinsics.checkNotNullParameter(frameBorder, "frameBorder");
        Intrinsics.checkNotNullParameter(surpriseMode, "surpriseMode");
        AnalyticsEvent analyticsEvent = AnalyticsEvent.PARTY_PRINT_PRINT_SUCCESS;
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKey.PRINT_ID.getLabel(), printId);
        bundle.putString(AnalyticsKey.DEVICE_ID.getLabel(), deviceId);
        bundle.putString(AnalyticsKey.DEVICE_TYPE.getLabel(), deviceType.getLabel());
        bundle.putInt(AnalyticsKey.COPIES.getLabel(), copies);
        bundle.putString(AnalyticsKey.PRINT_MODE.getLabel(), printMode.getLabel());
        bundle.putString(AnalyticsKey.DATE_TIME.getLabel(), dateTime);
        bundle.putInt(AnalyticsKey.USER_COUNT.getLabel(), userCount);
        bundle.putString(AnalyticsKey.LAYOUT_ID.getLabel(), layoutId);
        bundle.putInt(AnalyticsKey.FRAME_COUNT.getLabel(), frameCount);
        bundle.putString(AnalyticsKey.FRAME_BORDER.getLabel(), frameBorder.getLabel());
        bundle.putString(AnalyticsKey.SURPRISE_MODE.getLabel(), surpriseMode.getLabel());
        Unit unit = Unit.INSTANCE;
        logEvent(analyticsEvent, bundle);
        PostHogTracker lazyInstance = PostHogTracker.Companion.getInstance();
        Properties builder = new Properties();
        builder.putValue(AnalyticsKey.PRINT_ID.getLabel(), printId);
        builder.putValue(AnalyticsKey.DEVICE_ID.getLabel(), deviceId);
        builder.putValue(AnalyticsKey.DEVICE_TYPE.getLabel(), deviceType.getLabel());
        builder.putValue(AnalyticsKey.COPIES.getLabel(), copies);
        builder.putValue(AnalyticsKey.PRINT_MODE.getLabel(), printMode.getLabel());
        builder.putValue(AnalyticsKey.DATE_TIME.getLabel(), dateTime);
        builder.putValue(AnalyticsKey.USER_COUNT.getLabel(), userCount);
        builder.putValue(AnalyticsKey.LAYOUT_ID.getLabel(), layoutId);
        builder.putValue(AnalyticsKey.FRAME_COUNT.getLabel(), frameCount);
        builder.putValue(AnalyticsKey.FRAME_BORDER.getLabel(), frameBorder.getLabel());
        builder.putValue(AnalyticsKey.SURPRISE_MODE.getLabel(), surpriseMode.getLabel());
        lazyInstance.capture(analyticsEvent, builder);
    }

    /**
     * Reports a cancelled print with the feature and the device id and type; all three arguments
     * are required.
     */
    public final void logPrintCancel(PrintFeature function, String deviceId, LinkAction deviceType) {
        Intrinsics.checkNotNullParameter(function, "function");
        Intrinsics.checkNotNullParameter(deviceId, "deviceId");
        Intrinsics.checkNotNullParameter(deviceType, "deviceType");
        AnalyticsEvent analyticsEvent = AnalyticsEvent.PRINT_CANCEL;
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKey.FUNCTION.getLabel(), function.getLabel());
        bundle.putString(AnalyticsKey.DEVICE_ID.getLabel(), deviceId);
        bundle.putString(AnalyticsKey.DEVICE_TYPE.getLabel(), deviceType.getLabel());
        Unit unit = Unit.INSTANCE;
        logEvent(analyticsEvent, bundle);
        PostHogTracker lazyInstance = PostHogTracker.Companion.getInstance();
        Properties builder = new Properties();
        builder.putValue(AnalyticsKey.FUNCTION.getLabel(), function.getLabel());
        builder.putValue(AnalyticsKey.DEVICE_ID.getLabel(), deviceId);
        builder.putValue(AnalyticsKey.DEVICE_TYPE.getLabel(), deviceType.getLabel());
        lazyInstance.capture(analyticsEvent, builder);
    }

    /**
     * Reports a failed print. errorCode may be null, and in that case it is sent as an empty
     * string to both backends.
     */
    public final void logPrintFailure(PrintFeature function, String deviceId, LinkAction deviceType, String errorCode) {
        Intrinsics.checkNotNullParameter(function, "function");
        Intrinsics.checkNotNullParameter(deviceId, "deviceId");
        Intrinsics.checkNotNullParameter(deviceType, "deviceType");
        AnalyticsEvent analyticsEvent = AnalyticsEvent.PRINT_FAILURE;
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKey.FUNCTION.getLabel(), function.getLabel());
        bundle.putString(AnalyticsKey.DEVICE_ID.getLabel(), deviceId);
        bundle.putString(AnalyticsKey.DEVICE_TYPE.getLabel(), deviceType.getLabel());
        // Reassigning the parameter means the PostHog copy below already sees the empty string,
        // which is why its own null check never changes anything.
        if (errorCode == null) {
            errorCode = "";
        }
        bundle.putString(AnalyticsKey.ERROR_CODE.getLabel(), errorCode);
        Unit unit = Unit.INSTANCE;
        logEvent(analyticsEvent, bundle);
        PostHogTracker lazyInstance = PostHogTracker.Companion.getInstance();
        Properties builder = new Properties();
        builder.putValue(AnalyticsKey.FUNCTION.getLabel(), function.getLabel());
        builder.putValue(AnalyticsKey.DEVICE_ID.getLabel(), deviceId);
        builder.putValue(AnalyticsKey.DEVICE_TYPE.getLabel(), deviceType.getLabel());
        if (errorCode == null) {
            errorCode = "";
        }
        builder.putValue(AnalyticsKey.ERROR_CODE.getLabel(), errorCode);
        lazyInstance.capture(analyticsEvent, builder);
    }

    /**
     * Sends four counts under the still, video, download-still and download-video keys with
     * PRINT_HISTORY_DELETE. logPrintHistoryView sends the same four keys under its own event name.
     */
    public final void logPrintHistoryDelete(int stillCount, int videoCount, int downloadStillCount, int downloadVideoCount) {
        AnalyticsEvent analyticsEvent = AnalyticsEvent.PRINT_HISTORY_DELETE;
        Bundle bundle = new Bundle();
        bundle.putInt(AnalyticsKey.STILL_COUNT.getLabel(), stillCount);
        bundle.putInt(AnalyticsKey.VIDEO_COUNT.getLabel(), videoCount);
        bundle.putInt(AnalyticsKey.DOWNLOAD_STILL_COUNT.getLabel(), downloadStillCount);
        bundle.putInt(AnalyticsKey.DOWNLOAD_VIDEO_COUNT.getLabel(), downloadVideoCount);
        Unit unit = Unit.INSTANCE;
        logEvent(analyticsEvent, bundle);
        PostHogTracker lazyInstance = PostHogTracker.Companion.getInstance();
        Properties builder = new Properties();
        builder.putValue(AnalyticsKey.STILL_COUNT.getLabel(), stillCount);
        builder.putValue(AnalyticsKey.VIDEO_COUNT.getLabel(), videoCount);
        builder.putValue(AnalyticsKey.DOWNLOAD_STILL_COUNT.getLabel(), downloadStillCount);
        builder.putValue(AnalyticsKey.DOWNLOAD_VIDEO_COUNT.getLabel(), downloadVideoCount);
        lazyInstance.capture(analyticsEvent, builder);
    }

    /**
     * Reports a print started from history: the shared print fields plus the image source and the
     * downloaded flag, both as labels. All eight arguments are required.
     */
    public final void logPrintHistoryPrint(String printId, String deviceId, LinkAction deviceType, int copies, ColorTone printMode, String dateTime, ShootMode imageSource, ConfirmAnswer isDownloaded) {
        Intrinsics.checkNotNullParameter(printId, "printId");
        Intrinsics.checkNotNullParameter(deviceId, "deviceId");
        Intrinsics.checkNotNullParameter(deviceType, "deviceType");
        Intrinsics.checkNotNullParameter(printMode, "printMode");
        Intrinsics.checkNotNullParameter(dateTime, "dateTime");
        Intrinsics.checkNotNullParameter(imageSource, "imageSource");
        Intrinsics.checkNotNullParameter(isDownloaded, "isDownloaded");
        AnalyticsEvent analyticsEvent = AnalyticsEvent.PRINT_HISTORY_PRINT_SUCCESS;
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKey.PRINT_ID.getLabel(), printId);
        bundle.putString(AnalyticsKey.DEVICE_ID.getLabel(), deviceId);
        bundle.putString(AnalyticsKey.DEVICE_TYPE.getLabel(), deviceType.getLabel());
        bundle.putInt(AnalyticsKey.COPIES.getLabel(), copies);
        bundle.putString(AnalyticsKey.PRINT_MODE.getLabel(), printMode.getLabel());
        bundle.putString(AnalyticsKey.DATE_TIME.getLabel(), dateTime);
        bundle.putString(AnalyticsKey.IMAGE_SOURCE.getLabel(), imageSource.getLabel());
        bundle.putString(AnalyticsKey.IS_DOWNLOADED.getLabel(), isDownloaded.getLabel());
        Unit unit = Unit.INSTANCE;
        logEvent(analyticsEvent, bundle);
        PostHogTracker lazyInstance = PostHogTracker.Companion.getInstance();
        Properties builder = new Properties();
        builder.putValue(AnalyticsKey.PRINT_ID.getLabel(), printId);
        builder.putValue(AnalyticsKey.DEVICE_ID.getLabel(), deviceId);
        builder.putValue(AnalyticsKey.DEVICE_TYPE.getLabel(), deviceType.getLabel());
        builder.putValue(AnalyticsKey.COPIES.getLabel(), copies);
        builder.putValue(AnalyticsKey.PRINT_MODE.getLabel(), printMode.getLabel());
        builder.putValue(AnalyticsKey.DATE_TIME.getLabel(), dateTime);
        builder.putValue(AnalyticsKey.IMAGE_SOURCE.getLabel(), imageSource.getLabel());
        builder.putValue(AnalyticsKey.IS_DOWNLOADED.getLabel(), isDownloaded.getLabel());
        lazyInstance.capture(analyticsEvent, builder);
    }

    /**
     * Reports a history save with its format and background settings: the background type, a raw
     * color string, zoom and rotation as ints, a filter label, and four correction ints for
     * brightness, contrast, saturation and blur. The ints are sent without range checks.
     */
    public final void logPrintHistorySave(ShootMode imageSource, ConfirmAnswer isDownloaded, CaptureMode saveFormat, ContentKind bgType, String bgColor, int bgZoom, int bgRotation, FilterType bgImageFilter, int brightness, int contrast, int saturation, int blur) {
        Intrinsics.checkNotNullParameter(imageSource, "imageSource");
        Intrinsics.checkNotNullParameter(isDownloaded, "isDownloaded");
        Intrinsics.checkNotNullParameter(saveFormat, "saveFormat");
        Intrinsics.checkNotNullParameter(bgType, "bgType");
        Intrinsics.checkNotNullParameter(bgColor, "bgColor");
        Intrinsics.checkNotNullParameter(bgImageFilter, "bgImageFilter");
        AnalyticsEvent analyticsEvent = AnalyticsEvent.PRINT_HISTORY_SAVE;
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKey.IMAGE_SOURCE.getLabel(), imageSource.getLabel());
        bundle.putString(AnalyticsKey.IS_DOWNLOADED.getLabel(), isDownloaded.getLabel());
        bundle.putString(AnalyticsKey.SAVE_FORMAT.getLabel(), saveFormat.getLabel());
        bundle.putString(AnalyticsKey.BG_TYPE.getLabel(), bgType.getLabel());
        bundle.putString(AnalyticsKey.BG_COLOR.getLabel(), bgColor);
        bundle.putInt(AnalyticsKey.BG_IMAGE_ZOOM.getLabel(), bgZoom);
        bundle.putInt(AnalyticsKey.BG_IMAGE_ROTATION.getLabel(), bgRotation);
        bundle.putString(AnalyticsKey.BG_IMAGE_FILTER.getLabel(), bgImageFilter.getLabel());
        bundle.putInt(AnalyticsKey.BG_IMAGE_CORRECTION_BRT.getLabel(), brightness);
        bundle.putInt(AnalyticsKey.BG_IMAGE_CORRECTION_CON.getLabel(), contrast);
        bundle.putInt(AnalyticsKey.BG_IMAGE_CORRECTION_SAT.getLabel(), saturation);
        bundle.putInt(AnalyticsKey.BG_IMAGE_CORRECTION_BLUR.getLabel(), blur);
        Unit unit = Unit.INSTANCE;
        logEvent(analyticsEvent, bundle);
        PostHogTracker lazyInstance = PostHogTracker.Companion.getInstance();
        Properties builder = new Properties();
        builder.putValue(AnalyticsKey.IMAGE_SOURCE.getLabel(), imageSource.getLabel());
        builder.putValue(AnalyticsKey.IS_DOWNLOADED.getLabel(), isDownloaded.getLabel());
        builder.putValue(AnalyticsKey.SAVE_FORMAT.getLabel(), saveFormat.getLabel());
        builder.putValue(AnalyticsKey.BG_TYPE.getLabel(), bgType.getLabel());
        builder.putValue(AnalyticsKey.BG_COLOR.getLabel(), bgColor);
        builder.putValue(AnalyticsKey.BG_IMAGE_ZOOM.getLabel(), bgZoom);
        builder.putValue(AnalyticsKey.BG_IMAGE_ROTATION.getLabel(), bgRotation);
        builder.putValue(AnalyticsKey.BG_IMAGE_FILTER.getLabel(), bgImageFilter.getLabel());
        builder.putValue(AnalyticsKey.BG_IMAGE_CORRECTION_BRT.getLabel(), brightness);
        builder.putValue(AnalyticsKey.BG_IMAGE_CORRECTION_CON.getLabel(), contrast);
        builder.putValue(AnalyticsKey.BG_IMAGE_CORRECTION_SAT.getLabel(), saturation);
        builder.putValue(AnalyticsKey.BG_IMAGE_CORRECTION_BLUR.getLabel(), blur);
        lazyInstance.capture(analyticsEvent, builder);
    }

    /**
     * Sends the same four count keys as logPrintHistoryDelete, under PRINT_HISTORY_VIEW.
     */
    public final void logPrintHistoryView(int stillCount, int videoCount, int downloadStillCount, int downloadVideoCount) {
        AnalyticsEvent analyticsEvent = AnalyticsEvent.PRINT_HISTORY_VIEW;
        Bundle bundle = new Bundle();
        bundle.putInt(AnalyticsKey.STILL_COUNT.getLabel(), stillCount);
        bundle.putInt(AnalyticsKey.VIDEO_COUNT.getLabel(), videoCount);
        bundle.putInt(AnalyticsKey.DOWNLOAD_STILL_COUNT.getLabel(), downloadStillCount);
        bundle.putInt(AnalyticsKey.DOWNLOAD_VIDEO_COUNT.getLabel(), downloadVideoCount);
        Unit unit = Unit.INSTANCE;
        logEvent(analyticsEvent, bundle);
        PostHogTracker lazyInstance = PostHogTracker.Companion.getInstance();
        Properties builder = new Properties();
        builder.putValue(AnalyticsKey.STILL_COUNT.getLabel(), stillCount);
        builder.putValue(AnalyticsKey.VIDEO_COUNT.getLabel(), videoCount);
        builder.putValue(AnalyticsKey.DOWNLOAD_STILL_COUNT.getLabel(), downloadStillCount);
        builder.putValue(AnalyticsKey.DOWNLOAD_VIDEO_COUNT.getLabel(), downloadVideoCount);
        lazyInstance.capture(analyticsEvent, builder);
    }

    /**
     * Reports analysis results for a print: face and smiling-face counts plus three optional
     * string lists, each expanded into numbered keys. printId and function are the only parameters
     * that are checked.
     */
    public final void logPrintImage(String printId, PrintFeature function, int faceCount, int smileFaceCount, ArrayList<String> label, ArrayList<String> photoText, ArrayList<String> editText) {
        Intrinsics.checkNotNullParameter(printId, "printId");
        Intrinsics.checkNotNullParameter(function, "function");
        AnalyticsEvent analyticsEvent = AnalyticsEvent.PRINT_IMAGE;
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKey.PRINT_ID.getLabel(), printId);
        bundle.putString(AnalyticsKey.FUNCTION.getLabel(), function.getLabel());
        bundle.putInt(AnalyticsKey.FACE_COUNT.getLabel(), faceCount);
        bundle.putInt(AnalyticsKey.SMILE_FACE_COUNT.getLabel(), smileFaceCount);
        // Keys are the LABEL label followed by 1, 2 and so on, so a list of three adds three keys,
        // and a null or empty list adds none.
        if (label != null) {
            int index = 0;
            for (String text : label) {
                int number = index + 1;
                bundle.putString(AnalyticsKey.LABEL.getLabel() + number, text);
                index = number;
            }
        }
        // Photo text keeps its own counter that restarts at 1, so PHOTO_TEXT plus 1 and LABEL plus
        // 1 can both be present without clashing.
        if (photoText != null) {
            int index = 0;
            for (String text : photoText) {
                int number = index + 1;
                bundle.putString(AnalyticsKey.PHOTO_TEXT.getLabel() + number, text);
                index = number;
            }
        }
        // Edit text uses the same scheme with its own counter and the EDIT_TEXT label.
        if (editText != null) {
            int index = 0;
            for (String text : editText) {
                int number = index + 1;
                bundle.putString(AnalyticsKey.EDIT_TEXT.getLabel() + number, text);
                index = number;
            }
        }
        Unit unit = Unit.INSTANCE;
        logEvent(analyticsEvent, bundle);
        PostHogTracker lazyInstance = PostHogTracker.Companion.getInstance();
        Properties builder = new Properties();
        builder.putValue(AnalyticsKey.PRINT_ID.getLabel(), printId);
        builder.putValue(AnalyticsKey.FUNCTION.getLabel(), function.getLabel());
        builder.putValue(AnalyticsKey.FACE_COUNT.getLabel(), faceCount);
        builder.putValue(AnalyticsKey.SMILE_FACE_COUNT.getLabel(), smileFaceCount);
        // PostHog receives the same numbered keys, built by the same three loops in the same
        // order.
        if (label != null) {
            int index = 0;
            for (String text : label) {
                int number = index + 1;
                builder.putValue(AnalyticsKey.LABEL.getLabel() + number, text);
                index = number;
            }
        }
        if (photoText != null) {
            int index = 0;
            for (String text : photoText) {
                int number = index + 1;
                builder.putValue(AnalyticsKey.PHOTO_TEXT.getLabel() + number, text);
                index = number;
            }
        }
        if (editText != null) {
            int index = 0;
            for (String text : editText) {
                int number = index + 1;
                builder.putValue(AnalyticsKey.EDIT_TEXT.getLabel() + number, text);
                index = number;
            }
        }
        lazyInstance.capture(analyticsEvent, builder);
    }

    /**
     * Reports the app mode chosen in settings under the generic MODE key. logSettingsPrintMode
     * uses the same key, and only the event name tells the two apart.
     */
    public final void logSettingsAppMode(LinkTarget appMode) {
        Intrinsics.checkNotNullParameter(appMode, "appMode");
        AnalyticsEvent analyticsEvent = AnalyticsEvent.SETTINGS_APP_MODE;
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKey.MODE.getLabel(), appMode.getLabel());
        Unit unit = Unit.INSTANCE;
        logEvent(analyticsEvent, bundle);
        PostHogTracker lazyInstance = PostHogTracker.Companion.getInstance();
        Properties builder = new Properties();
        builder.putValue(AnalyticsKey.MODE.getLabel(), appMode.getLabel());
        lazyInstance.capture(analyticsEvent, builder);
    }

    /**
     * Reports the auto power-off setting for one device. The null-check message names the
     * parameter auto_power_off, so a failure shows that text rather than autoPowerOff.
     */
    public final void logSettingsAutoPowerOff(String deviceId, ToggleSetting autoPowerOff) {
        Intrinsics.checkNotNullParameter(deviceId, "deviceId");
        Intrinsics.checkNotNullParameter(autoPowerOff, "auto_power_off");
        AnalyticsEvent analyticsEvent = AnalyticsEvent.SETTINGS_AUTO_POWER_OFF;
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKey.DEVICE_ID.getLabel(), deviceId);
        bundle.putString(AnalyticsKey.AUTO_POWER_OFF.getLabel(), autoPowerOff.getLabel());
        Unit unit = Unit.INSTANCE;
        logEvent(analyticsEvent, bundle);
        PostHogTracker lazyInstance = PostHogTracker.Companion.getInstance();
        Properties builder = new Properties();
        builder.putValue(AnalyticsKey.DEVICE_ID.getLabel(), deviceId);
        builder.putValue(AnalyticsKey.AUTO_POWER_OFF.getLabel(), autoPowerOff.getLabel());
        lazyInstance.capture(analyticsEvent, builder);
    }

    /**
     * Reports the camera toggle chosen in settings, as its label under CAMERA.
     */
    public final void logSettingsCamera(ToggleSwitch camera) {
        Intrinsics.checkNotNullParameter(camera, "camera");
        AnalyticsEvent analyticsEvent = AnalyticsEvent.SETTINGS_CAMERA;
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKey.CAMERA.getLabel(), camera.getLabel());
        Unit unit = Unit.INSTANCE;
        logEvent(analyticsEvent, bundle);
        PostHogTracker lazyInstance = PostHogTracker.Companion.getInstance();
        Properties builder = new Properties();
        builder.putValue(AnalyticsKey.CAMERA.getLabel(), camera.getLabel());
        lazyInstance.capture(analyticsEvent, builder);
    }

    /**
     * Sends the chosen date format under DATE_FORMAT. logAppSettings reports a value of the same
     * DateFormat2 type under DATE_PRINT instead.
     */
    public final void logSettingsDatePrint(DateFormat2 datePrint) {
        Intrinsics.checkNotNullParameter(datePrint, "datePrint");
        AnalyticsEvent analyticsEvent = AnalyticsEvent.SETTINGS_DATE_PRINT;
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKey.DATE_FORMAT.getLabel(), datePrint.getLabel());
        Unit unit = Unit.INSTANCE;
        logEvent(analyticsEvent, bundle);
        PostHogTracker lazyInstance = PostHogTracker.Companion.getInstance();
        Properties builder = new Properties();
        builder.putValue(AnalyticsKey.DATE_FORMAT.getLabel(), datePrint.getLabel());
        lazyInstance.capture(analyticsEvent, builder);
    }

    /**
     * Reports the download setting under DOWNLOAD. The same TrackingPermission type appears under
     * DOWNLOAD_PERMISSION in logWeldevikAirUploadSuccess.
     */
    public final void logSettingsDownload(TrackingPermission download) {
        Intrinsics.checkNotNullParameter(download, "download");
        AnalyticsEvent analyticsEvent = AnalyticsEvent.SETTINGS_DOWNLOAD;
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKey.DOWNLOAD.getLabel(), download.getLabel());
        Unit unit = Unit.INSTANCE;
        logEvent(analyticsEvent, bundle);
        PostHogTracker lazyInstance = PostHogTracker.Companion.getInstance();
        Properties builder = new Properties();
        builder.putValue(AnalyticsKey.DOWNLOAD.getLabel(), download.getLabel());
        lazyInstance.capture(analyticsEvent, builder);
    }

    /**
     * Sends SETTINGS_FAQ with no parameters to both backends.
     */
    public final void logSettingsFaq() {
        AnalyticsEvent analyticsEvent = AnalyticsEvent.SETTINGS_FAQ;
        Bundle bundle = new Bundle();
        Unit unit = Unit.INSTANCE;
        logEvent(analyticsEvent, bundle);
        // A new empty Properties is passed, so PostHog also records the event with no parameters.
        PostHogTracker.Companion.getInstance().capture(analyticsEvent, new Properties());
    }

    /**
     * Reports a successful firmware update with the versions before and after. All four arguments
     * must be non-null, and the versions are sent as the raw strings given.
     */
    public final void logSettingsFwUpdate(String deviceId, LinkAction deviceType, String fwVersionBefore, String fwVersionAfter) {
        Intrinsics.checkNotNullParameter(deviceId, "deviceId");
        Intrinsics.checkNotNullParameter(deviceType, "deviceType");
        Intrinsics.checkNotNullParameter(fwVersionBefore, "fwVersionBefore");
        Intrinsics.checkNotNullParameter(fwVersionAfter, "fwVersionAfter");
        AnalyticsEvent analyticsEvent = AnalyticsEvent.SETTINGS_FW_UPDATE_SUCCESS;
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKey.DEVICE_ID.getLabel(), deviceId);
        bundle.putString(AnalyticsKey.DEVICE_TYPE.getLabel(), deviceType.getLabel());
        bundle.putString(AnalyticsKey.FW_VERSION_BEFORE.getLabel(), fwVersionBefore);
        bundle.putString(AnalyticsKey.FW_VERSION_AFTER.getLabel(), fwVersionAfter);
        Unit unit = Unit.INSTANCE;
        logEvent(analyticsEvent, bundle);
        PostHogTracker lazyInstance = PostHogTracker.Companion.getInstance();
        Properties builder = new Properties();
        builder.putValue(AnalyticsKey.DEVICE_ID.getLabel(), deviceId);
        builder.putValue(AnalyticsKey.DEVICE_TYPE.getLabel(), deviceType.getLabel());
        builder.putValue(AnalyticsKey.FW_VERSION_BEFORE.getLabel(), fwVersionBefore);
        builder.putValue(AnalyticsKey.FW_VERSION_AFTER.getLabel(), fwVersionAfter);
        lazyInstance.capture(analyticsEvent, builder);
    }

    /**
     * Reports the power-button light pattern for a device. pattern is a free string and is sent as
     * given.
     */
    public final void logSettingsPowerButtonLight(String deviceId, String pattern) {
        Intrinsics.checkNotNullParameter(deviceId, "deviceId");
        Intrinsics.checkNotNullParameter(pattern, "pattern");
        AnalyticsEvent analyticsEvent = AnalyticsEvent.SETTINGS_POWER_BUTTON_LIGHT;
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKey.DEVICE_ID.getLabel(), deviceId);
        bundle.putString(AnalyticsKey.PATTERN.getLabel(), pattern);
        Unit unit = Unit.INSTANCE;
        logEvent(analyticsEvent, bundle);
        PostHogTracker lazyInstance = PostHogTracker.Companion.getInstance();
        Properties builder = new Properties();
        builder.putValue(AnalyticsKey.DEVICE_ID.getLabel(), deviceId);
        builder.putValue(AnalyticsKey.PATTERN.getLabel(), pattern);
        lazyInstance.capture(analyticsEvent, builder);
    }

    /**
     * Reports the print mode chosen in settings as its label under MODE.
     */
    public final void logSettingsPrintMode(ColorTone printMode) {
        Intrinsics.checkNotNullParameter(printMode, "printMode");
        AnalyticsEvent analyticsEvent = AnalyticsEvent.SETTINGS_PRINT_MODE;
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKey.MODE.getLabel(), printMode.getLabel());
        Unit unit = Unit.INSTANCE;
        logEvent(analyticsEvent, bundle);
        PostHogTracker lazyInstance = PostHogTracker.Companion.getInstance();
        Properties builder = new Properties();
        builder.putValue(AnalyticsKey.MODE.getLabel(), printMode.getLabel());
        lazyInstance.capture(analyticsEvent, builder);
    }

    /**
     * Records the log-collection choice only as an event. Applying that choice to the collectors
     * happens separately, in updateCollectionConsent.
     */
    public final void logSettingsPrivacy(PermissionChoice logCollection) {
        Intrinsics.checkNotNullParameter(logCollection, "logCollection");
        AnalyticsEvent analyticsEvent = AnalyticsEvent.SETTINGS_PRIVACY;
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKey.LOG_COLLECTION.getLabel(), logCollection.getLabel());
        Unit unit = Unit.INSTANCE;
        logEvent(analyticsEvent, bundle);
        PostHogTracker lazyInstance = PostHogTracker.Companion.getInstance();
        Properties builder = new Properties();
        builder.putValue(AnalyticsKey.LOG_COLLECTION.getLabel(), logCollection.getLabel());
        lazyInstance.capture(analyticsEvent, builder);
    }

    /**
     * Reports the sound setting as its label under SOUND.
     */
    public final void logSettingsSound(ToggleOption sound) {
        Intrinsics.checkNotNullParameter(sound, "sound");
        AnalyticsEvent analyticsEvent = AnalyticsEvent.SETTINGS_SOUND;
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKey.SOUND.getLabel(), sound.getLabel());
        Unit unit = Unit.INSTANCE;
        logEvent(analyticsEvent, bundle);
        PostHogTracker lazyInstance = PostHogTracker.Companion.getInstance();
        Properties builder = new Properties();
        builder.putValue(AnalyticsKey.SOUND.getLabel(), sound.getLabel());
        lazyInstance.capture(analyticsEvent, builder);
    }

    /**
     * Reports the vibration setting as its label under VIBRATION.
     */
    public final void logSettingsVibration(OnOffMode vibration) {
        Intrinsics.checkNotNullParameter(vibration, "vibration");
        AnalyticsEvent analyticsEvent = AnalyticsEvent.SETTINGS_VIBRATION;
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKey.VIBRATION.getLabel(), vibration.getLabel());
        Unit unit = Unit.INSTANCE;
        logEvent(analyticsEvent, bundle);
        PostHogTracker lazyInstance = PostHogTracker.Companion.getInstance();
        Properties builder = new Properties();
        builder.putValue(AnalyticsKey.VIBRATION.getLabel(), vibration.getLabel());
        lazyInstance.capture(analyticsEvent, builder);
    }

    /**
     * Sends only the six shared print fields. logVideoPrintSuccess sends exactly the same set
     * under VIDEO_PRINT_PRINT_SUCCESS.
     */
    public final void logSimplePrintSuccess(String printId, String deviceId, LinkAction deviceType, int copies, ColorTone printMode, String dateTime) {
        Intrinsics.checkNotNullParameter(printId, "printId");
        Intrinsics.checkNotNullParameter(deviceId, "deviceId");
        Intrinsics.checkNotNullParameter(deviceType, "deviceType");
        Intrinsics.checkNotNullParameter(printMode, "printMode");
        Intrinsics.checkNotNullParameter(dateTime, "dateTime");
        AnalyticsEvent analyticsEvent = AnalyticsEvent.SIMPLE_PRINT_PRINT_SUCCESS;
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKey.PRINT_ID.getLabel(), printId);
        bundle.putString(AnalyticsKey.DEVICE_ID.getLabel(), deviceId);
        bundle.putString(AnalyticsKey.DEVICE_TYPE.getLabel(), deviceType.getLabel());
        bundle.putInt(AnalyticsKey.COPIES.getLabel(), copies);
        bundle.putString(AnalyticsKey.PRINT_MODE.getLabel(), printMode.getLabel());
        bundle.putString(AnalyticsKey.DATE_TIME.getLabel(), dateTime);
        Unit unit = Unit.INSTANCE;
        logEvent(analyticsEvent, bundle);
        PostHogTracker lazyInstance = PostHogTracker.Companion.getInstance();
        Properties builder = new Properties();
        builder.putValue(AnalyticsKey.PRINT_ID.getLabel(), printId);
        builder.putValue(AnalyticsKey.DEVICE_ID.getLabel(), deviceId);
        builder.putValue(AnalyticsKey.DEVICE_TYPE.getLabel(), deviceType.getLabel());
        builder.putValue(AnalyticsKey.COPIES.getLabel(), copies);
        builder.putValue(AnalyticsKey.PRINT_MODE.getLabel(), printMode.getLabel());
        builder.putValue(AnalyticsKey.DATE_TIME.getLabel(), dateTime);
        lazyInstance.capture(analyticsEvent, builder);
    }

    /**
     * Reports how many sketches were added to the collection, as an int under SKETCH_COUNT.
     */
    public final void logSketchPrintCollectionAdd(int sketchCount) {
        AnalyticsEvent analyticsEvent = AnalyticsEvent.SKETCH_PRINT_COLLECTION_ADD;
        Bundle bundle = new Bundle();
        bundle.putInt(AnalyticsKey.SKETCH_COUNT.getLabel(), sketchCount);
        Unit unit = Unit.INSTANCE;
        logEvent(analyticsEvent, bundle);
        PostHogTracker lazyInstance = PostHogTracker.Companion.getInstance();
        Properties builder = new Properties();
        builder.putValue(AnalyticsKey.SKETCH_COUNT.getLabel(), sketchCount);
        lazyInstance.capture(analyticsEvent, builder);
    }

    /**
     * Uses the same SKETCH_COUNT key as the add event, under SKETCH_PRINT_COLLECTION_DELETE.
     */
    public final void logSketchPrintCollectionDelete(int sketchCount) {
        AnalyticsEvent analyticsEvent = AnalyticsEvent.SKETCH_PRINT_COLLECTION_DELETE;
        Bundle bundle = new Bundle();
        bundle.putInt(AnalyticsKey.SKETCH_COUNT.getLabel(), sketchCount);
        Unit unit = Unit.INSTANCE;
        logEvent(analyticsEvent, bundle);
        PostHogTracker lazyInstance = PostHogTracker.Companion.getInstance();
        Properties builder = new Properties();
        builder.putValue(AnalyticsKey.SKETCH_COUNT.getLabel(), sketchCount);
        lazyInstance.capture(analyticsEvent, builder);
    }

    /**
     * Reports a finished sketch print: the shared print fields plus the user image source, the
     * sketch image source and a raw color string. All eight object arguments are null-checked.
     */
    public final void logSketchPrintSuccess(String printId, String deviceId, LinkAction deviceType, int copies, ColorTone printMode, String dateTime, ImageSourceType userImageSource, ContentSource sketchImageSource, String sketchColor) {
        Intrinsics.checkNotNullParameter(printId, "printId");
        Intrinsics.checkNotNullParameter(deviceId, "deviceId");
        Intrinsics.checkNotNullParameter(deviceType, "deviceType");
        Intrinsics.checkNotNullParameter(printMode, "printMode");
        Intrinsics.checkNotNullParameter(dateTime, "dateTime");
        Intrinsics.checkNotNullParameter(userImageSource, "userImageSource");
        Intrinsics.checkNotNullParameter(sketchImageSource, "sketchImageSource");
        Intrinsics.checkNotNullParameter(sketchColor, "sketchColor");
        AnalyticsEvent analyticsEvent = AnalyticsEvent.SKETCH_PRINT_PRINT_SUCCESS;
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKey.PRINT_ID.getLabel(), printId);
        bundle.putString(AnalyticsKey.DEVICE_ID.getLabel(), deviceId);
        bundle.putString(AnalyticsKey.DEVICE_TYPE.getLabel(), deviceType.getLabel());
        bundle.putInt(AnalyticsKey.COPIES.getLabel(), copies);
        bundle.putString(AnalyticsKey.PRINT_MODE.getLabel(), printMode.getLabel());
        bundle.putString(AnalyticsKey.DATE_TIME.getLabel(), dateTime);
        bundle.putString(AnalyticsKey.USER_IMAGE_SOURCE.getLabel(), userImageSource.getLabel());
        bundle.putString(AnalyticsKey.SKETCH_IMAGE_SOURCE.getLabel(), sketchImageSource.getLabel());
        bundle.putString(AnalyticsKey.SKETCH_COLOR.getLabel(), sketchColor);
        Unit unit = Unit.INSTANCE;
        logEvent(analyticsEvent, bundle);
        PostHogTracker lazyInstance = PostHogTracker.Companion.getInstance();
        Properties builder = new Properties();
        builder.putValue(AnalyticsKey.PRINT_ID.getLabel(), printId);
        builder.putValue(AnalyticsKey.DEVICE_ID.getLabel(), deviceId);
        builder.putValue(AnalyticsKey.DEVICE_TYPE.getLabel(), deviceType.getLabel());
        builder.putValue(AnalyticsKey.COPIES.getLabel(), copies);
        builder.putValue(AnalyticsKey.PRINT_MODE.getLabel(), printMode.getLabel());
        builder.putValue(AnalyticsKey.DATE_TIME.getLabel(), dateTime);
        builder.putValue(AnalyticsKey.USER_IMAGE_SOURCE.getLabel(), userImageSource.getLabel());
        builder.putValue(AnalyticsKey.SKETCH_IMAGE_SOURCE.getLabel(), sketchImageSource.getLabel());
        builder.putValue(AnalyticsKey.SKETCH_COLOR.getLabel(), sketchColor);
        lazyInstance.capture(analyticsEvent, builder);
    }

    /**
     * The upload counterpart of logDownloadFailure. It sends the same four keys, with the region
     * as its group, and errorCode is required here as well.
     */
    public final void logUploadFailure(PrintFeature function, Region2 region, int retryCount, String errorCode) {
        Intrinsics.checkNotNullParameter(function, "function");
        Intrinsics.checkNotNullParameter(region, "region");
        Intrinsics.checkNotNullParameter(errorCode, "errorCode");
        AnalyticsEvent analyticsEvent = AnalyticsEvent.UPLOAD_FAILURE;
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKey.FUNCTION.getLabel(), function.getLabel());
        bundle.putString(AnalyticsKey.REGION.getLabel(), region.getGroup());
        bundle.putInt(AnalyticsKey.RETRY_COUNT.getLabel(), retryCount);
        bundle.putString(AnalyticsKey.ERROR_CODE.getLabel(), errorCode);
        Unit unit = Unit.INSTANCE;
        logEvent(analyticsEvent, bundle);
        PostHogTracker lazyInstance = PostHogTracker.Companion.getInstance();
        Properties builder = new Properties();
        builder.putValue(AnalyticsKey.FUNCTION.getLabel(), function.getLabel());
        builder.putValue(AnalyticsKey.REGION.getLabel(), region.getGroup());
        builder.putValue(AnalyticsKey.RETRY_COUNT.getLabel(), retryCount);
        builder.putValue(AnalyticsKey.ERROR_CODE.getLabel(), errorCode);
        lazyInstance.capture(analyticsEvent, builder);
    }

    /**
     * Reports a guidance type and its outcome as labels under TYPE and RESULT.
     */
    public final void logUserGuidance(PrintModeKey type, ToneChoice result) {
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(result, "result");
        AnalyticsEvent analyticsEvent = AnalyticsEvent.USER_GUIDANCE;
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKey.TYPE.getLabel(), type.getLabel());
        bundle.putString(AnalyticsKey.RESULT.getLabel(), result.getLabel());
        Unit unit = Unit.INSTANCE;
        logEvent(analyticsEvent, bundle);
        PostHogTracker lazyInstance = PostHogTracker.Companion.getInstance();
        Properties builder = new Properties();
        builder.putValue(AnalyticsKey.TYPE.getLabel(), type.getLabel());
        builder.putValue(AnalyticsKey.RESULT.getLabel(), result.getLabel());
        lazyInstance.capture(analyticsEvent, builder);
    }

    /**
     * Sends the six shared print fields under VIDEO_PRINT_PRINT_SUCCESS; every argument is
     * required.
     */
    public final void logVideoPrintSuccess(String printId, String deviceId, LinkAction deviceType, int copies, ColorTone printMode, String dateTime) {
        Intrinsics.checkNotNullParameter(printId, "printId");
        Intrinsics.checkNotNullParameter(deviceId, "deviceId");
        Intrinsics.checkNotNullParameter(deviceType, "deviceType");
        Intrinsics.checkNotNullParameter(printMode, "printMode");
        Intrinsics.checkNotNullParameter(dateTime, "dateTime");
        AnalyticsEvent analyticsEvent = AnalyticsEvent.VIDEO_PRINT_PRINT_SUCCESS;
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKey.PRINT_ID.getLabel(), printId);
        bundle.putString(AnalyticsKey.DEVICE_ID.getLabel(), deviceId);
        bundle.putString(AnalyticsKey.DEVICE_TYPE.getLabel(), deviceType.getLabel());
        bundle.putInt(AnalyticsKey.COPIES.getLabel(), copies);
        bundle.putString(AnalyticsKey.PRINT_MODE.getLabel(), printMode.getLabel());
        bundle.putString(AnalyticsKey.DATE_TIME.getLabel(), dateTime);
        Unit unit = Unit.INSTANCE;
        logEvent(analyticsEvent, bundle);
        PostHogTracker lazyInstance = PostHogTracker.Companion.getInstance();
        Properties builder = new Properties();
        builder.putValue(AnalyticsKey.PRINT_ID.getLabel(), printId);
        builder.putValue(AnalyticsKey.DEVICE_ID.getLabel(), deviceId);
        builder.putValue(AnalyticsKey.DEVICE_TYPE.getLabel(), deviceType.getLabel());
        builder.putValue(AnalyticsKey.COPIES.getLabel(), copies);
        builder.putValue(AnalyticsKey.PRINT_MODE.getLabel(), printMode.getLabel());
        builder.putValue(AnalyticsKey.DATE_TIME.getLabel(), dateTime);
        lazyInstance.capture(analyticsEvent, builder);
    }

    /**
     * A single InAppMessageHandler instance is handed to all three registrations, so they share its
     * state.
     */
    public final void registerListeners() {
        // Each call creates a new handler and registers it again, so calling this method more than
        // once lets each click, impression and dismissal reach more than one handler.
        InAppMessageHandler messageHandler = new InAppMessageHandler();
        FirebaseInAppMessaging.getInstance().addClickListener(messageHandler);
        FirebaseInAppMessaging.getInstance().addImpressionListener(messageHandler);
        FirebaseInAppMessaging.getInstance().addDismissListener(messageHandler);
    }

    /**
     * Sets the Firebase user id directly. Unlike logEvent, it does not catch the failure when
     * initFirebase has not run. The next updateUserProperties overwrites this id with the one
     * stored in preferences.
     */
    public final void setUserId(String userID) {
        Intrinsics.checkNotNullParameter(userID, "userID");
        FirebaseAnalytics analytics = this.firebaseAnalytics;
        if (analytics == null) {
            Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
            analytics = null;
        }
        analytics.setUserId(userID);
    }

    /**
     * Applies the stored consent to each collector, then refreshes the user properties, and runs
     * callback last. With consent, Crashlytics is enabled. In region EU, Firebase Analytics and
     * messaging auto-init then follow isTrackingAllowed, and PostHog opt-out is set to false. In
     * any other region, both Firebase switches go on and PostHog opt-out is set to true. Without
     * consent, Firebase Analytics and auto-init are turned off and PostHog opt-out is set to true.
     */
    public final void updateCollectionConsent(Function0 callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        WeldevikApplication.Companion app = WeldevikApplication.Companion;
        // Read once and used for every branch below. Example: with consent true and a region other
        // than EU, analytics is on, auto-init is on, PostHog opt-out is true and AnalyticsTracker
        // opt-out is false.
        boolean consented = app.getPreferences().isLogCollectionAllowed();
        FirebaseAnalytics firebaseAnalytics2 = null;
        if (consented) {
            // Crashlytics is only ever switched on here. The no-consent branch does not touch it,
            // so it keeps whatever setting it already had.
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
            if (app.getPreferences().getRegion() == Region2.EU) {
                FirebaseAnalytics firebaseAnalytics3 = this.firebaseAnalytics;
                if (firebaseAnalytics3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
                    firebaseAnalytics3 = null;
                }
                // In the EU, consent alone does not turn on Firebase Analytics or auto-init;
                // isTrackingAllowed must also be true. PostHog opt-out is set to false on consent
                // alone.
                firebaseAnalytics3.setAnalyticsCollectionEnabled(app.getPreferences().isTrackingAllowed());
                FirebaseMessaging.getInstance().setAutoInitEnabled(app.getPreferences().isTrackingAllowed());
                PostHogTracker.Companion.getInstance().setOptOut(false);
            } else {
                FirebaseAnalytics firebaseAnalytics4 = this.firebaseAnalytics;
                if (firebaseAnalytics4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
                    firebaseAnalytics4 = null;
                }
                firebaseAnalytics4.setAnalyticsCollectionEnabled(true);
                FirebaseMessaging.getInstance().setAutoInitEnabled(true);
                // Outside the EU, PostHog opt-out is set to true even with consent, which is the
                // reverse of the EU branch.
                PostHogTracker.Companion.getInstance().setOptOut(true);
            }
        } else {
            FirebaseAnalytics firebaseAnalytics5 = this.firebaseAnalytics;
            if (firebaseAnalytics5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
                firebaseAnalytics5 = null;
            }
            // Without consent, Firebase Analytics and messaging auto-init are both disabled
            // whatever the region or tracking preference.
            firebaseAnalytics5.setAnalyticsCollectionEnabled(false);
            FirebaseMessaging.getInstance().setAutoInitEnabled(false);
            PostHogTracker.Companion.getInstance().setOptOut(true);
        }
        // Runs in every branch, so the user id, build number, region and app-mode properties are
        // rewritten after the switches change. Like the code above, it needs firebaseAnalytics to
        // be set.
        updateUserProperties();
        // AnalyticsTracker is switched by consent alone, regardless of region or tracking
        // preference. For example, no consent gives opt-out true.
        AnalyticsTracker.INSTANCE.setOptOut(!consented);
        // callback runs last, after all switches and properties are set, so it can rely on the new
        // state. An exception earlier in the method skips it.
        callback.invoke();
    }

    /**
     * Bit 0 of the mask selects the default callback, and the other bits and marker are ignored.
     * With mask = 1, callback is replaced by a lambda with no side effects. With mask = 0, callback is
     * passed through as given.
     */
    public static void updateCollectionConsent$default(AnalyticsLogger analyticsLogger, Function0 callback, int mask, Object marker) {
        // Only bit 0 matters. For example, mask 3 also has bit 0 set and gets the default
        // callback. Mask 2 keeps the caller's callback, and a null callback passed with mask 2
        // would fail the null check in updateCollectionConsent.
        if ((mask & 1) != 0) {
            callback = () -> Unit.INSTANCE;
        }
        analyticsLogger.updateCollectionConsent(callback);
    }

    /**
     * updateCollectionConsent with the default callback, for callers that pass none.
     */
    public final void updateCollectionConsent() {
        // Passing mask 1 with a null callback selects the default; the null itself is never used.
        updateCollectionConsent$default(this, null, 1, null);
    }

    /**
     * The name the Application and the remote-config listeners call updateCollectionConsent$default by.
     */
    public static void startCollection$default(AnalyticsLogger analyticsLogger, Function0 callback, int mask, Object marker) {
        // Forwards all four arguments unchanged, so the same bit-0 rule for the callback applies
        // here.
        updateCollectionConsent$default(analyticsLogger, callback, mask, marker);
    }

    /**
     * Applies the consent just recorded to every collector, then sends what PostHog holds, so
     * events logged next go out under the new choice.
     */
    public final void flush() {
        // Throws if initFirebase has not run, and in that case PostHog is never flushed.
        updateCollectionConsent();
        PostHogTracker.Companion.getInstance().flush();
    }

    /**
     * Writes four user properties to Firebase: the stored user id, a fixed build_number string,
     * the region's name, and the app-mode text from getAppModeLink. Each write rereads
     * firebaseAnalytics and throws if initFirebase has not run, so the first write already stops
     * the method in that case.
     */
    public final void updateUserProperties() {
        FirebaseAnalytics firebaseAnalytics2 = this.firebaseAnalytics;
        FirebaseAnalytics analytics = null;
        if (firebaseAnalytics2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
            firebaseAnalytics2 = null;
        }
        firebaseAnalytics2.setUserId(WeldevikApplication.Companion.getPreferences().getUserId());
        FirebaseAnalytics firebaseAnalytics3 = this.firebaseAnalytics;
        if (firebaseAnalytics3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
            firebaseAnalytics3 = null;
        }
        // The build number is a literal string. It is written on every run and does not depend on
        // preferences.
        firebaseAnalytics3.setUserProperty("build_number", "90");
        // The region is read once here and used only for the region property.
        Region2 region = WeldevikApplication.Companion.getPreferences().getRegion();
        FirebaseAnalytics firebaseAnalytics4 = this.firebaseAnalytics;
        if (firebaseAnalytics4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
            firebaseAnalytics4 = null;
        }
        // The region property carries getName(), whereas upload and download events send
        // region.getGroup().
        firebaseAnalytics4.setUserProperty("region", region.getName());
        FirebaseAnalytics firebaseAnalytics5 = this.firebaseAnalytics;
        if (firebaseAnalytics5 == null) {
            // On null, the throw ends the method. Otherwise analytics takes the field's value, so
            // the call below never sees the null that analytics was declared with.
            Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
        } else {
            analytics = firebaseAnalytics5;
        }
        // When the stored mode is neither 0 nor 1, getAppModeLink returns null, and that null is
        // passed as the APP_MODE value.
        analytics.setUserProperty(AnalyticsKey.APP_MODE.getLabel(), getAppModeLink());
    }
}
