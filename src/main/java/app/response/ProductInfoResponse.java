/*
 * Wraps the first payload byte of a response in a ModeByte, after rejecting frames under nine
 * bytes. The base class supplies result and payload, and only an OK result leads to the read, so
 * productInfo is null for short or failed frames.
 */
package app.response;

import app.bluetooth.device.ResultCode;
import kotlin.jvm.internal.Intrinsics;
import weldevik.message.ResponsePacket;
import weldevik.model.ModeByte;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class ProductInfoResponse extends ResponsePacket {

    private ModeByte productInfo;

    public ProductInfoResponse(byte[] data) {
        super(data);
        Intrinsics.checkParameterIsNotNull(data, "data");

        try {
            // Setting INVALID_RESPONSE here turns the following OK check false, so a short frame
            // is never read.
            if (data.length < 9) {
                setResult(ResultCode.INVALID_RESPONSE);
                setErrorMessage("Response packet size should be >= 9");
            }
            if (getResult() == ResultCode.OK) {
                byte[] payload = getPayload();
                if (payload == null) {
                    Intrinsics.throwNpe();
                }
                ByteArrayInputStream in = new ByteArrayInputStream(payload);
                DataInputStream input = new DataInputStream(in);

                // An empty payload throws EOFException here, and the catch below passes it on
                // unchecked.
                productInfo = new ModeByte(input.readByte());
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public final ModeByte getProductInfo() {
        return productInfo;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
