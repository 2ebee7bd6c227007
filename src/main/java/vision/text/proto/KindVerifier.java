/*
 * Integer check that accepts exactly 0 and 2, reached through the single shared verifier instance.
 */
package vision.text.proto;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.sw;

final class KindVerifier implements sw {
    static final sw verifier = new KindVerifier();

    private KindVerifier() {}

    @Override
    public final boolean a(int value) {
        return value == 0 || value == 2;
    }
}
