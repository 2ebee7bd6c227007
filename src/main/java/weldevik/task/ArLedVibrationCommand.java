/*
 * Runs a one-request task that sends the AR flag and the pattern byte, then passes the product
 * info parsed from the reply to the callback.
 */
package weldevik.task;

import app.bluetooth.device.ModelCallback;
import app.response.ProductInfoResponse;
import weldevik.enums.ServiceId;

/** Sends the AR flag and LED/vibration pattern byte; the reply's mode byte goes to onModel. */
public final class ArLedVibrationCommand extends WeldevikTask {
    private final boolean active;
    private final byte pattern;
    private final ModelCallback callback;

    public ArLedVibrationCommand(CommandListener listener, boolean active, byte pattern, ModelCallback callback) {
        super(TaskType.AR_LED_VIBRATION, listener);
        this.active = active;
        this.pattern = pattern;
        this.callback = callback;
    }

    @Override
    public void start() {
        super.start();
        callback.onStarted(this);
        // The payload is two bytes: 1 or 0 for active, then pattern as given.
        send(ServiceId.AR_LED_VIBRATION_SETTINGS, (byte) (active ? 1 : 0), pattern);
    }

    @Override
    public void onResponse(byte[] byteArray) {
        if (accept(byteArray, ServiceId.AR_LED_VIBRATION_SETTINGS)) {
            ProductInfoResponse response = new ProductInfoResponse(byteArray);
            // A missing product info counts as a failed parse, so the response's own result,
            // status and message are recorded.
            if (response.getProductInfo() != null) {
                callback.onModel(response.getProductInfo());
            } else {
                fail(response.getResult(), response.getStatus(), response.getErrorMessage());
            }
        }
        // Every reply ends the task; complete reports OK or whatever failure accept or the branch
        // above recorded.
        complete();
    }
}
