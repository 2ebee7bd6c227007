/*
 * Stores print options decoded from raw bytes. Quality and color LUT bytes are mapped through
 * their enum lookups, and the other values are kept as plain ints. Defaults are AUTO quality,
 * color mode OFF and the LUT off.
 */
package weldevik.model;

import weldevik.enums.ColorLut;
import weldevik.enums.OffOnState;
import weldevik.enums.PrintQuality;

public final class PrintSettings {
   private PrintQuality quality;
   private OffOnState colorMode;
   private int copies;
   private ColorLut colorLut;
   private int sharpness;
   private int density;
   private int colorShiftSign;
   private int historyCount;

   /**
    * Writes the colorShiftSign field; there is no separate brightness field.
    */
   public final void setBrightness(int value) {
      this.colorShiftSign = value;
   }

   public final void setHistoryCount(int value) {
      this.historyCount = value;
   }

   public final void setQuality(byte rawValue) {
      this.quality = PrintQuality.Companion.fromValue(rawValue);
   }

   public final void setColorLut(byte rawValue) {
      this.colorLut = ColorLut.Companion.fromValue(rawValue);
   }

   /**
    * The byte widens with its sign, so 0xFF is stored as −1; setDensity behaves the same way.
    */
   public final void setCopies(byte value) {
      this.copies = value;
   }

   public final void setSharpness(int value) {
      this.sharpness = value;
   }

   public final void setDensity(byte value) {
      this.density = value;
   }

   public PrintSettings() {
      super();
      this.quality = PrintQuality.AUTO;
      this.colorMode = OffOnState.OFF;
      this.colorLut = ColorLut.THREED_LUT_OFF;
   }
}
