/*
 * Holds the latest voltage, current and temperature readings, plus a mode byte copied from a
 * sensor response.
 */
package weldevik.model;

import app.response.SensorReadingResponse;
import kotlin.jvm.internal.Intrinsics;

public final class PowerInfo {
   private int voltage;
   private int current;
   private int temperature;
   private ModeByte batteryInfo;

   /**
    * Each value is null-checked just before it is stored. A null later in the response therefore
    * throws a NullPointerException after earlier fields have already changed, leaving a partly
    * updated object.
    */
   public final void updateFromResponse(SensorReadingResponse response) {
      Intrinsics.checkNotNullParameter(response, "response");
      Integer value = response.getFirstValue();
      if (value == null) {
         Intrinsics.throwNpe();
      }

      this.voltage = value;
      value = response.getSecondValue();
      if (value == null) {
         Intrinsics.throwNpe();
      }

      this.current = value;
      value = response.getThirdValue();
      if (value == null) {
         Intrinsics.throwNpe();
      }

      this.temperature = value;
      Byte flag = response.getFlag();
      if (flag == null) {
         Intrinsics.throwNpe();
      }

      byte flagValue = flag;
      this.batteryInfo = new ModeByte(flagValue);
   }

   public final int getVoltage() {
      return this.voltage;
   }

   public final int getCurrent() {
      return this.current;
   }

   public final int getTemperature() {
      return this.temperature;
   }

   /**
    * Compares the whole byte to 1 rather than the decoded mode bits, so 0x03 reads as not
    * charging. The constructor's zero byte makes this false before any update.
    */
   public final boolean isCharging() {
      return this.batteryInfo.getModeValue() == 1;
   }

   public PowerInfo() {
      super();
      this.batteryInfo = new ModeByte((byte)0);
   }
}
