/*
 * TextRecognizerOptions carries numeric thresholds, counts and flags whose non-zero starting
 * values come from field initializers; one shared default is registered with pw at class load, and
 * p maps int codes to results.
 */
package vision.text.proto;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ay;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.pw;

public final class TextRecognizerOptions extends pw implements ay {
  /**
   * Static initializers run in textual order, so DEFAULT_INSTANCE already holds a constructed
   * instance, with every field initializer applied, when the static block passes it to pw.l.
   */
  static final TextRecognizerOptions DEFAULT_INSTANCE = new TextRecognizerOptions();
  private int flags;
  private int minLines = -1;
  private float minConfidence = 0.3F;
  private int maxCandidates = 5;
  private float scale = 0.5F;
  private int mode = 1;
  private boolean enabled = true;
  private float ratio = 0.85F;
  private float threshold;
  private boolean useFallback = true;

  static {
    pw.l(TextRecognizerOptions.class, DEFAULT_INSTANCE);
  }

  private TextRecognizerOptions() {}

  @Override
  protected final Object p(int operation, Object context, Object argument) {
    switch (operation - 1) {
      case 0:
        return (byte) 1;
      case 1:
        return null;
      case 2:
        // LayoutType.DEFAULT_VALUE is the seventh array entry handed to pw.i; case 4 returns a new
        // OptionsBuilder.
        Object[] vars = {"", "", "", "", "", "", LayoutType.DEFAULT_VALUE, "", "", "", ""};
        return pw.i(DEFAULT_INSTANCE, "", vars);
      case 3:
        return new TextRecognizerOptions();
      case 4:
        return new OptionsBuilder(null);
      case 5:
        return DEFAULT_INSTANCE;
      default:
        return null;
    }
  }
}
