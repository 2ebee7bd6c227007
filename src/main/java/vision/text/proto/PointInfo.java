/*
 * PointInfo holds a string and two ints with a shared default registered with pw on class load; p
 * maps int codes to results.
 */
package vision.text.proto;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ay;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.pw;

public final class PointInfo extends pw implements ay {
  static final PointInfo DEFAULT_INSTANCE;
  private int bitField;
  private String value = "";
  private int id;
  /**
   * Initializers apply in the private constructor, so new instances start with an empty value and
   * type 2.
   */
  private int type = 2;

  static {
    PointInfo defaultInstance = new PointInfo();
    DEFAULT_INSTANCE = defaultInstance;
    pw.l(PointInfo.class, DEFAULT_INSTANCE);
  }

  private PointInfo() {}

  @Override
  protected final Object p(int what, Object source, Object target) {
    switch (what - 1) {
      case 0:
        return (byte) 1;
      case 1:
        return null;
      case 2:
        // ValueChecker.VALUE_CHECKER sits third in the array given to pw.i; its check accepts only
        // the ints 0 through 3.
        Object[] options = {"", "", ValueChecker.VALUE_CHECKER, "", ""};
        return pw.i(DEFAULT_INSTANCE, "", options);
      case 3:
        return new PointInfo();
      case 4:
        return new TextSegmentBuilder(null);
      case 5:
        return DEFAULT_INSTANCE;
      default:
        return null;
    }
  }
}
