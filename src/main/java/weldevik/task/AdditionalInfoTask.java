/*
 * Reads voltage data and then color data from the printer into one DeviceFlags holder, and hands
 * that holder to the ModelCallback. start resets the status to OK and calls advance, which sends
 * the request for the current state. Each reply arrives in onResponse, which parses it, updates
 * infoHolder, sets the next state and calls advance again. Connection loss, timeouts and bad
 * replies go through fail, which picks COMPLETED or IDLE before advance runs.
 */
package weldevik.task;

import kotlin.jvm.internal.Intrinsics;
import app.bluetooth.device.ModelCallback;
import app.bluetooth.device.ResultCode;
import app.response.DeviceInfoResponse;
import weldevik.enums.DeviceInfoType;
import weldevik.enums.ErrorDetail;
import weldevik.enums.ServiceId;
import weldevik.message.ResponsePacket;
import weldevik.model.DeviceFlags;
import weldevik.request.DeviceInfoRequest;

public final class AdditionalInfoTask extends WeldevikTask {
    /**
     * Receives the interrupted state when fail sees NOW_PRINTING_ERROR. It starts as IDLE.
     */
    private weldevik.task.AdditionalInfoTask.InfoState previousState;
    private final ModelCallback callback;
    /**
     * Drives advance: VOLTAGE_INFO and COLOR_INFO send a request, COMPLETED reports, and IDLE
     * waits without sending.
     */
    private weldevik.task.AdditionalInfoTask.InfoState state;
    /**
     * Created once in the constructor and never replaced, so a second start writes into the same
     * object rather than a fresh one.
     */
    private DeviceFlags infoHolder;

    private final void requestVoltageInfo() {
        weldevik.request.DeviceInfoRequest request = new weldevik.request.DeviceInfoRequest(weldevik.enums.DeviceInfoType.VOLTAGE_INFO);
        this.getListener().send(request);
    }

    private final void requestColorInfo() {
        weldevik.request.DeviceInfoRequest request = new weldevik.request.DeviceInfoRequest(weldevik.enums.DeviceInfoType.COLOR_INFO);
        this.getListener().send(request);
    }

    /**
     * Acts on the current state and returns without changing it, so every caller sets state first.
     * In COMPLETED, onModel gets the holder only while the status is still OK; onComplete then
     * gets the status in either case.
     */
    private final void advance() {
        weldevik.task.AdditionalInfoTask.InfoState currentState = state;
        switch (currentState) {
            case VOLTAGE_INFO:
                {
                    this.requestVoltageInfo();
                    break;
                }
            case IDLE:
                {
                    break;
                }
            case COMPLETED:
                {
                    if (this.getStatus() == ResultCode.OK) {
                        this.callback.onModel(this.infoHolder);
                    }
                    this.getListener().onComplete(this.getStatus(), null);
                    break;
                }
            case COLOR_INFO:
                {
                    this.requestColorInfo();
                    break;
                }
        }
    }

    @Override
    protected void fail(ResultCode code, ErrorDetail detail, String message) {
        Intrinsics.checkNotNullParameter(code, "code");
        // A now-printing error remembers where the task was and parks it in IDLE, so the following
        // advance sends nothing and reports nothing. Any other error goes to COMPLETED, so advance
        // reports it.
        if (detail == ErrorDetail.NOW_PRINTING_ERROR) {
            this.previousState = this.state;
            this.callback.onCancelled();
            this.state = weldevik.task.AdditionalInfoTask.InfoState.IDLE;
        } else {
            this.state = weldevik.task.AdditionalInfoTask.InfoState.COMPLETED;
        }

        super.fail(code, detail, message);
    }

    @Override
    public void onConnectionLost() {
        // Each transport failure sets its result code through fail and then runs advance. For
        // these codes advance reaches COMPLETED and reports to the listener.
        this.fail(ResultCode.CONNECTION_LOSE, null, null);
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
                case ADDITIONAL_PRINTER_INFO:
                    {
                        DeviceInfoResponse deviceInfoResponse = new DeviceInfoResponse(byteArray);
                        // The reply's info type chooses the branch, not the current state. An OK
                        // voltage reply moves on to COLOR_INFO and an OK color reply to COMPLETED.
                        // A null payload skips the holder update but still advances.
                        if (deviceInfoResponse.getResult() == ResultCode.OK && deviceInfoResponse.getInfoType() == DeviceInfoType.VOLTAGE_INFO) {
                            DeviceInfoResponse.VoltageInfo voltageInfo = deviceInfoResponse.getVoltageInfo();
                            if (voltageInfo != null) {
                                this.infoHolder.updateFromPair(voltageInfo);
                            }

                            this.state = weldevik.task.AdditionalInfoTask.InfoState.COLOR_INFO;
                        } else if (deviceInfoResponse.getResult() == ResultCode.OK && deviceInfoResponse.getInfoType() == DeviceInfoType.COLOR_INFO) {
                            DeviceInfoResponse.ColorInfo colorInfo = deviceInfoResponse.getColorInfo();
                            if (colorInfo != null) {
                                this.infoHolder.updateFromInfo(colorInfo);
                            }

                            this.state = weldevik.task.AdditionalInfoTask.InfoState.COMPLETED;
                        } else {
                            // A non-OK result, or an OK reply of another info type, fails with the
                            // reply's own status as the detail.
                            this.fail(ResultCode.WELDEVIK_ERROR, deviceInfoResponse.getStatus(), deviceInfoResponse.getErrorMessage());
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
            // The outer packet's own result was not OK, so its status and message are passed on
            // with INVALID_RESPONSE.
            this.fail(ResultCode.INVALID_RESPONSE, response.getStatus(), response.getErrorMessage());
        }

        // Runs after every branch, so the state set above, or the one fail chose, is acted on at
        // once.
        this.advance();
    }

    @Override
    public void start() {
        super.start();
        // Reset before the first request, so COMPLETED delivers the model unless the status turns
        // non-OK during the run.
        this.setStatus(ResultCode.OK);
        this.state = weldevik.task.AdditionalInfoTask.InfoState.VOLTAGE_INFO;
        this.callback.onStarted((WeldevikTask) this);
        this.advance();
    }

    public AdditionalInfoTask(CommandListener listener, ModelCallback callback) {
        super(TaskType.PRINTER_INFO_ADITIONAL, listener);
        Intrinsics.checkNotNullParameter(listener, "listener");
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.callback = callback;
        this.previousState = weldevik.task.AdditionalInfoTask.InfoState.IDLE;
        this.state = weldevik.task.AdditionalInfoTask.InfoState.VOLTAGE_INFO;
        this.infoHolder = new DeviceFlags();
    }

    /**
     * The first two constants follow the order in which the requests are sent. IDLE is entered
     * only through a now-printing error in fail.
     */
    enum InfoState {
        VOLTAGE_INFO,
        COLOR_INFO,
        COMPLETED,
        IDLE
    }
}
