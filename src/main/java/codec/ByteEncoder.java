package codec;

import java.util.Base64;

/**
 * Turns bytes into URL-safe text (Base64 URL alphabet, no padding), as used in share links.
 */
public final class ByteEncoder {
    public String encode(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
