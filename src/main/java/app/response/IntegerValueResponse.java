/*
 * Parses an OK response whose payload starts with a signed big-endian four-byte int and exposes it
 * as an Integer, while non-OK results leave it null. Bytes 0xFF 0xFF 0xFF 0xFE decode to -2,
 * because readInt treats the high bit as the sign.
 */
package app.response;

import app.bluetooth.device.ResultCode;
import kotlin.jvm.internal.Intrinsics;
import weldevik.message.ResponsePacket;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class IntegerValueResponse extends ResponsePacket {

    private Integer value;

    public IntegerValueResponse(byte[] data) {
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

                // Fewer than four payload bytes raise EOFException here, which the catch below
                // rethrows without a checked declaration.
                value = Integer.valueOf(input.readInt());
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
