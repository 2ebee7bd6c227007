/*
 * TextDocument aggregates angle, character, frame, color, box, line and block parts plus a
 * completion flag; a shared default is built and registered with pw on class load, and p maps int
 * codes to markers, instances, a LineBuilder or the default.
 */
package vision.text.proto;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ay;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.pw;

public final class TextDocument extends pw implements ay {
  static final TextDocument DEFAULT_INSTANCE;
  private int bitField;
  private AngleInfo angle;
  private CharInfo character;
  private FrameInfo frame;
  private ColorInfo color;
  private BoxList boxes;
  private LineList lines;
  private TextBlockList blocks;
  /**
   * No initializers set these fields, so all reference fields start null and isComplete false, and
   * the default instance carries those values.
   */
  private boolean isComplete;

  static {
    TextDocument defaultInstance = new TextDocument();
    DEFAULT_INSTANCE = defaultInstance;
    pw.l(TextDocument.class, DEFAULT_INSTANCE);
  }

  private TextDocument() {}

  @Override
  protected final Object p(int type, Object source, Object target) {
    // p(5) returns a LineBuilder, whose constructor binds TextDocument.DEFAULT_INSTANCE; codes
    // outside 1 to 6 return null.
    switch (type - 1) {
      case 0:
        return (byte) 1;
      case 1:
        return null;
      case 2:
        Object[] values = {"", "", "", "", "", "", "", "", ""};
        return pw.i(DEFAULT_INSTANCE, "", values);
      case 3:
        return new TextDocument();
      case 4:
        return new LineBuilder(null);
      case 5:
        return DEFAULT_INSTANCE;
      default:
        return null;
    }
  }
}
