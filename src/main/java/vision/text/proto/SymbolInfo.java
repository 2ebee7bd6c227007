/*
 * SymbolInfo holds a ScriptWrapper label, a vertical flag, a token string and a v8_2 value, with
 * one shared default registered with pw at class load and p mapping int codes to results.
 */
package vision.text.proto;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ay;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.pw;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.v8_2;

public final class SymbolInfo extends pw implements ay {
  static final SymbolInfo DEFAULT_INSTANCE;
  private int bitField;
  private ScriptWrapper label;
  /**
   * Before any assignment, label and rect are null and isVertical is false by Java defaults, while
   * token starts as an empty string.
   */
  private boolean isVertical;
  private String token = "";
  private v8_2 rect;

  static {
    SymbolInfo defaultInstance = new SymbolInfo();
    DEFAULT_INSTANCE = defaultInstance;
    pw.l(SymbolInfo.class, DEFAULT_INSTANCE);
  }

  private SymbolInfo() {}

  @Override
  protected final Object p(int mode, Object input, Object rule) {
    // p(5) returns a new WordBuilder built with a null LabelHolder; p(6) returns the same
    // DEFAULT_INSTANCE each call.
    switch (mode - 1) {
      case 0:
        return (byte) 1;
      case 1:
        return null;
      case 2:
        Object[] definitions = {"", "", "", "", ""};
        return pw.i(DEFAULT_INSTANCE, "", definitions);
      case 3:
        return new SymbolInfo();
      case 4:
        return new WordBuilder(null);
      case 5:
        return DEFAULT_INSTANCE;
      default:
        return null;
    }
  }
}
