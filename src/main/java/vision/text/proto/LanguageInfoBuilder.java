/*
 * Builder seeded from LanguageInfo.defaultInstance; the LanguageInfoMarker argument is not read,
 * and LanguageInfo.p passes null.
 */
package vision.text.proto;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ay;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.kw;

public final class LanguageInfoBuilder extends kw implements ay {

  LanguageInfoBuilder(LanguageInfoMarker marker) {
    super(LanguageInfo.defaultInstance);
  }
}
