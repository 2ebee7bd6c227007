package weldevik.message;

import app.bluetooth.device.ResultCode;
import weldevik.enums.ErrorDetail;
import weldevik.enums.ServiceId;

/**
 * A reply from the printer. Wire layout, big-endian: 2 marker bytes, u16 total length (header
 * included), u16 service id, 1 status byte (ErrorDetail code), payload, 1 checksum byte: 8 bytes
 * around the payload. Never throws: a short, mis-sized or mis-summed packet gets
 * INVALID_RESPONSE or INVALID_CHECKSUM, a non-OK status WELDEVIK_ERROR.
 */
public class ResponsePacket {
    public static final byte MARKER_0 = 0x4C;
    public static final byte MARKER_1 = 0x57;
    public static final int OVERHEAD = 8;

    private final byte[] data;
    private ServiceId serviceId = ServiceId.UNKNOWN;
    private ResultCode result = ResultCode.OK;
    private ErrorDetail status;
    private String errorMessage;
    private byte[] payload;

    public ResponsePacket(byte[] data) {
        this.data = data;
        if (data.length < OVERHEAD) {
            result = ResultCode.INVALID_RESPONSE;
            errorMessage = "Response packet size should be >= " + OVERHEAD;
            return;
        }
        if (((data[2] & 0xFF) << 8 | (data[3] & 0xFF)) != data.length) {
            result = ResultCode.INVALID_RESPONSE;
            errorMessage = "Response packet length field does not match its size " + data.length;
            return;
        }
        serviceId = ServiceId.Companion.fromId((data[4] & 0xFF) << 8 | (data[5] & 0xFF));
        status = ErrorDetail.Companion.fromCode(data[6]);
        if (data[data.length - 1] != checksum(data, data.length - 1)) {
            result = ResultCode.INVALID_CHECKSUM;
            errorMessage = "Response packet checksum mismatch";
            return;
        }
        payload = new byte[data.length - OVERHEAD];
        System.arraycopy(data, 7, payload, 0, payload.length);
        if (status != ErrorDetail.OK) {
            result = ResultCode.WELDEVIK_ERROR;
            errorMessage = "Printer status " + status;
        }
    }

    /** Builds the bytes of a reply (the printer's side of the link). */
    public static byte[] build(ServiceId serviceId, ErrorDetail status, byte[] payload) {
        int length = OVERHEAD + payload.length;
        byte[] bytes = new byte[length];
        bytes[0] = MARKER_0;
        bytes[1] = MARKER_1;
        bytes[2] = (byte) (length >> 8);
        bytes[3] = (byte) length;
        bytes[4] = (byte) (serviceId.getId() >> 8);
        bytes[5] = (byte) serviceId.getId();
        bytes[6] = (byte) status.getCode();
        System.arraycopy(payload, 0, bytes, 7, payload.length);
        bytes[length - 1] = checksum(bytes, length - 1);
        return bytes;
    }

    /** One's complement of the byte sum of bytes[0 .. count-1]. */
    public static byte checksum(byte[] bytes, int count) {
        int sum = 0;
        for (int i = 0; i < count; i++) {
            sum += bytes[i] & 0xFF;
        }
        return (byte) ~sum;
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length && i < 64; i++) {
            sb.append(String.format("%02X ", bytes[i]));
        }
        if (bytes.length > 64) {
            sb.append("... (").append(bytes.length).append(" bytes)");
        }
        return sb.toString().trim();
    }

    public final ServiceId getServiceId() {
        return serviceId;
    }

    public final ResultCode getResult() {
        return result;
    }

    public final void setResult(ResultCode result) {
        this.result = result;
    }

    /** The status byte as an ErrorDetail; null when the packet was too short to hold it. */
    public final ErrorDetail getStatus() {
        return status;
    }

    public final String getErrorMessage() {
        return errorMessage;
    }

    public final void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /** The bytes between status and checksum; null unless the packet was well formed. */
    public final byte[] getPayload() {
        return payload;
    }

    @Override
    public String toString() {
        return "Response[" + serviceId + ", " + result + ", status " + status + "] " + toHex(data);
    }
}
