package weldevik.model;

import app.lanvoro.i_2;
import app.lanvoro.y_2;

import java.util.Arrays;

public abstract class HexFormat {
   /**
    * Each value ends with a comma. Short 10 gives "0A,", and a negative short prints unsigned, so
    * -1 gives "FFFF,".
    */
   public static final String toHex(short value) {
      y_2 stringCompanion = y_2.a;
      String format = "%02X,";
      Object[] args = new Object[]{value};
      Object[] copiedArgs = Arrays.copyOf(args, args.length);
      String formatted = String.format(format, copiedArgs);
      i_2.b(formatted, "java.lang.String.format(format, *args)");
      return formatted;
   }
}
