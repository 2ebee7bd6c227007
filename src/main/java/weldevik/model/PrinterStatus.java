/*
 * Keeps four numbers from a dimensions response (count, width, height and depth), tagged with a
 * CommandType fixed at construction.
 */
package weldevik.model;

import weldevik.enums.CommandType;
import app.response.DimensionsResponse;
import kotlin.jvm.internal.Intrinsics;

public final class PrinterStatus {
   private int count;
   private int width;
   private int height;
   private int depth;
   private final CommandType mode;

   public final void updateFrom(DimensionsResponse response) {
      Intrinsics.checkNotNullParameter(response, "response");
      this.count = response.getFirstValue();
      this.width = response.getSecondValue();
      this.height = response.getThirdValue();
      this.depth = response.getFourthValue();
   }

   /**
    * Copies only the four numbers; the target keeps its own mode, so two objects with different
    * modes can end up holding the same values.
    */
   public final void copyFrom(PrinterStatus info) {
      Intrinsics.checkNotNullParameter(info, "info");
      this.count = info.count;
      this.width = info.width;
      this.height = info.height;
      this.depth = info.depth;
   }

   public final int getCount() {
      return this.count;
   }

   public final int getWidth() {
      return this.width;
   }

   public final int getHeight() {
      return this.height;
   }

   public final int getDepth() {
      return this.depth;
   }

   public final CommandType getMode() {
      return this.mode;
   }

   /**
    * The mode must be non-null and cannot change afterwards, since the field is final.
    */
   public PrinterStatus(CommandType mode) {
      super();
      Intrinsics.checkNotNullParameter(mode, "mode");
      this.mode = mode;
   }
}
