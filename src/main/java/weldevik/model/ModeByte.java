/*
 * Wraps one raw byte and decodes its mode field into a SwitchState, so 0x05 gives mode 2 and 0x06
 * gives 3, while the whole byte stays readable.
 */
package weldevik.model;

import weldevik.enums.SwitchState;

public final class ModeByte {
   private final byte modeValue;

   public final SwitchState decodeMode() {
      // bits 1-2 hold the mode
      int mode = this.modeValue >> 1 & 3;
      return SwitchState.Companion.fromValue(mode);
   }

   public final byte getModeValue() {
      return this.modeValue;
   }

   public ModeByte(byte modeValue) {
      super();
      this.modeValue = modeValue;
   }
}
