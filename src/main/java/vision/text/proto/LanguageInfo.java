/*
 * Declares a pw subclass with an int and a String field, a static default instance passed to pw.l,
 * and a p method that dispatches on a selector.
 */
package vision.text.proto;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ay;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.pw;

public final class LanguageInfo extends pw implements ay {

  static final LanguageInfo defaultInstance;
  private int bitField0;
  private int confidence_;
  /**
   * Starts as "" rather than null.
   */
  private String languageCode_ = "";

  static {
    LanguageInfo protoForDefaultInstance = new LanguageInfo();
    defaultInstance = protoForDefaultInstance;
    pw.l(LanguageInfo.class, protoForDefaultInstance);
  }

  private LanguageInfo() {}

  @Override
  protected final Object p(int i, Object arg1, Object arg2) {
    // p(4, ...) builds a new LanguageInfo; p(2, ...) and other unmatched selectors return null.
    switch (i - 1) {
      case 0:
        return (byte) 1;
      case 2:
        Object objects[] = {"", "", ""};
        String info = "";
        return pw.i(defaultInstance, info, objects);
      case 3:
        return new LanguageInfo();
      case 4:
        return new LanguageInfoBuilder(null);
      case 5:
        return defaultInstance;
    }
    return null;
  }
}
