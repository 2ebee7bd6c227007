/*
 * Builder seeded from FlagConfig.defaultInstance; the FlagConfigMarker argument is not read, and
 * FlagConfig.p passes null.
 */
package vision.text.proto;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ay;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.kw;

public final class FlagConfigBuilder extends kw implements ay {

  FlagConfigBuilder(FlagConfigMarker marker) {
    super(FlagConfig.defaultInstance);
  }
}
