package text.reader;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * The one charset LineReader accepts.
 */
final class Encodings {
    static final Charset SUPPORTED_CHARSET = StandardCharsets.US_ASCII;

    private Encodings() {
    }
}
