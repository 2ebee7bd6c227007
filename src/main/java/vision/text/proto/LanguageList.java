/*
 * LanguageList holds one list field and a shared default registered with pw on class load; p maps
 * int codes to markers, instances, a ShapeBuilder or the default.
 */
package vision.text.proto;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ay;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.pw;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.xw;

public final class LanguageList extends pw implements ay {
  static final LanguageList DEFAULT_INSTANCE;
  /**
   * pw.B() runs once per construction, so each LanguageList, the default included, gets the result
   * of its own call.
   */
  private xw segments = pw.B();

  static {
    LanguageList defaultInstance = new LanguageList();
    DEFAULT_INSTANCE = defaultInstance;
    pw.l(LanguageList.class, DEFAULT_INSTANCE);
  }

  private LanguageList() {}

  @Override
  protected final Object p(int id, Object param, Object extra) {
    switch (id - 1) {
      case 0:
        return (byte) 1;
      case 1:
        return null;
      case 2:
        // SpanType.class travels in the array handed to pw.i together with the shared default.
        Object[] fields = {"", SpanType.class};
        return pw.i(DEFAULT_INSTANCE, "", fields);
      case 3:
        return new LanguageList();
      case 4:
        return new ShapeBuilder(null);
      case 5:
        return DEFAULT_INSTANCE;
      default:
        return null;
    }
  }
}
