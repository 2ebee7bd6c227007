/*
 * Declares a pw subclass holding a single xw field, with a static default instance passed to pw.l
 * and a p method that dispatches on a selector.
 */
package vision.text.proto;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ay;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.pw;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.xw;

public final class TagList extends pw implements ay {

  static final TagList defaultInstance;
  /**
   * Set from pw.B() during construction of each instance, including the default one.
   */
  private xw tags_ = pw.B();

  static {
    TagList protoForDefaultInstance = new TagList();
    defaultInstance = protoForDefaultInstance;
    pw.l(TagList.class, protoForDefaultInstance);
  }

  private TagList() {}

  @Override
  protected final Object p(int i, Object arg1, Object arg2) {
    switch (i - 1) {
      case 0:
        return (byte) 1;
      case 2:
        // TimingInfo.class is the class entry in the array handed to pw.i.
        Object objects[] = {"", TimingInfo.class};
        String info = "";
        return pw.i(defaultInstance, info, objects);
      case 3:
        return new TagList();
      case 4:
        return new TagListBuilder(null);
      case 5:
        return defaultInstance;
    }
    return null;
  }
}
