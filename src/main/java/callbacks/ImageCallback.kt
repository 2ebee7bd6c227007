package callbacks

import android.content.Context
import android.graphics.Bitmap
import app.media2.StampParams
import java.io.Serializable

/**
 * What the stamp maker hands back to the app that opened it (it travels as an intent extra):
 * a stamp to keep in the collection, a picture with the stamp to print, and errors.
 */
interface ImageCallback : Serializable {
    fun showError(message: String?, context: Context)

    fun reportError(message: String, context: Context)

    /** Keeps [icon] in the collection; [isWhite] when it was coloured white. */
    fun saveIcon(icon: Bitmap, isWhite: Boolean, context: Context)

    /** Opens the app's editor with [image] (the picture with the stamp) to print it. */
    fun sendImage(image: Bitmap, context: Context, userFlowModel: StampParams)
}
