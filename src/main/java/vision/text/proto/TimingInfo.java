/*
 * Declares a pw subclass holding two long fields, with a static default instance passed to pw.l
 * and a p method that dispatches on a selector.
 */
package vision.text.proto;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ay;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.pw;

public final class TimingInfo extends pw implements ay {

  static final TimingInfo defaultInstance;
  private int bitField0;
  /**
   * Both long fields start at 0 by Java default.
   */
  private long endTimeMs_;
  private long startTimeMs_;

  static {
    TimingInfo protoForDefaultInstance = new TimingInfo();
    defaultInstance = protoForDefaultInstance;
    pw.l(TimingInfo.class, protoForDefaultInstance);
  }

  private TimingInfo() {}

  @Override
  protected final Object p(int i, Object arg1, Object arg2) {
    // Cases are offset by one: p(5, ...) lands on case 4 and returns a new TimingInfoBuilder.
    switch (i - 1) {
      case 0:
        return (byte) 1;
      case 2:
        Object objects[] = {"", "", ""};
        String info = "";
        return pw.i(defaultInstance, info, objects);
      case 3:
        return new TimingInfo();
      case 4:
        return new TimingInfoBuilder(null);
      case 5:
        return defaultInstance;
    }
    return null;
  }
}
