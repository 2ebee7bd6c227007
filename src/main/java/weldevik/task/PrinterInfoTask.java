/*
 * Reads function info, print history and battery level from the printer in three requests and
 * merges them into one ErrorStatus passed to the ModelCallback. start resets the status and calls
 * advance, which sends the request for the current state. onResponse parses each
 * SUPPORT_FUNCTION_INFO reply, folds its data into printerInfo, sets the next state and calls
 * advance. fail sends ordinary errors to COMPLETED, while a now-printing error saves the state and
 * parks in IDLE until restoreState resumes from it.
 */
package weldevik.task;

import kotlin.jvm.internal.Intrinsics;
import app.bluetooth.device.ModelCallback;
import app.bluetooth.device.ResultCode;
import app.response.InfoResponse;
import weldevik.enums.ErrorDetail;
import weldevik.enums.InfoType2;
import weldevik.enums.ServiceId;
import weldevik.message.ResponsePacket;
import weldevik.model.ErrorStatus;
import weldevik.request.ImageSupportRequest;

public final class PrinterInfoTask extends WeldevikTask {
    /**
     * Holds the state saved when a now-printing error interrupts the run, and restoreState resumes
     * from it. It starts as IDLE, so restoring before any such error sends nothing.
     */
    private weldevik.task.PrinterInfoTask.PrinterState previousState;
    private final ModelCallback callback;
    private weldevik.task.PrinterInfoTask.PrinterState state;
    /**
     * The object delivered to onModel. It is replaced by the function-info payload when that is
     * non-null, then updated in place with the history and battery fields.
     */
    private ErrorStatus printerInfo;

    private final void requestPrintHistory() {
        // The history query goes out as an ImageSupportRequest built with the history info type.
        weldevik.request.ImageSupportRequest request = new ImageSupportRequest(weldevik.enums.InfoType2.PRINT_HISTORY_INFO);
        this.getListener().send(request);
    }

    @Override
    protected void fail(ResultCode code, ErrorDetail detail, String message) {
        Intrinsics.checkNotNullParameter(code, "code");
        // Saving the state before switching to IDLE is what lets restoreState send the interrupted
        // request again.
        if (detail == ErrorDetail.NOW_PRINTING_ERROR) {
            this.previousState = this.state;
            this.callback.onCancelled();
            this.state = weldevik.task.PrinterInfoTask.PrinterState.IDLE;
        } else {
            this.state = weldevik.task.PrinterInfoTask.PrinterState.COMPLETED;
        }

        super.fail(code, detail, message);
    }

    @Override
    public void onConnectionLost() {
        this.fail(ResultCode.CONNECTION_LOSE, null, null);
        // For these codes fail picks COMPLETED, so advance reports the failure to the listener at
        // once.
        this.advance();
    }

    @Override
    public void onTimeout() {
        this.fail(ResultCode.OPERATION_TIMEOUT, null, null);
        this.advance();
    }

    @Override
    public void onResponse(byte[] byteArray) {
        Intrinsics.checkNotNullParameter(byteArray, "byteArray");
        ResponsePacket response = new ResponsePacket(byteArray);
        if (response.getResult() == ResultCode.OK) {
            ServiceId serviceId = response.getServiceId();
            switch (serviceId) {
                case SUPPORT_FUNCTION_INFO:
                    {
                        InfoResponse infoResponse = new InfoResponse(byteArray);
                        // The reply's info type chooses the branch regardless of the current
                        // state, so it is the order of the requests that keeps the merge in
                        // sequence.
                        if (infoResponse.getResult() == ResultCode.OK && infoResponse.getInfoType() == InfoType2.PRINTER_FUNCTION_INFO) {
                            ErrorStatus functionInfo = infoResponse.getPrinterInfo();
                            if (functionInfo != null) {
                                // A null payload keeps the empty ErrorStatus from the constructor,
                                // which the later steps still fill.
                                this.printerInfo = functionInfo;
                            }

                            this.state = weldevik.task.PrinterInfoTask.PrinterState.PRINTER_HISTORY;
                        } else if (infoResponse.getResult() == ResultCode.OK && infoResponse.getInfoType() == InfoType2.PRINT_HISTORY_INFO) {
                            ErrorStatus historyInfo = infoResponse.getPrinterInfo();
                            if (historyInfo != null) {
                                // Only delay and limit are taken from the history payload.
                                this.printerInfo.setDelay(historyInfo.getDelay());
                                this.printerInfo.setLimit(historyInfo.getLimit());
                            }

                            this.state = weldevik.task.PrinterInfoTask.PrinterState.BATTERY_STATUS;
                        } else {
                            if (infoResponse.getResult() == ResultCode.OK && infoResponse.getInfoType() == InfoType2.BATTERY_INFO) {
                                InfoResponse.BatteryInfo batteryInfo = infoResponse.getBatteryInfo();
                                if (batteryInfo != null) {
                                    this.printerInfo.setPercent(batteryInfo.getPercent());
                                }

                                this.state = weldevik.task.PrinterInfoTask.PrinterState.COMPLETED;
                            } else {
                                // Non-OK results and unexpected info types both fail with the
                                // reply's status and message.
                                this.fail(ResultCode.WELDEVIK_ERROR, infoResponse.getStatus(), infoResponse.getErrorMessage());
                            }
                        }
                        break;
                    }
                default:
                    {
                        // Any other service id is unexpected here. The message names the current
                        // state and the id that was received.
                        String message = "Current state: " + this.state + " received sid: " + response.getServiceId();
                        this.fail(ResultCode.WELDEVIK_ERROR, null, message);
                    }
            }
        } else {
            this.fail(ResultCode.INVALID_RESPONSE, response.getStatus(), response.getErrorMessage());
        }

        // Runs after every branch, including failures, so a COMPLETED state reports at once.
        this.advance();
    }

    @Override
    public void start() {
        super.start();
        this.setStatus(ResultCode.OK);
        this.state = weldevik.task.PrinterInfoTask.PrinterState.PRINTER_STATUS;
        this.callback.onStarted((WeldevikTask) this);
        this.advance();
    }

    /**
     * Sends the request for the current state, or in COMPLETED reports: onModel only while the
     * status is OK, then onComplete with the status and no detail.
     */
    private final void advance() {
        weldevik.task.PrinterInfoTask.PrinterState currentState = state;
        switch (currentState) {
            case BATTERY_STATUS:
                {
                    this.requestBatteryInfo();
                    break;
                }
            case PRINTER_STATUS:
                {
                    this.requestPrinterFunctionInfo();
                    break;
                }
            case COMPLETED:
                {
                    if (this.getStatus() == ResultCode.OK) {
                        this.callback.onModel(this.printerInfo);
                    }
                    this.getListener().onComplete(this.getStatus(), null);
                    break;
                }
            case PRINTER_HISTORY:
                {
                    this.requestPrintHistory();
                    break;
                }
            case IDLE:
                {
                    break;
                }
        }
    }

    /**
     * Clears the failure that fail recorded and resends the interrupted step. For example, after a
     * now-printing error during PRINTER_HISTORY, it sends the history request again and the run
     * continues to battery and completion.
     */
    public final void restoreState() {
        this.setStatus(ResultCode.OK);
        this.setErrorDetail(null);
        this.state = this.previousState;
        this.advance();
    }

    public PrinterInfoTask(CommandListener listener, ModelCallback callback) {
        super(TaskType.PRINTER_INFO, listener);
        Intrinsics.checkNotNullParameter(listener, "listener");
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.callback = callback;
        this.previousState = weldevik.task.PrinterInfoTask.PrinterState.IDLE;
        this.state = weldevik.task.PrinterInfoTask.PrinterState.PRINTER_STATUS;
        this.printerInfo = new ErrorStatus();
    }

    /**
     * The first three constants follow the order in which the requests are sent. IDLE is entered
     * only through a now-printing error in fail.
     */
    enum PrinterState {
        PRINTER_STATUS,
        PRINTER_HISTORY,
        BATTERY_STATUS,
        COMPLETED,
        IDLE
    }
}
