/*
 * Reads the first payload byte of an OK response as a signed value widened to Integer, so 0x80
 * becomes -128 rather than 128. No frame length is checked here, and an IOException from reading,
 * such as EOFException on an empty payload, is declared on the constructor rather than rethrown.
 */
package app.response;

import app.bluetooth.device.ResultCode;
import kotlin.jvm.internal.Intrinsics;
import weldevik.message.ResponsePacket;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class ByteValueResponse extends ResponsePacket {

    private Integer value;

    public ByteValueResponse(byte[] data) throws IOException {
        super(data);
        Intrinsics.checkParameterIsNotNull(data, "data");

        if (getResult() == ResultCode.OK) {
            byte[] payload = getPayload();
            if (payload == null) {
                Intrinsics.throwNpe();
            }
            ByteArrayInputStream in = new ByteArrayInputStream(payload);
            DataInputStream input = new DataInputStream(in);

            value = Integer.valueOf(input.readByte());
        }
    }

    public final Integer getValue() {
        return value;
    }
}
