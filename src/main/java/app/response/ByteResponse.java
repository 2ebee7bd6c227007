/*
 * Turns a response packet whose frame is at least 20 bytes into one signed byte taken from the
 * start of its payload. The base class is expected to have set the result code and payload from
 * the frame before this constructor inspects them, and the value stays null whenever the result is
 * not OK.
 */
package app.response;

import app.bluetooth.device.ResultCode;
import kotlin.jvm.internal.Intrinsics;
import weldevik.message.ResponsePacket;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class ByteResponse extends ResponsePacket {

    private Byte value;

    public ByteResponse(byte[] data) {
        super(data);
        Intrinsics.checkParameterIsNotNull(data, "data");

        try {
            // A short frame is marked invalid here, which makes the OK check below fail, so no
            // payload read is attempted.
            if (data.length < 20) {
                setResult(ResultCode.INVALID_RESPONSE);
                setErrorMessage("Response packet size should be >= 20");
            }
            if (getResult() == ResultCode.OK) {
                byte[] payload = getPayload();
                if (payload == null) {
                    Intrinsics.throwNpe();
                }
                ByteArrayInputStream in = new ByteArrayInputStream(payload);
                DataInputStream input = new DataInputStream(in);

                // readByte is signed, so a payload byte 0xFF gives -1; an empty payload makes
                // readByte throw EOFException, which rethrow passes on.
                value = Byte.valueOf(input.readByte());
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public final Byte getValue() {
        return value;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
