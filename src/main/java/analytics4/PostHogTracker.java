package analytics4;

import af.k_2;
import af.n_2;
import af.t_2;

import android.content.Context;

import analytics3.AnalyticsEvent;
import analytics3.AnalyticsKey;
import analytics3.AnalyticsLogger;
import analytics3.ScreenName;

import app.image.AppConfig;
import app.image.Region2;

import com.elsadex.instaxbod.WeldevikApplication;

import gh.f_2;
import gh.g_2;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends events and screen views to the client held in posthog. Every public method sends nothing
 * until initialize has stored a client.
 */
public final class PostHogTracker {
    private static final f_2 LAZY_INSTANCE;
    public static final Companion Companion = new Companion(null);
    private static final String LOG_TAG = "WeldevikAnalytics";
    private n_2 posthog;
    /**
     * Its toString() is passed to the client builder as the analytics key.
     */
    private final Object lock = AppConfig.instance.getAnalyticsKey();
    private final String host = "https://eu.posthog.com";
    private final String setKey = "$set";
    /**
     * Rebuilt by addCommonProperties before each capture and screen view, and attached under
     * "$set". Entries are only added or overwritten, never removed.
     */
    private Map<String, Object> superProperties = new LinkedHashMap();

    static {
        f_2 lazy;
        lazy = g_2.a(InstanceProvider.INSTANCE);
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

        /**
         * The argument is ignored, and Companion is created with null.
         */
        public Companion(sh.g_2 p) {
            this();
        }

        public final PostHogTracker getInstance() {
            f_2 lazy = PostHogTracker.LAZY_INSTANCE;
            return (PostHogTracker) lazy.getValue();
        }
    }

    public static final f_2 getInstanceDelegate() {
        return LAZY_INSTANCE;
    }

    // Refreshes the properties that are attached to every event and screen.
    private final void addCommonProperties() {
        this.superProperties.put("user_id", getUserId());
        this.superProperties.put("region", Region2.EU.getName());
        String appModeLink = AnalyticsLogger.Companion.getInstance().getAppModeLink();
        // If the link is null, the app mode value stored earlier is kept, not cleared.
        if (appModeLink != null) {
            this.superProperties.put(AnalyticsKey.APP_MODE.getLabel(), appModeLink);
        }
    }

    public final void capture(AnalyticsEvent event, t_2 eventProperty) {
        t_2 propertiesBuilder;
        addCommonProperties();
        k_2 propertyMap = new k_2();
        // Per-event option asking the client not to attach feature flags.
        propertyMap.b("send_feature_flags", Boolean.FALSE);
        n_2 postHog = this.posthog;
        // Super properties are attached only when the caller passes eventProperty. With null, the
        // event is sent with a null property builder.
        if (postHog != null && eventProperty != null) {
            propertiesBuilder = eventProperty.q(this.setKey, this.superProperties);
        } else {
            propertiesBuilder = null;
        }
        if (postHog != null) {
            postHog.e(event.getLabel(), propertiesBuilder, propertyMap);
        }
    }

    private final String getUserId() {
        WeldevikApplication.Companion companion = WeldevikApplication.Companion;
        return companion.getPreferences().getUserId();
    }

    public final void initialize(Context context) {
        // Once a client is stored, later calls do nothing and re-read neither the key nor the user
        // id.
        if (this.posthog == null) {
            try {
                n_2 client = new n_2.h_2(context, this.lock.toString(), this.host).b().c(false).a();
                this.posthog = client;
                n_2.x(client);
                n_2 postHog = this.posthog;
                if (postHog != null) {
                    // The user id serves both as the identity and as a "user_id" property.
                    postHog.l(getUserId(), new t_2().q("user_id", getUserId()));
                }
                addCommonProperties();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Before initialize this does nothing, so an opt-out chosen earlier is not applied.
     */
    public final void setOptOut(boolean optedOut) {
        n_2 postHog = this.posthog;
        if (postHog != null) {
            postHog.o(optedOut);
        }
    }

    public final void trackScreen(ScreenName screen) {
        t_2 propertiesBuilder;
        addCommonProperties();
        // Screen views always carry the super properties, unlike capture.
        t_2 built = new t_2().q(this.setKey, this.superProperties);
        if (built != null) {
            propertiesBuilder = built;
        } else {
            propertiesBuilder = new t_2().q(this.setKey, this.superProperties);
        }
        n_2 postHog = this.posthog;
        if (postHog != null) {
            postHog.v(screen.getLabel(), propertiesBuilder);
        }
    }
}
