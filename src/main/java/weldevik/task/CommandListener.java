package weldevik.task;

import app.bluetooth.device.ResultCode;
import weldevik.enums.ErrorDetail;
import weldevik.message.CommandPacket;

/** The printer as a task sees it: sends the task's requests and takes its final result. */
public interface CommandListener {
    void send(CommandPacket request);

    void onComplete(ResultCode resultCode, ErrorDetail errorDetail);
}
