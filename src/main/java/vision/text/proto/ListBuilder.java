/*
 * Extends lw rather than kw and passes MaskLayer.DEFAULT_INSTANCE to its superclass.
 */
package vision.text.proto;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.lw;

public final class ListBuilder extends lw {
  ListBuilder(ElementHolder elementHolder) {
    super(MaskLayer.DEFAULT_INSTANCE);
  }
}
