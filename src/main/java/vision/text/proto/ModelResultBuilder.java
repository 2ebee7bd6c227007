/*
 * Builder for ModelResult, seeded from ModelResult.defaultInstance. Each of its two merge methods
 * calls o() and then passes m_2 and a converted argument to a ModelResult accessor.
 */
package vision.text.proto;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.lw;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.rc_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.sk;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.uc_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.vk;

public final class ModelResultBuilder extends lw {

  public final ModelResultBuilder mergeConfig(sk value) {
    o();
    // If value.R() yields something other than a vk, or m_2 is not a ModelResult, the cast throws
    // ClassCastException; returning this lets calls be chained.
    ModelResult.access$1000((ModelResult) m_2, (vk) value.R());
    return this;
  }

  public final ModelResultBuilder mergeOptions(rc_2 value) {
    o();
    ModelResult.access$1200((ModelResult) m_2, (uc_2) value.R());
    return this;
  }

  ModelResultBuilder(ResultTag marker) {
    super(ModelResult.defaultInstance);
  }
}
