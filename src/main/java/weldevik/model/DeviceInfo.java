/*
 * Gathers a printer's identity strings, info-block version numbers and capability bytes, filled
 * piece by piece through setters and through updateFromData from a version response. Each
 * capability query tests a single bit of a nullable byte and answers false while that byte is
 * unset. toString renders the support byte in hex for logging, along with those bit flags and the
 * stored versions and strings. printerType defaults to UNKNOWN, and its setter rejects null.
 */
package weldevik.model;

import enums.BitUtil;
import weldevik.enums.FilterType;
import app.response.VersionResponse;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import java.util.Arrays;

public final class DeviceInfo {
   private Integer deviceInfoVersion;
   private Integer supportImgInfoVersion;
   private Integer batteryInfoVersion;
   private Integer printerFuncInfoVersion;
   private Integer printerHistoryInfoVersion;
   private String manufacturerName;
   private String modelNumber;
   private String serialNumber;
   private String hwRevision;
   private String fwRevision;
   private Integer supportFlagsA;
   private Integer supportFlagsB;
   private Integer supportFlagsE;
   private Byte supportFlagsC;
   private Byte supportFlagsD;
   private Byte supportFlagsF;
   private Integer supportFlagsG;
   /**
    * Holds the support-function byte that updateFromData takes from getSupportFuncInfo. Bits 0 to
    * 4 drive the print function, live view, URL upload, frame set and camera log queries.
    */
   private Byte batteryVersion;
   private Integer cameraFuncInfoVersion;
   private Integer cameraHistoryInfoVersion;
   private String swRevision;
   private FilterType printerType;

   public final void setPrinterType(FilterType value) {
      Intrinsics.checkNotNullParameter(value, "<set-?>");
      this.printerType = value;
   }

   /**
    * Reads bit 3 of supportFlagsD, not the support-function byte that isFrameSetFlag uses. For
    * example, supportFlagsD = 0x08 gives true, while null or 0x07 gives false.
    */
   public final boolean isFrameSetAvailable() {
      boolean result = false;
      Number flags = this.supportFlagsD;
      if (flags != null) {
         byte flagsValue = flags.byteValue();
         result = BitUtil.INSTANCE.isBitSet(flagsValue, 3);
      }

      return result;
   }

   /**
    * The five support-function queries share one pattern: a null byte gives false, otherwise one
    * bit is tested. For a byte of 0x05, print function (bit 0) and URL upload (bit 2) are true,
    * and live view, frame set and camera log are false.
    */
   public final boolean isCameraLogAvailable() {
      boolean result = false;
      Number flags = this.batteryVersion;
      if (flags != null) {
         byte flagsValue = flags.byteValue();
         result = BitUtil.INSTANCE.isBitSet(flagsValue, 4);
      }

      return result;
   }

   /**
    * Tests bit 0 of supportFlagsF, which comes only from its own setter. So this can differ from
    * isPrintFunctionAvailable, which reads bit 0 of the support-function byte.
    */
   public final boolean isPrintFunctionAvailableFlag() {
      boolean result = false;
      Number flags = this.supportFlagsF;
      if (flags != null) {
         byte flagsValue = flags.byteValue();
         result = BitUtil.INSTANCE.isBitSet(flagsValue, 0);
      }

      return result;
   }

   public final boolean isFrameSetFlag() {
      boolean result = false;
      Number flags = this.batteryVersion;
      if (flags != null) {
         byte flagsValue = flags.byteValue();
         result = BitUtil.INSTANCE.isBitSet(flagsValue, 3);
      }

      return result;
   }

   public final boolean isLiveViewAvailable() {
      boolean result = false;
      Number flags = this.batteryVersion;
      if (flags != null) {
         byte flagsValue = flags.byteValue();
         result = BitUtil.INSTANCE.isBitSet(flagsValue, 1);
      }

      return result;
   }

   public final boolean isPrintFunctionAvailable() {
      boolean result = false;
      Number flags = this.batteryVersion;
      if (flags != null) {
         byte flagsValue = flags.byteValue();
         result = BitUtil.INSTANCE.isBitSet(flagsValue, 0);
      }

      return result;
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();
      StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
      String format = "%02X ";
      // Formats batteryVersion with %02X, so 0x05 prints as "05 ". A null byte prints as "null "
      // because the Formatter writes null for a null argument.
      Object[] args = new Object[]{this.batteryVersion};
      String supportFuncHex = String.format(format, Arrays.copyOf(args, args.length));
      Intrinsics.checkNotNullExpressionValue(supportFuncHex, "java.lang.String.format(format, *args)");
      // Every appended line starts with a newline, so the result begins with a line break before
      // the heading.
      builder.append("\nWeldevik Info");
      builder.append("\n" + "-----------------------------------");
      builder.append("\n" + "1.SupportFuncInfo              : " + supportFuncHex);
      boolean available = this.isPrintFunctionAvailable();
      builder.append("\n" + "    1.1 PrintFunctionAvailable : " + available);
      available = this.isLiveViewAvailable();
      builder.append("\n" + "    1.2 LiveViewAvailable      : " + available);
      available = this.isUrlUploadAvailable();
      builder.append("\n" + "    1.3 UrlUploadAvailable     : " + available);
      // The FrameSetAvailable line uses isFrameSetFlag (support-function bit 3), not
      // isFrameSetAvailable.
      available = this.isFrameSetFlag();
      builder.append("\n" + "    1.4 FrameSetAvailable      : " + available);
      available = this.isCameraLogAvailable();
      builder.append("\n" + "    1.5 CameraLogAvailable     : " + available);
      // The version fields are boxed Integers and the identity fields are strings, so any not yet
      // filled appears as "null" in the text.
      builder.append("\n" + "2.DeviceInfoVersion            : " + this.deviceInfoVersion);
      builder.append("\n" + "3.SupportImgInfoVersion        : " + this.supportImgInfoVersion);
      builder.append("\n" + "4.BatteryInfoVersion           : " + this.batteryInfoVersion);
      builder.append("\n" + "5.PrinterFuncInfoVersion       : " + this.printerFuncInfoVersion);
      builder.append("\n" + "6.PrinterHistoryInfoVersion    : " + this.printerHistoryInfoVersion);
      builder.append("\n" + "7.CameraFuncInfoVersion        : " + this.cameraFuncInfoVersion);
      builder.append("\n" + "8.CameraHistoryInfoVersion     : " + this.cameraHistoryInfoVersion);
      builder.append("\n" + "9.ManufacturerName  : " + this.manufacturerName);
      builder.append("\n" + "10.ModelNumber      : " + this.modelNumber);
      builder.append("\n" + "11.SerialNumber     : " + this.serialNumber);
      builder.append("\n" + "12.HwRevision       : " + this.hwRevision);
      builder.append("\n" + "13.FwRevision       : " + this.fwRevision);
      builder.append("\n" + "14.SwRevision       : " + this.swRevision);
      String result = builder.toString();
      Intrinsics.checkNotNullExpressionValue(result, "builder.toString()");
      return result;
   }

   public final boolean isUrlUploadAvailable() {
      boolean result = false;
      Number flags = this.batteryVersion;
      if (flags != null) {
         byte flagsValue = flags.byteValue();
         result = BitUtil.INSTANCE.isBitSet(flagsValue, 2);
      }

      return result;
   }

   /**
    * Fills only the support-function byte and the seven version numbers. Identity strings, the
    * supportFlags fields and printerType keep their current values and can only change through
    * their own setters.
    */
   public final void updateFromData(VersionResponse data) {
      Intrinsics.checkNotNullParameter(data, "data");
      this.batteryVersion = data.getSupportFuncInfo();
      this.deviceInfoVersion = data.getDeviceInfoVersion();
      this.supportImgInfoVersion = data.getSupportImgInfoVersion();
      this.batteryInfoVersion = data.getBatteryInfoVersion();
      this.printerFuncInfoVersion = data.getPrinterFuncInfoVersion();
      this.printerHistoryInfoVersion = data.getPrinterHistoryInfoVersion();
      this.cameraFuncInfoVersion = data.getCameraFuncInfoVersion();
      this.cameraHistoryInfoVersion = data.getCameraHistoryInfoVersion();
   }

   public final void setModelNumber(String value) {
      this.modelNumber = value;
   }

   public final void setSerialNumber(String value) {
      this.serialNumber = value;
   }

   public final void setSupportFlagsB(Integer value) {
      this.supportFlagsB = value;
   }

   public final void setSupportFlagsA(Integer value) {
      this.supportFlagsA = value;
   }

   public final void setSupportFlagsE(Integer value) {
      this.supportFlagsE = value;
   }

   public final void setSupportFlagsD(Byte value) {
      this.supportFlagsD = value;
   }

   public final void setSupportFlagsF(Byte value) {
      this.supportFlagsF = value;
   }

   public final void setSupportFlagsC(Byte value) {
      this.supportFlagsC = value;
   }

   public final void setSwRevision(String value) {
      this.swRevision = value;
   }

   public final void setSupportFlagsG(Integer value) {
      this.supportFlagsG = value;
   }

   public final void setFwRevision(String value) {
      this.fwRevision = value;
   }

   public final void setHwRevision(String value) {
      this.hwRevision = value;
   }

   public final void setManufacturerName(String value) {
      this.manufacturerName = value;
   }

   /**
    * Returns batteryInfoVersion, the value toString shows as BatteryInfoVersion, not the
    * support-function byte held in batteryVersion.
    */
   public final Integer getBatteryVersion() {
      return this.batteryInfoVersion;
   }

   public final Integer getCameraFuncInfoVersion() {
      return this.cameraFuncInfoVersion;
   }

   public final Integer getCameraHistoryInfoVersion() {
      return this.cameraHistoryInfoVersion;
   }

   /**
    * Joins model and serial with a dash, so "M10" and "123" give "M10-123". An unset part appears
    * as "null" because string concatenation renders null that way.
    */
   public final String getDeviceId() {
      return this.modelNumber + "-" + this.serialNumber;
   }

   public final Integer getDeviceInfoVersion() {
      return this.deviceInfoVersion;
   }

   /** The printer's image capacity in bytes, from its image support info. */
   public final Integer getSupportFlagsE() {
      return this.supportFlagsE;
   }

   public final Integer getSupportFlagsG() {
      return this.supportFlagsG;
   }

   public final String getFwRevision() {
      return this.fwRevision;
   }

   public final String getManufacturerName() {
      return this.manufacturerName;
   }

   public final String getModelNumber() {
      return this.modelNumber;
   }

   public final Integer getPrinterFuncInfoVersion() {
      return this.printerFuncInfoVersion;
   }

   public final FilterType getPrinterType() {
      return this.printerType;
   }

   public final Integer getPrinterHistoryInfoVersion() {
      return this.printerHistoryInfoVersion;
   }

   public final String getSerialNumber() {
      return this.serialNumber;
   }

   public final Integer getSupportImgInfoVersion() {
      return this.supportImgInfoVersion;
   }

   /**
    * Starts printerType at UNKNOWN so getPrinterType never returns null, since setPrinterType also
    * refuses null.
    */
   public DeviceInfo() {
      super();
      this.printerType = FilterType.UNKNOWN;
   }
}
