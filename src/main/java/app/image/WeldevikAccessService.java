/*
 * Runs the connect-and-poll sequence for a Bluetooth printer device. It reacts to ScanListener
 * events, auto-connects to the remembered device, then steps through a fixed chain of requests on
 * WeldevikPrinter.getInstance(), with pendingAction and doAction choosing the step. Each request's
 * callback hands its status to handleResponse, which starts the next Action on OK, reconnects
 * after a lost link, waits after a printing error and otherwise retries after a short delay. Once
 * the chain reaches printer info it loops between GET_PRINTER_INFO and either the AR poll or the
 * axis poll, chosen by mode, with retryCount and retryDelay pacing the polls. The power-off flag,
 * preferences and stored printer info are shared through WeldevikApplication.Companion, and they
 * decide whether a step runs or falls back to AUTO_CONNECT.
 */
package app.image;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.elsadex.instaxbod.WeldevikApplication;
import com.elsadex.instaxbod.model.ColorPattern;

import app.analytics.AnalyticsTracker;
import app.bluetooth.device.BluetoothConnection;
import app.bluetooth.device.ErrorCode;
import app.bluetooth.device.WeldevikPrinter;
import app.bluetooth.device.ModelCallback;
import app.bluetooth.device.ResultCallback;
import app.bluetooth.device.ResultCode;
import app.bluetooth.device.ScanListener;
import app.log.LogHub;

import analytics3.AnalyticsLogger;
import analytics3.DisconnectReason;
import analytics3.LinkAction;
import analytics3.ModeSelection;

import weldevik.enums.ErrorDetail;
import weldevik.enums.PatternMode;

import events.ColorEvent;
import events.DeviceEventBus;
import events.LinkEvent;

import weldevik.model.DeviceFlags;
import weldevik.model.ErrorStatus;
import weldevik.model.DeviceInfo;
import weldevik.model.ModeByte;
import weldevik.model.PowerInfo;

import weldevik.task.PrinterInfoTask;

import printer.PrinterType;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

public final class WeldevikAccessService implements ScanListener {
    /**
     * Values of mode. MODE_AR makes a printer-info answer lead to the AR poll, and MODE_AXIS makes
     * it lead to the axis poll.
     */
    private static final int MODE_AR = 1;
    private static final int MODE_AXIS = 0;
    /**
     * Default retryDelay. fetchAxisInfo compares against it through Companion.getDefaultRetryDelay
     * to choose between a counted poll and one delayed hand-on, and resetMode restores it.
     */
    private static final long RETRY_DELAY_MS = 1500L;
    public static final Companion Companion = new Companion();
    /**
     * Shared instance returned by Companion.getInstance. All connection state lives in instance
     * fields, so every caller using this instance drives the same chain.
     */
    private static final WeldevikAccessService INSTANCE = new WeldevikAccessService();
    /**
     * Called at the end of every disconnectDevice call, after the shared printer state has been
     * cleared.
     */
    private DisconnectListener disconnectListener;
    /**
     * Set when autoConnect is issued. It is cleared by INIT_WELDEVIK, a scan error, a lost link, a
     * disabled adapter or onDisconnected. While it is true, neither startAutoConnect nor
     * AUTO_CONNECT issues a new connect.
     */
    private boolean connectRequested;
    /**
     * Set when INIT_WELDEVIK runs with the power-off flag true. It is cleared by AUTO_CONNECT and
     * on every path that clears connectRequested. startAutoConnect returns early while it is true.
     */
    private boolean initialized;
    /**
     * colorMode and colorPattern are written only by setColorPattern. SET_COLOR sends them only
     * when both are non-null.
     */
    private PatternMode colorMode;
    private ColorPattern colorPattern;
    /**
     * Filled from DeviceFlags.getTimeout() in fetchPrinterColor and reset to 0 on disconnect or
     * scan error. reportLink reports it.
     */
    private int printerType;
    private final String tag;
    private ModeSelection connectionMode;
    /**
     * The step doAction runs next. It starts at AUTO_CONNECT and is rewritten before each doAction
     * call.
     */
    private Action pendingAction;
    /**
     * Poll budget shared by the AR poll and the counted axis poll. It starts at 20 and is set back
     * to 20 once it has gone below zero.
     */
    private int retryCount;
    /**
     * Delay in ms before a default-mode axis poll hands on to GET_PRINTER_INFO. startArMode sets
     * it to 0 and resetMode sets it back to 1500.
     */
    private long retryDelay;
    private int mode;
    /**
     * Builds the controller on the first getPrinterController call and returns the same one
     * afterwards.
     */
    private final Lazy<BlinkPatternController> serviceLazy;
    /**
     * Value from DeviceFlags.getCounter(). It holds CameraColor.UNKNOWN's value until the first
     * reading and again after a disconnect or scan error.
     */
    private int printerColor;

    public WeldevikAccessService() {
        this.tag = "WeldevikAccessService";
        pendingAction = Action.AUTO_CONNECT;
        retryDelay = RETRY_DELAY_MS;
        mode = MODE_AXIS;
        serviceLazy = LazyKt.lazy(new Function0<BlinkPatternController>() {
            @Override
            public final BlinkPatternController invoke() {
                return new BlinkPatternController();
            }
        });
        connectionMode = ModeSelection.AUTO;
        printerColor = CameraColor.UNKNOWN.getValue();
        retryCount = 20;
    }

    /**
     * Drives the connection chain one step at a time: AUTO_CONNECT, INIT_WELDEVIK,
     * GET_PRINTER_COLOR, SET_AXIS_CONFIG, SET_COLOR, GET_PRINTER_INFO, then GET_AR_INFO or
     * GET_AXIS_INFO by mode, and both of those lead back to GET_PRINTER_INFO. Every step but
     * AUTO_CONNECT needs isPowerOffEnabled() true and otherwise falls back to AUTO_CONNECT.
     * AUTO_CONNECT hands over to INIT_WELDEVIK when it is true, so the recursion takes at most one
     * extra hop per call.
     */
    private void doAction() {
        WeldevikApplication.Companion companion = WeldevikApplication.Companion;
        // A disabled adapter clears both guard flags before dispatch, so the next AUTO_CONNECT is
        // not blocked by a connect that can no longer complete.
        if (!companion.getBtcService().getAdapter().isEnabled()) {
            connectRequested = false;
            initialized = false;
        }
        Log.i("WeldevikApplication", "doAction " + pendingAction);
        switch (pendingAction) {
            case AUTO_CONNECT: {
                Unit unit;
                // A false power-off flag means no device is loaded, so a connect is attempted
                // here. When the flag is true, the step passes straight to INIT_WELDEVIK below.
                if (!companion.isPowerOffEnabled()) {
                    initialized = false;
                    // onDeviceConnected stores the last device as (name, address) and
                    // onDisconnected clears it, so the second element is the address passed to
                    // autoConnect.
                    Pair lastDevice = companion.getPreferences().getLastDevice();
                    if (lastDevice != null) {
                        String identifier = (String) lastDevice.getSecond();
                        // connectRequested keeps a second connect from being issued while one is
                        // already pending. INIT_WELDEVIK, errors and disconnects clear it again.
                        if (!connectRequested) {
                            // keepRequest true logs no CONNECTION_LOST event. The call still
                            // clears the power-off flag, the stored printer info and the
                            // acceleration state.
                            disconnectDevice(true);
                            // With the adapter off, connectRequested stays false so a later call
                            // can try again.
                            if (companion.getBtcService().getAdapter().isEnabled()) {
                                connectRequested = true;
                                connectionMode = ModeSelection.AUTO;
                                companion.getBtcService().autoConnect(identifier);
                            }
                        }
                        unit = Unit.INSTANCE;
                    } else {
                        unit = null;
                    }
                    // unit is null only when no device is remembered. In that case scanning stops
                    // and demo mode is turned on instead of connecting.
                    if (unit == null) {
                        stopScanning();
                    }
                    return;
                }
                pendingAction = Action.INIT_WELDEVIK;
                doAction();
                return;
            }
            case INIT_WELDEVIK: {
                // The pending connect is over either way, so the guard is released before the
                // power-off flag is checked.
                connectRequested = false;
                if (companion.isPowerOffEnabled()) {
                    // Once initialized is true, startAutoConnect returns early until a disconnect
                    // or an error clears it.
                    initialized = true;
                    fetchWeldevikInfo();
                    return;
                }
                pendingAction = Action.AUTO_CONNECT;
                doAction();
                return;
            }
            case GET_PRINTER_COLOR: {
                if (companion.isPowerOffEnabled()) {
                    fetchPrinterColor();
                    return;
                }
                pendingAction = Action.AUTO_CONNECT;
                doAction();
                return;
            }
            case SET_AXIS_CONFIG: {
                if (companion.isPowerOffEnabled()) {
                    applyDeviceSettings();
                    return;
                }
                pendingAction = Action.AUTO_CONNECT;
                doAction();
                return;
            }
            case SET_COLOR: {
                if (companion.isPowerOffEnabled()) {
                    applyColorPattern();
                    return;
                }
                pendingAction = Action.AUTO_CONNECT;
                doAction();
                return;
            }
            // GET_PRINTER_INFO is reached from SET_COLOR and again after each AR or axis poll
            // cycle, so the chain keeps looping through here until the power-off flag drops.
            case GET_PRINTER_INFO: {
                if (companion.isPowerOffEnabled()) {
                    fetchPrinterInfo();
                    return;
                }
                pendingAction = Action.AUTO_CONNECT;
                doAction();
                return;
            }
            case GET_AXIS_INFO: {
                if (companion.isPowerOffEnabled()) {
                    fetchAxisInfo();
                    return;
                }
                pendingAction = Action.AUTO_CONNECT;
                doAction();
                return;
            }
            case GET_AR_INFO: {
                if (companion.isPowerOffEnabled()) {
                    fetchArInfo();
                    return;
                }
                pendingAction = Action.AUTO_CONNECT;
                doAction();
                return;
            }
            default: {
                return;
            }
        }
    }

    private final void fetchArInfo() {
        // Runs only while the printer is not busy and isConnected() is false. Otherwise
        // retryArInfo calls this again after 50 ms, with no limit on tries.
        if (!WeldevikPrinter.Companion.getInstance().isBusy() && !WeldevikApplication.Companion.isConnected()) {
            // Each poll sends the controller's current active flag and pattern, so changes made
            // through getPrinterController() reach the device on the next round.
            WeldevikPrinter.Companion.getInstance().setAutoPower(getPrinterController().isActive(), getPrinterController().getPattern(), new ModelCallback() {
                @Override
                public void onCompleted(ResultCode status, ErrorDetail detail) {
                    if (status == ResultCode.OK) {
                        // Poll again until the retry budget is used up, then continue with the printer info
                        if (getRetryCount() < 0) {
                            setRetryCount(20);
                            // Posting to the main looper runs the next step on the main thread
                            // rather than in the device callback.
                            new Handler(Looper.getMainLooper()).post(() -> deliverResult(WeldevikAccessService.this, status, detail));
                        } else {
                            setRetryCount(getRetryCount() - 1);
                            new Handler(Looper.getMainLooper()).post(() -> fetchAgain(WeldevikAccessService.this));
                        }
                    } else {
                        // On a failure, handleResponse retries GET_PRINTER_INFO rather than this
                        // poll, so the cycle restarts from printer info with retryCount left as it
                        // was.
                        handleResponse(status, detail, Action.GET_PRINTER_INFO);
                    }
                }

                private void deliverResult(WeldevikAccessService service, ResultCode status, ErrorDetail detail) {
                    service.handleResponse(status, detail, Action.GET_PRINTER_INFO);
                }

                private void fetchAgain(WeldevikAccessService service) {
                    service.fetchArInfo();
                }

                public void handleModel(ModeByte model) {
                    // Hands the model delivered with the auto-power answer to the controller.
                    getPrinterController().setModel(model);
                }

                @Override
                public void onStarted(Object task) {
                }

                public void onStarted() {
                }

                @Override
                public void onModel(Object model) {
                    handleModel((ModeByte) model);
                }
            });
            return;
        }

        final WeldevikAccessService service = this;
        new Handler(Looper.getMainLooper()).postDelayed(() -> retryArInfo(service), 50L);
    }

    private static final void retryArInfo(WeldevikAccessService service) {
        service.fetchArInfo();
    }

    private final void fetchAxisInfo() {
        if (!WeldevikPrinter.Companion.getInstance().isBusy() && !WeldevikApplication.Companion.isConnected()) {
            // Holds the PowerInfo delivered through onModel so onCompleted can pass it on. It
            // stays null if no model arrived.
            final Ref.ObjectRef<PowerInfo> axisHolder = new Ref.ObjectRef<>();
            WeldevikPrinter.Companion.getInstance().getBatteryLevel(new ModelCallback() {
                @Override
                public void onCompleted(ResultCode status, ErrorDetail detail) {
                    if (status == ResultCode.OK) {
                        // Every OK answer forwards the reading to the acceleration service on the
                        // main thread, before deciding whether to poll again.
                        new Handler(Looper.getMainLooper()).post(() -> deliverAxisInfo(axisHolder));
                        // A delay other than the default means AR mode: keep polling the axis info
                        if (retryDelay != Companion.getDefaultRetryDelay()) {
                            // Uses the same shared counter as fetchArInfo: starting from 20, it
                            // takes 22 OK answers before handing on.
                            if (getRetryCount() < 0) {
                                setRetryCount(20);
                                new Handler(Looper.getMainLooper()).post(() -> deliverResult(WeldevikAccessService.this, status, detail));
                            } else {
                                setRetryCount(getRetryCount() - 1);
                                new Handler(Looper.getMainLooper()).post(() -> fetchAgain(WeldevikAccessService.this));
                            }
                        } else {
                            // With the default delay there is one reading per cycle, then
                            // GET_PRINTER_INFO after retryDelay, 1500 ms unless changed.
                            new Handler(Looper.getMainLooper()).postDelayed(() -> deliverDelayedResult(WeldevikAccessService.this, status, detail), retryDelay);
                        }
                    } else {
                        // As in fetchArInfo, a failure makes handleResponse retry from
                        // GET_PRINTER_INFO.
                        handleResponse(status, detail, Action.GET_PRINTER_INFO);
                    }
                }

                private void deliverAxisInfo(Ref.ObjectRef<PowerInfo> axisHolder) {
                    OrientationTracker orientationTracker = WeldevikApplication.Companion.getAccelerationService();
                    PowerInfo value = axisHolder.element;
                    orientationTracker.onAxisChanged(value);
                }

                private void deliverResult(WeldevikAccessService service, ResultCode status, ErrorDetail detail) {
                    service.handleResponse(status, detail, Action.GET_PRINTER_INFO);
                }

                private void fetchAgain(WeldevikAccessService service) {
                    service.fetchAxisInfo();
                }

                private void deliverDelayedResult(WeldevikAccessService service, ResultCode status, ErrorDetail detail) {
                    service.handleResponse(status, detail, Action.GET_PRINTER_INFO);
                }

                public void onAxisTask(PowerInfo model) {
                    axisHolder.element = model;
                }

                @Override
                public void onStarted(Object task) {
                }

                public void onStarted() {
                }

                @Override
                public void onModel(Object model) {
                    onAxisTask((PowerInfo) model);
                }
            });
            return;
        }

        final WeldevikAccessService service = this;
        // Same busy guard as the AR poll: retried every 50 ms while the printer is busy or
        // isConnected() is true.
        new Handler(Looper.getMainLooper()).postDelayed(() -> retryFromAxisInfo(service), 50L);
    }

    private static final void retryFromAxisInfo(WeldevikAccessService service) {
        service.fetchAxisInfo();
    }

    private final void fetchPrinterInfo() {
        if (!WeldevikPrinter.Companion.getInstance().isBusy() && !WeldevikApplication.Companion.isConnected()) {
            final Ref.ObjectRef<ErrorStatus> infoHolder = new Ref.ObjectRef<>();
            // Keeps the task passed to onStarted(Object) so the timed cancel can reach it.
            final Ref.ObjectRef<PrinterInfoTask> taskHolder = new Ref.ObjectRef<>();
            WeldevikPrinter.Companion.getInstance().requestInfo(new ModelCallback() {
                public void onStarted() {
                    // Cancels the request if it is still pending after 15 seconds
                    try {
                        Thread.sleep(15000L);
                        PrinterInfoTask task = taskHolder.element;
                        if (task != null) {
                            task.cancel();
                        }
                    } catch (InterruptedException e) {
                        throw rethrow(e);
                    }
                }

                @Override
                public void onCompleted(ResultCode status, ErrorDetail detail) {
                    // mode is read when the answer arrives, so a startArMode or resetMode call
                    // made while the request is in flight decides which poll follows.
                    if (mode == MODE_AR) {
                        handleResponse(status, detail, Action.GET_AR_INFO);
                    } else {
                        handleResponse(status, detail, Action.GET_AXIS_INFO);
                    }
                    // The stored printer info is replaced only on OK. reportLink keeps waiting
                    // until it is non-null.
                    if (status == ResultCode.OK) {
                        WeldevikApplication.Companion.setBluetoothManager(infoHolder.element);
                        DeviceEventBus.INSTANCE.postPrinterInfo(infoHolder.element);
                    }
                }

                public void onStartedTask(PrinterInfoTask task) {
                    taskHolder.element = task;
                }

                public void handleInfo(ErrorStatus model) {
                    infoHolder.element = model;
                }

                @Override
                public void onStarted(Object task) {
                    onStartedTask((PrinterInfoTask) task);
                }

                @Override
                public void onModel(Object model) {
                    handleInfo((ErrorStatus) model);
                }
            });
            return;
        }

        final WeldevikAccessService service = this;
        new Handler(Looper.getMainLooper()).postDelayed(() -> retryFromPrinterInfo(service), 50L);
    }

    private static final void retryFromPrinterInfo(WeldevikAccessService service) {
        service.fetchPrinterInfo();
    }

    /**
     * Model number "FI023", compared ignoring case, selects WELDEVIK_MINI_LINK2. Any other value, or
     * no model read yet, selects WELDEVIK_MINI_LINK.
     */
    private PrinterType resolveLinkType() {
        DeviceInfo deviceNumber = WeldevikPrinter.Companion.getInstance().getModel();
        return "FI023".equalsIgnoreCase(deviceNumber != null ? deviceNumber.getModelNumber() : null) ? PrinterType.WELDEVIK_MINI_LINK2 : PrinterType.WELDEVIK_MINI_LINK;
    }

    /**
     * Most request callbacks end here. action is the step run after success, and it is also the
     * step run after a plain error or printing error. So after the delay the chain moves on to the
     * next step rather than repeating the one that failed.
     */
    private void handleResponse(final ResultCode status, final ErrorDetail detail, final Action action) {
        LogHub.instance.logInfo(tag + ": onResponse, status: " + status + "(" + detail + ")");
        final WeldevikAccessService service = this;
        if (status == ResultCode.OK) {
            // Runs synchronously on the caller's thread. Only the failure paths go through the
            // main-looper handler.
            pendingAction = action;
            doAction();
        } else if (status == ResultCode.CONNECTION_LOSE) {
            // Both flags are cleared at once so the startAutoConnect in reconnectAfterLoss is not
            // stopped by its guard.
            connectRequested = false;
            initialized = false;
            new Handler(Looper.getMainLooper()).postDelayed(() -> reconnectAfterLoss(service), 1000L);
        } else if (status == ResultCode.WELDEVIK_ERROR && detail == ErrorDetail.NOW_PRINTING_ERROR) {
            // While the printer reports it is printing, the next step waits 10 s instead of 100
            // ms.
            new Handler(Looper.getMainLooper()).postDelayed(() -> retryAfterPrinting(service, action), 10000L);
        } else {
            // Any other status retries after 100 ms, with no cap on the number of tries.
            new Handler(Looper.getMainLooper()).postDelayed(() -> retryAction(service, action), 100L);
        }
    }

    /**
     * Order matters here. handleResponse has cleared connectRequested and initialized, so
     * startAutoConnect gets past its guard and tries again. The disconnect runs first, clearing the
     * power-off flag so AUTO_CONNECT connects, and passes mask 1, which logs a CONNECTION_LOST event.
     */
    private static final void reconnectAfterLoss(WeldevikAccessService service) {
        disconnectDeviceDefault(service, false, 1, null);
        service.startAutoConnect();
    }

    private static final void retryAfterPrinting(WeldevikAccessService service, Action action) {
        service.pendingAction = action;
        service.doAction();
    }

    private static final void retryAction(WeldevikAccessService service, Action action) {
        service.pendingAction = action;
        service.doAction();
    }

    /**
     * Polls once a second until fetchPrinterInfo has stored printer info. It then logs one
     * connect-success event with the connection mode, device id, link action, firmware revision,
     * color slug, printerType and the info's delay.
     */
    private static final void reportLink(WeldevikAccessService service) {
        WeldevikApplication.Companion companion = WeldevikApplication.Companion;
        if (companion.getBluetoothManager() != null) {
            // A stored printer type value of 1 maps to LINK2, and any other value maps to LINK.
            LinkAction linkAction = companion.getPreferences().getCurrentPrinterType().getValue() == 1 ? LinkAction.LINK2 : LinkAction.LINK;
            DeviceInfo deviceNumber = WeldevikPrinter.Companion.getInstance().getModel();
            String string = deviceNumber != null ? deviceNumber.getFwRevision() : null;
            DeviceInfo model = WeldevikPrinter.Companion.getInstance().getModel();
            String string2 = model != null ? model.getDeviceId() : null;
            // Uses the printerColor read by fetchPrinterColor, which runs before printer info in
            // the chain.
            String string3 = CameraColor.names.toSlug(service.printerColor);
            ErrorStatus infoModel = companion.getBluetoothManager();
            Integer valueOf = infoModel != null ? Integer.valueOf(infoModel.getDelay()) : null;
            AnalyticsLogger.Companion.getInstance().logBtConnectSuccess(service.connectionMode, string2, linkAction, string, string3, service.printerType, valueOf);
            return;
        }
        service.scheduleLinkReport();
    }

    private final void applyColorPattern() {
        // Same busy guard as the polls, but retried every 100 ms.
        if (!WeldevikPrinter.Companion.getInstance().isBusy() && !WeldevikApplication.Companion.isConnected()) {
            LogHub.instance.logInfo(tag + ":setColorBasedOnDeviceStatus");
            // Without a pattern set through setColorPattern, nothing is sent and the chain goes
            // straight on.
            if (colorPattern != null && colorMode != null) {
                WeldevikPrinter.Companion.getInstance().sendRgbPatterns(
                        colorMode, colorPattern.getTimeInMilliSecond(),
                        colorPattern.getRepeat(), colorPattern.getRgb24Patterns(), new ResultCallback() {
                            @Override
                            public void onCompleted(ResultCode status, ErrorDetail detail) {
                                // The send's status is not passed to handleResponse. Whether it
                                // succeeded or failed, the chain continues at GET_PRINTER_INFO.
                                pendingAction = Action.GET_PRINTER_INFO;
                                doAction();
                            }
                        });
                return;
            }
            pendingAction = Action.GET_PRINTER_INFO;
            doAction();
            return;
        }

        final WeldevikAccessService service = this;
        new Handler(Looper.getMainLooper()).postDelayed(() -> retryColorPattern(service), 100L);
    }

    private static final void retryColorPattern(WeldevikAccessService service) {
        service.applyColorPattern();
    }

    private final void applyDeviceSettings() {
        // Only the busy flag is checked here, while the other requests also need isConnected()
        // false. A busy printer is retried after 100 ms.
        if (!WeldevikPrinter.Companion.getInstance().isBusy()) {
            LogHub.instance.logInfo(tag + ":setDeviceSettings");
            final boolean accelerationLinkage = WeldevikApplication.Companion.getPreferences().isAccelerationLinkageEnabled();
            // The same preference value is passed as both flags.
            WeldevikPrinter.Companion.getInstance().setFlags(accelerationLinkage, accelerationLinkage, new ResultCallback() {
                @Override
                public void onCompleted(ResultCode status, ErrorDetail detail) {
                    LogHub.instance.logInfo(tag + ", accelerationLinkage = " + accelerationLinkage + ": " + status + "(" + detail + ")");
                    handleResponse(status, detail, Action.SET_COLOR);
                }
            });
            return;
        }

        final WeldevikAccessService service = this;
        new Handler(Looper.getMainLooper()).postDelayed(() -> retryDeviceSettings(service), 100L);
    }

    private static final void retryDeviceSettings(WeldevikAccessService service) {
        service.applyDeviceSettings();
    }

    private static final void resetMode(WeldevikAccessService service) {
        // Restores axis mode and the 1500 ms default delay, so fetchAxisInfo goes back to its
        // single delayed hand-on.
        service.mode = MODE_AXIS;
        service.setRetryDelay(RETRY_DELAY_MS);
    }

    @Override
    public void onEnabled() {
        WeldevikApplication.Companion companion = WeldevikApplication.Companion;
        // Auto-reconnect is on only while the default adapter is enabled and the app is not in the
        // background. startAutoConnect sets the same value again.
        companion.getBtcService().setAutoReconnect(BluetoothAdapter.getDefaultAdapter().isEnabled() && !companion.isMovedToBackground());
        startAutoConnect();
    }

    @Override
    public void onScanStarted() {
    }

    @Override
    public void onDisabled() {
        connectRequested = false;
        initialized = false;
        stopScanning();
        // Mask 1 forces keepRequest false, so a CONNECTION_LOST event is logged.
        disconnectDeviceDefault(this, false, 1, null);
    }

    @Override
    public void onScanStopped() {
    }

    @Override
    public void onConnectionReset() {
    }

    @Override
    public void onDisconnected() {
        WeldevikApplication.Companion companion = WeldevikApplication.Companion;
        companion.setAnalytics(null);
        companion.setPowerOffEnabled(false);
        // With the last device cleared, the next AUTO_CONNECT finds nothing to connect to and
        // stops scanning instead.
        companion.getPreferences().setLastDevice(null);
        initialized = false;
        connectRequested = false;
        printerColor = CameraColor.UNKNOWN.getValue();
        printerType = 0;
        companion.setBluetoothManager(null);
        DeviceEventBus.INSTANCE.postPrinterInfo(null);
    }

    @Override
    public void onDevicesListUpdated() {
    }

    /**
     * The device becomes the remembered one for AUTO_CONNECT, and the chain restarts at
     * INIT_WELDEVIK. The link report is first checked after 1 s.
     */
    @Override
    public void onDeviceConnected(BluetoothDevice device, BluetoothConnection dataService) {
        LogHub.instance.logInfo(tag + " onConnected: " + device.getAddress());
        // The device config is picked by device name before any request is sent.
        WeldevikPrinter.Companion.getInstance().load(dataService, AppUtils.INSTANCE.getDeviceConfig(device.getName()));
        Pair<String, String> connectedDevice = new Pair<>(device.getName(), device.getAddress());
        WeldevikApplication.Companion companion = WeldevikApplication.Companion;
        companion.setAnalytics(connectedDevice);
        // Setting the power-off flag lets every step after AUTO_CONNECT run.
        companion.setPowerOffEnabled(true);
        companion.setDemoMode(false);
        companion.getPreferences().setLastDevice(connectedDevice);
        pendingAction = Action.INIT_WELDEVIK;
        doAction();
        scheduleLinkReport();
    }

    @Override
    public void onScanError(ErrorCode error) {
        LogHub.instance.logInfo(tag + " onError: " + error + ", checkAndAutoConnectDevice");
        connectRequested = false;
        initialized = false;
        printerColor = CameraColor.UNKNOWN.getValue();
        printerType = 0;
        // If the power-off flag is still set, AUTO_CONNECT passes straight to INIT_WELDEVIK.
        // Otherwise a reconnect to the last device is tried.
        pendingAction = Action.AUTO_CONNECT;
        doAction();
    }

    public final BlinkPatternController getPrinterController() {
        return this.serviceLazy.getValue();
    }

    public final int getPrinterColor() {
        return this.printerColor;
    }

    public final int getRetryCount() {
        return this.retryCount;
    }

    /**
     * keepRequest false also logs a CONNECTION_LOST event. connectRequested and initialized are
     * left untouched, so callers that want a fresh connect clear those themselves, as
     * handleResponse and onDisabled do.
     */
    public final void disconnectDevice(boolean keepRequest) {
        WeldevikApplication.Companion companion = WeldevikApplication.Companion;
        companion.setPowerOffEnabled(false);
        companion.setBluetoothManager(null);
        companion.getAccelerationService().reset();
        DeviceEventBus.INSTANCE.postPrinterInfo(null);
        if (!keepRequest) {
            AnalyticsLogger.Companion.getInstance().logBtDisconnect(DisconnectReason.CONNECTION_LOST);
        }
        DisconnectListener listener = disconnectListener;
        if (listener != null) {
            listener.onDisconnected();
        }
    }

    public final void setConnectionMode(ModeSelection modeSelection) {
        // Reported by reportLink. AUTO_CONNECT overwrites it with AUTO whenever it issues a
        // connect.
        connectionMode = modeSelection;
    }

    /**
     * Takes effect at the next SET_COLOR step, which follows SET_AXIS_CONFIG only. A pattern set
     * after the chain has reached its printer-info loop is sent only when the chain restarts from
     * INIT_WELDEVIK.
     */
    public final void setColorPattern(PatternMode mode, ColorPattern pattern) {
        colorPattern = pattern;
        colorMode = mode;
    }

    public final void startAutoConnect() {
        WeldevikApplication.Companion companion = WeldevikApplication.Companion;
        companion.setDemoMode(false);
        companion.getBtcService().setAutoReconnect(BluetoothAdapter.getDefaultAdapter().isEnabled() && !companion.isMovedToBackground());
        // Registers this instance as the listener on every call, even when the guard below returns
        // early.
        companion.getBtcService().setListener(this);
        if (connectRequested || initialized) {
            return;
        }
        pendingAction = Action.AUTO_CONNECT;
        doAction();
    }

    public final void startArMode() {
        // Takes effect at the next printer-info answer, which then routes to GET_AR_INFO.
        mode = MODE_AR;
        setRetryDelay(0L);
    }

    public final void stopScanning() {
        WeldevikApplication.Companion companion = WeldevikApplication.Companion;
        // Demo mode goes on and auto-reconnect goes off before the scan is stopped.
        companion.setDemoMode(true);
        companion.getBtcService().setAutoReconnect(false);
        companion.getBtcService().stopScan();
    }

    public final void scheduleReset() {
        // The controller goes inactive at once, but mode and retryDelay change back only 200 ms
        // later. An AR poll in that window still runs and sends the inactive flag.
        getPrinterController().setActive(false);
        final WeldevikAccessService service = this;
        new Handler(Looper.getMainLooper()).postDelayed(() -> resetMode(service), 200L);
    }

    public final void setDisconnectListener(DisconnectListener listener) {
        disconnectListener = listener;
    }

    private final void fetchWeldevikInfo() {
        // First request after a connect. Its answer always reaches handleResponse with
        // GET_PRINTER_COLOR, whatever the model checks found.
        WeldevikPrinter.Companion.getInstance().requestModel(new ModelCallback() {
            @Override
            public void onCompleted(ResultCode status, ErrorDetail detail) {
                if (status == ResultCode.OK) {
                    DeviceInfo deviceInfo = WeldevikPrinter.Companion.getInstance().getModel();
                    if (deviceInfo != null) {
                        Number supportFlagsValue = deviceInfo.getSupportFlagsG();
                        if (supportFlagsValue != null) {
                            int value = supportFlagsValue.intValue();
                            // A ColorEvent is posted only when the device's support-flags value
                            // equals the stored program number.
                            if (WeldevikApplication.Companion.getPreferences().getFwUpdatedProgramNumber() == value) {
                                DeviceEventBus.INSTANCE.post(new ColorEvent(value));
                            }
                        }
                    }
                    WeldevikApplication.Companion companion = WeldevikApplication.Companion;
                    PrinterType currentType = companion.getPreferences().getCurrentPrinterType();
                    PrinterType linkType = resolveLinkType();
                    // Preferences and analytics change only when the resolved type differs from
                    // the stored one. A change from UNKNOWN also records the link version.
                    if (currentType != linkType) {
                        companion.getPreferences().setCurrentPrinterType(linkType);
                        companion.getPreferences().setConnectedPrinterType(linkType);
                        AnalyticsTracker.INSTANCE.trackPrinterType(linkType);
                        DeviceEventBus.INSTANCE.post(new LinkEvent(linkType));
                        if (currentType == PrinterType.UNKNOWN) {
                            AnalyticsTracker.INSTANCE.trackLinkVersion();
                        }
                    }
                    // For WELDEVIK_MINI_LINK2 the device id is remembered, or null if the model has
                    // not been read.
                    if (companion.getPreferences().getCurrentPrinterType() == PrinterType.WELDEVIK_MINI_LINK2) {
                        AppPreferences preferences = companion.getPreferences();
                        DeviceInfo deviceInfo2 = WeldevikPrinter.Companion.getInstance().getModel();
                        preferences.setLastConnectedLink2PrinterId(deviceInfo2 != null ? deviceInfo2.getDeviceId() : null);
                    }
                }
                handleResponse(status, detail, Action.GET_PRINTER_COLOR);
            }

            public void handleDeviceInfo(DeviceInfo model) {
                // Each model delivered is posted on the event bus and logged before onCompleted
                // runs the checks above.
                DeviceEventBus.INSTANCE.postDeviceInfo(model);
                LogHub.instance.logInfo("weldevikInfo : " + model);
            }

            @Override
            public void onStarted(Object task) {
            }

            public void onStarted() {
            }

            @Override
            public void onModel(Object model) {
                handleDeviceInfo((DeviceInfo) model);
            }
        });
    }

    private final void fetchPrinterColor() {
        WeldevikPrinter.Companion.getInstance().getPrinterState(new ModelCallback() {
            @Override
            public void onCompleted(ResultCode status, ErrorDetail detail) {
                handleResponse(status, detail, Action.SET_AXIS_CONFIG);
            }

            public void handleDeviceFlags(DeviceFlags model) {
                LogHub.instance.logInfo(tag + ": printerColor received: " + model.getCounter());
                // The counter becomes printerColor and the timeout becomes printerType. The color
                // is posted on the event bus as soon as it is read.
                printerColor = model.getCounter();
                DeviceEventBus.INSTANCE.postPrinterColor(WeldevikAccessService.this.printerColor);
                printerType = model.getTimeout();
            }

            @Override
            public void onStarted(Object task) {
            }

            public void onStarted() {
            }

            @Override
            public void onModel(Object model) {
                handleDeviceFlags((DeviceFlags) model);
            }
        });
    }

    private final void scheduleLinkReport() {
        final WeldevikAccessService service = this;
        // Checks for printer info after 1 s. reportLink reschedules itself until the info is
        // there.
        new Handler(Looper.getMainLooper()).postDelayed(() -> reportLink(service), 1000L);
    }

    public static void disconnectDeviceDefault(WeldevikAccessService weldevikAccessService, boolean keepRequest, int mask, Object unused) {
        // Bit 1 of mask forces keepRequest false whatever was passed. For example, (service, true,
        // 1, null) calls disconnectDevice(false) and logs CONNECTION_LOST, while mask 0 keeps the
        // given value. The last argument is ignored.
        if ((mask & 1) != 0) {
            keepRequest = false;
        }
        weldevikAccessService.disconnectDevice(keepRequest);
    }

    public final void setRetryDelay(long delay) {
        this.retryDelay = delay;
    }

    public final void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public static final class Companion {
        private Companion() {
        }

        public final long getDefaultRetryDelay() {
            // The value fetchAxisInfo compares retryDelay against.
            return RETRY_DELAY_MS;
        }

        public final WeldevikAccessService getInstance() {
            return INSTANCE;
        }
    }

    public interface DisconnectListener {
        void onDisconnected();
    }

    /**
     * Steps of the chain in the order they first run. After GET_PRINTER_INFO, mode picks either
     * GET_AXIS_INFO or GET_AR_INFO, and that step leads back to GET_PRINTER_INFO.
     */
    public enum Action {
        AUTO_CONNECT,
        INIT_WELDEVIK,
        GET_PRINTER_COLOR,
        SET_AXIS_CONFIG,
        SET_COLOR,
        GET_PRINTER_INFO,
        GET_AXIS_INFO,
        GET_AR_INFO
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original exception object propagates
        // unchanged. The declared RuntimeException return type only lets callers write throw
        // rethrow(e).
        throw (T) thrown;
    }
}
