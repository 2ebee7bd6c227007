/*
 * kw subclass that PointInfo.p creates for case 4; its constructor hands
 * PointInfo.DEFAULT_INSTANCE to kw, and the builderParent argument is not passed on.
 */
package vision.text.proto;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ay;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.kw;

public final class TextSegmentBuilder extends kw implements ay {
  TextSegmentBuilder(TextBuilderParent builderParent) {
    super(PointInfo.DEFAULT_INSTANCE);
  }
}
