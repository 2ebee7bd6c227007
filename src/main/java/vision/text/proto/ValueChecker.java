/*
 * Singleton sw whose method a accepts exactly the ints 0 to 3: a(3) is true, while a(4) and a(-1)
 * are false.
 */
package vision.text.proto;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.sw;

final class ValueChecker implements sw {
  static final sw VALUE_CHECKER = new ValueChecker();

  private ValueChecker() {}

  @Override
  public final boolean a(int value) {
    return value == 0 || value == 1 || value == 2 || value == 3;
  }
}
