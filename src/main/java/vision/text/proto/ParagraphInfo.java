/*
 * ParagraphInfo holds vertices, text, a point and three list fields, with one shared default
 * created and registered with pw as the class loads; p maps int codes to markers, instances, a
 * BoxBuilder or the default.
 */
package vision.text.proto;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ay;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.no;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.pw;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.uc_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.xw;

public final class ParagraphInfo extends pw implements ay {
  static final ParagraphInfo DEFAULT_INSTANCE;
  private int bitField;
  private uc_2 vertices;
  private String text = "";
  private no point;
  /**
   * Each of the three list fields is filled by its own pw.B() call, so they are set independently
   * in every new instance.
   */
  private xw lineList = pw.B();
  private xw wordList = pw.B();
  private xw symbolList = pw.B();

  static {
    ParagraphInfo defaultInstance = new ParagraphInfo();
    DEFAULT_INSTANCE = defaultInstance;
    pw.l(ParagraphInfo.class, DEFAULT_INSTANCE);
  }

  private ParagraphInfo() {}

  @Override
  protected final Object p(int id, Object param, Object extra) {
    // Shifted by one: p(3) calls pw.i with the default, p(5) builds a BoxBuilder with a null
    // argument, and codes outside 1 to 6 return null.
    switch (id - 1) {
      case 0:
        return (byte) 1;
      case 1:
        return null;
      case 2:
        Object[] values = {"", "", "", "", "", "", ""};
        return pw.i(DEFAULT_INSTANCE, "", values);
      case 3:
        return new ParagraphInfo();
      case 4:
        return new BoxBuilder(null);
      case 5:
        return DEFAULT_INSTANCE;
      default:
        return null;
    }
  }
}
