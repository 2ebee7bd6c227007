/*
 * Runs a screen that scans for nearby Bluetooth printers, lists the ones whose names start with
 * known model prefixes, and lets the user connect to or disconnect from each one. The shared
 * Bluetooth service reports scans, list changes, connections and errors back through the listener
 * methods. Most of those callbacks hop to the UI thread and update connectionState, selectedDevice
 * and the row buttons. Setup in onCreate must run before any callback arrives, because it
 * registers this activity as both listener and disconnect listener. Leaving through back or the
 * close handler restores auto-reconnect, reports the screen's usage counters in one analytics
 * call, then finishes.
 */
package com.elsadex.instaxbod.ui.settings;

import kotlin.text.StringsKt;

import analytics3.AnalyticsKey;
import analytics3.AnalyticsLogger;
import analytics3.ModeSelection;
import analytics3.DisconnectReason;
import analytics3.ScreenType;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bluetooth.device.BluetoothConnection;
import app.bluetooth.device.ErrorCode;
import app.bluetooth.device.ScanListener;
import app.weldevik.state.BtConnectionEvent;
import events.ConnectResult;
import app.weldevik.state.SearchAction;
import app.log.LogHub;
import printer.PrinterType;
import app.image.AppUtils;
import app.image.WeldevikAccessService;
import app.image.PrinterModel;
import app.res2.ResourceIds;
import analytics4.ScreenTracker;
import sectionlist.ThumbnailAdapter;
import app.analytics.AnalyticsTracker;

import com.elsadex.instaxbod.WeldevikApplication;
import com.elsadex.instaxbod.ui.BaseActivity;
import com.elsadex.instaxminiLink.R;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Acts as the Bluetooth service's scan listener and as the disconnect listener of the access
 * service; both registrations happen in initDeviceList, and the disconnect one is cleared again on
 * exit.
 */
public final class BtConnectionActivity extends BaseActivity implements ScanListener, WeldevikAccessService.DisconnectListener {

    /**
     * Holds the start helpers and the request code that other screens use to open this activity
     * for a result.
     */
    public static final Companion Companion = new Companion();

    /**
     * Request code returned by Companion.getRequestCode() for callers that start this screen for a result.
     */
    private static final int REQUEST_CODE_CONNECT = 1002;
    /**
     * Request code for the help screen; onActivityResult matches it to read how many FAQ pages
     * were visited.
     */
    private static final int REQUEST_CODE_HELP = 1003;

    private final String logTag3 = "BtConnectionActivity,";

    /**
     * Filtered subset of the service's found devices that backs the adapter. The adapter gets this
     * same list instance, so refreshDeviceList clears and refills it in place instead of replacing
     * it.
     */
    private ArrayList<BluetoothDevice> foundDevices = new ArrayList<>();

    /**
     * True from a search button click until the scan stops; while true, refreshDeviceList counts
     * matching devices into SEARCH_FOUND_COUNT.
     */
    private boolean searching;

    private ThumbnailAdapter adapter;

    /**
     * Device whose row button was last clicked. bindDevice compares it by address to pick that
     * row's connecting or connected look; a disconnect sets it back to null.
     */
    private BluetoothDevice selectedDevice;

    /**
     * Drives the selected row's button: NOT_CONNECTED shows Connect, CONNECTING shows a disabled
     * Connecting, CONNECTED shows Disconnect.
     */
    private enum ConnectionState {
        NOT_CONNECTED,
        CONNECTING,
        CONNECTED
    }

    /**
     * Set to true by reportAndFinish; while true, handleScanStopped does not show the no-device
     * layout for a scan that ends as the screen closes.
     */
    private boolean dialogShown2;
    /**
     * Per-screen usage counters keyed by AnalyticsKey names, all starting at 0; they are only
     * sent, as one batch, when reportAndFinish runs.
     */
    private final Map<String, Integer> searchCounters = MapsKt.mutableMapOf(
            TuplesKt.to(AnalyticsKey.SEARCH_COUNT.name(), 0),
            TuplesKt.to(AnalyticsKey.SEARCH_FOUND_COUNT.name(), 0),
            TuplesKt.to(AnalyticsKey.SEARCH_TIMEOUT_COUNT.name(), 0),
            TuplesKt.to(AnalyticsKey.CONNECT_ATTEMPT_COUNT.name(), 0),
            TuplesKt.to(AnalyticsKey.CONNECT_SUCCESS_COUNT.name(), 0),
            TuplesKt.to(AnalyticsKey.CONNECT_FAILURE_COUNT.name(), 0),
            TuplesKt.to(AnalyticsKey.DISCONNECT_COUNT.name(), 0),
            TuplesKt.to(AnalyticsKey.VIEW_HELP_COUNT.name(), 0),
            TuplesKt.to(AnalyticsKey.VIEW_FAQ_COUNT.name(), 0)
    );

    /**
     * Holds the current connection state of the activity.
     * This is used to track whether the device is currently connected,
     * connecting, or not connected.
     */
    private ConnectionState connectionState = ConnectionState.NOT_CONNECTED;

    /**
     * Overwritten in onCreate. When the intent has no previous-screen extra, String.valueOf turns
     * the missing value into the text "null".
     */
    private String previousScreen = ScreenType.OTHERS.getLabel();

    /**
     * The pair from getAnalytics carries the connected device's label as its first element and its
     * address as its second. This method logs a success event with that label, then schedules the
     * label and Bluetooth views to refresh on the UI thread, since some callers run on other
     * threads.
     */
    private void updateVersionText() {
        String versionText = null;
        Pair connectedDevice = WeldevikApplication.Companion.getAnalytics();

        if (connectedDevice != null && connectedDevice.getFirst() != null) {
            // Removes the literal "(ANDROID)" with case-sensitive matching, so "Printer(ANDROID)"
            // becomes "Printer" but "(android)" is kept.
            versionText = StringsKt.replace((String) connectedDevice.getFirst(), "(ANDROID)", "", false);
        }

        // A missing or blank label means nothing is connected, so no success event is sent.
        if (versionText != null && !StringsKt.isBlank(versionText)) {
            AnalyticsTracker.INSTANCE.trackEvent(BtConnectionEvent.CONNECT.getScreenName(), BtConnectionEvent.CONNECT.getTrackingKey(), ConnectResult.SUCCESS.getKey() + versionText);
        }

        runOnUiThread(() -> updateBluetoothUi(this));
    }

    /**
     * The label shows the device name only while isPowerOffEnabled is true; otherwise it shows "-
     * - -". If the flag is true but there is no pair, the text is set to null.
     */
    private static final void updateBluetoothUi(BtConnectionActivity btConnectionActivity) {
        Intrinsics.checkNotNullParameter(btConnectionActivity, "this$0");
        String versionText = null;
        TextView textView = (TextView) btConnectionActivity.findCachedViewById(ResourceIds.connectedDeviceText);
        if (WeldevikApplication.Companion.isPowerOffEnabled()) {
            Pair connectedDevice = WeldevikApplication.Companion.getAnalytics();

            if (connectedDevice != null && connectedDevice.getFirst() != null) {
                versionText = StringsKt.replace((String) connectedDevice.getFirst(), "(ANDROID)", "", false);
            }
        } else {
            versionText = "- - -";
        }

        textView.setText(versionText);

        // With Bluetooth off, the list is hidden, the tap-to-enable text is shown and search is
        // disabled. The enabled branch does not turn search back on; scan callbacks do that.
        if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            ((TextView) btConnectionActivity.findCachedViewById(ResourceIds.bluetoothOffText)).setVisibility(View.GONE);
            ((RecyclerView) btConnectionActivity.findCachedViewById(ResourceIds.deviceList)).setVisibility(View.VISIBLE);
        } else {
            ((TextView) btConnectionActivity.findCachedViewById(ResourceIds.bluetoothOffText)).setVisibility(View.VISIBLE);
            ((RecyclerView) btConnectionActivity.findCachedViewById(ResourceIds.deviceList)).setVisibility(View.GONE);
            ((Button) btConnectionActivity.findCachedViewById(ResourceIds.searchButton)).setEnabled(false);
        }
    }

    /**
     * Glide loads the two animated drawables into the waiting and search images and shows the
     * placeholder until each load finishes.
     */
    private void loadAnimations() {
                com.bumptech.glide.Glide.with(this).load(Integer.valueOf(R.drawable.anim_waiting)).placeholder(Integer.valueOf(R.drawable.place_holder)).into((ImageView) findCachedViewById(ResourceIds.waitingImage));
                com.bumptech.glide.Glide.with(this).load(Integer.valueOf(R.drawable.anim_btsearch)).placeholder(Integer.valueOf(R.drawable.place_holder)).into((ImageView) findCachedViewById(ResourceIds.searchAnimation));
    }

    /**
     * Any key other than the four listed leaves the link image as it was.
     */
    private void setLinkImage(String state) {
        switch (state) {
            case "link1off":
                ((ImageView) findCachedViewById(ResourceIds.linkImage)).setBackgroundResource(R.drawable.img_link1off);
                break;
            case "link1on":
                ((ImageView) findCachedViewById(ResourceIds.linkImage)).setBackgroundResource(R.drawable.img_link1on);
                break;
            case "link2off":
                ((ImageView) findCachedViewById(ResourceIds.linkImage)).setBackgroundResource(R.drawable.img_link2off);
                break;
            case "link2on":
                ((ImageView) findCachedViewById(ResourceIds.linkImage)).setBackgroundResource(R.drawable.img_link2on);
                break;
        }
    }

    /**
     * The current printer type picks the link image family, and isPowerOffEnabled picks on or off.
     * With no current type, the saved type picks the family and always uses the off image; if the
     * saved type matches neither, the image is left unchanged.
     */
    private void updateLinkIcon() {
        PrinterType printerType = WeldevikApplication.Companion.getPreferences().getPrinterType();

        if (printerType == PrinterType.WELDEVIK_MINI_LINK) {
            if (WeldevikApplication.Companion.isPowerOffEnabled()) {
                setLinkImage("link1on");
            } else {
                setLinkImage("link1off");
            }
        } else if (printerType == PrinterType.WELDEVIK_MINI_LINK2) {
            if (WeldevikApplication.Companion.isPowerOffEnabled()) {
                setLinkImage("link2on");
            } else {
                setLinkImage("link2off");
            }
        } else {
            if (WeldevikApplication.Companion.getPreferences().getSavedPrinterType() == PrinterType.WELDEVIK_MINI_LINK) {
                setLinkImage("link1off");
            } else if (WeldevikApplication.Companion.getPreferences().getSavedPrinterType() == PrinterType.WELDEVIK_MINI_LINK2) {
                setLinkImage("link2off");
            }
        }
    }

    /**
     * Both help views run the same handler path: each counts one help view and opens the help
     * screen for a result.
     */
    private void setupClickListeners() {
        ((ImageView) findCachedViewById(ResourceIds.helpIcon)).setOnClickListener(view -> onImageHelpClick(this, view));
        ((TextView) findCachedViewById(ResourceIds.helpText)).setOnClickListener(view -> onTextHelpClick(this, view));
        ((TextView) findCachedViewById(ResourceIds.bluetoothOffText)).setOnClickListener(view -> onBluetoothEnableClick(this, view));
        ((Button) findCachedViewById(ResourceIds.searchButton)).setOnClickListener(view -> onSearchClick(this, view));
    }

    private static final void onImageHelpClick(BtConnectionActivity btConnectionActivity, View view) {
        Intrinsics.checkNotNullParameter(btConnectionActivity, "this$0");
        btConnectionActivity.incrementCounter(AnalyticsKey.VIEW_HELP_COUNT.name(), 1);
        BtConnectionHelpActivity.Navigator.start(btConnectionActivity, REQUEST_CODE_HELP);
    }

    private static final void onTextHelpClick(BtConnectionActivity btConnectionActivity, View view) {
        Intrinsics.checkNotNullParameter(btConnectionActivity, "this$0");
        btConnectionActivity.incrementCounter(AnalyticsKey.VIEW_HELP_COUNT.name(), 1);
        BtConnectionHelpActivity.Navigator.start(btConnectionActivity, REQUEST_CODE_HELP);
    }

    /**
     * Below API 33 the service turns Bluetooth on by itself. On API 33 and above the system enable
     * request needs BLUETOOTH_CONNECT, and -1 is PackageManager.PERMISSION_DENIED, so a denied
     * permission leads to a permission request instead. Both paths use request code 100.
     */
    private static final void onBluetoothEnableClick(BtConnectionActivity btConnectionActivity, View view) {
        Intrinsics.checkNotNullParameter(btConnectionActivity, "this$0");
        if (Build.VERSION.SDK_INT < 33) {
            WeldevikApplication.Companion.getBtcService().enableBluetooth();
            return;
        }
        Intent intent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
        if (ContextCompat.checkSelfPermission(btConnectionActivity, "android.permission.BLUETOOTH_CONNECT") == -1) {
            btConnectionActivity.requestMissingPermissions(btConnectionActivity.missingPermissions(), 100);
            return;
        }
        btConnectionActivity.startActivityForResult(intent,100);
    }

    /**
     * The order matters. searching is set before the scan starts so refreshDeviceList counts its
     * results, and the button is disabled so a second click cannot stack scans before
     * handleScanStarted runs.
     */
    private static final void onSearchClick(BtConnectionActivity btConnectionActivity, View view) {
        Intrinsics.checkNotNullParameter(btConnectionActivity, "this$0");
        btConnectionActivity.incrementCounter(AnalyticsKey.SEARCH_COUNT.name(), 1);

        AnalyticsTracker.INSTANCE.trackEvent(BtConnectionEvent.START_SEARCH.getScreenName(), BtConnectionEvent.START_SEARCH.getTrackingKey(), SearchAction.SEARCH.getKey());
        LogHub.instance.logInfo(btConnectionActivity.logTag3 + ", search button clicked");
        btConnectionActivity.updateVersionText();
        btConnectionActivity.searching = true;
        ((Button) btConnectionActivity.findCachedViewById(ResourceIds.searchButton)).setEnabled(false);

        String previousAddress;
        Pair currentAddress = WeldevikApplication.Companion.getPreferences().getLastDevice();

        if (currentAddress != null) {
            previousAddress = (String) currentAddress.getSecond();
        } else {
            previousAddress = null;
        }

        // Passes the last saved device address, when one exists, and the selected device's
        // address, when one is selected; either may be null.
        WeldevikApplication.Companion.getBtcService().removeOtherBonds(previousAddress,btConnectionActivity.selectedDevice != null ? btConnectionActivity.selectedDevice.getAddress() : null);

        WeldevikApplication.Companion.getBtcService().prepareScan();
        btConnectionActivity.startSearch();

        // Logs the service's found-device count one second after the click, which is whatever the
        // scan has collected by then.
        new Handler(Looper.getMainLooper()).postDelayed(() -> reportDeviceCount(), 1000);
    }

    /**
     * Resets the connection state and turns off auto-reconnect while this screen is open, so
     * connecting is left to the user. Any connect already in progress is deferred. The method then
     * registers for scan callbacks, binds the adapter, and starts a scan if Bluetooth is on.
     */
    private void initDeviceList() {
        WeldevikAccessService.Companion.getInstance().onConnectionReset();
        WeldevikApplication.Companion.getBtcService().setAutoReconnect(false);
        WeldevikAccessService.Companion.getInstance().setDisconnectListener(this);


        if (WeldevikApplication.Companion.getBtcService().isConnecting()) {
            WeldevikApplication.Companion.getBtcService().deferConnect();
        }

        WeldevikApplication.Companion.getBtcService().setListener(this);
        this.adapter = new ThumbnailAdapter(this.foundDevices, R.layout.device_unit_cell_latest, new ThumbnailAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int resource) {
            }

            // Each bind sets the title, then the button's label, style and enabled state, and
            // installs a fresh click handler that captures this row's device.
            public void bindDevice(View view, final BluetoothDevice model, int position) {
                Intrinsics.checkNotNullParameter(view, "itemView");
                Intrinsics.checkNotNullParameter(model, "model");
                TextView txtTitle = view.findViewById(R.id.txtTitle);
                Button btnConnect = view.findViewById(R.id.btnConnect);

                // A null or empty name falls back to the hardware address, and "(ANDROID)" is
                // removed from whichever text is shown.
                txtTitle.setText(model.getName() != null && !Intrinsics.areEqual(model.getName(), "") ? model.getName() : model.getAddress());
                CharSequence versionText = txtTitle.getText();
                txtTitle.setText(StringsKt.replace(versionText.toString(), "(ANDROID)", "", false));
                btnConnect.setEnabled(true);

                applyDefaultButtonStyle(btnConnect, txtTitle);

                // The live connected device, matched by address, always shows Disconnect, whether
                // or not it is the selected device.
                if (WeldevikApplication.Companion.isPowerOffEnabled() && Intrinsics.areEqual(model.getAddress(), WeldevikApplication.Companion.getAnalytics() != null ? WeldevikApplication.Companion.getAnalytics().getSecond() : null)) {
                    applyConnectedButtonStyle(btnConnect, txtTitle);
                    btnConnect.setText(R.string.disconnect);
                } else if (Intrinsics.areEqual(BtConnectionActivity.this.selectedDevice != null ? BtConnectionActivity.this.selectedDevice.getAddress() : null, model.getAddress())) {
                    switch (BtConnectionActivity.this.connectionState) {
                        case CONNECTED:
                            applyConnectedButtonStyle(btnConnect, txtTitle);
                            btnConnect.setText(R.string.disconnect);
                            break;
                        case CONNECTING:
                            btnConnect.setEnabled(false);
                            applyConnectedButtonStyle(btnConnect, txtTitle);
                            btnConnect.setText(R.string.connecting);
                            break;
                        default:
                            btnConnect.setText(R.string.connect);
                            break;
                    }
                } else {
                    applyDefaultButtonStyle(btnConnect, txtTitle);
                    btnConnect.setText(R.string.connect);
                }

                // The handler chooses its action by comparing the button's current text with the
                // localized Connect and Disconnect strings, ignoring case. A button reading
                // Connecting matches neither, so it does nothing.
                btnConnect.setOnClickListener(v -> {
                    BtConnectionActivity.this.selectedDevice = model;
                    WeldevikApplication.Companion.getBtcService().setListener(BtConnectionActivity.this);

                    String buttonText = btnConnect.getText().toString().toLowerCase();
                    String connectString = getString(R.string.connect).toLowerCase();

                    if (buttonText.equals(connectString)) {
                        // Connection start
                        BtConnectionActivity.this.incrementCounter(AnalyticsKey.CONNECT_ATTEMPT_COUNT.name(), 1);
                        connectionState = ConnectionState.CONNECTING;

                        // If the service is already connecting, this click only calls deferConnect
                        // and does not start a connection to this device.
                        if (WeldevikApplication.Companion.getBtcService().isConnecting()) {
                            LogHub.instance.logInfo(logTag3 + ", Request for stop connection issued");
                            WeldevikApplication.Companion.getBtcService().deferConnect();
                        } else {
                            AnalyticsTracker.INSTANCE.trackEvent(BtConnectionEvent.CONNECT.getScreenName(), BtConnectionEvent.CONNECT.getTrackingKey(), ConnectResult.TRY_CONNECT.getKey());
                            LogHub.instance.logInfo(logTag3 + ", Request for connection started : " + model.getAddress());
                            WeldevikAccessService.Companion.getInstance().setConnectionMode(ModeSelection.MANUAL);
                            WeldevikApplication.Companion.getBtcService().connect(model);
                        }
                    } else { // Disconnect start
                        String disconnectString = getString(R.string.disconnect).toLowerCase();
                        if (btnConnect.getText().toString().toLowerCase().equals(disconnectString)) {
                            AnalyticsTracker.INSTANCE.trackEvent(BtConnectionEvent.CONNECT.getScreenName(), BtConnectionEvent.CONNECT.getTrackingKey(), ConnectResult.APP_DISCONNECT.getKey());
                            LogHub.instance.logInfo(logTag3 + ", Request for disconnection started : " + model.getAddress());
                            WeldevikApplication.Companion.getBtcService().disconnect();
                            AnalyticsLogger.getInstance().logBtDisconnect(DisconnectReason.APP_DISCONNECT);
                        }
                    }

                    // Rebinds every row so the clicked one shows its new CONNECTING look and the
                    // others drop any old selection look.
                    if (BtConnectionActivity.this.adapter != null) {
                        BtConnectionActivity.this.adapter.notifyDataSetChanged();
                    }
                });

            }

            @Override
            public void bindItem(View view, Object obj, int i) {
                bindDevice(view, (BluetoothDevice) obj, i);
            }
        });

        int i = ResourceIds.deviceList;
        ((RecyclerView) findCachedViewById(i)).setLayoutManager(new LinearLayoutManager(this));
        ((RecyclerView) findCachedViewById(i)).setAdapter(this.adapter);

        // A device that is already connected may not show up in a new scan. So the paired device
        // whose address matches the connected pair is added to the service's found list, once, and
        // the loop stops after the first add.
        if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            WeldevikApplication.Companion.getBtcService().prepareScan();
            startSearch();
            if (WeldevikApplication.Companion.isPowerOffEnabled()) {//check flag or connection
                Iterator<BluetoothDevice> it = WeldevikApplication.Companion.getBtcService().getPairedDevices().iterator();
                while (it.hasNext()) {
                    BluetoothDevice next = it.next();
                    if (Intrinsics.areEqual(next.getAddress(), WeldevikApplication.Companion.getAnalytics() != null ? WeldevikApplication.Companion.getAnalytics().getSecond() : null)) {
                        // BluetoothDevice equality compares hardware addresses, so contains finds
                        // the device even when it is a different object.
                        if (!WeldevikApplication.Companion.getBtcService().getFoundDevices().contains(next)) {//add if not exits
                            WeldevikApplication.Companion.getBtcService().getFoundDevices().add(next);
                            if (this.adapter != null) {
                                this.adapter.notifyDataSetChanged();
                            }
                            break;
                        }
                    }
                }
            }
        }
        updateLinkIcon();
    }

    /**
     * Padding values passed to setPadding are in pixels, not density-independent units.
     */
    private void applyDefaultButtonStyle(Button btnConnect, TextView txtTitle) {
        btnConnect.setBackgroundResource(R.drawable.drawable_rounded_box_enabled);
        btnConnect.setTextColor(getResources().getColor(R.color.colorWhite, getTheme()));
        txtTitle.setTextColor(getResources().getColor(R.color.mainColor, getTheme()));
        btnConnect.setPadding(16, 0, 16, 0);
    }

    private void applyConnectedButtonStyle(Button btnConnect, TextView txtTitle) {
        btnConnect.setBackgroundResource(R.drawable.drawable_rounded_box_connected_device);
        btnConnect.setTextColor(getResources().getColor(R.color.mainColor, getTheme()));
        txtTitle.setTextColor(getResources().getColor(R.color.connectedBluetoothDeviceColor, getTheme()));
        btnConnect.setPadding(16, 0, 16, 0);
    }

    /**
     * The searching layout's visibility follows the unfiltered service list, while the rows follow
     * the filtered foundDevices. SEARCH_FOUND_COUNT is reset and recounted on every update. For
     * example, 3 found devices of which 2 match, while searching, leave the count at 2; when not
     * searching it stays 0.
     */
    private void refreshDeviceList() {
        ArrayList<BluetoothDevice> list = WeldevikApplication.Companion.getBtcService().getFoundDevices();

        if (list.size() > 0) {
            (findCachedViewById(ResourceIds.searchingLayout)).setVisibility(View.GONE);
        } else {
            (findCachedViewById(ResourceIds.searchingLayout)).setVisibility(View.VISIBLE);
        }

        this.foundDevices.clear();
        resetCounter(AnalyticsKey.SEARCH_FOUND_COUNT.name());

        // In link-2-only mode only names starting with the BOD_LINK2 value are kept, ignoring
        // case; otherwise any of the three model prefixes qualifies.
        if (AppUtils.instance.isLink2Only()) {
            for (BluetoothDevice it : list) {
                if (StringsKt.startsWith(it.getName(), PrinterModel.BOD_LINK2.getValue(), true)) {
                    if (this.searching) {
                        incrementCounter(AnalyticsKey.SEARCH_FOUND_COUNT.name(), 1);
                    }
                    this.foundDevices.add(it);
                }
            }
        } else {
            for (BluetoothDevice it : list) {
                String name = it.getName();
                // Uses the non-short-circuit | operator, so all three prefix checks run for each
                // name.
                if ((StringsKt.startsWith(name, PrinterModel.DM1.getValue(), true) | StringsKt.startsWith(name, PrinterModel.BOD_LINK1.getValue(), true)) | StringsKt.startsWith(name, PrinterModel.BOD_LINK2.getValue(), true)) {
                    if (this.searching) {
                        incrementCounter(AnalyticsKey.SEARCH_FOUND_COUNT.name(), 1);
                    }
                    this.foundDevices.add(it);
                }
            }
        }

        RecyclerView.Adapter adapter = this.adapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shared exit path for back and the close handler. It logs the close and the found-device
     * count, stops an active scan, sends all nine counters with the previous screen label, and
     * sets dialogShown2 so a later scan-stopped callback does not show the empty state.
     */
    private void reportAndFinish() {
        LogHub.instance.logInfo("bluetoothconnectionstatus, onDialogClose: ");
        AnalyticsTracker.INSTANCE.trackEvent(BtConnectionEvent.START_SEARCH.getScreenName(), BtConnectionEvent.START_SEARCH.getTrackingKey(), SearchAction.CLOSE.getKey());
        AnalyticsTracker.INSTANCE.trackEvent(BtConnectionEvent.SEARCH_RESULT.getScreenName(), BtConnectionEvent.SEARCH_RESULT.getTrackingKey(), String.valueOf(WeldevikApplication.Companion.getBtcService().getFoundDevices().size()));

        if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            WeldevikApplication.Companion.getBtcService().stopScan();
        }

        AnalyticsLogger.getInstance().logBtSettings(
                previousScreen,
                looked(AnalyticsKey.SEARCH_COUNT.name()),
                looked(AnalyticsKey.SEARCH_FOUND_COUNT.name()),
                looked(AnalyticsKey.SEARCH_TIMEOUT_COUNT.name()),
                looked(AnalyticsKey.CONNECT_ATTEMPT_COUNT.name()),
                looked(AnalyticsKey.CONNECT_SUCCESS_COUNT.name()),
                looked(AnalyticsKey.CONNECT_FAILURE_COUNT.name()),
                looked(AnalyticsKey.DISCONNECT_COUNT.name()),
                looked(AnalyticsKey.VIEW_HELP_COUNT.name()),
                looked(AnalyticsKey.VIEW_FAQ_COUNT.name())
        );

        dialogShown2 = true;
        finish();
    }

    /**
     * Runs on the UI thread after a connection succeeds. It records the printer type from the name
     * prefix, hands the device and connection to the access service, and marks the screen
     * CONNECTED. It then makes sure the device is in the service's found list so its row appears,
     * refreshes the label, and stops the scan.
     */
    private static final void handleConnected(BluetoothDevice device, BtConnectionActivity btConnectionActivity, BluetoothConnection dataService) {
        Intrinsics.checkNotNullParameter(device, "$device");
        Intrinsics.checkNotNullParameter(btConnectionActivity, "this$0");
        Intrinsics.checkNotNullParameter(dataService, "$dataService");
        LogHub.instance.logInfo("bluetoothconnectionstatus, onConnected: ");
        // Lowercased names checked against "weldevik-1"/"weldevik-0" set MINI_LINK, and names checked
        // against "weldevik-4" set MINI_LINK2. Any other name leaves the printer type and link image
        // unchanged.
        if (StringsKt.startsWith(device.getName().toLowerCase(), "weldevik-1", false) || StringsKt.startsWith(device.getName().toLowerCase(), "weldevik-0", false)) {
            WeldevikApplication.Companion.getPreferences().setPrinterType(PrinterType.WELDEVIK_MINI_LINK);
            btConnectionActivity.setLinkImage("link1on");
        } else if (StringsKt.startsWith(device.getName().toLowerCase(), "weldevik-4", false)) {
            WeldevikApplication.Companion.getPreferences().setPrinterType(PrinterType.WELDEVIK_MINI_LINK2);
            btConnectionActivity.setLinkImage("link2on");
        }

        AnalyticsLogger.getInstance().logConnectSuccess();
        WeldevikAccessService.Companion.getInstance().onDeviceConnected(device, dataService);
        btConnectionActivity.connectionState = ConnectionState.CONNECTED;
        btConnectionActivity.incrementCounter(AnalyticsKey.CONNECT_SUCCESS_COUNT.name(), 1);
        if (!WeldevikApplication.Companion.getBtcService().getFoundDevices().contains(device)) {
            WeldevikApplication.Companion.getBtcService().getFoundDevices().add(device);
        }
        if (btConnectionActivity.adapter != null) {
            btConnectionActivity.adapter.notifyDataSetChanged();
        }
        btConnectionActivity.updateVersionText();
        ImageView imageView = (ImageView) btConnectionActivity.findCachedViewById(ResourceIds.waitingImage);
        if (imageView != null) {
            imageView.setVisibility(View.INVISIBLE);
        }
        (btConnectionActivity.findCachedViewById(ResourceIds.searchingLayout)).setVisibility(View.GONE);
        ((Button) btConnectionActivity.findCachedViewById(ResourceIds.searchButton)).setEnabled(true);
        WeldevikApplication.Companion.getBtcService().stopScan();
    }

    /**
     * Clears the label and connection state, rebinds the rows, and redraws the link image from the
     * now-unconnected preferences.
     */
    private static final void handleConnectionReset(BtConnectionActivity btConnectionActivity) {
        Intrinsics.checkNotNullParameter(btConnectionActivity, "this$0");
        TextView textView = (TextView) btConnectionActivity.findCachedViewById(ResourceIds.connectedDeviceText);
        textView.setText("- - -");
        btConnectionActivity.connectionState = ConnectionState.NOT_CONNECTED;

        RecyclerView.Adapter adapter = btConnectionActivity.adapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        btConnectionActivity.updateLinkIcon();
        WeldevikAccessService.Companion.getInstance().onConnectionReset();
    }

    /**
     * Glide requires clearDiskCache to run off the main thread, so onDestroy calls this from a new
     * thread.
     */
    private static final void clearGlideCache(BtConnectionActivity btConnectionActivity) {
        Intrinsics.checkNotNullParameter(btConnectionActivity, "this$0");
        com.bumptech.glide.Glide.get(btConnectionActivity.getApplicationContext()).clearDiskCache();
    }

    /**
     * The old label is logged before it is cleared. selectedDevice becomes null so no row keeps a
     * selected look, and auto-reconnect stays off while the screen is open.
     */
    private static final void handleDisconnected(BtConnectionActivity btConnectionActivity) {
        Intrinsics.checkNotNullParameter(btConnectionActivity, "this$0");
        LogHub.instance.logInfo("bluetoothconnectionstatus, onDisconnected: ");
        LogHub.instance.logInfo(btConnectionActivity.logTag3 + ", onDisconnected :  " + ((Object) ((TextView) btConnectionActivity.findCachedViewById(ResourceIds.connectedDeviceText)).getText()));
        WeldevikApplication.Companion.getBtcService().setAutoReconnect(false);
        WeldevikAccessService.Companion.getInstance().onDisconnected();
        ((TextView) btConnectionActivity.findCachedViewById(ResourceIds.connectedDeviceText)).setText("- - -");
        btConnectionActivity.connectionState = ConnectionState.NOT_CONNECTED;
        if (btConnectionActivity.adapter != null) {
            btConnectionActivity.adapter.notifyDataSetChanged();
        }
        btConnectionActivity.selectedDevice = null;
        btConnectionActivity.incrementCounter(AnalyticsKey.DISCONNECT_COUNT.name(), 1);
        btConnectionActivity.updateLinkIcon();
    }

    /**
     * A device that is not paired is reported as 1011; the scan restarts, and the error is tracked
     * as a failure and as a lost connection. Every other error is reported as 1010. Both cases
     * show the dialog with that number, return to NOT_CONNECTED, and count one failure.
     */
    private static final void handleError(ErrorCode error, BtConnectionActivity btConnectionActivity) {
        Intrinsics.checkNotNullParameter(error, "$error");
        Intrinsics.checkNotNullParameter(btConnectionActivity, "this$0");

        if (error == ErrorCode.REQUESTED_DEVICE_NOT_PAIRED) {
            btConnectionActivity.showErrorDialog(1011);
            AnalyticsTracker.INSTANCE.trackEvent(BtConnectionEvent.CONNECT.getScreenName(), BtConnectionEvent.CONNECT.getTrackingKey(), ConnectResult.FAILURE.getKey() + "1011");
            AnalyticsTracker.INSTANCE.trackEvent(BtConnectionEvent.CONNECT.getScreenName(), BtConnectionEvent.CONNECT.getTrackingKey(), ConnectResult.CONNECTION_LOST.getKey());
            if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                WeldevikApplication.Companion.getBtcService().startScan();
            }
            AnalyticsLogger.getInstance().logBtConnectFailure("1011");
        } else {
            AnalyticsTracker.INSTANCE.trackEvent(BtConnectionEvent.CONNECT.getScreenName(), BtConnectionEvent.CONNECT.getTrackingKey(), ConnectResult.FAILURE.getKey() + "1010");
            AnalyticsLogger.getInstance().logBtConnectFailure("1010");
            btConnectionActivity.showErrorDialog(1010);
        }

        btConnectionActivity.connectionState = ConnectionState.NOT_CONNECTED;
        btConnectionActivity.incrementCounter(AnalyticsKey.CONNECT_FAILURE_COUNT.name(), 1);

        RecyclerView.Adapter adapter = btConnectionActivity.adapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The log line reads like "devices:2 <first name> 1": the service count, the first found name
     * or "null", then the filtered count. The searching layout is shown only while no filtered
     * device is listed.
     */
    private static final void handleScanStarted(BtConnectionActivity btConnectionActivity) {
        Intrinsics.checkNotNullParameter(btConnectionActivity, "this$0");
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append("bluetoothconnectionstatus, onScanningStarted: ");
        logBuilder.append("devices:");
        logBuilder.append(WeldevikApplication.Companion.getBtcService().getFoundDevices().size()).append(' ');
        logBuilder.append(WeldevikApplication.Companion.getBtcService().getFoundDevices().size() > 0 ? WeldevikApplication.Companion.getBtcService().getFoundDevices().get(0).getName() : "null").append(' ');
        logBuilder.append(btConnectionActivity.foundDevices.size());

        LogHub.instance.logInfo(logBuilder.toString());
        ImageView imageView = (ImageView) btConnectionActivity.findCachedViewById(ResourceIds.waitingImage);
        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
        }

        ((Button) btConnectionActivity.findCachedViewById(ResourceIds.searchButton)).setEnabled(false);
        ((ConstraintLayout) btConnectionActivity.findCachedViewById(ResourceIds.noDeviceLayout)).setVisibility(View.GONE);

        if (btConnectionActivity.foundDevices.size() > 0) {
            (btConnectionActivity.findCachedViewById(ResourceIds.searchingLayout)).setVisibility(View.GONE);
        } else {
            (btConnectionActivity.findCachedViewById(ResourceIds.searchingLayout)).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ends the searching state. If the filtered list is empty while Bluetooth is on, the scan
     * counts as a timeout, and the no-device layout is shown unless the screen is closing. With
     * Bluetooth off, search stays disabled.
     */
    private static final void handleScanStopped(BtConnectionActivity btConnectionActivity) {
        Intrinsics.checkNotNullParameter(btConnectionActivity, "this$0");
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append("bluetoothconnectionstatus, onScanningStopped: ");
        LogHub.instance.logInfo(logBuilder.toString());

        ImageView imageView = (ImageView) btConnectionActivity.findCachedViewById(ResourceIds.waitingImage);
        if (imageView != null) {
            imageView.setVisibility(View.INVISIBLE);
        }

        (btConnectionActivity.findCachedViewById(ResourceIds.searchingLayout)).setVisibility(View.GONE);

        ((Button) btConnectionActivity.findCachedViewById(ResourceIds.searchButton)).setEnabled(true);
        btConnectionActivity.searching = false;
        if (btConnectionActivity.foundDevices.size() == 0 && BluetoothAdapter.getDefaultAdapter().isEnabled()) {

            if (!btConnectionActivity.dialogShown2) {
                btConnectionActivity.dialogShown2 = false;
                ((ConstraintLayout) btConnectionActivity.findCachedViewById(ResourceIds.noDeviceLayout)).setVisibility(View.VISIBLE);
            }
            btConnectionActivity.incrementCounter(AnalyticsKey.SEARCH_TIMEOUT_COUNT.name(), 1);
        }

        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            ((Button) btConnectionActivity.findCachedViewById(ResourceIds.searchButton)).setEnabled(false);
        }
    }

    /**
     * Starting a scan needs Bluetooth on, so this does nothing when the adapter is disabled.
     */
    private void startSearch() {
        LogHub.instance.logInfo("bluetoothconnectionstatus, searchDevice: ");

        if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            WeldevikApplication.Companion.getBtcService().startScan();
        }
    }


    /**
     * The error number is placed into the localized message, and newlines become <br> so
     * Html.fromHtml with flag 0, the legacy mode, keeps the line breaks.
     */
    private void showErrorDialog(int errorCode) {
        String message = getString(R.string.bt_connection_error_msg, String.valueOf(errorCode));
        Intrinsics.checkNotNullExpressionValue(message, "getString(R.string.bt_co…msg,errorCode.toString())");
        Spanned spanned = Html.fromHtml(StringsKt.replace(message, "\n", "<br>", false), 0);

        AlertDialog alertDialog = AppUtils.instance.createAlertDialog(this, new ErrorDialogBuilder(spanned));
        // An outside touch does not close the dialog, but the builder marks it cancelable, so the
        // back key still does.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        // The message view exists only after show, so the link colour and click handling are
        // applied here to make links in the message work.
        TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
        if (textView != null) {
            textView.setLinkTextColor(ContextCompat.getColor(this, R.color.colorLinkText));
        }
        if (textView != null) {
            textView.setLinksClickable(true);
        }
        if (textView != null) {
            textView.setClickable(true);
        }
        if (textView != null) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Refreshes the label and starts a fresh scan once Bluetooth is turned on; it calls these
     * directly, not through runOnUiThread.
     */
    @Override
    public void onEnabled() {
        LogHub.instance.logInfo("bluetoothconnectionstatus, onEnabled: ");
        updateVersionText();
        WeldevikApplication.Companion.getBtcService().prepareScan();
        startSearch();
    }

    @Override
    public void onScanStopped() {
        runOnUiThread(() -> handleScanStopped(BtConnectionActivity.this));
    }

    @Override
    public void onConnectionReset() {
        runOnUiThread(() -> handleConnectionReset(BtConnectionActivity.this));
    }

    @Override
    public void onDisconnected() {
        runOnUiThread(() -> handleDisconnected(BtConnectionActivity.this));
    }

    @Override
    public void onScanStarted() {
        runOnUiThread(() -> handleScanStarted(BtConnectionActivity.this));
    }

    /**
     * Clears the power-off flag so rows and the link image show the disconnected look, hides the
     * search indicators, and refreshes the label. It touches views directly, not through
     * runOnUiThread.
     */
    @Override
    public void onDisabled() {
        LogHub.instance.logInfo("bluetoothconnectionstatus, onDisabled: ");
        if (WeldevikApplication.Companion.isPowerOffEnabled()) {
            WeldevikApplication.Companion.setPowerOffEnabled(false);
            if (this.adapter != null) {
                this.adapter.notifyDataSetChanged();
            }
        }
        ((ImageView) findCachedViewById(ResourceIds.waitingImage)).setVisibility(View.INVISIBLE);
        (findCachedViewById(ResourceIds.searchingLayout)).setVisibility(View.GONE);
        updateVersionText();
        updateLinkIcon();
    }

    /**
     * If a device is selected, this starts a manual connection to it again.
     */
    public void onCancelled() {
        BluetoothDevice device = this.selectedDevice;
        if (device != null) {
            LogHub.instance.logInfo("bluetoothconnectionstatus, onCancelled: ");
            LogHub.instance.logInfo(this.logTag3 + ", Request for connection started : " + (this.selectedDevice != null ? this.selectedDevice.getAddress() : null));
            WeldevikAccessService.Companion.getInstance().setConnectionMode(ModeSelection.MANUAL);
            WeldevikApplication.Companion.getBtcService().connect(device);
        }
    }

    /**
     * Calls refreshDeviceList directly, not through runOnUiThread.
     */
    @Override
    public void onDevicesListUpdated() {
        LogHub.instance.logInfo("bluetoothconnectionstatus, onDevicesListUpdated: ");
        refreshDeviceList();
    }

    @Override
    public void onScanError(ErrorCode error) {
        Intrinsics.checkNotNullParameter(error, "error");
        LogHub.instance.logInfo("bluetoothconnectionstatus, onError: ");
        LogHub.instance.logInfo(this.logTag3 + ", onError :  " + error);
        // Skips the dialog when the activity is finishing or destroyed, since it would need a live
        // window.
        if (!isFinishing() && !isDestroyed()) {
            runOnUiThread(() -> handleError(error, BtConnectionActivity.this));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Adds the number of FAQ pages the help screen reports; if the extra is missing, 0 is
        // added.
        if (requestCode == REQUEST_CODE_HELP && resultCode == BtConnectionHelpActivity.Navigator.getResultCode() && data != null) {
            int visitedCount = data.getIntExtra(BtConnectionHelpActivity.Navigator.getVisitCountKey(), 0);
            incrementCounter(AnalyticsKey.VIEW_FAQ_COUNT.name(), visitedCount);
        }
    }

    /**
     * Turns auto-reconnect back on and drops the disconnect listener before reporting, so the
     * access service no longer calls into this closing screen.
     */
    @Override
    public void onBackPressed() {
        WeldevikApplication.Companion.getBtcService().setAutoReconnect(true);
        WeldevikAccessService.Companion.getInstance().setDisconnectListener(null);
        reportAndFinish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initDeviceList and the other setup calls, which look up
        // views through findCachedViewById.
        setContentView(R.layout.activity_bt_configuration);
        this.previousScreen = String.valueOf(getIntent().getStringExtra(AnalyticsKey.PREVIOUS_SCREEN.getLabel()));

        new ScreenTracker().trackBtConnection();
        initDeviceList();
        updateVersionText();
        loadAnimations();
        setupClickListeners();
    }

    /**
     * Memory cache clearing must run on the main thread, while the disk cache is cleared on a
     * background thread.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        com.bumptech.glide.Glide.get(this).clearMemory();
        new Thread(() -> clearGlideCache(this)).start();
    }

    /**
     * Runs the same teardown as onBackPressed, in the opposite order of its first two steps.
     */
    public final void onDialogClose(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        WeldevikAccessService.Companion.getInstance().setDisconnectListener(null);
        WeldevikApplication.Companion.getBtcService().setAutoReconnect(true);
        reportAndFinish();
    }

    /**
     * Registers this activity as the service listener again and rescans if Bluetooth is on. Unlike
     * the other scan paths, it does not call prepareScan first.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        LogHub.instance.logInfo("bluetoothconnectionstatus, onRestart: ");
        WeldevikApplication.Companion.getBtcService().setListener(this);

        if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            startSearch();
        }
    }

    /**
     * Moves handling to the UI thread, since handleConnected updates views.
     */
    @Override
    public void onDeviceConnected(BluetoothDevice device, BluetoothConnection dataService) {
        Intrinsics.checkNotNullParameter(device, "device");
        Intrinsics.checkNotNullParameter(dataService, "dataService");
        runOnUiThread(() -> handleConnected(device, BtConnectionActivity.this, dataService));
    }

    private void resetCounter(String key) {
        this.searchCounters.put(key, 0);
    }

    private static final void reportDeviceCount() {
        AnalyticsLogger.getInstance().logBtSearch(WeldevikApplication.Companion.getBtcService().getFoundDevices().size());
    }

    /**
     * Adds to the current value, which is 0 for an unknown key; for example, VIEW_FAQ_COUNT at 2
     * with an increment of 3 becomes 5.
     */
    private void incrementCounter(String key, int incrementBy) {
        this.searchCounters.put(key, looked(key) + incrementBy);
    }

    private int looked(String key) {
        return searchCounters.getOrDefault(key, 0);
    }

    /**
     * Caches views by id after their first lookup. Missing ids are not cached, so they are looked
     * up again each time and return null.
     */
    public Map viewCache15 = new LinkedHashMap();
    public View findCachedViewById(int i) {
        View view = (View) this.viewCache15.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            if (view != null) {
                this.viewCache15.put(Integer.valueOf(i), view);
            } else {
                view = null;
            }
        }
        return view;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Puts the previous screen's label into the intent under the PREVIOUS_SCREEN key, which
         * onCreate reads, and starts this screen with REQUEST_CODE_CONNECT.
         */
        public final void startForResult(Activity activity, ScreenType previousScreenType) {
            Intrinsics.checkNotNullParameter(activity, "context");
            Intrinsics.checkNotNullParameter(previousScreenType, "previousScreen");
            Intent intent = new Intent(activity, BtConnectionActivity.class);
            intent.putExtra(AnalyticsKey.PREVIOUS_SCREEN.getLabel(), previousScreenType.getLabel());
            activity.startActivityForResult(intent, getRequestCode());
        }

        /**
         * Without a previous screen, OTHERS is passed.
         */
        public final void start(Activity activity) {
            startForResult(activity, ScreenType.OTHERS);
        }

        public final int getRequestCode() {
            return BtConnectionActivity.REQUEST_CODE_CONNECT;
        }
    }

    /**
     * Both this and openBtConnection start the screen with OTHERS as the previous screen.
     */
    public static void start(Activity activity) {
        Companion.start(activity);
    }

    public static void start(Activity activity, ScreenType previousScreenType) {
        Companion.startForResult(activity, previousScreenType);
    }

    public static void openBtConnection(Activity activity) {
        Companion.start(activity);
    }
}
