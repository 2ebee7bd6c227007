/*
 * Builder seeded from ExtraParams.defaultInstance; ExtraParams.p passes null for the
 * ExtraParamsMarker argument, which is never read.
 */
package vision.text.proto;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ay;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.kw;

public final class ExtraParamsBuilder extends kw implements ay {

  ExtraParamsBuilder(ExtraParamsMarker marker) {
    super(ExtraParams.defaultInstance);
  }
}
