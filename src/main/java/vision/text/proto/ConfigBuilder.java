/*
 * kw subclass that TimeInfo.p creates for case 4; its constructor passes TimeInfo.DEFAULT_INSTANCE
 * to kw.
 */
package vision.text.proto;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ay;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.kw;

public final class ConfigBuilder extends kw implements ay {
  ConfigBuilder(ResultHolder resultHolder) {
    super(TimeInfo.DEFAULT_INSTANCE);
  }
}
