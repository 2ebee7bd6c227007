/*
 * Copies readings out of a device-info response into a mutable holder. updateFromInfo fills the
 * color-info fields and updateFromPair fills the two voltage words. The two calls write separate
 * fields, so they can come in either order. Until updateFromInfo runs, state is UNKNOWN and the
 * numbers are 0.
 */
package weldevik.model;

import weldevik.enums.ColorMode;
import app.response.DeviceInfoResponse;
import kotlin.jvm.internal.Intrinsics;

public final class DeviceFlags {
   private int timeout;
   private int counter;
   private byte level;
   private short pageFlagsA;
   private short pageFlagsB;
   private ColorMode state;
   private boolean enabled;

   public final void updateFromInfo(DeviceInfoResponse.ColorInfo info) {
      Intrinsics.checkNotNullParameter(info, "info");
      this.timeout = info.getColorCount();
      this.level = info.getRed();
      this.counter = info.getGreen();
      // Only a blue value of exactly 1 sets enabled; 0, 2 or any other value clears it.
      boolean enabledFlag = info.getBlue() == 1;
      this.enabled = enabledFlag;
      this.state = info.getColorMode();
   }

   public final void updateFromPair(DeviceInfoResponse.VoltageInfo info) {
      Intrinsics.checkNotNullParameter(info, "info");
      this.pageFlagsA = info.getVoltageLow();
      this.pageFlagsB = info.getVoltageHigh();
   }

   public final int getCounter() {
      return this.counter;
   }

   public final ColorMode getState() {
      return this.state;
   }

   public final int getTimeout() {
      return this.timeout;
   }

   public DeviceFlags() {
      super();
      this.state = ColorMode.UNKNOWN;
   }
}
