/*
 * Decodes a device-info response whose payload begins with a selector byte, then fills at most one
 * of two nested holders depending on that selector. The constructor relies on the base class
 * having set the result and payload, reads big-endian fields with DataInputStream, and leaves
 * every field null when the result is not OK. Callers should read getInfoType first and then the
 * matching getter, because the other holder stays null.
 */
package app.response;

import app.bluetooth.device.ResultCode;
import kotlin.jvm.internal.Intrinsics;
import weldevik.message.ResponsePacket;
import weldevik.enums.ColorMode;
import weldevik.enums.DeviceInfoType;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * Parses the device info payload: payload[0] is a {@link DeviceInfoType} byte.
 * Supports VOLTAGE_INFO and COLOR_INFO.
 */
public final class DeviceInfoResponse extends ResponsePacket {

    /**
     * Null when the result is not OK; otherwise whatever fromByte returns for the selector byte,
     * and the null check below covers a selector that maps to null.
     */
    private DeviceInfoType infoType;
    /**
     * Set only for the VOLTAGE_INFO selector.
     */
    private VoltageInfo voltageInfo;
    /**
     * Set only for the COLOR_INFO selector.
     */
    private ColorInfo colorInfo;

    public DeviceInfoResponse(byte[] data) {
        super(data);
        Intrinsics.checkParameterIsNotNull(data, "data");

        try {
            if (getResult() == ResultCode.OK) {
                byte[] payload = getPayload();
                if (payload == null) {
                    Intrinsics.throwNpe();
                }
                ByteArrayInputStream in = new ByteArrayInputStream(payload);
                DataInputStream input = new DataInputStream(in);
                byte b = input.readByte();
                infoType = DeviceInfoType.Companion.fromByte(b);
                DeviceInfoType t = infoType;
                // A null mapping, or a selector other than the two handled cases, leaves both
                // holders null while the result stays OK.
                if (t != null) {
                    switch (t) {
                        // Voltage layout after the selector is low then high, each a signed
                        // big-endian short, four bytes in all; bytes 0x0C 0x80 give 3200.
                        case VOLTAGE_INFO:
                            voltageInfo = new VoltageInfo();
                            voltageInfo.setVoltageLow(input.readShort());
                            VoltageInfo voltageInfo2 = voltageInfo;
                            if (voltageInfo2 != null) {
                                voltageInfo2.setVoltageHigh(input.readShort());
                            }
                            break;
                        // Colour layout after the selector is a four-byte count, then red, green
                        // and blue bytes, then a mode byte, eight bytes in all; the fields must be
                        // read in this order because the stream has no markers between them.
                        case COLOR_INFO:
                            colorInfo = new ColorInfo();
                            colorInfo.setColorCount(input.readInt());
                            ColorInfo colorInfo2 = colorInfo;
                            if (colorInfo2 != null) {
                                colorInfo2.setRed(input.readByte());
                            }
                            ColorInfo colorInfo3 = colorInfo;
                            if (colorInfo3 != null) {
                                colorInfo3.setGreen(input.readByte());
                            }
                            ColorInfo colorInfo4 = colorInfo;
                            if (colorInfo4 != null) {
                                colorInfo4.setBlue(input.readByte());
                            }
                            ColorInfo colorInfo5 = colorInfo;
                            if (colorInfo5 != null) {
                                // If the payload ends before this byte, readByte throws
                                // EOFException and the partly filled colorInfo is never seen,
                                // since the constructor does not complete.
                                colorInfo5.setColorMode(ColorMode.Companion.fromByte(input.readByte()));
                            }
                            break;
                    }
                }
            }
        } catch (Throwable thrown) {
            // Any failure, including EOFException from a truncated payload, leaves the constructor
            // through this rethrow, so no half-built response is returned.
            throw rethrow(thrown);
        }
    }

    public final ColorInfo getColorInfo() {
        return colorInfo;
    }

    public final DeviceInfoType getInfoType() {
        return infoType;
    }

    public final VoltageInfo getVoltageInfo() {
        return voltageInfo;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Plain holder for two raw signed shorts; no units or scaling are applied here.
     */
    public static final class VoltageInfo {
        private short voltageHigh;
        private short voltageLow;

        public final short getVoltageHigh() {
            return this.voltageHigh;
        }

        public final short getVoltageLow() {
            return this.voltageLow;
        }

        public final void setVoltageHigh(short voltageHigh) {
            this.voltageHigh = voltageHigh;
        }

        public final void setVoltageLow(short voltageLow) {
            this.voltageLow = voltageLow;
        }
    }

    /**
     * Holder for the colour reply; red, green and blue keep Java's signed byte, so a channel sent
     * as 200 reads back as -56, and masking with 0xFF restores 0 to 255.
     */
    public static final class ColorInfo {
        private ColorMode colorMode;
        private byte red;
        private byte green;
        private byte blue;
        private int colorCount;

        /**
         * Starting at UNKNOWN, together with the null check in setColorMode, means getColorMode
         * never returns null.
         */
        public ColorInfo() {
            this.colorMode = ColorMode.UNKNOWN;
        }

        public final byte getBlue() {
            return this.blue;
        }

        public final int getColorCount() {
            return this.colorCount;
        }

        public final ColorMode getColorMode() {
            return this.colorMode;
        }

        public final byte getGreen() {
            return this.green;
        }

        public final byte getRed() {
            return this.red;
        }

        public final void setBlue(byte blue) {
            this.blue = blue;
        }

        public final void setColorCount(int colorCount) {
            this.colorCount = colorCount;
        }

        /**
         * Rejects null, so a null from ColorMode.fromByte would throw during parsing rather than
         * be stored.
         */
        public final void setColorMode(ColorMode colorMode) {
            Intrinsics.checkParameterIsNotNull(colorMode, "<set-?>");
            this.colorMode = colorMode;
        }

        public final void setGreen(byte green) {
            this.green = green;
        }

        public final void setRed(byte red) {
            this.red = red;
        }
    }
}
