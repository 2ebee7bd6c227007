/*
 * Decodes a multi-purpose info reply: after a size check and an OK result, the first payload byte
 * picks one of six layouts, and each layout fills one of four holder fields from big-endian values
 * read in a fixed order. Two selectors share the cameraInfo field and two share printerInfo, so
 * callers must check getInfoType before trusting what a holder contains. Nothing is parsed when
 * the result is not OK, and all holders then stay null; a payload shorter than its layout makes
 * the reads throw EOFException, which rethrow passes on.
 */
package app.response;

import app.bluetooth.device.ResultCode;
import kotlin.jvm.internal.Intrinsics;
import weldevik.message.ResponsePacket;
import weldevik.model.ErrorStatus;
import weldevik.model.PrintSettings;
import weldevik.enums.InfoType2;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * Parses an info payload. payload[0] is a {@link InfoType2} selector and the remainder is
 * interpreted per the selector.
 */
public final class InfoResponse extends ResponsePacket {

    /**
     * Filled only for IMAGE_SUPPORT_INFO.
     */
    private ImageSupportInfo imageInfo;
    /**
     * Filled only for BATTERY_INFO.
     */
    private BatteryInfo batteryInfo;
    /**
     * Filled for both CAMERA_FUNCTION_INFO and CAMERA_HISTORY_INFO, each time with a new
     * PrintSettings, so which setters ran depends on infoType.
     */
    private PrintSettings cameraInfo;
    /**
     * Filled for both PRINTER_FUNCTION_INFO and PRINT_HISTORY_INFO through different setters;
     * check infoType to know which fields were set.
     */
    private ErrorStatus printerInfo;
    /**
     * Null when the result is not OK, and otherwise whatever fromByte returns for the selector
     * byte.
     */
    private InfoType2 infoType;

    public InfoResponse(byte[] data) {
        super(data);
        Intrinsics.checkParameterIsNotNull(data, "data");

        try {
            // Frames under 13 bytes are marked INVALID_RESPONSE, which skips all parsing below
            // because the OK check then fails.
            if (data.length < 13) {
                setResult(ResultCode.INVALID_RESPONSE);
                setErrorMessage("Response packet size should be >= 13");
            }

            if (getResult() == ResultCode.OK) {
                byte[] payload = getPayload();
                if (payload == null) {
                    Intrinsics.throwNpe();
                }
                ByteArrayInputStream in = new ByteArrayInputStream(payload);
                DataInputStream input = new DataInputStream(in);
                byte b = input.readByte();
                infoType = InfoType2.Companion.fromByte(b);

                InfoType2 t = infoType;
                // A selector that fromByte maps to null, or one not listed in the switch, leaves
                // every holder null although the result stays OK.
                if (t != null) {
                    switch (t) {
                        // Image layout is width and height shorts, feature and print flag bytes, a
                        // four-byte capacity, and one optional extra flag byte; ten bytes after
                        // the selector before the optional one.
                        case IMAGE_SUPPORT_INFO:
                            imageInfo = new ImageSupportInfo();
                            imageInfo.setWidthPixels(input.readShort());
                            ImageSupportInfo imageSupportInfo2 = imageInfo;
                            if (imageSupportInfo2 != null) {
                                imageSupportInfo2.setHeightPixels(input.readShort());
                            }
                            ImageSupportInfo imageSupportInfo3 = imageInfo;
                            if (imageSupportInfo3 != null) {
                                imageSupportInfo3.setFeatureFlags(input.readByte());
                            }
                            ImageSupportInfo imageSupportInfo4 = imageInfo;
                            if (imageSupportInfo4 != null) {
                                imageSupportInfo4.setPrintFlags(input.readByte());
                            }
                            ImageSupportInfo imageSupportInfo5 = imageInfo;
                            if (imageSupportInfo5 != null) {
                                imageSupportInfo5.setCapacity(input.readInt());
                            }
                            // The extra flags byte is read only when the whole frame is exactly 17
                            // bytes; for any other frame length extraFlags keeps its default of 0.
                            if (data.length == 17) {
                                ImageSupportInfo imageSupportInfo6 = imageInfo;
                                if (imageSupportInfo6 != null) {
                                    imageSupportInfo6.setExtraFlags(input.readByte());
                                    break;
                                }
                            }
                            break;
                        // Battery layout is four single bytes in the order status bits, percent,
                        // temperature, health; the first three are sign-extended into int fields,
                        // so a percent byte of 0x64 is 100 but 0xC8 would be -56.
                        case BATTERY_INFO:
                            batteryInfo = new BatteryInfo();
                            batteryInfo.setStatusBits(input.readByte());
                            BatteryInfo batteryInfo2 = batteryInfo;
                            if (batteryInfo2 != null) {
                                batteryInfo2.setPercent(input.readByte());
                            }
                            BatteryInfo batteryInfo3 = batteryInfo;
                            if (batteryInfo3 != null) {
                                batteryInfo3.setTemperature(input.readByte());
                            }
                            BatteryInfo batteryInfo4 = batteryInfo;
                            if (batteryInfo4 != null) {
                                batteryInfo4.setHealth(input.readByte());
                                break;
                            }
                            break;
                        // Camera function layout is four bytes for copies, quality, colorLut and
                        // density, then a four-byte brightness; the setter order follows the
                        // stream order and must not change.
                        case CAMERA_FUNCTION_INFO:
                            cameraInfo = new PrintSettings();
                            PrintSettings printSettings2 = cameraInfo;
                            if (printSettings2 != null) {
                                printSettings2.setCopies(input.readByte());
                            }
                            PrintSettings printSettings3 = cameraInfo;
                            if (printSettings3 != null) {
                                printSettings3.setQuality(input.readByte());
                            }
                            PrintSettings printSettings4 = cameraInfo;
                            if (printSettings4 != null) {
                                printSettings4.setColorLut(input.readByte());
                            }
                            PrintSettings printSettings5 = cameraInfo;
                            if (printSettings5 != null) {
                                printSettings5.setDensity(input.readByte());
                            }
                            PrintSettings printSettings6 = cameraInfo;
                            if (printSettings6 != null) {
                                printSettings6.setBrightness(input.readInt());
                                break;
                            }
                            break;
                        // Camera history layout is a single four-byte count, stored in a fresh
                        // PrintSettings on which none of the function setters are called.
                        case CAMERA_HISTORY_INFO:
                            cameraInfo = new PrintSettings();
                            cameraInfo.setHistoryCount(input.readInt());
                            break;
                        // Printer function layout is two bytes handed to ErrorStatus.parseFlags
                        // and parseBits, then error type and pages bytes, then a four-byte retries
                        // value, eight bytes after the selector.
                        case PRINTER_FUNCTION_INFO:
                            printerInfo = new ErrorStatus();
                            ErrorStatus errorStatus2 = printerInfo;
                            if (errorStatus2 != null) {
                                errorStatus2.parseFlags(input.readByte());
                            }
                            ErrorStatus errorStatus3 = printerInfo;
                            if (errorStatus3 != null) {
                                errorStatus3.parseBits(input.readByte());
                            }
                            ErrorStatus errorStatus4 = printerInfo;
                            if (errorStatus4 != null) {
                                errorStatus4.setErrorType(input.readByte());
                            }
                            ErrorStatus errorStatus5 = printerInfo;
                            if (errorStatus5 != null) {
                                errorStatus5.setPages(input.readByte());
                            }
                            ErrorStatus errorStatus6 = printerInfo;
                            if (errorStatus6 != null) {
                                errorStatus6.setRetries(input.readInt());
                                break;
                            }
                            break;
                        // Print history layout is two four-byte ints, delay then limit, eight
                        // bytes after the selector.
                        case PRINT_HISTORY_INFO:
                            printerInfo = new ErrorStatus();
                            ErrorStatus errorStatus7 = printerInfo;
                            if (errorStatus7 != null) {
                                errorStatus7.setDelay(input.readInt());
                            }
                            ErrorStatus errorStatus8 = printerInfo;
                            if (errorStatus8 != null) {
                                errorStatus8.setLimit(input.readInt());
                                break;
                            }
                            break;
                    }
                }
            }
        } catch (Throwable thrown) {
            // EOFException from a payload shorter than the chosen layout leaves here, so no partly
            // parsed InfoResponse escapes the constructor.
            throw rethrow(thrown);
        }
    }

    public final BatteryInfo getBatteryInfo() {
        return batteryInfo;
    }

    public final ImageSupportInfo getImageInfo() {
        return imageInfo;
    }

    public final ErrorStatus getPrinterInfo() {
        return printerInfo;
    }

    public final PrintSettings getCameraInfo() {
        return cameraInfo;
    }

    public final InfoType2 getInfoType() {
        return infoType;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Holder for the image-support reply; every field is 0 until its setter runs, and extraFlags
     * stays 0 unless the frame was exactly 17 bytes.
     */
    public static final class ImageSupportInfo {
        private byte featureFlags;
        private int capacity;
        private short widthPixels;
        private short heightPixels;
        private byte extraFlags;
        private byte printFlags;

        public final short getWidthPixels() {
            return this.widthPixels;
        }

        public final short getHeightPixels() {
            return this.heightPixels;
        }

        public final void setHeightPixels(short heightPixels) {
            this.heightPixels = heightPixels;
        }

        public final void setPrintFlags(byte printFlags) {
            this.printFlags = printFlags;
        }

        public final byte getExtraFlags() {
            return this.extraFlags;
        }

        public final void setExtraFlags(byte extraFlags) {
            this.extraFlags = extraFlags;
        }

        public final byte getFeatureFlags() {
            return this.featureFlags;
        }

        public final void setFeatureFlags(byte featureFlags) {
            this.featureFlags = featureFlags;
        }

        public final byte getPrintFlags() {
            return this.printFlags;
        }

        public final int getCapacity() {
            return this.capacity;
        }

        public final void setCapacity(int capacity) {
            this.capacity = capacity;
        }

        public final void setWidthPixels(short widthPixels) {
            this.widthPixels = widthPixels;
        }
    }

    /**
     * Holder for the battery reply; statusBits keeps the sign-extended status byte, and only its
     * low three bits are inspected by the two charge helpers.
     */
    public static final class BatteryInfo {
        private int percent;
        private int temperature;
        private byte health;
        private int statusBits;

        public final int getPercent() {
            return this.percent;
        }

        public final void setPercent(int percent) {
            this.percent = percent;
        }

        /**
         * True when the low three bits are 1, 2 or 3; a status byte 0x0A has bits 2, so this is
         * true, while values 0 and 4 to 7 give false.
         */
        public final boolean isCharging() {
            int mode = 7 & statusBits;
            return mode != 0 && (mode == 1 || mode == 2 || mode == 3);
        }

        /**
         * True only for modes 2 and 3, a subset of the modes isCharging accepts; status 0x09 gives
         * mode 1, so isCharging is true but this is false.
         */
        public final boolean isPowerConnected() {
            int mode = 7 & statusBits;
            return mode == 2 || mode == 3;
        }

        /**
         * The byte arrives sign-extended, but masking with 7 makes 0xFA and 0x02 both give mode 2.
         */
        public final void setStatusBits(int statusBits) {
            this.statusBits = statusBits;
        }

        public final byte getHealth() {
            return this.health;
        }

        public final void setHealth(byte health) {
            this.health = health;
        }

        public final int getTemperature() {
            return this.temperature;
        }

        public final void setTemperature(int temperature) {
            this.temperature = temperature;
        }
    }
}
