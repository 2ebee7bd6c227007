/*
 * Declares a pw subclass wrapping one ScriptInfo field, with a static default instance passed to
 * pw.l and a p method whose builder case returns a ScriptWrapperBuilderStub.
 */
package vision.text.proto;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ay;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.pw;

public final class ScriptWrapper extends pw implements ay {

  static final ScriptWrapper defaultInstance;
  private int bitField0;
  private ScriptInfo info_;

  static {
    ScriptWrapper protoForDefaultInstance = new ScriptWrapper();
    defaultInstance = protoForDefaultInstance;
    pw.l(ScriptWrapper.class, protoForDefaultInstance);
  }

  private ScriptWrapper() {}

  @Override
  protected final Object p(int i, Object arg1, Object arg2) {
    // p(1, ...) always returns byte 1 here, and p(2, ...) falls past every case to null.
    switch (i - 1) {
      case 0:
        return (byte) 1;
      case 2:
        Object objects[] = {"", ""};
        String info = "";
        return pw.i(defaultInstance, info, objects);
      case 3:
        return new ScriptWrapper();
      case 4:
        return new ScriptWrapperBuilderStub(null);
      case 5:
        return defaultInstance;
    }
    return null;
  }
}
