/*
 * Extends kw, passing LineList.DEFAULT_INSTANCE to its superclass constructor; the ContourHolder
 * argument goes no further.
 */
package vision.text.proto;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ay;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.kw;

public final class PolygonBuilder extends kw implements ay {
  PolygonBuilder(ContourHolder contourHolder) {
    super(LineList.DEFAULT_INSTANCE);
  }
}
