/*
 * Declares a pw subclass with a single String field, a static default instance passed to pw.l, and
 * a p method whose builder case returns a ScriptInfoBuilderStub.
 */
package vision.text.proto;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ay;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.pw;

public final class ScriptInfo extends pw implements ay {

  static final ScriptInfo defaultInstance;
  private int bitField0;
  /**
   * Starts as "" rather than null.
   */
  private String script_ = "";

  static {
    ScriptInfo protoForDefaultInstance = new ScriptInfo();
    defaultInstance = protoForDefaultInstance;
    pw.l(ScriptInfo.class, protoForDefaultInstance);
  }

  private ScriptInfo() {}

  @Override
  protected final Object p(int i, Object arg1, Object arg2) {
    // p(6, ...) returns the shared default; unmatched selectors such as 2 return null.
    switch (i - 1) {
      case 0:
        return (byte) 1;
      case 2:
        Object objects[] = {"", ""};
        String info = "";
        return pw.i(defaultInstance, info, objects);
      case 3:
        return new ScriptInfo();
      case 4:
        return new ScriptInfoBuilderStub(null);
      case 5:
        return defaultInstance;
    }
    return null;
  }
}
