/*
 * kw subclass that SymbolInfo.p creates for case 4; it passes SymbolInfo.DEFAULT_INSTANCE to kw.
 */
package vision.text.proto;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ay;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.kw;

public final class WordBuilder extends kw implements ay {
  WordBuilder(LabelHolder labelHolder) {
    super(SymbolInfo.DEFAULT_INSTANCE);
  }
}
