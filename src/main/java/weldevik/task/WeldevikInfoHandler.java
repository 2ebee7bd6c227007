/*
 * Runs a chain of eight requests that fill one shared DeviceInfo, with one request in flight at a
 * time. step selects both the request sendStep sends and the reply onResponse expects, and it
 * advances only after a reply is handled. Any rejected reply completes the task at once, with the
 * failure recorded and no call to onModel.
 */
package weldevik.task;

import app.bluetooth.device.ModelCallback;
import app.bluetooth.device.ResultCode;
import app.response.InfoResponse;
import app.response.LabelResponse;
import app.response.VersionResponse;
import weldevik.enums.InfoType2;
import weldevik.enums.LabelType;
import weldevik.enums.ServiceId;
import weldevik.model.DeviceInfo;
import weldevik.request.ImageSupportRequest;

/**
 * Reads the printer's identity into one DeviceInfo: the six DEVICE_INFO strings, then the
 * support-function byte and versions, then the image support info (support flags A-F). The
 * DeviceInfo goes to onModel only when every step was OK.
 */
public final class WeldevikInfoHandler extends WeldevikTask {
    /**
     * This order sets step numbers 0-5 and the selector byte sent with each DEVICE_INFO request.
     */
    private static final LabelType[] LABELS = {LabelType.MANUFACTURER_NAME, LabelType.MODEL_NUMBER, LabelType.SERIAL_NUMBER,
            LabelType.HW_REVISION, LabelType.FW_REVISION, LabelType.SW_REVISION};
    private final ModelCallback callback;
    private final DeviceInfo info = new DeviceInfo();
    /** 0-5: label strings, 6: versions, 7: image support. */
    private int step;

    public WeldevikInfoHandler(CommandListener listener, ModelCallback callback) {
        super(TaskType.WELDEVIK_INFO, listener);
        this.callback = callback;
    }

    @Override
    public void start() {
        super.start();
        callback.onStarted(this);
        // Resets step so that a restarted task begins again from the first label.
        step = 0;
        sendStep();
    }

    private void sendStep() {
        if (step < LABELS.length) {
            send(ServiceId.DEVICE_INFO, LABELS[step].getValue());
        } else if (step == LABELS.length) {
            send(ServiceId.SUPPORT_FUNCTION_AND_VERSION_INFO);
        } else {
            getListener().send(new ImageSupportRequest(InfoType2.IMAGE_SUPPORT_INFO));
        }
    }

    @Override
    public void onResponse(byte[] byteArray) {
        // This must map step to the same service as sendStep, or accept fails every reply with a
        // service mismatch.
        ServiceId expected = step < LABELS.length ? ServiceId.DEVICE_INFO
                : step == LABELS.length ? ServiceId.SUPPORT_FUNCTION_AND_VERSION_INFO : ServiceId.SUPPORT_FUNCTION_INFO;
        if (!accept(byteArray, expected)) {
            complete();
            return;
        }
        if (step < LABELS.length) {
            LabelResponse label = new LabelResponse(byteArray);
            // The field is chosen by the kind the reply names, not by step, so a reply for another
            // label fills that label's field.
            switch (label.getKind()) {
                case MANUFACTURER_NAME: info.setManufacturerName(label.getText()); break;
                case MODEL_NUMBER: info.setModelNumber(label.getText()); break;
                case SERIAL_NUMBER: info.setSerialNumber(label.getText()); break;
                case HW_REVISION: info.setHwRevision(label.getText()); break;
                case FW_REVISION:
                    info.setFwRevision(label.getText());
                    // The program number the printer runs: the revision's digits, as the firmware
                    // update reports it ("01.00" is 100).
                    String digits = label.getText().replaceAll("[^0-9]", "");
                    // Nine digits or fewer always fit in an int, so Integer.valueOf cannot
                    // overflow; a revision with no digits leaves flag G unset.
                    if (!digits.isEmpty() && digits.length() < 10) info.setSupportFlagsG(Integer.valueOf(digits));
                    break;
                case SW_REVISION: info.setSwRevision(label.getText()); break;
                default: break;
            }
        } else if (step == LABELS.length) {
            VersionResponse versions = new VersionResponse(byteArray);
            if (versions.getResult() != ResultCode.OK) {
                // accept passed the packet, but a failed versions parse still ends the task,
                // recorded as INVALID_RESPONSE.
                fail(ResultCode.INVALID_RESPONSE, versions.getStatus(), versions.getErrorMessage());
                complete();
                return;
            }
            info.updateFromData(versions);
        } else {
            InfoResponse.ImageSupportInfo image = new InfoResponse(byteArray).getImageInfo();
            // A null image info leaves flags A-F unset, yet the DeviceInfo is still delivered.
            if (image != null) {
                info.setSupportFlagsA((int) image.getWidthPixels());
                info.setSupportFlagsB((int) image.getHeightPixels());
                info.setSupportFlagsC(image.getFeatureFlags());
                info.setSupportFlagsD(image.getPrintFlags());
                info.setSupportFlagsE(image.getCapacity());
                info.setSupportFlagsF(image.getExtraFlags());
            }
            callback.onModel(info);
            complete();
            return;
        }
        // Reached only after steps 0-6 succeed; the final step returns above.
        step++;
        sendStep();
    }
}
