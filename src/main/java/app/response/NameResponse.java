/*
 * Decodes a name reply into a kind taken from LabelType and a string whose length is given by the
 * second payload byte, decoded with the platform default charset. Parsing happens only for an OK
 * result, and kind is not preset here, so both getters return null when the result is not OK.
 */
package app.response;

import app.bluetooth.device.ResultCode;
import kotlin.jvm.internal.Intrinsics;
import weldevik.message.ResponsePacket;
import weldevik.enums.LabelType;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.nio.charset.Charset;

/**
 * Parses a name payload. Wire format: {@code payload[0] = InfoType byte, payload[1] = string
 * length, payload[2:] = text}.
 */
public final class NameResponse extends ResponsePacket {

    private LabelType kind;
    private String text;

    public NameResponse(byte[] data) {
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
                byte b = input.readByte();
                // The kind byte is consumed first; the length byte that follows counts only the
                // text bytes.
                kind = LabelType.Companion.fromByte(b);
                // The length byte is read unsigned, so 0 to 255 gives a valid size.
                int l = input.readUnsignedByte();
                // A length byte of 0x05 allocates five bytes, and a length of 0 yields an empty
                // string.
                byte[] bytes = new byte[l];
                input.read(bytes, 0, l);
                Charset charset = Charset.defaultCharset();
                Intrinsics.checkExpressionValueIsNotNull(charset, "Charset.defaultCharset()");
                text = new String(bytes, charset);
            }
        } catch (Throwable thrown) {
            // EOFException when the kind or length byte is missing is passed on unchecked here.
            throw rethrow(thrown);
        }
    }

    public final LabelType getKind() {
        return kind;
    }

    public final String getText() {
        return text;
    }

    @Override
    public String toString() {
        // The result equals the base class string; the parsed kind and text are not added to it.
        return "" + super.toString();
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
