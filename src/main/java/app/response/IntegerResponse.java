/*
 * Reads one signed big-endian four-byte int from the start of the payload of an OK response,
 * leaving value null otherwise. No frame length is checked; bytes 0x00 0x00 0x01 0x00 give 256,
 * and a payload under four bytes makes readInt throw EOFException, which rethrow passes on
 * unchecked.
 */
package app.response;

import app.bluetooth.device.ResultCode;
import kotlin.jvm.internal.Intrinsics;
import weldevik.message.ResponsePacket;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class IntegerResponse extends ResponsePacket {

    private Integer value;

    public IntegerResponse(byte[] data) {
        super(data);
        Intrinsics.checkParameterIsNotNull(data, "data");

        try {
            if (getResult() == ResultCode.OK) {
                byte[] payload = getPayload();
                if (payload == null) {
                    Intrinsics.throwNpe();
                }
                ByteArrayInputStream in = new ByteArrayInputStream(payload);
                DataInputStream input = new DataInputStream(in);

                value = Integer.valueOf(input.readInt());
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Null unless the result was OK when the constructor ran.
     */
    public Integer getValue() {
        return value;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
