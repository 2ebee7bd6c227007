/*
 * Defines a pw subclass with one shared default instance, created in the static initializer and
 * passed to pw.l; p hands back that instance, fresh copies, builders or the pw.i result depending
 * on its selector.
 */
package vision.text.proto;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ay;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.gd_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.l8_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.pw;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.vk;

public final class AnnotationList extends pw implements ay {

  static final AnnotationList defaultInstance;
  private int bitField0;
  private int count_ = 0;
  private Object payload_;
  private vk header_;

  static {
    AnnotationList protoForDefaultInstance = new AnnotationList();
    defaultInstance = protoForDefaultInstance;
    // The field is set before this call, so pw.l and every later reader of defaultInstance get the
    // same object.
    pw.l(AnnotationList.class, protoForDefaultInstance);
  }

  private AnnotationList() {}

  @Override
  protected final Object p(int i, Object arg1, Object arg2) {
    // The selector is shifted by one: p(4, ...) reaches case 3 and builds a new AnnotationList,
    // while p(2, ...) matches no case and returns null.
    switch (i - 1) {
      case 0:
        return (byte) 1;
      case 2:
        Object objects[] = {
            "", "", "", "", gd_2.class, l8_2.class
        };

        String info = "";
        return pw.i(defaultInstance, info, objects);
      case 3:
        return new AnnotationList();
      case 4:
        return new AnnotationListBuilder(null);
      case 5:
        return defaultInstance;
    }
    return null;
  }
}
