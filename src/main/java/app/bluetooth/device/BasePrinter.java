/*
 * Runs one printer command task at a time over a BluetoothConnection. load attaches the connection
 * and counters and registers this object as its listener. Each request checks readiness, installs
 * a task and calls setPending, which records the callback, marks the printer busy and starts the
 * task. Tasks get this object as their CommandListener: send writes a packet and arms a timeout,
 * onData cancels it and hands the reply to the task, and onComplete clears task and busy flag
 * before reporting. onError marks the connection lost until load runs again.
 */
package app.bluetooth.device;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import android.os.Handler;
import android.os.Looper;

import app.log.LogHub;

import weldevik.message.CommandPacket;
import weldevik.message.ResponsePacket;
import weldevik.model.CounterSet;
import weldevik.model.DeviceInfo;
import weldevik.task.CommandListener;
import weldevik.task.ImageTransferTask;
import weldevik.task.WeldevikInfoHandler;
import weldevik.task.WeldevikTask;
import weldevik.task.PrintImageHandler;
import weldevik.task.PrinterInfoTask;
import weldevik.task.TaskType;

import weldevik.enums.DensityMode;
import weldevik.enums.ErrorDetail;
import weldevik.enums.PrintMode;

import java.io.IOException;

public abstract class BasePrinter implements ConnectionListener, CommandListener {

    public static final Companion Companion = new Companion(null);

    /**
     * True from setPending until onComplete; while set, checkReadiness answers CONCURRENT_REQUEST.
     * onError does not clear it.
     */
    private boolean busy;

    /**
     * Task that receives replies, timeouts and connection loss; null before the first request and
     * after each onComplete.
     */
    private WeldevikTask currentTask;

    private CounterSet clientInfo;

    /**
     * Set by onError and cleared only by load; while set, every readiness check fails with
     * CONNECTION_LOSE.
     */
    private boolean connectionLost;

    private ResultCallback listener;

    /**
     * Written only through setCurrentModel when requestModel's task delivers a model; while null,
     * film count and print requests answer NOT_INITIALIZE.
     */
    private DeviceInfo model;

    private BluetoothConnection transport;

    /**
     * Cleared by send and set by onData, so the timeout can tell whether any reply arrived for the
     * last packet.
     */
    private boolean responded;

    // Marks the request as timed out and notifies the task when no response arrived
    private final Runnable timeoutTask= new Runnable() {
        @Override
        public final void run() {
            // Set first so that a reply arriving after this point is logged by onData but not
            // passed to the task.
            BasePrinter.setTimedOut(BasePrinter.this, true);
            // A reply already recorded by onData suppresses the timeout notice even if this
            // runnable was not removed in time.
            if (!BasePrinter.isResponded(BasePrinter.this)) {
                WeldevikTask weldevikTask = BasePrinter.this.getCurrentTask();
                if (weldevikTask != null) {
                    weldevikTask.onTimeout();
                }
            }
        }
    };

    /**
     * Bound to the main looper, so timeouts run on the main thread while onData runs on the
     * connection's reader thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private boolean timedOut;

    /**
     * Delay in milliseconds before an unanswered packet times out, 15 s, shared by all printers.
     */
    private static long timeoutMillis = 15000;

    /**
     * Lets subclasses install a task; it must be set before setPending, which starts currentTask.
     */
    public final void setCurrentTask(WeldevikTask task) {
        currentTask = task;
    }

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    /**
     * Default-argument bridge: bit value 4 in mask marks option2 as omitted and replaces it with
     * DensityMode.NONE, so mask 4 prints with NONE and mask 0 keeps the given density; any
     * non-null marker is rejected.
     */
    public static  void print(BasePrinter printer, byte[] image, PrintMode option, DensityMode option2,
                              TaskCallback callback, int mask, Object marker) {
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: sendPrintImage");
        }
        if ((mask & 4) != 0) {
            option2 = DensityMode.NONE;
        }
        printer.sendPrintImage(image, option, option2, callback);
    }

    /**
     * Called by BluetoothConnection just before each write and, in onDisconnected, after a
     * successful flush; neither needs work here.
     */
    @Override
    public  void onConnected() {
    }

    @Override
    public  void onDisconnected() {
    }


    /**
     * Tells the current task first, then sets connectionLost; busy is left as is, since only
     * onComplete clears it.
     */
    @Override
    public void onError(ErrorCode errorCode) {
        Intrinsics.checkNotNullParameter(errorCode, "error");
        LogHub logHub = LogHub.instance;
        logHub.logError("Error: " + errorCode.name());
        WeldevikTask weldevikTask = currentTask;
        if (weldevikTask != null) {
            weldevikTask.onConnectionLost();
        }
        connectionLost = true;
    }

    /**
     * Runs on the reader thread with one reassembled packet. responded is set even after a
     * timeout, but the task only sees replies that arrive before the timeout fired; removing the
     * handler's callbacks cancels that timeout.
     */
    @Override
    public void onData(byte[] data) throws IOException {
        Intrinsics.checkNotNullParameter(data, "byteArray");
        LogHub.instance.logInfo(new ResponsePacket(data).toString());
        responded = true;
        if (!timedOut) {
            handler.removeCallbacksAndMessages(null);
            WeldevikTask weldevikTask = currentTask;
            if (weldevikTask != null) {
                weldevikTask.onResponse(data);
            }
        }
    }

    /**
     * Must run before requests: it resets the lost-connection flag and registers this printer so
     * BluetoothConnection forwards data and errors here.
     */
    public final void load(BluetoothConnection connection, CounterSet counterSet) {
        Intrinsics.checkNotNullParameter(connection, "dataService");
        Intrinsics.checkNotNullParameter(counterSet, "weldevikClientInfo");
        transport = connection;
        clientInfo = counterSet;
        connectionLost = false;
        if (connection != null) {
            connection.setCallback(this);
        }
    }

    /**
     * Logs the task type, or null when no task is set, with status and detail. Task and busy flag
     * are cleared before the callback runs, so the callback can start the next request directly.
     */
    @Override
    public void onComplete(ResultCode resultCode, ErrorDetail errorDetail) {
        Intrinsics.checkNotNullParameter(resultCode, "status");
        LogHub logHub = LogHub.instance;
        StringBuilder sb = new StringBuilder();
        sb.append("Task[");
        WeldevikTask weldevikTask = currentTask;
        String name = null;
        TaskType taskType;
        if (weldevikTask != null && (taskType = weldevikTask.getTaskType()) != null) {
            name = taskType.name();
        }
        sb.append(name).append("] ");
        sb.append("Completed, status:[");
        sb.append(resultCode.name());
        sb.append("], weldevikError:[");
        sb.append(errorDetail);
        sb.append(']');
        logHub.logInfo(sb.toString());
        currentTask = null;
        busy = false;
        ResultCallback resultCallback = listener;
        if (resultCallback != null) {
            resultCallback.onCompleted(resultCode, errorDetail);
        }
    }


    /**
     * Resets timedOut and responded before posting the timeout and writing, so flags left from the
     * previous packet don't affect this one.
     */
    @Override
    public void send(CommandPacket packet) {
        Intrinsics.checkNotNullParameter(packet, "request");
        byte[] buf = packet.toBytes();
        LogHub.instance.logInfo(packet.describe(buf));
        timedOut = false;
        responded = false;
        handler.postDelayed(timeoutTask, timeoutMillis);
        if (transport != null) {
            transport.send(buf);
        }
    }

    /**
     * True only when the connection is not lost and no task is running; otherwise the reason goes
     * to the callback with a null detail, a lost connection taking priority over a busy printer.
     */
    protected final boolean checkReadiness(ResultCallback resultCallback) {
        Intrinsics.checkNotNullParameter(resultCallback, "callback");
        if (connectionLost) {
            resultCallback.onCompleted(ResultCode.CONNECTION_LOSE, null);
            return false;
        } else if (busy) {
            resultCallback.onCompleted(ResultCode.CONCURRENT_REQUEST, null);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Callers set currentTask first, since this starts whatever task is installed; the callback
     * becomes the target of onComplete.
     */
    protected final void setPending(ResultCallback resultCallback) {
        Intrinsics.checkNotNullParameter(resultCallback, "callback");
        listener = resultCallback;
        busy = true;
        WeldevikTask weldevikTask = currentTask;
        if (weldevikTask != null) {
            weldevikTask.start();
        }
    }

    public final void requestInfo(ModelCallback modelCallback) {
        Intrinsics.checkNotNullParameter(modelCallback, "callback");
        if (checkReadiness(modelCallback)) {
            currentTask = new PrinterInfoTask(this, modelCallback);
            setPending(modelCallback);
        }
    }

    /**
     * Wraps the callback so a fetched DeviceInfo is stored as the current model before it is
     * forwarded; cancellation from the task is not forwarded.
     */
    public final void requestModel(ModelCallback modelCallback) {
        Intrinsics.checkNotNullParameter(modelCallback, "callback");
        if (checkReadiness(modelCallback)) {
            listener = modelCallback;
            currentTask = new WeldevikInfoHandler(this, new ModelCallback() {
                @Override
                public void onCancelled() {
                }

                @Override
                public void onModel(Object model) {
                    handleModel((DeviceInfo)model);
                }

                public void handleStarted(WeldevikInfoHandler weldevikInfoHandler) {
                    Intrinsics.checkNotNullParameter(weldevikInfoHandler, "task");
                }

                public void handleModel(DeviceInfo device) {
                    Intrinsics.checkNotNullParameter(device, "model");
                    BasePrinter.setCurrentModel(BasePrinter.this,device);
                    modelCallback.onModel(device);
                }

                @Override
                public void onStarted(Object weldevikInfoHandler) {
                    handleStarted((WeldevikInfoHandler) weldevikInfoHandler);
                }

                @Override
                public void onCompleted(ResultCode resultCode, ErrorDetail errorDetail) {
                    Intrinsics.checkNotNullParameter(resultCode, "status");
                    modelCallback.onCompleted(resultCode, errorDetail);
                }
            });
            setPending(modelCallback);
        }
    }

    /**
     * Checks run in order connection lost, busy, then model missing, so each call gets a single
     * result code.
     */
    public final void requestFilmCount(TaskCallback callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        if (checkReadiness(callback)) {
            if (model == null) {
                callback.onCompleted(ResultCode.NOT_INITIALIZE, null);
                return;
            }
            currentTask = new PrintImageHandler(callback, this);
            setPending(callback);
        }
    }

    public final void sendPrintImage(byte[] image, PrintMode option, DensityMode option2, TaskCallback callback) {
        Intrinsics.checkNotNullParameter(image, "image");
        Intrinsics.checkNotNullParameter(option, "option");
        Intrinsics.checkNotNullParameter(option2, "option2");
        Intrinsics.checkNotNullParameter(callback, "callback");
        if (checkReadiness(callback)) {
            if (model == null) {
                callback.onCompleted(ResultCode.NOT_INITIALIZE, null);
                return;
            }
            DeviceInfo deviceInfo = model;
            if (deviceInfo == null) {
                Intrinsics.throwNpe();
            }
            CounterSet clientInfo = this.clientInfo;
            if (clientInfo == null) {
                Intrinsics.throwNpe();
            }
            this.currentTask = new ImageTransferTask(image, option, option2, deviceInfo, clientInfo, callback, (CommandListener) this);
            setPending(callback);
        }
    }

    public final WeldevikTask getCurrentTask() {
        return currentTask;
    }

    protected final CounterSet getClientInfo() {
        return clientInfo;
    }

    public final DeviceInfo getModel() {
        return model;
    }

    public final boolean isBusy() {
        return busy;
    }

    public static final boolean isResponded(BasePrinter printer) {
        return printer.responded;
    }

    public static final void setCurrentModel(BasePrinter printer, DeviceInfo model) {
        printer.model = model;
    }

    public static final void setTimedOut(BasePrinter printer, boolean timedOut) {
        printer.timedOut = timedOut;
    }
}
