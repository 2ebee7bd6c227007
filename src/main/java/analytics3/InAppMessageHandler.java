package analytics3;

import ac.Action;
import ac.InAppMessage;
import android.util.Log;
import java.util.Map;
import nb.OnMessageActionListener;
import nb.OnMessageDismissedListener;
import nb.OnMessageShownListener;
import app.lanvoro.DefaultConstructorMarker;

/**
 * インアプリメッセージのイベントを記録するリスナー。
 */

public final class InAppMessageHandler implements OnMessageActionListener, OnMessageShownListener, OnMessageDismissedListener {
    public static final Companion companion = new Companion(null);
    /** 表示後、リンク操作または閉じる操作を一度だけ記録するためのフラグ */
    private static boolean handled = false;


    @Override
    public void onMessageAction(InAppMessage inAppMessage, Action action) {
        // handled is static, so one flag covers every instance. Only the first action or dismissal
        // after a show is logged.
        if (!handled) {
            handled = true;
            String url = String.valueOf(action.getActionUrl());
            Map data = inAppMessage.getData();
            // A null data map or a missing key yields the string "null", not null. A non-String
            // value throws ClassCastException.
            String campId = String.valueOf(data != null ? (String) data.get("custom_campaign_id") : null);
            AnalyticsLogger.Companion.getInstance().logInappMsgOpenLink(campId, url);
            Log.e("MLKit", "url - " + url + " campaign id - " + campId);
        }

    }

    @Override
    public void onMessageShown(InAppMessage message) {
        // The flag is reset on each show so the next action or dismissal is logged. A dismissal
        // that follows a link tap is skipped.
        handled = false;
        Map data = message.getData();
        String campId = String.valueOf(data != null ? (String) data.get("custom_campaign_id") : null);
        AnalyticsLogger.Companion.getInstance().logInappMsgView(campId);
        Log.e("MLKit", "view campaign id -  " + campId);
    }

    @Override
    public void onMessageDismissed(InAppMessage message) {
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
