/*
 * Takes the first payload byte of an OK response and stores it sign-extended in an Integer, so
 * 0x02 becomes 2 and 0xFE becomes -2; value stays null for any other result. No frame length check
 * is made, and an empty payload's EOFException propagates through rethrow.
 */
package app.response;

import app.bluetooth.device.ResultCode;
import kotlin.jvm.internal.Intrinsics;
import weldevik.message.ResponsePacket;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class ModeResponse extends ResponsePacket {

    private Integer value;

    public ModeResponse(byte[] data) {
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

                value = Integer.valueOf(input.readByte());
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Null unless the result was OK when the constructor ran.
     */
    public final Integer getValue() {
        return value;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
