package analytics2;

import android.content.Context;

import com.elsadex.instaxbod.WeldevikApplication;

import g8.b_2;
import g8.e_2;
import g8.g_2;

import java.util.Map;

import app.lanvoro.i_2;

public final class AnalyticsTracker {
    public static final AnalyticsTracker INSTANCE = new AnalyticsTracker();
    private static b_2 tracker;
    private static g_2 defaultTracker;

    public final void setOptOut(boolean optOut) {
        b_2 analytics = tracker;
        if(analytics == null) {
            return;
        }

        analytics.j(optOut);
    }

   public final void init(Context context) {
        i_2.f(context, "context");
        tracker = b_2.g(context);
        b_2 analytics = tracker;
        defaultTracker = analytics != null ? analytics.i("UA-00000000-0") : null;
        g_2 current = defaultTracker;
        if(current != null) {
            current.g(true);
        }

        current = defaultTracker;
        if(current != null) {
            String userId = WeldevikApplication.Companion.getInstance().getUserId();
            current.e("&uid", userId);
        }
    }

    public final void sendEvent(Map bundle) {
        i_2.f(bundle, "bundle");
        g_2 current = defaultTracker;
        if(current != null) {
            current.c(bundle);
        }
    }

    public final void sendScreenView(String screen) {
        i_2.f(screen, "screen");
        g_2 current = defaultTracker;
        if(current != null) {
            current.n(screen);
        }

        current = defaultTracker;
        if(current != null) {
            current.c((new e_2()).a());
        }
    }

    private AnalyticsTracker() {
    }
}
