/*
 * Builds a pw subclass with a shared default instance and a p method that returns instances,
 * builders and the pw.i result, and records in memoizedIsInitialized whether a default-branch call
 * had a null arg1.
 */
package vision.text.proto;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.aq;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ay;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.on;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.pw;

public final class DetectorOptions extends pw implements ay {

  static final DetectorOptions defaultInstance;
  private int bitField0;
  /**
   * Starts at 2, a value p never writes; the default branch replaces it with 0 or 1, and case 0
   * reports whichever value is current.
   */
  private byte memoizedIsInitialized = 2;
  private on mode_;
  private String modelName_ = "";
  private aq threshold_;
  private boolean useGpu_;

  static {
    DetectorOptions protoForDefaultInstance = new DetectorOptions();
    defaultInstance = protoForDefaultInstance;
    pw.l(DetectorOptions.class, protoForDefaultInstance);
  }

  private DetectorOptions() {}

  @Override
  protected final Object p(int i, Object arg1, Object arg2) {
    switch (i - 1) {
      case 0:
        return Byte.valueOf(memoizedIsInitialized);
      case 2:
        Object objects[] = {"", "", "", "", ""};
        String info = "";
        return pw.i(defaultInstance, info, objects);
      case 3:
        return new DetectorOptions();
      case 4:
        return new DetectorOptionsBuilder(null);
      case 5:
        return defaultInstance;
      default:
        // Example: p(2, null, x) stores 0 and p(2, obj, x) stores 1; both return null.
        if (arg1 == null) {
          memoizedIsInitialized = 0;
          return null;
        }
        memoizedIsInitialized = 1;
        return null;
    }
  }
}
