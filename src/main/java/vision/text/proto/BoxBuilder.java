/*
 * kw subclass that ParagraphInfo.p creates for case 4; its constructor hands
 * ParagraphInfo.DEFAULT_INSTANCE to kw.
 */
package vision.text.proto;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ay;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.kw;

public final class BoxBuilder extends kw implements ay {
  BoxBuilder(ScriptHolder scriptHolder) {
    super(ParagraphInfo.DEFAULT_INSTANCE);
  }
}
