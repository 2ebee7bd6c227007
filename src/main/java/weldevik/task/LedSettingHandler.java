/*
 * Runs a one-request task that sends a 32-bit LED setting value and reports the mode value from
 * the reply's product info.
 */
package weldevik.task;

import app.bluetooth.device.ModelCallback;
import app.response.ProductInfoResponse;
import weldevik.enums.ServiceId;

/**
 * LED_SETTING with a value (i32); 0, the default, reads. The reply's byte goes to onModel.
 */
public final class LedSettingHandler extends WeldevikTask {
    private final ModelCallback callback;
    private final int value;

    public LedSettingHandler(CommandListener listener, ModelCallback callback, int value) {
        super(TaskType.LED_SETTING, listener);
        this.callback = callback;
        this.value = value;
    }

    /** Bit 4 of mask: value not given, so 0. A non-null marker is rejected. */
    public LedSettingHandler(CommandListener listener, ModelCallback callback, int value, int mask, Object marker) {
        // When mask has the 4 bit set, the given value is ignored and 0 is sent: mask 5 sends 0,
        // while mask 3 sends value.
        this(listener, callback, (mask & 4) != 0 ? 0 : value);
        // The check runs after the delegated constructor, so the fields are already set when a
        // non-null marker throws.
        if (marker != null) {
            throw new UnsupportedOperationException("marker");
        }
    }

    @Override
    public void start() {
        super.start();
        callback.onStarted(this);
        // The value goes out as four bytes, high byte first; 0x01020304 is sent as 01 02 03 04.
        send(ServiceId.LED_SETTING, (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value);
    }

    @Override
    public void onResponse(byte[] byteArray) {
        if (accept(byteArray, ServiceId.LED_SETTING)) {
            ProductInfoResponse response = new ProductInfoResponse(byteArray);
            if (response.getProductInfo() != null) {
                // Only the mode value is passed on, not the whole product info.
                callback.onModel(response.getProductInfo().getModeValue());
            } else {
                fail(response.getResult(), response.getStatus(), response.getErrorMessage());
            }
        }
        complete();
    }
}
