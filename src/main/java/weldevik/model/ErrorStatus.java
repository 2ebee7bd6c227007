/*
 * Decodes printer status bytes into flags and numbers and turns them into one ErrorDetail.
 * parseFlags and parseBits unpack two raw bytes, and setters store the error type, the retry count
 * and other values. resolveStatus then checks the stored state in a fixed priority order, so the
 * parse and set calls must come before it for the result to reflect the latest reading.
 */
package weldevik.model;

import enums.BitUtil;
import weldevik.enums.ErrorCode;
import weldevik.enums.ErrorDetail;
import weldevik.enums.ErrorType;

public final class ErrorStatus {
   private int errorCode;
   private Integer mode;
   private boolean ready;
   private boolean coverOpen;
   private boolean busy;
   private boolean flagged;
   private Integer level;
   private ErrorType errorType;
   private int pages;
   private int retries;
   private int delay;
   private int limit;
   private int percent;

   /**
    * Checks in priority order: low power first, then the flagged bit with its error type, then
    * busy, then cover open, then a zero error code counted as no paper unless ignoreNoPaper is
    * true, and OK otherwise. For example, mode 2 with busy and coverOpen both set yields
    * PRINTER_BUSY.
    */
   public final ErrorDetail resolveStatus(boolean ignoreNoPaper) {
      Integer currentMode = this.mode;
      boolean powerOk;
      // only modes 1 to 3 are accepted, anything else counts as low power
      if ((currentMode == null || currentMode != 0) && (currentMode != null && currentMode == 1 || currentMode != null && currentMode == 2 || currentMode != null && currentMode == 3)) {
         powerOk = true;
      } else {
         powerOk = false;
      }

      ErrorDetail status;
      resolved: {
         // mode stays null until parseFlags runs, which fails the power check, so an unparsed
         // object reports LOW_POWER_ERROR.
         if (!powerOk) {
            status = ErrorDetail.LOW_POWER_ERROR;
         } else if (this.flagged) {
            // A null errorType, an ERROR_FLAG, and any type not listed all end in defaultStatus,
            // which maps the retries value through ErrorCode.
            if (this.errorType != null) {
               switch (this.errorType) {
               case NO_FILM_ERROR:
                  status = ErrorDetail.CAMERA_NO_PAPER_ERROR;
                  break resolved;
               case CAMERA_BACK_DOOR_OPEN:
                  status = ErrorDetail.CAMERA_COVER_OPEN_ERROR;
                  break resolved;
               case PRINTER_PROCESSING:
                  status = ErrorDetail.PENDING_RESPONSE;
                  break resolved;
               case ERROR_FLAG:
                  status = this.defaultStatus();
                  break resolved;
               default:
                  break;
               }
            }

            status = this.defaultStatus();
         } else if (this.busy) {
            status = ErrorDetail.PRINTER_BUSY;
         } else if (this.coverOpen) {
            status = ErrorDetail.CAMERA_COVER_OPEN_ERROR;
         } else if (this.errorCode == 0 && !ignoreNoPaper) {
            status = ErrorDetail.CAMERA_NO_PAPER_ERROR;
         } else {
            status = ErrorDetail.OK;
         }
      }

      return status;
   }

   public final void setPercent(int value) {
      // Values of 95 and up become 100, so 96 becomes 100 while 94 stays 94; negative values pass
      // through unchanged.
      if (value >= 95) {
         this.percent = 100;
      } else {
         this.percent = value;
      }

   }

   public final void parseFlags(byte flags) {
      // bits 0-3: error code, bits 4-6: mode, bit 7: ready
      this.errorCode = (byte)(flags & 15);
      // For example, flags 0xA3 gives error code 3, mode 2 and ready true. Masking after the shift
      // drops the sign bits that a negative byte carries into the int.
      this.mode = flags >> 4 & 7;
      boolean readyBit = BitUtil.INSTANCE.isBitSet(flags, 7);
      this.ready = readyBit;
   }

   public final void parseBits(byte bits) {
      BitUtil bitUtil = BitUtil.INSTANCE;
      boolean bit = bitUtil.isBitSet(bits, 0);
      this.coverOpen = bit;
      bit = bitUtil.isBitSet(bits, 1);
      this.busy = bit;
      bit = bitUtil.isBitSet(bits, 2);
      this.flagged = bit;
      // For example, 0x93 sets coverOpen and busy, clears flagged, and gives level 9; the mask
      // keeps only the upper nibble despite sign extension.
      this.level = bits >> 4 & 15;
   }

   private final ErrorDetail defaultStatus() {
      return ErrorCode.Companion.fromValue(this.retries).toErrorDetail();
   }

   public final int getPercent() {
      return this.percent;
   }

   public final boolean isReady() {
      return this.ready;
   }

   public final int getErrorCode() {
      return this.errorCode;
   }

   public final boolean isBusy() {
      return this.busy;
   }

   public final ErrorType getErrorType() {
      return this.errorType;
   }

   public final int getLimit() {
      return this.limit;
   }

   public final int getDelay() {
      return this.delay;
   }

   public final void setRetries(int value) {
      this.retries = value;
   }

   public final void setPages(int value) {
      this.pages = value;
   }

   public final void setErrorType(byte value) {
      // The byte is widened to int with its sign, so 0xFF reaches fromValue as -1.
      ErrorType type = ErrorType.Companion.fromValue((int) value);
      this.errorType = type;
   }

   public final void setLimit(int value) {
      this.limit = value;
   }

   public final void setDelay(int value) {
      this.delay = value;
   }
}
