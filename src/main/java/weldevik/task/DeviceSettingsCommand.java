/*
 * Runs a one-request task that sends two flags as bytes of 1 or 0 and treats the reply as a bare
 * acknowledgement.
 */
package weldevik.task;

import app.bluetooth.device.ResultCallback;
import weldevik.enums.ServiceId;

/** Sends the two device flags (acceleration linkage, power-off); the reply is an acknowledgement. */
public final class DeviceSettingsCommand extends WeldevikTask {
    private final boolean first;
    private final boolean second;

    public DeviceSettingsCommand(boolean first, boolean second, CommandListener listener, ResultCallback callback) {
        super(TaskType.DEVICE_SETTINGS, listener);
        this.first = first;
        this.second = second;
    }

    @Override
    public void start() {
        super.start();
        send(ServiceId.DEVICE_SETTINGS, (byte) (first ? 1 : 0), (byte) (second ? 1 : 0));
    }

    @Override
    public void onResponse(byte[] byteArray) {
        // The boolean from accept is not needed here: a bad or mismatched reply has already been
        // recorded as the task's status, which complete then reports.
        accept(byteArray, ServiceId.DEVICE_SETTINGS);
        complete();
    }
}
