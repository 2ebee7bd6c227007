/*
 * Integer check that accepts exactly 0, 1 and 2 through a shared singleton; RecognizerOptions puts
 * it in the array it passes to pw.i.
 */
package vision.text.proto;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.sw;

final class LevelVerifier implements sw {
  static final sw verifier = new LevelVerifier();

  private LevelVerifier() {}

  @Override
  public final boolean a(int value) {
    if (value == 0 || value == 1 || value == 2) {
      return true;
    }
    return false;
  }
}
