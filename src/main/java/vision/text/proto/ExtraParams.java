/*
 * Holds a pw subclass whose static default instance is passed to pw.l and returned by p, which
 * also yields new instances, ExtraParamsBuilder objects and pw.i results.
 */
package vision.text.proto;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ay;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.pw;

public final class ExtraParams extends pw implements ay {

  static final ExtraParams defaultInstance;
  private int bitField0;
  private int flags_ = 0;
  private String name_ = "";
  private Object payload_;

  static {
    ExtraParams protoForDefaultInstance = new ExtraParams();
    defaultInstance = protoForDefaultInstance;
    pw.l(ExtraParams.class, protoForDefaultInstance);
  }

  private ExtraParams() {}

  @Override
  protected final Object p(int i, Object arg1, Object arg2) {
    // Any selector other than 1 and 3 to 6 returns null.
    switch (i - 1) {
      case 0:
        return (byte) 1;
      case 2:
        // TagList.class sits after the string entries; the array and defaultInstance are both
        // handed to pw.i.
        Object objects[] = {
            "", "", "", "", TagList.class
        };

        String info = "";
        return pw.i(defaultInstance, info, objects);
      case 3:
        return new ExtraParams();
      case 4:
        return new ExtraParamsBuilder(null);
      case 5:
        return defaultInstance;
    }
    return null;
  }
}
