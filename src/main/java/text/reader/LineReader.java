package text.reader;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * A buffering byte input stream that supports a one-line-at-a-time {@code
 * readLine} method.
 * <p>
 * It will return a line as a String using the specified encoding. Any {@code
 * IOExceptions} thrown by the {@code InputStream} will pass through this
 * reader unchanged. A line ends with {@code \n}; a {@code \r} directly before
 * it is dropped from the line. A single {@code \r} is not treated as a line
 * terminator.
 * </p>
 */
class LineReader implements Closeable {

    /** The {@code InputStream} from which chunks of bytes are read. */
    private final InputStream stream;

    /** The byte buffer whose content has been read from the underlying
     * stream.
     */
    private byte[] buffer;

    /** The current position within the byte buffer for reading the next
     * byte.
     */
    private int position;

    
    /** The number of valid bytes in the buffer. It is -1 while the buffer is
     * refilled in the middle of a line.
     */
    private int limit;
    
    /**
     * Only Encodings.SUPPORTED_CHARSET is accepted; its name is handed to the String constructors
     * when decoding.
     */
    private final Charset charset;

    /**
     * Constructs a new {@code LineReader} on the {@code InputStream}
     * {@code in}. An internal byte buffer is created using the default
     * size (8kiB).
     *
     * @param in
     *            the {@code InputStream} from which this reader reads
     *            bytes.
     * @throws NullPointerException
     *             if {@code in} or {@code c} is {@code null}.
     */
    public LineReader(InputStream in, Charset c) {
        // 8192 bytes; a line longer than the buffer is assembled over several refills in readLine.
        this(in, 8192,c);
    }

    /**
     * Fills the input buffer from the underlying stream.
     *
     * @throws EOFException If the end of the stream has been reached
     * @throws IOException If an I/O error occurs
     */
    private void fill() throws IOException {
        final InputStream localIn = stream;
        final byte[] localBuf = buffer;
        int result = 0;
        // Reads at most one buffer's worth. On end of stream, position and limit are left
        // untouched, so a limit of -1 set by readLine survives the EOFException.
        result = localIn.read(localBuf, 0, localBuf.length);
        if (result == -1)
            throw new EOFException();
        position = 0;
        limit = result;
    }

    /**
     * Closes this reader. This implementation closes the underlying source
     * stream and releases the byte buffer. Any subsequent attempt to read
     * from this instance will throw a {@link IOException}.
     *
     * @throws IOException
     *             if an I/O error occurs while closing this reader.
     */
    @Override
    public void close() throws IOException {
        // Reads and close share this lock, so the buffer cannot be released in the middle of
        // readLine. A second close finds buffer null and does nothing.
        synchronized (stream) {
            if (buffer != null) {
                buffer = null;
                stream.close();
            }
        }
    }

    /**
     * Answers a <code>String</code> representing the next line of text
     * available in this <code>LineReader</code>. A line is represented by
     * zero or more bytes followed by <code>'\n'</code> or
     * <code>'\r'</code> followed by <code>'\n'</code>. The string does not
     * include the newline sequence.
     *
     * @return the contents of the line.
     * @throws EOFException
     *             if the end of the stream is reached before a line ends.
     * @throws IOException
     *             if this reader is closed or some other I/O error occurs.
     */
    public String readLine() throws IOException {
        synchronized (stream) {
            if (buffer == null) {
                throw new IOException("LineReader is closed");
            }

            // Also true before the first read, when position and limit are both 0, and after an
            // end of stream left limit at -1.
            if (position >= limit) {
                fill();  // If we reach the end, this will throw EOFException.
            }
            for (int charPos = position; charPos != limit; charPos++) {
                byte nextByte = buffer[charPos];
                if (nextByte == '\n') {
                    int newPosition = charPos;
                    // Skips the look-back when the \n is the first byte of the line, so no byte of
                    // the previous line is inspected. Example: "ab\r\n" at position 0 finds \n at
                    // 3 and \r at 2, giving "ab".
                    if (charPos != position) {
                        if (buffer[charPos - 1] == '\r')
                            newPosition = charPos - 1;
                    }

                    final String res = new String(buffer, position, newPosition - position, charset.name());

                    // We're past the \r\n we recognized here, so that's where we continue.
                    position = charPos + 1;

                    return res;
                }
            }
            // We don't have the line in one sequence in the buffer.
            // Start with an output buffer that is a bit longer
            // than the amount of bytes left in the buffer.
            ByteArrayOutputStream sb = new ByteArrayOutputStream((limit - position) + 80) {

                @Override
                public String toString() {
                    int newLength = this.count;
                    // A \r that ended one buffer while its \n opened the next is still the last
                    // byte here, so it is dropped as well.
                    if ((0 < count) && (buf[count - 1] == '\r'))
                        newLength = count - 1;
                    try {
                        return new String(buf, 0, newLength, charset.name());
                    } catch (UnsupportedEncodingException e) {
                        throw new AssertionError(e); // Can't happen
                    }
                }
            };

            // Runs once per refill until a \n turns up, so a line may span any number of buffers.
            // With 100 unread bytes, sb starts with a capacity of 180.
            while (true) {
                sb.write(buffer, position, limit - position);
                limit = -1; // stays -1 if the refill hits the end of the stream.
                // On end of stream the EOFException leaves this method, and the bytes gathered in
                // sb are not returned.
                fill();
                for (int charPos = position; charPos != limit; charPos++) {
                    if (buffer[charPos] == '\n') {
                        if (charPos != position) {
                            sb.write(buffer, position, charPos
                                    - position);
                        }
                        position = charPos + 1;
                        return sb.toString();
                    }
                }
            }
        }
    }

    public LineReader(InputStream in, int size, Charset charset) {
        if (in == null || charset == null) {
            throw new NullPointerException();
        }
        if (size <= 0) {
            throw new IllegalArgumentException("capacity <= 0");
        }
        if(!charset.equals(Encodings.SUPPORTED_CHARSET))
            throw new IllegalArgumentException("Unsupported encoding");
        this.stream = in;
        this.charset = charset;
        buffer = new byte[size];
    }

    /** Returns whether the stream ended while a line was being read. */
    public boolean isEndOfStream() {
        // Stays false when the end is met at the start of a line, since fill leaves limit
        // unchanged there.
        return limit == -1;
    }
}
