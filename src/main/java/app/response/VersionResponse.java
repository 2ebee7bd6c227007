/*
 * Parses the reply to a support-function-and-version request into nullable fields that plain
 * getters return. The constructor lets ResponsePacket split the packet and rejects packets under
 * 37 bytes. It then reads the payload only while the result is still OK, so a rejected reply
 * leaves every field null. Callers should check getResult before trusting a getter.
 */
package app.response;

import app.bluetooth.device.ResultCode;
import weldevik.message.ResponsePacket;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reply to SUPPORT_FUNCTION_AND_VERSION_INFO: the support-function byte, then seven big-endian
 * i32 versions (device info, image support, battery, printer function, printer history, camera
 * function, camera history).
 */
public final class VersionResponse extends ResponsePacket {

    private Byte supportFuncInfo;
    private Integer deviceInfoVersion;
    private Integer supportImgInfoVersion;
    private Integer batteryInfoVersion;
    private Integer printerFuncInfoVersion;
    private Integer printerHistoryInfoVersion;
    private Integer cameraFuncInfoVersion;
    private Integer cameraHistoryInfoVersion;

    public VersionResponse(byte[] data) {
        super(data);
        // The minimum counts the whole packet, not only the payload; the payload itself needs 29
        // bytes (1 + 7 × 4).
        if (data.length < 37) {
            setResult(ResultCode.INVALID_RESPONSE);
            setErrorMessage("Response packet size should be >= 37");
        }
        // This check also enforces the size rule above: once the result is INVALID_RESPONSE,
        // nothing is read.
        if (getResult() == ResultCode.OK) {
            DataInputStream input = new DataInputStream(new ByteArrayInputStream(getPayload()));
            // A payload shorter than 29 bytes makes readByte or readInt throw EOFException, an
            // IOException caught below; bytes past the 29th are ignored.
            try {
                supportFuncInfo = input.readByte();
                deviceInfoVersion = input.readInt();
                supportImgInfoVersion = input.readInt();
                batteryInfoVersion = input.readInt();
                printerFuncInfoVersion = input.readInt();
                printerHistoryInfoVersion = input.readInt();
                cameraFuncInfoVersion = input.readInt();
                cameraHistoryInfoVersion = input.readInt();
            } catch (IOException e) {
                // Fields read before the failure keep their values, so a reply can be partly
                // filled while its result marks it invalid.
                setResult(ResultCode.INVALID_RESPONSE);
                setErrorMessage(e.toString());
            }
        }
    }

    public final Byte getSupportFuncInfo() {
        return supportFuncInfo;
    }

    public final Integer getDeviceInfoVersion() {
        return deviceInfoVersion;
    }

    public final Integer getSupportImgInfoVersion() {
        return supportImgInfoVersion;
    }

    public final Integer getBatteryInfoVersion() {
        return batteryInfoVersion;
    }

    public final Integer getPrinterFuncInfoVersion() {
        return printerFuncInfoVersion;
    }

    public final Integer getPrinterHistoryInfoVersion() {
        return printerHistoryInfoVersion;
    }

    public final Integer getCameraFuncInfoVersion() {
        return cameraFuncInfoVersion;
    }

    public final Integer getCameraHistoryInfoVersion() {
        return cameraHistoryInfoVersion;
    }
}
