/*
 * Runs the parent device's connect screen. onCreate checks permissions, builds a scaled layout (a
 * fitted title, the child list, a QR hint panel, a start button and a full-screen loading
 * overlay), gets the BluetoothCentral instance with sessionListener, and starts scanning. Session
 * callbacks cache the child list and address map and post UI work through handler, which redraws
 * the rows and enables Start only when a child is connected and none is connecting. Leaving with
 * connected children first confirms, records pendingDestination and sends a back-page message;
 * onReset then closes the session and navigates. The paused and confirmDialog fields let an error
 * dialog created in the background be shown again on resume.
 */
package com.elsadex.instaxbod.simultaneous_editing.connect;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import app.ble.central.BluetoothCentral;
import app.ble.central.ChildEventListener;
import app.ble.central.DeviceConnection;
import app.connect.ActionButton;
import app.connect.AutoFitTextView;
import app.connect.ConnectStatusView;
import app.connect.Contact;
import app.connect.LoadingOverlayView;
import app.layout.Analytics;
import app.layout.AnalyticsKeys;
import app.layout.ConfirmDialog;
import app.layout.SimultaneousEditingApp;
import app.resources.LayoutResources;
import app.resources.StringRes;
import app.resources.ViewIds;
import ble.protocol.BackNavigationTarget;
import ble.protocol.ConnectionState;
import ble.protocol.ProtocolConstants;

import com.elsadex.instaxbod.simultaneous_editing.InitSimultaneousEditingActivity;
import com.elsadex.instaxbod.simultaneous_editing.component.HeaderView;
import com.elsadex.instaxbod.simultaneous_editing.description.DescriptionActivity;
import com.elsadex.instaxbod.simultaneous_editing.select_layout.ParentSelectLayoutActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 親機の接続画面です。
 */
public final class ParentConnectActivity extends AppCompatActivity {

    // 接続セッションの取得・保持
    private BluetoothCentral connectSession = null;

    // スケール
    private float scale;

    private HeaderView header;
    private TextView titleView;
    /**
     * Container for the connection rows; refreshChildList clears it, resizes it to the row count
     * and refills it.
     */
    private RelativeLayout childListLayout;
    /**
     * Disabled at creation, and again after each queued connect; it is re-enabled only where a
     * connected child exists and no child is still connecting.
     */
    private ActionButton startButton;

    /**
     * Replaced as a whole, never merged, by onChildrenLoaded and by onResume while
     * awaitingSelectResult is set; refreshChildList reads it while holding the connectSession
     * monitor.
     */
    private List<DeviceConnection> childInfos = new ArrayList<>();
    /**
     * Keyed by device address; the row callbacks use it to turn the address a row reports into a
     * DeviceConnection, and an address missing from it makes the action return false.
     */
    private Map<String, DeviceConnection> childInfoMap = new HashMap<>();

    /**
     * Error dialog that is pending or on screen. Posted runnables set it, and its onDismiss clears
     * it; onResume shows it again through showDefault if isWasShown is false.
     */
    private ConfirmDialog confirmDialog;

    /**
     * Created in onCreate after the permission check. Session callbacks post all view and dialog
     * work through it instead of touching views directly.
     */
    private Handler handler;

    /**
     * Set in onPause and cleared in onResume only once the permission check passes; it is handed
     * to showTagged when an error dialog is shown.
     */
    private boolean paused;

    /**
     * True from the Start tap until onReset next runs. While it is set, onChildReady keeps ready
     * children connected, onResume re-attaches to the session, and onReset only hides the overlay.
     */
    private boolean awaitingSelectResult;
    private LoadingOverlayView loadingView;

    /**
     * Where to go once the session confirms a back-page request; it is set only on confirming a
     * header dialog, and onReset acts on PREV_WITH_DISCONNECT or TOP.
     */
    private BackNavigationTarget pendingDestination;

    private final void addHintViews(RelativeLayout container, int widgetWidth, int widgetHeight) {
        // Vertical sizes scale with the panel height through factor, and horizontal sizes scale
        // with scale. For example, widgetHeight 215 gives factor 1: title 36 high at y 10, QR 110
        // square at y 55, margin 5, and hint text height 215-55-110-5=45 at y 215-45-5=165. The
        // text therefore starts exactly at the QR code's bottom edge (55+110).
        float factor = widgetHeight / 215.0F;
        {
            AutoFitTextView tv = new AutoFitTextView(this);
            tv.setTextColor(Color.parseColor("#3e404b"));
            tv.setText(StringRes.TEXT_QR_HINT_TITLE);
            tv.setLineNum(2);

            int w = (int) (scale * 260);
            int h = (int) (36 * factor);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
            int x = (int) (scale * 20);
            int y = (int) (10 * factor);
            params.setMargins(x, y, 0, 0);

            container.addView(tv, params);
        }

        // 中国語か否かの判定
        Locale loc = Locale.getDefault();
        String lang = loc.getLanguage();
        // Only language codes starting with "zh" get the two-code layout; every other locale gets
        // a single centred code with one hint text.
        boolean isChineseLocale = lang.startsWith("zh");

        // ＱＲコード生成
        String imgPath = SimultaneousEditingApp.Companion.getImageDirectory();
        int dim = (int) (100 * factor);
        // The first code is generated from the string getImageDirectory returns, sized dim
        // (100*factor), then stretched with FIT_XY into a qrHeight (110*factor) square.
        Bitmap qrCode = SimultaneousEditingApp.Companion.createQrCode(imgPath, dim);

        int yOffset = (int) (55 * factor);
        int qrHeight = (int) (110 * factor);
        int margin = (int) (5 * factor);
        if (isChineseLocale) {
            // Splits the panel into two halves, and each code is centred in its half. With
            // widgetWidth 600 and qrHeight 110, imgCenter is 300, the left code sits at x
            // (300-110)/2=95 and the right one at 300+95=395.
            int imgCenter = widgetWidth / 2;

            // 左側のＱＲコード
            {
                ImageView imgView = new ImageView(this);
                imgView.setScaleType(ImageView.ScaleType.FIT_XY);
                imgView.setImageBitmap(qrCode);

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(qrHeight, qrHeight);
                int x = (imgCenter - qrHeight) / 2;   // 左右中央を挟んで例えば左半分の中央に来るようにマージンで調整
                lp.setMargins(x, yOffset, 0, 0);
                container.addView(imgView, lp);
            }

            // 左側の説明テキスト
            {
                AutoFitTextView tv = new AutoFitTextView(this);
                tv.setTextColor(Color.parseColor("#3e404b"));
                tv.setText(StringRes.TEXT_QR_HINT_FIRST);

                tv.setTextAlignment(AutoFitTextView.TEXT_ALIGNMENT_CENTER);
                tv.setLineNum(2);

                // The text fills the height left below the code minus the bottom margin. Placing
                // it at widgetHeight-h-margin makes its top equal yOffset+qrHeight, so the text
                // sits directly under its code.
                int h = widgetHeight - yOffset - qrHeight - margin;

                int w = (int) (scale * 120);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
                int x = (int) (scale * 15);
                // 上下位置を揃えるためにY位置を計算
                int y = widgetHeight - h - margin;
                lp.setMargins(x, y, 0, 0);

                container.addView(tv, lp);
            }

            // 右側のＱＲコード
            {
                String codeText = SimultaneousEditingApp.Companion.getFileNameFormat();
                // The second code is built from getFileNameFormat's value rather than the image
                // directory string used for the left code.
                Bitmap qrCode2 = SimultaneousEditingApp.Companion.createQrCode(codeText, dim);
                ImageView imgView = new ImageView(this);
                imgView.setScaleType(ImageView.ScaleType.FIT_XY);
                imgView.setImageBitmap(qrCode2);

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(qrHeight, qrHeight);
                // Same centring as the left code, shifted by half the panel width.
                int x = imgCenter + (imgCenter - qrHeight) / 2;
                lp.setMargins(x, yOffset, 0, 0);
                container.addView(imgView, lp);
            }

            // 右側の説明テキスト
            {
                AutoFitTextView tv = new AutoFitTextView(this);
                tv.setTextColor(Color.parseColor("#3e404b"));
                tv.setText(StringRes.TEXT_QR_HINT_SECOND);

                tv.setTextAlignment(AutoFitTextView.TEXT_ALIGNMENT_CENTER);
                tv.setLineNum(2);

                int h = widgetHeight - yOffset - qrHeight - margin;

                int w = (int) (120 * scale);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
                // Offset 15*scale from the middle, mirroring the left text's 15*scale offset from
                // the panel's left edge.
                int x = imgCenter + (int) (scale * 15);
                // 上下位置を揃えるためにY位置を計算
                int y = widgetHeight - h - margin;
                lp.setMargins(x, y, 0, 0);

                container.addView(tv, lp);
            }
        }
        else {
            // 中央のＱＲコード
            {
                ImageView imgView = new ImageView(this);
                imgView.setScaleType(ImageView.ScaleType.FIT_XY);
                imgView.setImageBitmap(qrCode);

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(qrHeight, qrHeight);
                // A single code centred on the full width. For example, width 600 and qrHeight 110
                // give x 245.
                int x = (widgetWidth - qrHeight) / 2;
                lp.setMargins(x, yOffset, 0, 0);
                container.addView(imgView, lp);
            }

            // 説明テキスト
            {
                AutoFitTextView tv = new AutoFitTextView(this);
                tv.setTextColor(Color.parseColor("#3e404b"));
                tv.setText(StringRes.TEXT_QR_HINT_FIRST);

                tv.setTextAlignment(AutoFitTextView.TEXT_ALIGNMENT_CENTER);
                tv.setLineNum(2);

                int h = widgetHeight - yOffset - qrHeight - margin;

                // In this layout the hint text uses the full 260*scale width and the 20*scale
                // inset, like the title text above it.
                int w = (int) (260 * scale);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
                int x = (int) (20 * scale);
                // 上下位置を揃えるためにY位置を計算
                int y = widgetHeight - h - margin;
                lp.setMargins(x, y, 0, 0);

                container.addView(tv, lp);
            }
        }
    }

    /**
     * Rebuilds the rows from scratch on each call. Row 1 is this device (adapter name plus the
     * self suffix, sender YOU), and then each child follows in list order, numbered from 2 with
     * its address as subtitle. Sender is mapped from CONNECTED, CONNECTING or DISCONNECT; any
     * other state leaves the sender unset.
     */
    private final void refreshChildList() {

        List<Contact> viewData = new ArrayList<>();
        {
            Contact info = new Contact();

            info.setDisplayName("1：" + connectSession.getAdapterName() + getResources().getString(StringRes.TEXT_SELF_SUFFIX));
            info.setSender(Contact.Sender.YOU);
            viewData.add(info);
        }
        if (this.childInfos != null) {

            // Holds the session object's monitor for the whole loop, so code that synchronizes on
            // the same session cannot run in the middle of the iteration.
            synchronized (connectSession) {

                int idx = 2;
                for (DeviceConnection child : this.childInfos) {
                    Contact info = new Contact();
                    // With three children the labels run "2：name", "3：name" and "4：name"; the
                    // number is the list position, not a device id.
                    info.setDisplayName(String.format("%d：%s", idx, child.getName()));
                    info.setSubtitle(child.getAddress());
                    if (child.getConnectionState() == ConnectionState.CONNECTED) {
                        info.setSender(Contact.Sender.CONNECTED);
                    }
                    else if (child.getConnectionState() == ConnectionState.CONNECTING) {
                        info.setSender(Contact.Sender.CONNECTING);
                    }
                    else if (child.getConnectionState() == ConnectionState.DISCONNECT) {
                        info.setSender(Contact.Sender.DISCONNECTED);
                    }
                    viewData.add(info);
                    ++idx;
                }
            }
        }

        childListLayout.removeAllViews();

        // The container is 60*scale per row, while rows are 40*scale tall and placed every
        // 50*scale. For example, with 3 rows and scale 2 the container is 360 high, rows start at
        // 0, 100 and 200, and the last row ends at 280.
        int height = (int)(viewData.size() * 60.0F * scale);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(

                (int)(scale * 300), height);

        childListLayout.setLayoutParams(params);

        int yPos = 0;
        for (Contact info : viewData) {
            ConnectStatusView connRow = new ConnectStatusView(this);

            // Every row, including the self row, reports connect and disconnect actions to
            // childRowCallback by address.
            connRow.bind(this.childRowCallback, info);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    (int)(300 * scale),

                    (int)(40 * scale));

            lp.setMargins(0, yPos, 0, 0);
            childListLayout.addView(connRow, lp);

            yPos += (int)(50 * scale);
        }
    }

    /**
     * Back and Top share one rule. With a connected child the user must confirm, and the actual
     * close and navigation are deferred to onReset; with none, the session is closed and the
     * screen left at once. Cancel does nothing.
     */
    private final HeaderView.HeaderCallback headerCallback = new HeaderView.HeaderCallback() {
        @Override
        public void onBackPressed() {

            if (connectSession.hasConnectedChild()) {

                // 親機切断前の確認メッセージを表示する
                ConfirmDialog.FACTORY.createWithNegative(

                        getResources().getString(StringRes.MSG_PARENT_WITHDRAWAL_PREV),
                        new ConfirmDialog.ConfirmDialogCallback() {
                            @Override
                            public void onConfirm() {
                                Analytics.INSTANCE.trackContent(
                                        AnalyticsKeys.INSTANCE.getScreenName(),
                                        AnalyticsKeys.INSTANCE.getBackKey()
                                );

                                // Recorded before sendBackPage so that it is already in place when
                                // the reply reaches onReset.
                                pendingDestination = BackNavigationTarget.PREV_WITH_DISCONNECT;

                                connectSession.sendBackPage(pendingDestination);
                            }

                            @Override
                            public void onCancel() {

                                // nothing
                            }
                        }

                ).show(getSupportFragmentManager(), "confilm");
            }
            else {
                Analytics.INSTANCE.trackContent(
                        AnalyticsKeys.INSTANCE.getScreenName(),
                        AnalyticsKeys.INSTANCE.getBackKey()
                );

                // The session is closed before finish so that no scan or link outlives the screen.
                connectSession.close();

                finish();
            }
        }

        @Override
        public void onTopPressed() {

            // Same flow as back, but the confirmed target is TOP and the message is the withdrawal
            // text without the previous-page variant.
            if (connectSession.hasConnectedChild()) {

                // 親機切断前の確認メッセージを表示する
                ConfirmDialog.FACTORY.createWithNegative(

                        getResources().getString(StringRes.MSG_PARENT_WITHDRAWAL),
                        new ConfirmDialog.ConfirmDialogCallback() {

                            @Override
                            public void onConfirm() {
                                Analytics.INSTANCE.trackContent(
                                        AnalyticsKeys.INSTANCE.getScreenName(),
                                        AnalyticsKeys.INSTANCE.getTopKey()
                                );

                                pendingDestination = BackNavigationTarget.TOP;

                                connectSession.sendBackPage(pendingDestination);
                            }

                            @Override
                            public void onCancel() {

                                // nothing
                            }
                        }

                ).show(getSupportFragmentManager(), "confilm");
            }
            else {
                Analytics.INSTANCE.trackContent(
                        AnalyticsKeys.INSTANCE.getScreenName(),
                        AnalyticsKeys.INSTANCE.getTopKey()
                );

                connectSession.close();

                Intent intent = new Intent(

                        ParentConnectActivity.this, InitSimultaneousEditingActivity.class);

                // CLEAR_TOP with SINGLE_TOP returns to an existing InitSimultaneousEditingActivity
                // and removes the activities above it, instead of stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        }
    };

    private final ActionButton.Callback connectButtonCallback = new ActionButton.Callback() {

        @Override
        public void onTrigger() {

            // The start event is logged, followed by a detail event carrying the active connection
            // count as a string.
            Analytics.INSTANCE.trackContent(

                    AnalyticsKeys.INSTANCE.getScreenName(), AnalyticsKeys.INSTANCE.getStartKey());

            Analytics.INSTANCE.trackContentDetail(AnalyticsKeys.INSTANCE.getScreenName(),
                    AnalyticsKeys.INSTANCE.getUserKey(),
                    String.valueOf(connectSession.getActiveCount())
            );

            // Must be set before the next screen opens. onChildReady reads it to keep ready
            // children, and onResume uses it to re-attach when the user comes back.
            awaitingSelectResult = true;

            // Scanning stops while layout selection is open; onResume restarts it through
            // startScan2.
            connectSession.stopScan2();

            Intent intent = new Intent(ParentConnectActivity.this, ParentSelectLayoutActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Each handler returns true only when it issued a request for a known address, and false when
     * the address is unknown or the request is refused.
     */
    private final ConnectStatusView.ConnectListener childRowCallback =
            new ConnectStatusView.ConnectListener() {
        @Override
        public boolean onDisconnect(String address) {
            Analytics.INSTANCE.trackContent(
                    AnalyticsKeys.INSTANCE.getScreenName(),
                    AnalyticsKeys.INSTANCE.getDisconnectKey()
            );

            DeviceConnection target = null;

            target = childInfoMap.get(address);

            if (target != null) {

                // Disconnecting is requested by sending that one child a DISCONNECT back-page
                // message rather than by dropping the link here.
                connectSession.sendBackPageToChild(target, BackNavigationTarget.DISCONNECT);

                return true;
            }
            return false;
        }

        @Override
        public boolean onConnect(String address) {
            DeviceConnection target = null;

            target = childInfoMap.get(address);

            if (target != null) {

                // With getActiveCount() at 4 or more, an OK dialog is shown and nothing is queued.
                // For example, at 3 the connect proceeds, and at 4 it is refused with false.
                if (connectSession.getActiveCount() >= 4) {
                    // 更に一台以上の接続を許容しません

                    ConfirmDialog.FACTORY.create(

                            getResources().getString(StringRes.MSG_OVER_CONNECT_NUM),
                            null

                    ).show(getSupportFragmentManager(), "ok");

                    return false;

                }

                Analytics.INSTANCE.trackContent(
                        AnalyticsKeys.INSTANCE.getScreenName(),
                        AnalyticsKeys.INSTANCE.getConnectKey()
                );

                // Connects are queued, and Start is disabled until an onChildrenLoaded shows no
                // child still connecting.
                connectSession.enqueueConnect(target);

                startButton.setEnabled(false);

                return true;
            }
            return false;
        }
    };

    /**
     * Session events do their UI work only inside runnables posted to handler. Only onChildReady
     * acts on the session outside a posted runnable.
     */
    private final ChildEventListener sessionListener = new ChildEventListener() {

        @Override
        public void onChildrenLoaded(DeviceConnection connection, List<? extends DeviceConnection> childInfos, Map<String, ? extends DeviceConnection> childInfoMap) {
            super.onChildrenLoaded(connection,childInfos,childInfoMap);
            // The cached list and map are replaced with the collections the session passed in,
            // through unchecked casts.
            ParentConnectActivity.this.childInfos = (List<DeviceConnection>) childInfos;
            ParentConnectActivity.this.childInfoMap = (Map<String, DeviceConnection>) childInfoMap;

            handler.post(new Runnable() {
                @Override
                public final void run() {
                    // Start becomes usable only with at least one connected child and no
                    // connection in progress; refreshChildList then redraws every row.
                    if (connectSession.hasConnectedChild() && !connectSession.hasConnectingChild()) {
                        startButton.setEnabled(true);
                    }
                    else {
                        startButton.setEnabled(false);
                    }
                    refreshChildList();
                }
            });
            return;
        }

        @Override
        public void onProgress(long righter, int lefter) {
            super.onProgress(righter,lefter);

            // A one-element array lets the posted Runnable read a message chosen later in this
            // method, since locals captured by an anonymous class must be effectively final.
            final String[] message = new String[1];

            // The first argument is compared with three protocol constants, each giving its own
            // message and analytics label. Any other value is reported as the sum of both
            // arguments.
            if (righter == ProtocolConstants.instance.getAddr06()) {
                Analytics.INSTANCE.trackContentDetail(
                        AnalyticsKeys.INSTANCE.getScreenName(),
                        AnalyticsKeys.INSTANCE.getCategoryKey(),
                        AnalyticsKeys.INSTANCE.getFailKey()
                );

                message[0] = getResources().getString(StringRes.MSG_CONNECT_FAIL);
            }
            else if (righter == ProtocolConstants.instance.getAddr07()) {
                Analytics.INSTANCE.trackContentDetail(
                        AnalyticsKeys.INSTANCE.getScreenName(),
                        AnalyticsKeys.INSTANCE.getCategoryKey(),
                        AnalyticsKeys.INSTANCE.getTimeoutKey()
                );

                message[0] = getResources().getString(StringRes.MSG_CONNECT_TIMEOUT);
            }
            else if (righter == ProtocolConstants.instance.getAddr08()) {
                Analytics.INSTANCE.trackContentDetail(
                        AnalyticsKeys.INSTANCE.getScreenName(),
                        AnalyticsKeys.INSTANCE.getCategoryKey(),
                        AnalyticsKeys.INSTANCE.getUnknownKey()
                );

                message[0] = getResources().getString(StringRes.MSG_CONNECT_UNKNOWN);
            }
            else {
                Analytics.INSTANCE.trackContentDetail(
                        AnalyticsKeys.INSTANCE.getScreenName(),
                        AnalyticsKeys.INSTANCE.getCategoryKey(),
                        String.format("0x%08x", new Object[]{righter + lefter})
                );

                String text = getResources().getString(StringRes.MSG_CONNECT_FAILED);
                String text2 = String.format(text, new Object[]{righter + lefter});
                message[0] = text2;
            }

            handler.post(new Runnable() {
                @Override
                public final void run() {
                    confirmDialog = ConfirmDialog.FACTORY.create(

                            message[0],
                            new ConfirmDialog.MessageDialogCallback() {

                                @Override
                                public void onDismiss() {
                                    confirmDialog = null;
                                }
                            }

                    );

                    ConfirmDialog confirmDialog1 = confirmDialog;

                    FragmentManager fragmentManager = getSupportFragmentManager();

                    // Shown with the paused flag; if it is not shown now, onResume finds it
                    // through confirmDialog and shows it once isWasShown is false.
                    confirmDialog1.showTagged(fragmentManager, "ok", paused);
                }
            });
        }

        @Override
        public void onChildAdded(DeviceConnection childInfo) {
            // Beyond the base behaviour, an added child only logs the retry event.
            super.onChildAdded(childInfo);
            Analytics.INSTANCE.trackContent(
                    AnalyticsKeys.INSTANCE.getScreenName(),
                    AnalyticsKeys.INSTANCE.getRetryKey()
            );

            return;
        }

        @Override
        public void onTick(long lefter, int righter) {

            final String[] message = new String[1];
            message[0] = null;

            // The addr01 value gets the session error text. The addr13 value leaves message null,
            // so no dialog appears, and any other value gets the generic error text with the
            // arguments' sum.
            if (lefter ==  ProtocolConstants.instance.getAddr01()) {
                message[0] = ParentConnectActivity.this.getResources().getString(StringRes.MSG_SESSION_ERROR);
            }
            else if (lefter != ProtocolConstants.instance.getAddr13()) {
                String text = getResources().getString(StringRes.MSG_ERROR);
                String text2 = String.format(text, new Object[]{lefter + righter});
                message[0] = text2;
            }

            if (message[0] != null) {
                handler.post(new Runnable() {
                    @Override
                    public final void run() {

                        confirmDialog = ConfirmDialog.FACTORY.create(

                                message[0],
                                new ConfirmDialog.MessageDialogCallback() {

                                    @Override
                                    public void onDismiss() {
                                        // Dismissing this error ends the session and returns to
                                        // DescriptionActivity, clearing the activities above it.
                                        connectSession.close();

                                        Intent intent = new Intent(

                                                ParentConnectActivity.this,
                                                DescriptionActivity.class
                                        );

                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        startActivity(intent);

                                        confirmDialog = null;
                                    }
                                }

                        );

                        ConfirmDialog confirmDialog1 = confirmDialog;

                        FragmentManager fragmentManager = getSupportFragmentManager();

                        confirmDialog1.showTagged(fragmentManager, "ok", paused);
                    }
                });
            }
        }

        // awaitingSelectResult is checked first, so a reset that answers the PREV_WITH_READY sent
        // on returning from layout selection only hides the overlay. Otherwise it completes the
        // navigation confirmed in the header dialog, and with any other pendingDestination it does
        // nothing.
        @Override
        public void onReset() {
            super.onReset();
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    if (awaitingSelectResult) {
                        awaitingSelectResult = false;
                        loadingView.hide();
                    }
                    else if (pendingDestination == BackNavigationTarget.PREV_WITH_DISCONNECT) {
                        connectSession.close();
                        finish();
                    }
                    else if (pendingDestination == BackNavigationTarget.TOP) {
                        connectSession.close();

                        Intent intent = new Intent(

                                ParentConnectActivity.this, InitSimultaneousEditingActivity.class);

                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }
                }
            });
        }

        @Override
        public void onChildReady(DeviceConnection childInfo) {
            super.onChildReady(childInfo);

            // Outside layout selection, any child that reports ready is disconnected; during
            // selection, ready children are kept.
            if (!awaitingSelectResult) {
                connectSession.disconnect(childInfo);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // If the permission check fails, onCreate returns before handler, layout, views and the
        // session are set up.
        super.onCreate(savedInstanceState);

        setContentView(LayoutResources.PARENT_CONNECT);

        // Keeps the display on for as long as this screen is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // パーミッション未許可などの場合はこのActivityの処理を終了
        SimultaneousEditingApp.Companion app = SimultaneousEditingApp.Companion;
        FragmentManager fragmentManager = getSupportFragmentManager();

        if (!app.checkPermissions(this, fragmentManager)) {
            return;
        }

        Analytics.INSTANCE.init(this);

        handler = new Handler();

        // コンテキストの取得
        Context context = getApplicationContext();
        SimultaneousEditingApp.Companion.setAppContext(context);

        // スケールの取得
        float scaleFactor = app.getScaleFactor(this);
        // Stored for refreshChildList and addHintViews, which size their views from it.
        scale = scaleFactor;

        // 画面サイズを取得
        Point size = app.getDisplaySize(this);
        // panelSize refers to the same Point as size; it is not a separate measurement.
        Point panelSize = size;

        // レイアウト基準を取得
        RelativeLayout layout = (RelativeLayout) findViewById(ViewIds.bottomMenuViewId);

        header   = (HeaderView) findViewById(ViewIds.qrEditRecyclerViewId);

        header.setCallback(headerCallback);

        this.titleView = new TextView(this);

        this.titleView.setText(getResources().getText(StringRes.TEXT_CONNECT_TITLE));
        this.titleView.setTextColor(Color.parseColor("#3e404b"));

        // 領域指定を行う
        Point boxM = new Point(
                (int) (276 * scaleFactor),
                (int) (18 * scaleFactor)
        );

        int startSizeM = 100;

        String textM = this.titleView.getText().toString();

        // 適切なフォントサイズを計算
        int fontSizeM = SimultaneousEditingApp.Companion.fitTextSize$default(app, textM, startSizeM, boxM, 0, 8, null);

        int baseFontSizeM = (int) (23 * scale);

        while (true) {
            this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeM);

            this.titleView.measure(
                    View.MeasureSpec.makeMeasureSpec(boxM.x, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            int heightM = this.titleView.getMeasuredHeight();
            if (heightM < baseFontSizeM) {
                this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeM);

                // レイアウト調整
                int width = boxM.x;
                int height = heightM;

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);

                int x = (int) (42 * scaleFactor);
                int y = (int) (63 * scaleFactor);
                // The title sits at (42, 63)*scale, and its right margin equals its left margin.
                params.setMargins(x, y, x, 0);
                layout.addView(this.titleView, params);

                break;
            }

            --fontSizeM;
        }

        int baseConfirmHeight = (int) (153 * scaleFactor);
        int h = size.y;
        // The hint panel height is the smaller of 153*scale and a fifth of the screen height. For
        // example, scale 2 gives 306, a 1280 px screen gives 256, and 256 wins.
        if (h / 5 < baseConfirmHeight) baseConfirmHeight = h / 5;

        ScrollView scrollView = (ScrollView) findViewById(ViewIds.confirmButtonViewId);

        int width = (int)(300 * scaleFactor);
        // The list area gets the height left after the 103*scale top offset, the 80*scale bottom
        // band, the hint panel and a 20*scale gap. For example, 1280-206-160-256-40=618 at scale
        // 2.
        int height = (int)(panelSize.y - (int) (103 * scaleFactor) - 80 * scaleFactor - baseConfirmHeight - 20 * scaleFactor);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        int x = (int) (30 * scaleFactor);
        int y = (int) (103 * scaleFactor);
        params.setMargins(x, y, 0, 0);

        scrollView.setLayoutParams(params);

        // 表示パネルの指定
        this.childListLayout = (RelativeLayout) findViewById(ViewIds.editOptionsViewId);

        RelativeLayout qrHintPanel = new RelativeLayout(this);
        GradientDrawable gradient = new GradientDrawable();
        float radius = 20 * scaleFactor;
        gradient.setCornerRadius(radius);
        gradient.setColor(Color.parseColor("#193e404b"));
        qrHintPanel.setBackground(gradient);
        {
            int w = (int) (300 * scaleFactor);
            // The panel's top margin places it directly above the bottom 80*scale band. For
            // example, 1280-160-256=864.
            int h2 = (int) (size.y - 80 * scaleFactor - baseConfirmHeight);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, baseConfirmHeight);
            int x2 = (int) (30 * scaleFactor);
            lp.setMargins(x2, h2, 0, 0);
            layout.addView(qrHintPanel, lp);
        }

        // The hint views are laid out against width (300*scale), which matches the panel's own
        // width.
        addHintViews(qrHintPanel, width, baseConfirmHeight);

        // ボタンの位置計算
        RelativeLayout buttonPanel = new RelativeLayout(this);
        {
            // The button band is 60*scale high at the very bottom; the 40*scale Start button is
            // placed at its top with 30*scale side margins.
            int h3 =  (int) (60 * scale);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size.x, h3);

            int index = size.y - h3;
            lp.setMargins(0, index, 0, 0);
            layout.addView(buttonPanel, lp);
        }

        // 開始ボタン
        startButton = new ActionButton(this);

        startButton.setIconVisible(true);
        startButton.setCallback(this.connectButtonCallback);

        ActionButton.setColors$default(

                startButton,
                "#FF4F66",
                "#80FF4F66",
                "#4CFF4F66",
                "#FFFFFF",
                null, 16, null
        );
        startButton.setTitle(getResources().getString(StringRes.BUTTON_START));

        {
            int w2 = (int) (300 * scaleFactor);
            int h4 = (int) (40 * scaleFactor);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w2, h4);

            int x2 = (int) (30 * scaleFactor);
            lp.setMargins(x2, 0, x2, 0);
            buttonPanel.addView(startButton, lp);
        }

        // Disabled until a session callback or onResume finds a connected child and nothing
        // connecting.
        startButton.setEnabled(false);

        this.loadingView = new LoadingOverlayView(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size.x, size.y);
        // Added after the other views so the full-screen overlay draws above them; onResume shows
        // it and onReset hides it.
        layout.addView(loadingView, lp);

        // セッションの取得
        connectSession = BluetoothCentral.Companion.getInstance(

                getApplicationContext(), this.sessionListener);

        // The first refreshChildList runs before any children have loaded, so it shows only this
        // device's row.
        connectSession.startScan2();

        refreshChildList();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // 上部ナビゲーションのバックボタンを押下したものとして処理する
            headerCallback.onBackPressed();
            return true;
        }
        // Back is reported as handled and routed through the header's back handling, including
        // its confirmation; other keys get default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // From here until the next successful onResume, error dialogs are shown with paused set to
        // true.
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen view is logged before the permission check, so it is recorded even when
        // onResume returns early.
        Analytics.INSTANCE.trackScreen(AnalyticsKeys.INSTANCE.getScreenName(), this);
        // パーミッション未許可などの場合はこのActivityの処理を終了
        SimultaneousEditingApp.Companion app = SimultaneousEditingApp.Companion;
        FragmentManager fragmentManager = this.getSupportFragmentManager();

        if (!app.checkPermissions(this, fragmentManager)) {
            return;
        }

        // Cleared only after the permission check. Any dialog created while the activity was away
        // and not yet shown is shown here.
        this.paused = false;
        if (confirmDialog != null) {
            if (!confirmDialog.isWasShown()) {
                confirmDialog.showDefault(getSupportFragmentManager());
            }
        }

        // Set when the user returns from layout selection: the overlay is shown until onReset
        // clears awaitingSelectResult.
        if (awaitingSelectResult) {

            this.loadingView.show();

            this.connectSession = BluetoothCentral.Companion.getInstance(

                    getApplicationContext(), this.sessionListener);

            connectSession.startScan2();

            // Tells the session the parent is back on this screen; the resulting onReset sees
            // awaitingSelectResult and only hides the overlay.
            connectSession.sendBackPage(BackNavigationTarget.PREV_WITH_READY);

            // The list and map are reloaded straight from the session here, since scanning was
            // stopped while this screen was away.
            this.childInfos = connectSession.getChildList();
            this.childInfoMap = connectSession.getChildrenByAddressMap();

            if (connectSession.hasConnectedChild() && !connectSession.hasConnectingChild()) {
                startButton.setEnabled(true);
            }
            else {
                startButton.setEnabled(false);
            }
            refreshChildList();
        }
        else {
            return;
        }
    }
}
