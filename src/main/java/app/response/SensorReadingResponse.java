/*
 * Reads three signed big-endian shorts and then one flag byte from the payload of a response that
 * is at least 15 bytes long. Values are boxed, so all four getters return null when the frame is
 * too short or the result is not OK.
 */
package app.response;

import app.bluetooth.device.ResultCode;
import kotlin.jvm.internal.Intrinsics;
import weldevik.message.ResponsePacket;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class SensorReadingResponse extends ResponsePacket {

    private Byte flag;
    private Integer firstValue;
    private Integer secondValue;
    private Integer thirdValue;

    public SensorReadingResponse(byte[] data) {
        super(data);
        Intrinsics.checkParameterIsNotNull(data, "data");

        try {
            // Marking the result invalid is what skips the reads below; a 14-byte frame stops
            // here.
            if (data.length < 15) {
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

                // Reading order is fixed by the wire: the shorts occupy payload bytes 0 to 5 and
                // the flag byte 6, so seven bytes are needed; 0x00 0x64 gives 100 for the first
                // value.
                firstValue = Integer.valueOf(input.readShort());
                secondValue = Integer.valueOf(input.readShort());
                thirdValue = Integer.valueOf(input.readShort());
                flag = Byte.valueOf(input.readByte());
            }
        } catch (Throwable thrown) {
            // A payload under seven bytes throws EOFException, which rethrow passes on unchecked.
            throw rethrow(thrown);
        }
    }

    public final Byte getFlag() {
        return flag;
    }

    public final Integer getFirstValue() {
        return firstValue;
    }

    public final Integer getSecondValue() {
        return secondValue;
    }

    public final Integer getThirdValue() {
        return thirdValue;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
