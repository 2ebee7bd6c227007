/*
 * kw subclass that CharInfo.p creates for case 4, passing null; it hands CharInfo.DEFAULT_INSTANCE
 * to kw.
 */
package vision.text.proto;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ay;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.kw;

public final class ScoreBuilder extends kw implements ay {
  ScoreBuilder(FeatureHolder featureHolder) {
    super(CharInfo.DEFAULT_INSTANCE);
  }
}
