package app.compress

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.FileOutputStream
import java.util.UUID

/**
 * Turns a picture file into the JPEG that goes to the printer: at most the print's 600x800
 * pixels, written under a fresh name in the given directory. Each call returns the new file's
 * path.
 */
object ImageCompressor {
    private const val PRINT_WIDTH = 600
    private const val PRINT_HEIGHT = 800

    /** The picture at [path], fitted into the print size, as a JPEG of [quality] (0-100). */
    @JvmStatic
    fun compress(path: String?, quality: Int, directory: File): String =
        compressAndScale(path, quality, directory, PRINT_WIDTH, PRINT_HEIGHT)

    /** Like [compress], lowering the quality in steps of 10 until the file holds at most [sizeLimit] bytes. */
    @JvmStatic
    fun compressToLimit(path: String?, sizeLimit: Int, directory: File): String {
        var quality = 100
        var result = compress(path, quality, directory)
        while (File(result).length() > sizeLimit && quality > 10) {
            File(result).delete()
            quality -= 10
            result = compress(path, quality, directory)
        }
        return result
    }

    /** The picture at [path] fitted into [width] x [height] (never enlarged), as a JPEG of [quality]. */
    @JvmStatic
    fun compressAndScale(path: String?, quality: Int, directory: File, width: Int, height: Int): String {
        val source = BitmapFactory.decodeFile(path) ?: throw IllegalArgumentException("Unreadable image: $path")
        val scale = minOf(1f, width.toFloat() / source.width, height.toFloat() / source.height)
        val bitmap = if (scale < 1f) {
            Bitmap.createScaledBitmap(source, Math.round(source.width * scale), Math.round(source.height * scale), true)
        } else {
            source
        }
        directory.mkdirs()
        val output = File(directory, "print_" + UUID.randomUUID() + ".jpg")
        FileOutputStream(output).use { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) }
        return output.path
    }
}
