/*
 * Wraps one image chunk in a PRINT_IMAGE_DOWNLOAD_DATA packet whose payload is built by withIndex.
 */
package weldevik.request;

import weldevik.enums.ServiceId;
import weldevik.message.CommandPacket;

/** One chunk of the image. Payload: chunk index (i32), then the chunk bytes. */
public final class ImageChunkRequest extends CommandPacket {
    public ImageChunkRequest(int index, byte[] chunk) {
        super(ServiceId.PRINT_IMAGE_DOWNLOAD_DATA, withIndex(index, chunk));
    }

    /**
     * Returns a new array four bytes longer than chunk, with the index high byte first and then a
     * copy of chunk; index 258 gives 00 00 01 02, and an empty chunk yields only the four index
     * bytes.
     */
    static byte[] withIndex(int index, byte[] chunk) {
        byte[] payload = new byte[4 + chunk.length];
        payload[0] = (byte) (index >> 24);
        payload[1] = (byte) (index >> 16);
        payload[2] = (byte) (index >> 8);
        payload[3] = (byte) index;
        System.arraycopy(chunk, 0, payload, 4, chunk.length);
        return payload;
    }
}
