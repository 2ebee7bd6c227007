/*
 * Logs Firebase in-app message events through the AnalyticsLogger instance: an impression logs a
 * view, and the first click or dismissal after it logs an open-link or dismiss event, each tagged
 * with the message's custom_campaign_id. The static handled flag is shared by every instance and
 * carries state between callbacks, so impressionDetected must run to re-arm logging before the
 * next click or dismissal.
 */
package analytics3;

import android.util.Log;
import com.google.firebase.inappmessaging.FirebaseInAppMessagingClickListener;
import com.google.firebase.inappmessaging.FirebaseInAppMessagingDismissListener;
import com.google.firebase.inappmessaging.FirebaseInAppMessagingImpressionListener;
import com.google.firebase.inappmessaging.model.Action;
import com.google.firebase.inappmessaging.model.InAppMessage;
import java.util.Map;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * インアプリメッセージのイベントを記録するリスナー。
 */

public final class InAppMessageHandler implements FirebaseInAppMessagingClickListener, FirebaseInAppMessagingImpressionListener, FirebaseInAppMessagingDismissListener {
    public static final Companion companion = new Companion(null);
    /** 表示後、リンク操作または閉じる操作を一度だけ記録するためのフラグ */
    private static boolean handled = false;


    /**
     * Logs only while handled is false, so a click after a dismissal, or a second click, is
     * dropped until the next impression.
     */
    @Override
    public void messageClicked(InAppMessage inAppMessage, Action action) {
        if (!handled) {
            handled = true;
            String url = String.valueOf(action.getActionUrl());
            Map data = inAppMessage.getData();
            // A missing data map or key still yields the four-character string "null" from
            // String.valueOf, and the event is logged with that campaign id.
            String campId = String.valueOf(data != null ? (String) data.get("custom_campaign_id") : null);
            AnalyticsLogger.Companion.getInstance().logInappMsgOpenLink(campId, url);
            Log.e("MLKit", "url - " + url + " campaign id - " + campId);
        }

    }

    @Override
    public void impressionDetected(InAppMessage message) {
        // Resetting before logging lets the next click or dismissal be recorded once.
        handled = false;
        Map data = message.getData();
        String campId = String.valueOf(data != null ? (String) data.get("custom_campaign_id") : null);
        AnalyticsLogger.Companion.getInstance().logInappMsgView(campId);
        Log.e("MLKit", "view campaign id -  " + campId);
    }

    @Override
    public void messageDismissed(InAppMessage message) {
        if (!handled) {
            handled = true;
            Map data = message.getData();
            String campId = String.valueOf(data != null ? (String) data.get("custom_campaign_id") : null);
            AnalyticsLogger.Companion.getInstance().logInappMsgDismiss(campId);
            Log.e("MLKit", "dismiss campaign id -  " + campId);
        }

    }


    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
