/*
 * TextBlockList wraps one list field and keeps a shared default registered with pw at class load;
 * p maps int codes to results, yielding a BlockBuilder for code 5.
 */
package vision.text.proto;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ay;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.pw;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.xw;

public final class TextBlockList extends pw implements ay {
  static final TextBlockList DEFAULT_INSTANCE;
  private xw blocks = pw.B();

  static {
    TextBlockList defaultInstance = new TextBlockList();
    DEFAULT_INSTANCE = defaultInstance;
    // The local defaultInstance and DEFAULT_INSTANCE are the same object, so registering the local
    // gives pw the shared default.
    pw.l(TextBlockList.class, defaultInstance);
  }

  private TextBlockList() {}

  @Override
  protected final Object p(int mode, Object container, Object payload) {
    switch (mode - 1) {
      case 0:
        return (byte) 1;
      case 1:
        return null;
      case 2:
        // TextElementType.class is passed to pw.i in the array, after the string entry.
        Object[] parts = {"", TextElementType.class};
        return pw.i(DEFAULT_INSTANCE, "", parts);
      case 3:
        return new TextBlockList();
      case 4:
        return new BlockBuilder(null);
      case 5:
        return DEFAULT_INSTANCE;
      default:
        return null;
    }
  }
}
