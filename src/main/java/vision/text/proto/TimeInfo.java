/*
 * TimeInfo pairs a long timestamp with a list field; a shared default is registered with pw at
 * class load, and p maps int codes to results, returning a ConfigBuilder for code 5.
 */
package vision.text.proto;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ay;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.pw;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.xw;

public final class TimeInfo extends pw implements ay {
  static final TimeInfo DEFAULT_INSTANCE;
  private int bitField;
  /**
   * Starts at 0L, while labels gets its value from a pw.B() call made in each construction.
   */
  private long timestamp;
  private xw labels = pw.B();

  static {
    TimeInfo defaultInstance = new TimeInfo();
    DEFAULT_INSTANCE = defaultInstance;
    pw.l(TimeInfo.class, DEFAULT_INSTANCE);
  }

  private TimeInfo() {}

  @Override
  protected final Object p(int phase, Object snapshot, Object delta) {
    // As in the sibling classes, the code is reduced by one: p(4) gives a fresh TimeInfo, and p(0)
    // falls to default and returns null.
    switch (phase - 1) {
      case 0:
        return (byte) 1;
      case 1:
        return null;
      case 2:
        Object[] attrs = {"", "", ""};
        return pw.i(DEFAULT_INSTANCE, "", attrs);
      case 3:
        return new TimeInfo();
      case 4:
        return new ConfigBuilder(null);
      case 5:
        return DEFAULT_INSTANCE;
      default:
        return null;
    }
  }
}
