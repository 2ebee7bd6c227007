package weldevik.task;

import app.bluetooth.device.ResultCode;
import app.log.LogHub;
import weldevik.enums.ErrorDetail;
import weldevik.enums.InfoType2;
import weldevik.enums.ServiceId;
import weldevik.message.CommandPacket;
import weldevik.message.ResponsePacket;
import weldevik.model.CounterSet;
import weldevik.model.DeviceInfo;
import weldevik.request.ImageSupportRequest;

/**
 * One request sequence run by BasePrinter, which passes it each reply, timeout and connection
 * loss. A task sends through getListener().send and ends with getListener().onComplete.
 */
public abstract class WeldevikTask {
    private final TaskType taskType;
    private final CommandListener listener;
    private ResultCode status = ResultCode.OK;
    private ErrorDetail errorDetail;
    private boolean cancelled;

    protected WeldevikTask(TaskType taskType, CommandListener listener) {
        this.taskType = taskType;
        this.listener = listener;
    }

    public void start() {
    }

    public void cancel() {
        cancelled = true;
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    public final void setCancelled2(boolean cancelled) {
        this.cancelled = cancelled;
    }

    /** Records the failure; the task itself decides when to report it. */
    protected void fail(ResultCode code, ErrorDetail detail, String message) {
        status = code;
        errorDetail = detail;
        LogHub.instance.logError("Task[" + taskType + "] failed: " + code + " (" + detail + ") " + (message != null ? message : ""));
    }

    public abstract void onResponse(byte[] byteArray);

    public void onTimeout() {
        fail(ResultCode.OPERATION_TIMEOUT, null, null);
        complete();
    }

    public void onConnectionLost() {
        fail(ResultCode.CONNECTION_LOSE, null, null);
        complete();
    }

    protected final void complete() {
        listener.onComplete(status, errorDetail);
    }

    /**
     * For single-request tasks: true when the reply is well formed, OK and answers expected;
     * otherwise the failure is recorded and false returned.
     */
    protected final boolean accept(byte[] byteArray, ServiceId expected) {
        ResponsePacket response = new ResponsePacket(byteArray);
        if (response.getResult() != ResultCode.OK) {
            fail(response.getResult() == ResultCode.WELDEVIK_ERROR ? ResultCode.WELDEVIK_ERROR : ResultCode.INVALID_RESPONSE,
                    response.getStatus(), response.getErrorMessage());
            return false;
        }
        if (response.getServiceId() != expected) {
            fail(ResultCode.WELDEVIK_ERROR, null, "expected sid " + expected + ", received " + response.getServiceId());
            return false;
        }
        return true;
    }

    protected final void requestBatteryInfo() {
        listener.send(new ImageSupportRequest(InfoType2.BATTERY_INFO));
    }

    protected final void requestPrinterFunctionInfo() {
        listener.send(new ImageSupportRequest(InfoType2.PRINTER_FUNCTION_INFO));
    }

    /**
     * APP_UPDATE_REQUIRED when the printer reports any of the seven info versions above the one
     * this app supports (CounterSet, in the same order); unknown versions are not compared.
     */
    protected final ResultCode checkSupport(DeviceInfo info, CounterSet client) {
        Integer[] device = {info.getDeviceInfoVersion(), info.getSupportImgInfoVersion(), info.getBatteryVersion(),
                info.getPrinterFuncInfoVersion(), info.getPrinterHistoryInfoVersion(), info.getCameraFuncInfoVersion(),
                info.getCameraHistoryInfoVersion()};
        int[] supported = {client.getJobsPrinted(), client.getPagesPrinted(), client.getErrors(), client.getWarnings(),
                client.getResets(), client.getJobsTotal(), client.getPagesTotal()};
        for (int i = 0; i < device.length; i++) {
            if (device[i] != null && device[i] > supported[i]) {
                return ResultCode.APP_UPDATE_REQUIRED;
            }
        }
        return ResultCode.OK;
    }

    public final CommandListener getListener() {
        return listener;
    }

    public final TaskType getTaskType() {
        return taskType;
    }

    public final ResultCode getStatus() {
        return status;
    }

    public final void setStatus(ResultCode status) {
        this.status = status;
    }

    public final ErrorDetail getErrorDetail() {
        return errorDetail;
    }

    public final void setErrorDetail(ErrorDetail errorDetail) {
        this.errorDetail = errorDetail;
    }

    /** Sends a request with no dedicated class. */
    protected final void send(ServiceId serviceId, byte... payload) {
        listener.send(new CommandPacket(serviceId, payload));
    }
}
