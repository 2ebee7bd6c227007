package compression

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.FileOutputStream
import java.util.UUID

/**
 * Writes an image file again as a JPEG in a given folder and returns the new file's path. The
 * source file is left as it is.
 */
object ImageCompressor {

    /** JPEG at quality (0-100). */
    @JvmStatic
    fun compress(path: String?, quality: Int, directory: File): String {
        val bitmap = BitmapFactory.decodeFile(path)
        return write(bitmap, quality, directory)
    }

    /** Lowers the JPEG quality in steps of 10 until the file holds at most sizeLimit bytes. */
    @JvmStatic
    fun compressToLimit(path: String?, sizeLimit: Int, directory: File): String {
        val bitmap = BitmapFactory.decodeFile(path)
        var quality = 100
        var result = write(bitmap, quality, directory)
        while (File(result).length() > sizeLimit && quality > 10) {
            File(result).delete()
            quality -= 10
            result = write(bitmap, quality, directory)
        }
        return result
    }

    /** Scales to width x height, then JPEG at quality. */
    @JvmStatic
    fun compressAndScale(path: String?, quality: Int, directory: File, width: Int, height: Int): String {
        val bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(path), width, height, true)
        return write(bitmap, quality, directory)
    }

    private fun write(bitmap: Bitmap, quality: Int, directory: File): String {
        directory.mkdirs()
        val file = File(directory, "compressed_" + UUID.randomUUID() + ".jpg")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) }
        return file.path
    }
}
