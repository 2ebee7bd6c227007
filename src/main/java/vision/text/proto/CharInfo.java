/*
 * Holds one shared CharInfo default, registered with pw when the class loads, and maps int codes
 * to results through p.
 */
package vision.text.proto;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ay;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.pw;

public final class CharInfo extends pw implements ay {
  static final CharInfo DEFAULT_INSTANCE;
  private int bitField;
  private int charCode;

  static {
    CharInfo defaultInstance = new CharInfo();
    DEFAULT_INSTANCE = defaultInstance;
    pw.l(CharInfo.class, DEFAULT_INSTANCE);
  }

  private CharInfo() {}

  @Override
  protected final Object p(int id, Object input, Object output) {
    // The code is shifted down by one: p(1) returns (byte) 1, p(4) a new CharInfo, p(6) the shared
    // default, and 0, 7 or other values null.
    switch (id - 1) {
      case 0:
        return (byte) 1;
      case 1:
        return null;
      case 2:
        Object[] params = {"", ""};
        return pw.i(DEFAULT_INSTANCE, "", params);
      case 3:
        return new CharInfo();
      case 4:
        return new ScoreBuilder(null);
      case 5:
        return DEFAULT_INSTANCE;
      default:
        return null;
    }
  }
}
