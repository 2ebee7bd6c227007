/*
 * Wraps one PostHog client that sends events and screen views tagged with the user's id and
 * settings. initialize builds the client once, identifies the user and fills the shared
 * superProperties map. Until initialize succeeds, capture, trackScreen, setOptOut and flush do
 * nothing. Before each event or screen view, addCommonProperties refreshes superProperties from
 * preferences and the logger, and the map is sent nested under the "$set" key. A single tracker
 * comes from a Kotlin lazy wrapper over SingletonHolder.
 */
package analytics4;


import android.content.Context;

import analytics3.AnalyticsEvent;
import analytics3.AnalyticsKey;
import analytics3.AnalyticsLogger;
import analytics3.ScreenName;

import app.image.AppConfig;
import app.image.Region2;

import com.elsadex.instaxbod.WeldevikApplication;

import com.posthog.android.Options;
import com.posthog.android.PostHog;
import com.posthog.android.Properties;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.LinkedHashMap;
import java.util.Map;

public final class PostHogTracker {
    /**
     * Set in the static block below; Companion.getInstance and getInstanceDelegate both reach
     * SingletonHolder's one tracker.
     */
    private static final Lazy LAZY_INSTANCE;
    public static final Companion Companion = new Companion(null);
    private static final String LOG_TAG = "WeldevikAnalytics";
    /**
     * Stays null until initialize succeeds; every public method checks it, so events sent before
     * then are dropped, not queued.
     */
    private PostHog posthog;
    /**
     * Read from AppConfig when the tracker is constructed; its toString() is passed to
     * PostHog.Builder as the API key.
     */
    private final Object lock = AppConfig.instance.getAnalyticsKey();
    /**
     * PostHog's host. The system property "posthog.host", read when the client is built, points it
     * elsewhere (the loopback replacement server in stubs/); without it the given host is used.
     */
    private final String host = "https://eu.posthog.com";
    /**
     * PostHog reads properties under this key as person properties, so each call also updates the
     * user's stored properties.
     */
    private final String setKey = "$set";
    /**
     * Shared by every capture and screen call and never cleared; addCommonProperties only
     * overwrites keys, so a value stays until it is replaced.
     */
    private Map<String, Object> superProperties = new LinkedHashMap();

    static {
        Lazy lazy;
        lazy = LazyKt.lazy(InstanceProvider.INSTANCE);
        LAZY_INSTANCE = lazy;
    }

    static final class SingletonHolder {
        public static final SingletonHolder INSTANCE = new SingletonHolder();
        private static final PostHogTracker ANALYTICS = new PostHogTracker();

        private SingletonHolder() {
        }

        public final PostHogTracker getInstance() {
            return ANALYTICS;
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker p) {
            this();
        }

        public final PostHogTracker getInstance() {
            Lazy lazy = PostHogTracker.LAZY_INSTANCE;
            return (PostHogTracker) lazy.getValue();
        }

        public final PostHogTracker getLazyInstance() {
            return getInstance();
        }
    }

    public static final Lazy getInstanceDelegate() {
        return LAZY_INSTANCE;
    }

    // Refreshes the properties that are attached to every event and screen.
    private final void addCommonProperties() {
        // user_id is read from preferences again on each call, and region is always the EU name.
        this.superProperties.put("user_id", getUserId());
        this.superProperties.put("region", Region2.EU.getName());
        String appModeLink = AnalyticsLogger.Companion.getInstance().getAppModeLink();
        // A null link leaves the previous app mode value in the map instead of removing it.
        if (appModeLink != null) {
            this.superProperties.put(AnalyticsKey.APP_MODE.getLabel(), appModeLink);
        }
    }

    public final void capture(AnalyticsEvent event, Properties eventProperty) {
        Properties propertiesBuilder;
        // Refreshing first means the event carries the preferences current at this call.
        addCommonProperties();
        Options propertyMap = new Options();
        // Each event goes out with send_feature_flags set to false in its context options.
        propertyMap.putContext("send_feature_flags", Boolean.FALSE);
        PostHog postHog = this.posthog;
        // Super properties are attached to the caller's eventProperty, or to a new property
        // builder when eventProperty is null.
        if (postHog != null && eventProperty != null) {
            propertiesBuilder = eventProperty.putValue(this.setKey, this.superProperties);
        } else {
            propertiesBuilder = new Properties().putValue(this.setKey, this.superProperties);
        }
        // With no client, the properties are still built but nothing is sent.
        if (postHog != null) {
            postHog.capture(event.getLabel(), propertiesBuilder, propertyMap);
        }
    }

    private final String getUserId() {
        WeldevikApplication.Companion companion = WeldevikApplication.Companion;
        return companion.getPreferences().getUserId();
    }

    public final void initialize(Context context) {
        // Only the first successful call builds a client and later calls return at once; after a
        // failure posthog stays null, so the next call tries again.
        if (this.posthog == null) {
            try {
                // The host system property, if set, replaces host. Lifecycle events are captured
                // automatically and device id collection is off.
                PostHog client = new PostHog.Builder(context, this.lock.toString(), System.getProperty("posthog.host", this.host)).captureApplicationLifecycleEvents().collectDeviceId(false).build();
                this.posthog = client;
                // Makes this client the one that PostHog's static singleton accessor returns.
                PostHog.setSingletonInstance(client);
                PostHog postHog = this.posthog;
                if (postHog != null) {
                    // Ties later events to the stored user id and also records that id as a
                    // user_id property.
                    postHog.identify(getUserId(), new Properties().putValue("user_id", getUserId()));
                }
                addCommonProperties();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Before initialize the flag is not stored anywhere, so the call has no lasting effect.
     */
    public final void setOptOut(boolean optedOut) {
        PostHog postHog = this.posthog;
        if (postHog != null) {
            postHog.optOut(optedOut);
        }
    }

    public final void trackScreen(ScreenName screen) {
        Properties propertiesBuilder;
        addCommonProperties();
        // Screen views always carry the super properties, as capture does.
        Properties built = new Properties().putValue(this.setKey, this.superProperties);
        if (built != null) {
            propertiesBuilder = built;
        } else {
            propertiesBuilder = new Properties().putValue(this.setKey, this.superProperties);
        }
        PostHog postHog = this.posthog;
        if (postHog != null) {
            // Screen views use the screen's label as the name and pass no Options, unlike capture.
            postHog.screen(screen.getLabel(), propertiesBuilder);
        }
    }

    /**
     * Sends the queued events now. Before initialize this does nothing.
     */
    public final void flush() {
        PostHog postHog = this.posthog;
        if (postHog != null) {
            postHog.flush();
        }
    }
}
