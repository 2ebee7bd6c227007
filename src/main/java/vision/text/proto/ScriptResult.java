/*
 * Declares a pw subclass holding one ResultBody field, with a static default instance passed to
 * pw.l and a p method that returns a ScriptInfoBuilder as its builder.
 */
package vision.text.proto;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ay;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.pw;

public final class ScriptResult extends pw implements ay {

  static final ScriptResult defaultInstance;
  private int bitField0;
  private ResultBody result_;

  static {
    ScriptResult protoForDefaultInstance = new ScriptResult();
    defaultInstance = protoForDefaultInstance;
    pw.l(ScriptResult.class, protoForDefaultInstance);
  }

  private ScriptResult() {}

  @Override
  protected final Object p(int i, Object arg1, Object arg2) {
    // p(4, ...) makes a new ScriptResult and p(5, ...) a ScriptInfoBuilder; unmatched selectors
    // return null.
    switch (i - 1) {
      case 0:
        return (byte) 1;
      case 2:
        Object objects[] = {"", ""};
        String info = "";
        return pw.i(defaultInstance, info, objects);
      case 3:
        return new ScriptResult();
      case 4:
        return new ScriptInfoBuilder(null);
      case 5:
        return defaultInstance;
    }
    return null;
  }
}
