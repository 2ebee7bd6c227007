/*
 * Reads a signed big-endian short followed by a signed byte from an OK response's payload into two
 * int fields that default to 0. No frame length is checked, and read failures surface as the
 * declared IOException.
 */
package app.response;

import app.bluetooth.device.ResultCode;
import kotlin.jvm.internal.Intrinsics;
import weldevik.message.ResponsePacket;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class ShortByteResponse extends ResponsePacket {

    private int byteValue;
    private int shortValue;

    public ShortByteResponse(byte[] data) throws IOException {
        super(data);
        Intrinsics.checkParameterIsNotNull(data, "data");

        if (getResult() == ResultCode.OK) {
            byte[] payload = getPayload();
            if (payload == null) {
                Intrinsics.throwNpe();
            }
            ByteArrayInputStream in = new ByteArrayInputStream(payload);
            DataInputStream input = new DataInputStream(in);

            // The short must come first: bytes 0x01 0x00 0x07 give shortValue 256 and byteValue 7.
            shortValue = input.readShort();
            byteValue = input.readByte();
        }
    }

    public final int getByteValue() {
        return byteValue;
    }

    public final int getShortValue() {
        return shortValue;
    }
}
