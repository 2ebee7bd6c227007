package printing

import app.share.VideoMode
import java.io.Serializable

/**
 * What a video print carries besides its picture: the share link drawn as a QR code (its text,
 * colour and place on the 600x800 print) and the uploaded video it points at.
 */
class PrintSettings : Serializable {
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
            shareUrl = value
        }

    /** The QR code's colour. */
    var color: Int
        get() = qrColor
        set(value) {
            qrColor = value
        }
}
