/*
 * Declares a pw subclass holding one boolean field, with a static default instance given to pw.l
 * and a p method that dispatches on its selector.
 */
package vision.text.proto;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ay;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.pw;

public final class FlagConfig extends pw implements ay {

  static final FlagConfig defaultInstance;
  private int bitField0;
  private boolean enabled_;

  static {
    FlagConfig protoForDefaultInstance = new FlagConfig();
    defaultInstance = protoForDefaultInstance;
    pw.l(FlagConfig.class, protoForDefaultInstance);
  }

  private FlagConfig() {}

  @Override
  protected final Object p(int i, Object arg1, Object arg2) {
    // p(1, ...) returns byte 1, p(5, ...) a new FlagConfigBuilder, p(6, ...) the shared default;
    // unmatched selectors return null.
    switch (i - 1) {
      case 0:
        return (byte) 1;
      case 2:
        Object objects[] = {"", ""};
        String info = "";
        return pw.i(defaultInstance, info, objects);
      case 3:
        return new FlagConfig();
      case 4:
        return new FlagConfigBuilder(null);
      case 5:
        return defaultInstance;
    }
    return null;
  }
}
