/*
 * Runs a one-request task that starts printing and reports progress only at its two end points.
 */
package weldevik.task;

import app.bluetooth.device.TaskCallback;
import weldevik.enums.ServiceId;

/** Prints the image downloaded before (PRINT_IMAGE, empty payload); the reply acknowledges. */
public final class PrintImageHandler extends WeldevikTask {
    private final TaskCallback callback;

    public PrintImageHandler(TaskCallback callback, CommandListener listener) {
        super(TaskType.PRINT_IMAGE, listener);
        this.callback = callback;
    }

    @Override
    public void start() {
        super.start();
        callback.onStarted(this);
        // 0 is reported before the request goes out, and 100 only when the reply is accepted, so a
        // failed print stays at 0.
        callback.onProgressValue(0);
        send(ServiceId.PRINT_IMAGE);
    }

    @Override
    public void onResponse(byte[] byteArray) {
        if (accept(byteArray, ServiceId.PRINT_IMAGE)) {
            callback.onProgressValue(100);
        }
        complete();
    }
}
