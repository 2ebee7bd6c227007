/*
 * Parses a response of at least 16 bytes into four signed big-endian shorts read in sequence from
 * the payload. The length test marks short frames invalid, and only an OK result triggers the
 * reads; otherwise all four values stay 0.
 */
package app.response;

import app.bluetooth.device.ResultCode;
import kotlin.jvm.internal.Intrinsics;
import weldevik.message.ResponsePacket;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class DimensionsResponse extends ResponsePacket {

    private int firstValue;
    private int secondValue;
    private int thirdValue;
    private int fourthValue;

    public DimensionsResponse(byte[] data) {
        super(data);
        Intrinsics.checkParameterIsNotNull(data, "data");

        try {
            // Lowering the result here is what stops the payload reads below, since they run only
            // while the result is OK.
            if (data.length < 16) {
                setResult(ResultCode.INVALID_RESPONSE);
                setErrorMessage("Response packet size should be >= 16");
            }
            if (getResult() == ResultCode.OK) {
                byte[] payload = getPayload();
                if (payload == null) {
                    Intrinsics.throwNpe();
                }
                ByteArrayInputStream in = new ByteArrayInputStream(payload);
                DataInputStream input = new DataInputStream(in);

                // Each readShort consumes two bytes, so the payload needs eight; 0xFF 0xFE gives
                // -2, which the int field keeps as -2 rather than 65534.
                firstValue = input.readShort();
                secondValue = input.readShort();
                thirdValue = input.readShort();
                fourthValue = input.readShort();
            }
        } catch (Throwable thrown) {
            // An EOFException from a payload under eight bytes propagates unchecked through
            // rethrow.
            throw rethrow(thrown);
        }
    }

    public final int getFirstValue() {
        return firstValue;
    }

    public final int getSecondValue() {
        return secondValue;
    }

    public final int getThirdValue() {
        return thirdValue;
    }

    public final int getFourthValue() {
        return fourthValue;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
