/*
 * kw subclass that TextDocument.p creates for case 4, bound through kw to
 * TextDocument.DEFAULT_INSTANCE.
 */
package vision.text.proto;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ay;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.kw;

public final class LineBuilder extends kw implements ay {
  LineBuilder(RegionHolder regionHolder) {
    super(TextDocument.DEFAULT_INSTANCE);
  }
}
