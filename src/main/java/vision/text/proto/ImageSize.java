/*
 * ImageSize holds a text string, a v8_2 value and two ints; one shared default is built and
 * registered with pw when the class loads, and p maps int codes to markers, instances or a
 * SymbolBuilder.
 */
package vision.text.proto;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ay;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.pw;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.v8_2;

public final class ImageSize extends pw implements ay {
  static final ImageSize DEFAULT_INSTANCE;
  private int bitField;
  private String text = "";
  private v8_2 imageSize;
  /**
   * Field initializers run in the private constructor, so the default and each instance from case
   * 3 start with empty text and rotation 93.
   */
  private int rotation = 93;
  private int count;

  static {
    ImageSize defaultInstance = new ImageSize();
    DEFAULT_INSTANCE = defaultInstance;
    pw.l(ImageSize.class, DEFAULT_INSTANCE);
  }

  private ImageSize() {}

  @Override
  protected final Object p(int option, Object holder, Object data) {
    // Case 4 yields a new SymbolBuilder, while case 5 returns the same DEFAULT_INSTANCE on every
    // call.
    switch (option - 1) {
      case 0:
        return (byte) 1;
      case 1:
        return null;
      case 2:
        Object[] blocks = {"", "", "", "", ""};
        return pw.i(DEFAULT_INSTANCE, "", blocks);
      case 3:
        return new ImageSize();
      case 4:
        return new SymbolBuilder(null);
      case 5:
        return DEFAULT_INSTANCE;
      default:
        return null;
    }
  }
}
