/*
 * Decodes the first two payload bytes of an OK response as a signed big-endian short, boxed as
 * Integer so that a non-OK result leaves it null. Bytes 0x80 0x00 read as -32768, not 32768.
 */
package app.response;

import app.bluetooth.device.ResultCode;
import kotlin.jvm.internal.Intrinsics;
import weldevik.message.ResponsePacket;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class ShortValueResponse extends ResponsePacket {

    private Integer value;

    public ShortValueResponse(byte[] data) {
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

                // A payload under two bytes causes EOFException, which rethrow passes on without a
                // checked declaration.
                value = Integer.valueOf(input.readShort());
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public final Integer getValue() {
        return value;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
