package weldevik.message;

import weldevik.enums.ServiceId;

/**
 * A request to the printer. Wire layout, big-endian: 2 marker bytes, u16 total length (header
 * included), u16 service id, payload, 1 checksum byte (see ResponsePacket.checksum).
 */
public class CommandPacket {
    public static final byte MARKER_0 = 0x57;
    public static final byte MARKER_1 = 0x4C;
    public static final int OVERHEAD = 7;

    private final ServiceId serviceId;
    private final byte[] payload;

    public CommandPacket(ServiceId serviceId, byte[] payload) {
        this.serviceId = serviceId;
        this.payload = payload;
    }

    public final ServiceId getServiceId() {
        return serviceId;
    }

    public final byte[] getPayload() {
        return payload;
    }

    public final byte[] toBytes() {
        int length = OVERHEAD + payload.length;
        byte[] bytes = new byte[length];
        bytes[0] = MARKER_0;
        bytes[1] = MARKER_1;
        bytes[2] = (byte) (length >> 8);
        bytes[3] = (byte) length;
        bytes[4] = (byte) (serviceId.getId() >> 8);
        bytes[5] = (byte) serviceId.getId();
        System.arraycopy(payload, 0, bytes, 6, payload.length);
        bytes[length - 1] = ResponsePacket.checksum(bytes, length - 1);
        return bytes;
    }

    /** Log line for the bytes about to be sent. */
    public String describe(byte[] bytes) {
        return "Request[" + serviceId + "] " + ResponsePacket.toHex(bytes);
    }

    /**
     * Reads a request back from its bytes (the printer's side of the link); null when the length
     * or checksum does not match.
     */
    public static CommandPacket parse(byte[] bytes) {
        if (bytes.length < OVERHEAD || ((bytes[2] & 0xFF) << 8 | (bytes[3] & 0xFF)) != bytes.length
                || bytes[bytes.length - 1] != ResponsePacket.checksum(bytes, bytes.length - 1)) {
            return null;
        }
        byte[] payload = new byte[bytes.length - OVERHEAD];
        System.arraycopy(bytes, 6, payload, 0, payload.length);
        return new CommandPacket(ServiceId.Companion.fromId((bytes[4] & 0xFF) << 8 | (bytes[5] & 0xFF)), payload);
    }
}
