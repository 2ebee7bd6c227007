/*
 * Formats a short as at least two upper-case hex digits followed by a comma, so 10 becomes "0A,"
 * and 300 becomes "12C,". The head-correction log lines place this text before each channel label.
 */
package weldevik.model;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import java.util.Arrays;

public abstract class HexFormat {
   public static final String toHex(short value) {
      StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
      String format = "%02X,";
      Object[] args = new Object[]{value};
      Object[] copiedArgs = Arrays.copyOf(args, args.length);
      String formatted = String.format(format, copiedArgs);
      Intrinsics.checkNotNullExpressionValue(formatted, "java.lang.String.format(format, *args)");
      return formatted;
   }
}
