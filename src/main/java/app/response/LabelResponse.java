/*
 * Decodes a labelled text reply: a kind byte, an unsigned length byte, then that many bytes of
 * text decoded with the platform default charset. Parsing runs only for an OK result; otherwise
 * kind stays UNKNOWN and text stays null.
 */
package app.response;

import app.bluetooth.device.ResultCode;
import kotlin.jvm.internal.Intrinsics;
import weldevik.message.ResponsePacket;
import weldevik.enums.LabelType;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.nio.charset.Charset;

public final class LabelResponse extends ResponsePacket {

    private LabelType kind;
    private String text;

    public LabelResponse(byte[] data) {
        super(data);
        Intrinsics.checkParameterIsNotNull(data, "data");
        // Set before parsing so getKind returns UNKNOWN rather than null for a non-OK result.
        this.kind = LabelType.UNKNOWN;
        try {
            if (getResult() == ResultCode.OK) {
                byte[] payload = getPayload();
                if (payload == null) {
                    Intrinsics.throwNpe();
                }
                ByteArrayInputStream in = new ByteArrayInputStream(payload);
                DataInputStream input = new DataInputStream(in);
                byte v = input.readByte();
                this.kind = LabelType.Companion.fromByte(v);
                // The length byte is read unsigned, so 0 to 255 gives a valid array size.
                int l = input.readUnsignedByte();
                byte[] bytes = new byte[l];
                input.read(bytes, 0, l);
                // The default charset depends on the running platform, so the same bytes can
                // decode to different text on different hosts.
                Charset charset = Charset.defaultCharset();
                Intrinsics.checkExpressionValueIsNotNull(charset, "Charset.defaultCharset()");
                text = new String(bytes, charset);
            }
        } catch (Throwable thrown) {
            // EOFException when the kind or length byte is missing ends construction here.
            throw rethrow(thrown);
        }
    }

    public final LabelType getKind() { return kind; }
    public final String getText() { return text; }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
