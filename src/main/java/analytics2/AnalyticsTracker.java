/*
 * Forwards app analytics to Google Analytics through one tracker held in static fields and shared
 * by all callers. init must run first: it creates the tracker, turns on advertising ID collection
 * and tags it with the stored user ID. Until then setOptOut, sendEvent and sendScreenView return
 * without doing anything.
 */
package analytics2;

import android.content.Context;

import com.elsadex.instaxbod.WeldevikApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class AnalyticsTracker {
    public static final AnalyticsTracker INSTANCE = new AnalyticsTracker();
    private static GoogleAnalytics tracker;
    private static Tracker defaultTracker;

    public final void setOptOut(boolean optOut) {
        GoogleAnalytics analytics = tracker;
        if(analytics == null) {
            return;
        }

        analytics.setAppOptOut(optOut);
    }

   /**
    * Calling init again replaces both static fields, so later hits go to the newly created
    * tracker.
    */
   public final void init(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        tracker = GoogleAnalytics.getInstance(context);
        GoogleAnalytics analytics = tracker;
        defaultTracker = analytics != null ? analytics.newTracker("UA-00000000-0") : null;
        Tracker current = defaultTracker;
        if(current != null) {
            current.enableAdvertisingIdCollection(true);
        }

        current = defaultTracker;
        if(current != null) {
            // The user ID is read only here, so a later change in preferences reaches the tracker
            // only when init runs again.
            String userId = WeldevikApplication.Companion.getPreferences().getUserId();
            current.set("&uid", userId);
        }
    }

    public final void sendEvent(Map bundle) {
        Intrinsics.checkNotNullParameter(bundle, "bundle");
        Tracker current = defaultTracker;
        if(current != null) {
            current.send(bundle);
        }
    }

    /**
     * The screen name stays set on the tracker, so it also goes with hits sent afterwards through
     * sendEvent.
     */
    public final void sendScreenView(String screen) {
        Intrinsics.checkNotNullParameter(screen, "screen");
        Tracker current = defaultTracker;
        if(current != null) {
            current.setScreenName(screen);
        }

        current = defaultTracker;
        if(current != null) {
            current.send((new HitBuilders.ScreenViewBuilder()).build());
        }
    }

    private AnalyticsTracker() {
    }
}
