/*
 * Parses a status reply of at least 21 bytes into a filter type, a count, an index, a level and
 * three shorts, read in a fixed big-endian order. Defaults of FilterType.UNKNOWN and count -1 are
 * set before parsing, so a short or failed frame still yields these values instead of null.
 */
package app.response;

import app.bluetooth.device.ResultCode;
import kotlin.jvm.internal.Intrinsics;
import weldevik.message.ResponsePacket;
import weldevik.enums.FilterType;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class StatusResponse extends ResponsePacket {

    private short voltage;
    private short minCurrent;
    private short maxCurrent;
    private int level;
    private int index;
    private int count;
    private FilterType filterType;
    private int reserved;

    public StatusResponse(byte[] data) {
        super(data);
        filterType = FilterType.UNKNOWN;
        // -1 remains when parsing is skipped, though a parsed count byte of 0xFF also gives -1.
        count = -1;
        Intrinsics.checkParameterIsNotNull(data, "data");

        try {
            // A shorter frame is flagged invalid, which keeps the defaults because the OK check
            // below then fails.
            if (data.length < 21) {
                setResult(ResultCode.INVALID_RESPONSE);
                setErrorMessage("Response packet size should be >= 21");
            }
            if (getResult() == ResultCode.OK) {
                byte[] payload = getPayload();
                if (payload == null) {
                    Intrinsics.throwNpe();
                }
                ByteArrayInputStream in = new ByteArrayInputStream(payload);
                DataInputStream input = new DataInputStream(in);

                filterType = FilterType.Companion.fromByte(input.readByte());
                count = input.readByte();
                // This byte is read only to advance the stream past the gap between count and
                // index; its value is not stored.
                input.readByte();
                // The payload needs thirteen bytes in all, five single bytes and four shorts;
                // after the skipped byte, 0x00 0x03 gives index 3.
                index = input.readShort();
                level = input.readByte();
                reserved = input.readByte();
                maxCurrent = input.readShort();
                minCurrent = input.readShort();
                voltage = input.readShort();
            }
        } catch (Throwable thrown) {
            // EOFException from a payload under thirteen bytes leaves through rethrow.
            throw rethrow(thrown);
        }
    }

    public final short getVoltage() {
        return voltage;
    }

    public final short getMinCurrent() {
        return minCurrent;
    }

    public final int getLevel() {
        return level;
    }

    public final FilterType getFilterType() {
        return filterType;
    }

    public final int getCount() {
        return count;
    }

    public final short getMaxCurrent() {
        return maxCurrent;
    }

    public final int getIndex() {
        return index;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
