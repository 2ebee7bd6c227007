/*
 * Writes its thirteen values to a Parcel and reads them back in the same order in the private
 * constructor, so any field that is added, removed or moved must change both lists together. text
 * and color are views onto shareUrl and qrColor, not separate state.
 */
package printing

import android.os.Parcel
import android.os.Parcelable
import app.share.VideoMode

/**
 * What a video print carries besides its picture: the share link drawn as a QR code (its text,
 * colour and place on the 600x800 print) and the uploaded video it points at.
 */
class PrintSettings() : Parcelable {
    var shareUrl: String? = null
    var imagePath: String? = null
    var stampMode: VideoMode = VideoMode.NONE
    var qrColor: Int = 0
    var index: Int = 0
    var x: Float = 0f
    var y: Float = 0f
    var videoId: String? = null
    var localUrl: String = ""
    var videoMode: VideoMode = VideoMode.NONE
    var playTime: Int = 0
    var frameRate: Int = 0
    var resolution: String? = null

    /** The QR code's text: the share link. */
    var text: String
        get() = shareUrl.orEmpty()
        set(value) {
            // Setting text replaces shareUrl; reading text while shareUrl is null gives an empty
            // string.
            shareUrl = value
        }

    /** The QR code's colour. */
    var color: Int
        get() = qrColor
        set(value) {
            qrColor = value
        }

    private constructor(source: Parcel) : this() {
        shareUrl = source.readString()
        imagePath = source.readString()
        // Enums go into the parcel as their ordinal and come back by index into values(), so the
        // writer and the reader need the same constant order.
        stampMode = VideoMode.values()[source.readInt()]
        qrColor = source.readInt()
        index = source.readInt()
        x = source.readFloat()
        y = source.readFloat()
        videoId = source.readString()
        // localUrl is never null: a null string from the parcel becomes empty.
        localUrl = source.readString().orEmpty()
        videoMode = VideoMode.values()[source.readInt()]
        playTime = source.readInt()
        frameRate = source.readInt()
        resolution = source.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(shareUrl)
        dest.writeString(imagePath)
        dest.writeInt(stampMode.ordinal)
        dest.writeInt(qrColor)
        dest.writeInt(index)
        dest.writeFloat(x)
        dest.writeFloat(y)
        dest.writeString(videoId)
        dest.writeString(localUrl)
        dest.writeInt(videoMode.ordinal)
        dest.writeInt(playTime)
        dest.writeInt(frameRate)
        dest.writeString(resolution)
    }

    override fun describeContents(): Int = 0

    /**
     * The companion is named CREATOR, the static field that Android's Parcelable machinery looks
     * up to rebuild the object.
     */
    companion object CREATOR : Parcelable.Creator<PrintSettings> {
        override fun createFromParcel(source: Parcel): PrintSettings = PrintSettings(source)

        override fun newArray(size: Int): Array<PrintSettings?> = arrayOfNulls(size)
    }
}
