/*
 * Holds eighteen values for one video record: ids, expiry and URL strings, three flags, paths,
 * device and firmware strings, printer colour, QR colour and position, photo id and print id.
 * Value equality, hashing and toString cover all of them in constructor order. printerColor is the
 * only field checked for null. The mask constructor fills omitted arguments with defaults,
 * including "unknown" for printerColor. The class is Serializable, and only uid and photoId have
 * setters.
 */
package app.history.entity;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class WeldevikAirVideoEntity implements Serializable {
    /**
     * Takes values in the same order as the fields, equals, hashCode and toString; callers that
     * want defaults go through the mask constructor instead.
     */
    public WeldevikAirVideoEntity(int uid, String videoUid, String expiryDate, String videoUrl, boolean isDownloadEnabled, boolean isImageUploaded, boolean isVideoUploaded, String chinaPassword, String savedVideoPath, String imagePathWithoutQRCode, String deviceInfo, String firmwareVersion, String printerColor, int qrColor, float qrPositionX, float qrPositionY, int photoId, String printId) {
        // A null printerColor throws here before any field is assigned, and hashCode relies on
        // this by calling printerColor.hashCode() without a null test.
        Intrinsics.checkNotNullParameter(printerColor, "printerColor");
        this.uid = uid;
        this.videoUid = videoUid;
        this.expiryDate = expiryDate;
        this.videoUrl = videoUrl;
        this.isDownloadEnabled = isDownloadEnabled;
        this.isImageUploaded = isImageUploaded;
        this.isVideoUploaded = isVideoUploaded;
        this.chinaPassword = chinaPassword;
        this.savedVideoPath = savedVideoPath;
        this.imagePathWithoutQRCode = imagePathWithoutQRCode;
        this.deviceInfo = deviceInfo;
        this.firmwareVersion = firmwareVersion;
        this.printerColor = printerColor;
        this.qrColor = qrColor;
        this.qrPositionX = qrPositionX;
        this.qrPositionY = qrPositionY;
        this.photoId = photoId;
        this.printId = printId;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WeldevikAirVideoEntity)) {
            return false;
        }
        WeldevikAirVideoEntity weldevikAirVideoEntity = (WeldevikAirVideoEntity) o;
        // Floats go through Float.compare, so two NaN positions count as equal while 0.0f and
        // -0.0f do not, which agrees with Float.hashCode in hashCode; strings use the null-safe
        // Intrinsics.areEqual, and ints and booleans use ==.
        return this.uid == weldevikAirVideoEntity.uid && Intrinsics.areEqual(this.videoUid, weldevikAirVideoEntity.videoUid) && Intrinsics.areEqual(this.expiryDate, weldevikAirVideoEntity.expiryDate) && Intrinsics.areEqual(this.videoUrl, weldevikAirVideoEntity.videoUrl) && this.isDownloadEnabled == weldevikAirVideoEntity.isDownloadEnabled && this.isImageUploaded == weldevikAirVideoEntity.isImageUploaded && this.isVideoUploaded == weldevikAirVideoEntity.isVideoUploaded && Intrinsics.areEqual(this.chinaPassword, weldevikAirVideoEntity.chinaPassword) && Intrinsics.areEqual(this.savedVideoPath, weldevikAirVideoEntity.savedVideoPath) && Intrinsics.areEqual(this.imagePathWithoutQRCode, weldevikAirVideoEntity.imagePathWithoutQRCode) && Intrinsics.areEqual(this.deviceInfo, weldevikAirVideoEntity.deviceInfo) && Intrinsics.areEqual(this.firmwareVersion, weldevikAirVideoEntity.firmwareVersion) && Intrinsics.areEqual(this.printerColor, weldevikAirVideoEntity.printerColor) && this.qrColor == weldevikAirVideoEntity.qrColor && Float.compare(this.qrPositionX, weldevikAirVideoEntity.qrPositionX) == 0 && Float.compare(this.qrPositionY, weldevikAirVideoEntity.qrPositionY) == 0 && this.photoId == weldevikAirVideoEntity.photoId && Intrinsics.areEqual(this.printId, weldevikAirVideoEntity.printId);
    }

    public int hashCode() {
        // Folds every field in constructor order by adding its hash and multiplying by 31: a null
        // string adds 0, a true flag adds 1 and a false one 0, and an int adds its own value.
        int hash = Integer.hashCode(this.uid) * 31;
        String videoUid = this.videoUid;
        int result = (hash + (videoUid != null ? videoUid.hashCode() : 0)) * 31;
        String expiryDate = this.expiryDate;
        int result2 = (result + (expiryDate != null ? expiryDate.hashCode() : 0)) * 31;
        String videoUrl = this.videoUrl;
        int result3 = (result2 + (videoUrl != null ? videoUrl.hashCode() : 0)) * 31;
        boolean it = this.isDownloadEnabled;
        int result4 = (result3 + (it ? 1 : 0)) * 31;
        boolean it2 = this.isImageUploaded;
        int result5 = (result4 + (it2 ? 1 : 0)) * 31;
        boolean it3 = this.isVideoUploaded;
        int result6 = (result5 + (it3 ? 1 : 0)) * 31;
        String chinaPassword = this.chinaPassword;
        int result7 = (result6 + (chinaPassword != null ? chinaPassword.hashCode() : 0)) * 31;
        String savedVideoPath = this.savedVideoPath;
        int result8 = (result7 + (savedVideoPath != null ? savedVideoPath.hashCode() : 0)) * 31;
        String imagePathWithoutQRCode = this.imagePathWithoutQRCode;
        int result9 = (result8 + (imagePathWithoutQRCode != null ? imagePathWithoutQRCode.hashCode() : 0)) * 31;
        String deviceInfo = this.deviceInfo;
        int result10 = (result9 + (deviceInfo != null ? deviceInfo.hashCode() : 0)) * 31;
        String firmwareVersion = this.firmwareVersion;
        // printerColor needs no null test here because the constructor has already rejected null.
        int result11 = (((((((result10 + (firmwareVersion != null ? firmwareVersion.hashCode() : 0)) * 31) + this.printerColor.hashCode()) * 31) + Integer.hashCode(this.qrColor)) * 31) + Float.hashCode(this.qrPositionX)) * 31;
        String printId = this.printId;
        // The last three terms are qrPositionY, photoId and printId; at their mask defaults (0.0f,
        // 0, null) each adds 0, since Float.hashCode(0.0f) is 0.
        return ((((result11 + Float.hashCode(this.qrPositionY)) * 31) + Integer.hashCode(this.photoId)) * 31) + (printId != null ? printId.hashCode() : 0);
    }

    public String toString() {
        return "WeldevikAirVideoEntity(uid=" + this.uid + ", videoUid=" + this.videoUid + ", expiryDate=" + this.expiryDate + ", videoUrl=" + this.videoUrl + ", isDownloadEnabled=" + this.isDownloadEnabled + ", isImageUploaded=" + this.isImageUploaded + ", isVideoUploaded=" + this.isVideoUploaded + ", chinaPassword=" + this.chinaPassword + ", savedVideoPath=" + this.savedVideoPath + ", imagePathWithoutQRCode=" + this.imagePathWithoutQRCode + ", deviceInfo=" + this.deviceInfo + ", firmwareVersion=" + this.firmwareVersion + ", printerColor=" + this.printerColor + ", qrColor=" + this.qrColor + ", qrPositionX=" + this.qrPositionX + ", qrPositionY=" + this.qrPositionY + ", photoId=" + this.photoId + ", printId=" + this.printId + ')';
    }

    // Bits of mask select which arguments fall back to their defaults; videoUid has none.
    public WeldevikAirVideoEntity(int uid, String videoUid, String expiryDate, String videoUrl, boolean isDownloadEnabled, boolean isImageUploaded, boolean isVideoUploaded, String chinaPassword, String savedVideoPath, String imagePathWithoutQRCode, String deviceInfo, String firmwareVersion, String printerColor, int qrColor, float qrPositionX, float qrPositionY, int photoId, String printId, int mask, DefaultConstructorMarker marker) {
        // Bit values double with each parameter, from 1 for uid up to 131072 for printId. Bit 2 is
        // never tested, so videoUid is always passed through. Defaults are 0, null or false,
        // except printerColor "unknown" and qrColor -16777216. Example: mask 12288 is 4096 plus
        // 8192, so only printerColor and qrColor take defaults. Without bit 4096, a null
        // printerColor still reaches the main constructor and throws.
        this((mask & 1) != 0 ? 0 : uid, videoUid, (mask & 4) != 0 ? null : expiryDate, (mask & 8) != 0 ? null : videoUrl, (mask & 16) != 0 ? false : isDownloadEnabled, (mask & 32) != 0 ? false : isImageUploaded, (mask & 64) != 0 ? false : isVideoUploaded, (mask & 128) != 0 ? null : chinaPassword, (mask & 256) != 0 ? null : savedVideoPath, (mask & 512) != 0 ? null : imagePathWithoutQRCode, (mask & 1024) != 0 ? null : deviceInfo, (mask & 2048) != 0 ? null : firmwareVersion, (mask & 4096) != 0 ? "unknown" : printerColor, (mask & 8192) != 0 ? -16777216 : qrColor, (mask & 16384) != 0 ? 0.0f : qrPositionX, (32768 & mask) != 0 ? 0.0f : qrPositionY, (65536 & mask) != 0 ? 0 : photoId, (mask & 131072) != 0 ? null : printId);
    }

    /**
     * uid and photoId are the only fields with setters; qrColor, qrPositionX, qrPositionY and
     * printId are non-final too, but nothing in this class writes them after the constructor.
     */
    private int uid;
    private final String videoUid;
    private final String expiryDate;
    private final String videoUrl;
    /**
     * The three flags default to false through the mask constructor and stay fixed after
     * construction.
     */
    private final boolean isDownloadEnabled;
    private final boolean isImageUploaded;
    private final boolean isVideoUploaded;
    private final String chinaPassword;
    private final String savedVideoPath;
    private final String imagePathWithoutQRCode;
    private final String deviceInfo;
    private final String firmwareVersion;
    /**
     * Never null once constructed, because the constructor checks it.
     */
    private final String printerColor;
    private int qrColor;
    private float qrPositionX;
    private float qrPositionY;
    private int photoId;
    private String printId;

    public final String getChinaPassword() {
        return this.chinaPassword;
    }

    public final String getDeviceInfo() {
        return this.deviceInfo;
    }

    public final String getExpiryDate() {
        return this.expiryDate;
    }

    public final String getFirmwareVersion() {
        return this.firmwareVersion;
    }

    public final String getImagePathWithoutQRCode() {
        return this.imagePathWithoutQRCode;
    }

    public final int getPhotoId() {
        return this.photoId;
    }

    public final String getPrintId() {
        return this.printId;
    }

    public final String getPrinterColor() {
        return this.printerColor;
    }

    public final int getQrColor() {
        return this.qrColor;
    }

    public final float getQrPositionX() {
        return this.qrPositionX;
    }

    public final float getQrPositionY() {
        return this.qrPositionY;
    }

    public final String getSavedVideoPath() {
        return this.savedVideoPath;
    }

    public final int getUid() {
        return this.uid;
    }

    public final String getVideoUid() {
        return this.videoUid;
    }

    public final String getVideoUrl() {
        return this.videoUrl;
    }

    public final boolean isDownloadEnabled() {
        return this.isDownloadEnabled;
    }

    public final boolean isImageUploaded() {
        return this.isImageUploaded;
    }

    public final boolean isVideoUploaded() {
        return this.isVideoUploaded;
    }

    /**
     * photoId and uid both take part in equals and hashCode, so changing either while the object
     * is a key in a hash-based map or a member of a set leaves it under its old hash.
     */
    public final void setPhotoId(int photoId) {
        this.photoId = photoId;
    }

    public final void setUid(int uid) {
        this.uid = uid;
    }
}
