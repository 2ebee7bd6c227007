/*
 * Runs a one-request task that sends XYZ_AXIS_INFO with an empty payload and delivers the parsed
 * reading as a new PowerInfo.
 */
package weldevik.task;

import app.bluetooth.device.ModelCallback;
import app.response.SensorReadingResponse;
import weldevik.enums.ServiceId;
import weldevik.model.PowerInfo;

/** Reads the three axis values and the flag byte (XYZ_AXIS_INFO) into a PowerInfo. */
public final class AxisInfoTask extends WeldevikTask {
    private final ModelCallback callback;

    public AxisInfoTask(CommandListener listener, ModelCallback callback) {
        super(TaskType.XYZ_AXIS_INFO, listener);
        this.callback = callback;
    }

    @Override
    public void start() {
        super.start();
        callback.onStarted(this);
        send(ServiceId.XYZ_AXIS_INFO);
    }

    @Override
    public void onResponse(byte[] byteArray) {
        if (accept(byteArray, ServiceId.XYZ_AXIS_INFO)) {
            SensorReadingResponse response = new SensorReadingResponse(byteArray);
            // A null first value is taken as an unparsed reply, so the response's result, status
            // and message are recorded instead of calling onModel.
            if (response.getFirstValue() != null) {
                PowerInfo info = new PowerInfo();
                info.updateFromResponse(response);
                callback.onModel(info);
            } else {
                fail(response.getResult(), response.getStatus(), response.getErrorMessage());
            }
        }
        // Completes after every reply, with OK only when accept and the parse both succeeded.
        complete();
    }
}
