/*
 * Runs a one-request task that reads or sets the auto-sleep values held in a caller-supplied
 * PrinterStatus. That status decides which request is sent and also receives the reply. It is
 * updated in place and handed to onModel, so the caller sees the new values through its own
 * reference.
 */
package weldevik.task;

import app.bluetooth.device.ModelCallback;
import app.response.DimensionsResponse;
import weldevik.enums.CommandType;
import weldevik.enums.ServiceId;
import weldevik.model.PrinterStatus;

/**
 * Reads or sets the auto-sleep setting. Payload: the CommandType byte, and for the set command
 * the four values (i16 each). The reply holds the four values, which update the status given.
 */
public final class AutoSleepTask extends WeldevikTask {
    private final PrinterStatus status;
    private final ModelCallback callback;

    public AutoSleepTask(PrinterStatus status, CommandListener listener, ModelCallback callback) {
        super(TaskType.AUTO_SLEEP, listener);
        this.status = status;
        this.callback = callback;
    }

    @Override
    public void start() {
        super.start();
        callback.onStarted(this);
        // Only SET_DEFAULT_SLEEP_SETTING sends the values, as nine bytes: the mode, then count,
        // width, height and depth, each high byte first (count 300 is 0x01, 0x2C). Any other mode
        // sends the mode byte alone.
        if (status.getMode() == CommandType.SET_DEFAULT_SLEEP_SETTING) {
            send(ServiceId.AUTO_SLEEP_SETTINGS, status.getMode().getValue(),
                    (byte) (status.getCount() >> 8), (byte) status.getCount(), (byte) (status.getWidth() >> 8), (byte) status.getWidth(),
                    (byte) (status.getHeight() >> 8), (byte) status.getHeight(), (byte) (status.getDepth() >> 8), (byte) status.getDepth());
        } else {
            send(ServiceId.AUTO_SLEEP_SETTINGS, status.getMode().getValue());
        }
    }

    @Override
    public void onResponse(byte[] byteArray) {
        if (accept(byteArray, ServiceId.AUTO_SLEEP_SETTINGS)) {
            DimensionsResponse response = new DimensionsResponse(byteArray);
            // accept has already checked the packet; this second check is on the dimensions parse,
            // and a non-OK result leaves status unchanged.
            if (response.getResult() == app.bluetooth.device.ResultCode.OK) {
                status.updateFrom(response);
                callback.onModel(status);
            } else {
                fail(response.getResult(), response.getStatus(), response.getErrorMessage());
            }
        }
        complete();
    }
}
