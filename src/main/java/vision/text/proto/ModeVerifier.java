/*
 * Integer check that accepts exactly 0 and 1 through the single shared verifier instance, so a(2)
 * returns false.
 */
package vision.text.proto;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.sw;

final class ModeVerifier implements sw {
  static final sw verifier = new ModeVerifier();

  private ModeVerifier() {}

  @Override
  public final boolean a(int value) {
    if (value == 0 || value == 1) {
      return true;
    }
    return false;
  }
}
