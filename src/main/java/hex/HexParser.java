package hex;

/**
 * Reads one Intel HEX record (one text line, as bytes) at a time. A data record's bytes go into
 * the entry's buffer, its full address (record address plus the last extended address) into the
 * entry's offset, and its byte count is returned. Other results: -1 end-of-file record, -2 a
 * record that carries no data (extended or start address, or an empty line), -3 no ':' at the
 * start or a character that is not hex, -4 wrong checksum, -5 a length that does not match the
 * record's byte count or an unknown record type.
 */
public class HexParser {
    private long extendedAddress;

    public class Entry {
        public byte[] data;
        public long offset;
        public byte[] buffer;
    }

    public int parse(Entry entry) {
        byte[] line = entry.data;
        int end = line.length;
        while (end > 0 && (line[end - 1] == '\r' || line[end - 1] == '\n' || line[end - 1] == ' ')) {
            end--;
        }
        if (end == 0) {
            return -2;
        }
        if (line[0] != ':') {
            return -3;
        }
        if ((end - 1) % 2 != 0 || end < 11) {
            return -5;
        }
        int[] bytes = new int[(end - 1) / 2];
        int sum = 0;
        for (int i = 0; i < bytes.length; i++) {
            int hi = Character.digit(line[1 + 2 * i], 16);
            int lo = Character.digit(line[2 + 2 * i], 16);
            if (hi < 0 || lo < 0) {
                return -3;
            }
            bytes[i] = (hi << 4) | lo;
            sum += bytes[i];
        }
        int count = bytes[0];
        if (bytes.length != count + 5) {
            return -5;
        }
        if ((sum & 0xFF) != 0) {
            return -4;
        }
        int address = (bytes[1] << 8) | bytes[2];
        int type = bytes[3];
        switch (type) {
            case 0:
                for (int i = 0; i < count; i++) {
                    entry.buffer[i] = (byte) bytes[4 + i];
                }
                entry.offset = extendedAddress + address;
                return count;
            case 1:
                return -1;
            case 2:
                extendedAddress = (long) ((bytes[4] << 8) | bytes[5]) << 4;
                return -2;
            case 4:
                extendedAddress = (long) ((bytes[4] << 8) | bytes[5]) << 16;
                return -2;
            case 3:
            case 5:
                return -2;
            default:
                return -5;
        }
    }
}
