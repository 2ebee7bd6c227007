/*
 * Builder seeded from TagList.defaultInstance; the ExtraParamsMarker argument is not read, and
 * TagList.p passes null.
 */
package vision.text.proto;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ay;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.kw;

public final class TagListBuilder extends kw implements ay {

  TagListBuilder(ExtraParamsMarker marker) {
    super(TagList.defaultInstance);
  }
}
