/*
 * Extends kw and passes QuadInfo.DEFAULT_INSTANCE to the superclass; the SpanHolder argument goes
 * no further.
 */
package vision.text.proto;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ay;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.kw;

public final class QuadBuilder extends kw implements ay {
  QuadBuilder(SpanHolder spanHolder) {
    super(QuadInfo.DEFAULT_INSTANCE);
  }
}
