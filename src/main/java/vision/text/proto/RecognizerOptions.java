/*
 * Declares a pw subclass with several message and int fields, a shared default instance passed to
 * pw.l, and a p method that also records in memoizedIsInitialized whether a default-branch call
 * had a null arg1.
 */
package vision.text.proto;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ay;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.n5_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.pw;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.qf_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zk;

public final class RecognizerOptions extends pw implements ay {

  static final RecognizerOptions defaultInstance;
  private int bitField0;
  private qf_2 config_;
  private SymbolInfo extras_;
  private n5_2 languageHints_;
  private int maxResults_;
  /**
   * 2 means the default branch of p has not yet run; that branch sets it to 0 for a null arg1 and
   * to 1 otherwise.
   */
  private byte memoizedIsInitialized = 2;
  private zk timeout_;

  static {
    RecognizerOptions protoForDefaultInstance = new RecognizerOptions();
    defaultInstance = protoForDefaultInstance;
    pw.l(RecognizerOptions.class, protoForDefaultInstance);
  }

  private RecognizerOptions() {}

  @Override
  protected final Object p(int i, Object arg1, Object arg2) {
    switch (i - 1) {
      case 0:
        return Byte.valueOf(memoizedIsInitialized);
      case 2:
        // The array given to pw.i carries LevelVerifier.verifier among its string entries, so 0, 1
        // and 2 are the values that verifier accepts.
        Object objects[] = {
            "",
            "",
            "",
            "",
            LevelVerifier.verifier,
            "",
            ""
        };

        String info = "";
        return pw.i(defaultInstance, info, objects);
      case 3:
        return new RecognizerOptions();
      case 4:
        return new RecognizerOptionsBuilder(null);
      case 5:
        return defaultInstance;
      default:
        if (arg1 == null) {
          memoizedIsInitialized = 0;
          return null;
        }
        memoizedIsInitialized = 1;
        return null;
    }
  }
}
