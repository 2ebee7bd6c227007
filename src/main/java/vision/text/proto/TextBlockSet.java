/*
 * Declares a pw subclass with three message fields of types yf_2, eg_2 and bg_2, a static default
 * instance passed to pw.l, and a p method that answers selectors with instances, a builder or the
 * pw.i result.
 */
package vision.text.proto;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ay;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.bg_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.eg_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.pw;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.yf_2;

public final class TextBlockSet extends pw implements ay {

  static final TextBlockSet defaultInstance;
  private int bitField0;
  private yf_2 blocks_;
  private eg_2 lines_;
  private bg_2 words_;

  static {
    TextBlockSet protoForDefaultInstance = new TextBlockSet();
    // Because the field is assigned before pw.l, the object passed to pw.l and the one p returns
    // for selector 6 are the same.
    defaultInstance = protoForDefaultInstance;
    pw.l(TextBlockSet.class, protoForDefaultInstance);
  }

  private TextBlockSet() {}

  @Override
  protected final Object p(int i, Object arg1, Object arg2) {
    switch (i - 1) {
      case 0:
        return (byte) 1;
      case 2:
        Object objects[] = {"", "", "", ""};
        String info = "";
        return pw.i(defaultInstance, info, objects);
      case 3:
        return new TextBlockSet();
      case 4:
        return new TextBlockSetBuilderStub(null);
      case 5:
        return defaultInstance;
    }
    return null;
  }
}
