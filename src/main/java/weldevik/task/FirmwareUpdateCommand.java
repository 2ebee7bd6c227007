/*
 * Drives the firmware transfer as a state machine. step names the service whose reply is awaited,
 * and each accepted reply leads to the next request. Nothing is sent unless checkSupport finds no
 * info version newer than the client supports; otherwise the task fails with that code at once.
 * chunkSize comes from the start reply and chunkIndex counts the chunks sent, so together they
 * give the next byte offset.
 */
package weldevik.task;

import app.bluetooth.device.IntCallback;
import app.bluetooth.device.ResultCode;
import app.response.IntegerValueResponse;
import weldevik.enums.ServiceId;
import weldevik.model.CounterSet;
import weldevik.model.DeviceInfo;
import weldevik.request.ImageChunkRequest;

import java.util.Arrays;

/**
 * Sends a firmware file: FIRMWARE_DOWNLOAD_START (min address, size; the reply holds the chunk
 * size), FIRMWARE_DOWNLOAD_DATA per chunk (index, bytes), FIRMWARE_DOWNLOAD_END, then
 * FIRMWARE_UPGRADE. Progress in percent goes to onFlagChanged; the upgrade reply's install time
 * in seconds and the program number the printer will then report go to onProgress.
 */
public final class FirmwareUpdateCommand extends WeldevikTask {
    private final byte[] data;
    private final int minAddress;
    private final DeviceInfo info;
    private final CounterSet clientInfo;
    private final IntCallback callback;
    /**
     * Moves through START, DATA, END and UPGRADE. accept compares each reply with it, so a reply
     * for any other service fails the task.
     */
    private ServiceId step = ServiceId.FIRMWARE_DOWNLOAD_START;
    private int chunkSize;
    private int chunkIndex;

    public FirmwareUpdateCommand(byte[] data, int minAddress, DeviceInfo info, CounterSet clientInfo, IntCallback callback,
                                 CommandListener listener) {
        super(TaskType.FIRMWARE_UPDATE, listener);
        this.data = data;
        this.minAddress = minAddress;
        this.info = info;
        this.clientInfo = clientInfo;
        this.callback = callback;
    }

    @Override
    public void start() {
        super.start();
        ResultCode support = checkSupport(info, clientInfo);
        if (support != ResultCode.OK) {
            fail(support, null, null);
            complete();
            return;
        }
        int size = data.length;
        send(ServiceId.FIRMWARE_DOWNLOAD_START, (byte) (minAddress >> 24), (byte) (minAddress >> 16), (byte) (minAddress >> 8),
                (byte) minAddress, (byte) (size >> 24), (byte) (size >> 16), (byte) (size >> 8), (byte) size);
    }

    @Override
    public void onResponse(byte[] byteArray) {
        if (!accept(byteArray, step)) {
            complete();
            return;
        }
        switch (step) {
            case FIRMWARE_DOWNLOAD_START: {
                Integer size = new IntegerValueResponse(byteArray).getValue();
                // A size of zero would never move the chunk offset past 0, so a missing or
                // non-positive size fails the task instead.
                if (size == null || size <= 0) {
                    fail(ResultCode.INVALID_RESPONSE, null, "chunk size " + size);
                    complete();
                    return;
                }
                chunkSize = size;
                step = ServiceId.FIRMWARE_DOWNLOAD_DATA;
                sendChunk();
                break;
            }
            case FIRMWARE_DOWNLOAD_DATA:
                // chunkIndex is already past the chunk just acknowledged, so this is bytes sent
                // over the total. For 1000 bytes in 300-byte chunks it gives 30, 60 and 90, then
                // 120 capped to 100. Math.max keeps an empty file from dividing by zero.
                callback.onFlagChanged(Math.min(100, chunkIndex * chunkSize * 100 / Math.max(1, data.length)), false);
                sendChunk();
                break;
            case FIRMWARE_DOWNLOAD_END:
                step = ServiceId.FIRMWARE_UPGRADE;
                send(step);
                break;
            default: {
                // The UPGRADE reply's payload holds two big-endian ints, which the two getInt
                // calls read in order.
                java.nio.ByteBuffer reply = java.nio.ByteBuffer.wrap(new weldevik.message.ResponsePacket(byteArray).getPayload());
                callback.onProgress(reply.getInt(), reply.getInt());
                complete();
                break;
            }
        }
    }

    private void sendChunk() {
        int start = chunkIndex * chunkSize;
        // Once the offset passes the end of data, the download closes with FIRMWARE_DOWNLOAD_END;
        // an empty file goes here on the first call.
        if (start >= data.length) {
            step = ServiceId.FIRMWARE_DOWNLOAD_END;
            send(step);
            return;
        }
        byte[] chunk = Arrays.copyOfRange(data, start, Math.min(data.length, start + chunkSize));
        // ImageChunkRequest only supplies the index-prefixed payload, which is re-wrapped under
        // FIRMWARE_DOWNLOAD_DATA; the index is incremented only after the send.
        getListener().send(new weldevik.message.CommandPacket(ServiceId.FIRMWARE_DOWNLOAD_DATA,
                new ImageChunkRequest(chunkIndex, chunk).getPayload()));
        chunkIndex++;
    }
}
