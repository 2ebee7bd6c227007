/*
 * Runs an automatic enhancement on a JPEG file in a background thread and manages the files that
 * step uses. applyAutoFilter fixes the output as autoFilter_img.jpg in the MediaSaver temp
 * directory and starts AutoFilterThread. That thread reads the EXIF orientation, scales the
 * bitmap, rotates or mirrors it and hands it to ImageEnhancement together with the temp/data path.
 * It then scales the result back, saves it, and calls onComplete with the output URI, or with null
 * on error. extractDataAssets clears data and Param and unzips data.zip into the same temp
 * directory that this path points into.
 */
package app.image

import android.app.Activity
import android.content.Context
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.util.Log
import android.widget.Toast
import com.elsadex.instaxshare.i2fdia.ImageEnhancement
import enhancement.EnhancementMode
import exif.ExifReader
import org.apache.commons.imaging.ImageReadException
import org.apache.commons.imaging.common.bytesource.ByteSourceFile
import org.apache.commons.imaging.formats.jpeg.JpegImageParser
import org.apache.commons.imaging.formats.jpeg.segments.GenericSegment
import org.apache.commons.imaging.formats.jpeg.segments.Segment
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipInputStream

object ImageRotator {

    private val TAG = ImageRotator::class.java.name

    fun applyAutoFilter(activity: Activity, imageUri: Uri, onComplete: (Uri?) -> Unit) {
        var jobj = Uri.parse(File(MediaSaver.INSTANCE.getTempDirectory(activity), "autoFilter_img.jpg").absolutePath)
        if (!jobj.path!!.startsWith("file://")) {
            jobj = Uri.parse("file://" + jobj.path)
        }
        AutoFilterThread(imageUri, activity, onComplete, jobj).start()
    }

    /**
     * Deletes depth-first, removing children before their directory, and stops at the first
     * failing child. A path that does not exist returns false.
     */
    fun deleteRecursively(dirOrFile: File): Boolean {
        if (dirOrFile.exists()) {
            if (dirOrFile.isDirectory) {
                for (childName in dirOrFile.list()) {
                    val result = deleteRecursively(File(dirOrFile, childName))
                    if (!result) {
                        return false
                    }
                }
            }
            return dirOrFile.delete()
        }
        return false
    }

    /**
     * Empties src but keeps src itself, stopping at the first child that cannot be deleted;
     * callers here ignore the result.
     */
    fun deleteChildren(src: File): Boolean {
        if (src.exists()) {
            if (src.isDirectory) {
                for (childName in src.list()) {
                    val result = deleteRecursively(File(src, childName))
                    if (!result) {
                        return false
                    }
                }
            }
        }
        return false
    }

    /**
     * Backslashes in entry names become the platform separator, and parent directories are created
     * before each file. IO errors are printed and swallowed, so a partly unpacked tree can remain;
     * both streams are closed in the finally block.
     */
    private fun unzip(stream: InputStream, targetDir: File) {
        val inputStream = ZipInputStream(stream)
        try {
            var zipEntry = inputStream.nextEntry
            var outputStream: FileOutputStream
            while (zipEntry != null) {
                val fileName = zipEntry.name.replace('\\', File.separatorChar)
                val newFile = File(targetDir, fileName)
                if (zipEntry.isDirectory) {
                    newFile.mkdirs()
                } else {
                    if (!newFile.parentFile.exists()) newFile.parentFile.mkdirs()
                    outputStream = FileOutputStream(newFile.absolutePath, false)
                    try {
                        val buffer = ByteArray(1024)
                        var i: Int
                        // Copies the current entry in 1024-byte chunks until read returns -1 at
                        // the end of that entry.
                        i = inputStream.read(buffer, 0, 1024)
                        while (i > -1) {
                            outputStream.write(buffer, 0, i)
                            i = inputStream.read(buffer, 0, 1024)
                        }
                    } finally {
                        outputStream.close()
                    }
                    inputStream.closeEntry()
                }
                zipEntry = inputStream.nextEntry
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                inputStream.close()
                stream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    // Maps an EXIF orientation value to the rotation in degrees.
    private fun getRotationAngle(orientation: Int): Int {
        // The mirrored orientations 5 and 7 give -270 and get their flip from
        // createRotationMatrix. Orientations 2 and 4 are flip-only, and 1 or unknown values give
        // 0.
        return when (orientation) {
            6 -> 90
            3 -> 180
            8 -> 270
            5, 7 -> -270
            else -> 0
        }
    }

    /**
     * preScale after preRotate means the flip is applied to the pixels before the rotation. For
     * example, orientation 5 flips vertically and then rotates by -270.
     */
    private fun createRotationMatrix(orientation: Int): Matrix {
        val matrix = Matrix()
        matrix.preRotate(getRotationAngle(orientation)
                .toFloat())
        when (orientation) {
            2, 7 -> matrix.preScale(-1f, 1f)
            4, 5 -> matrix.preScale(1f, -1f)
        }
        return matrix
    }

    /**
     * True for orientations 5 to 8, where a quarter turn makes the displayed width the stored
     * height.
     */
    private fun swapsDimensions(orientation: Int): Boolean {
        return (orientation == 6 || orientation == 8
                || orientation == 5 || orientation == 7)
    }

    private class AutoFilterThread(
        private val imageUri: Uri,
        private val activity: Activity,
        private val onComplete: (Uri?) -> Unit,
        private val outputUri: Uri,
    ) : Thread() {


        override fun run() {
            try {
                val imageEnhancement = ImageEnhancement()
                // A missing tag defaults to 1, which later skips rotation.
                val orientation = ExifReader(imageUri.path!!).getInt("Orientation", 1)

                val mImgBitmap = BitmapFactory.decodeFile(imageUri.path)
                val adjustedWidth: Int
                val adjustedHeight: Int
                // Example: a 4000×3000 bitmap with orientation 1 gives adjustedWidth 3000 and
                // adjustedHeight 4000; with orientation 6 these become 4000 and 3000.
                if (swapsDimensions(orientation)) {
                    adjustedWidth = mImgBitmap.width
                    adjustedHeight = mImgBitmap.height
                } else {
                    adjustedWidth = mImgBitmap.height
                    adjustedHeight = mImgBitmap.width
                }
                val cropped: Bitmap

                // Downscale so that the longer edge is at most 800 pixels
                if (adjustedWidth > 800) {
                    // Continuing the example with orientation 1: zoom is 800/3000 ≈ 0.2667, so the
                    // scaled bitmap is 1066 wide and 800 tall.
                    val zoom = 800.0f / adjustedWidth
                    if (swapsDimensions(orientation)) {
                        cropped = Bitmap.createScaledBitmap(mImgBitmap, 800, (adjustedHeight * zoom).toInt(), true)
                    } else {
                        cropped = Bitmap.createScaledBitmap(mImgBitmap, (adjustedHeight * zoom).toInt(), 800, true)
                    }
                } else {
                    // A mutable copy keeps cropped valid after the original is recycled below.
                    cropped = mImgBitmap.copy(mImgBitmap.config, true)
                }

                mImgBitmap.recycle()

                var resultBitmap: Bitmap
                var exifData: ByteArray? = null
                // Only unrotated images, orientation 1 or lower, pass their EXIF payload on;
                // rotated images pass null.
                if (orientation > 1) {
                    val matrix = createRotationMatrix(orientation)
                    resultBitmap = Bitmap.createBitmap(cropped, 0, 0, cropped.width, cropped.height, matrix, true)
                } else {
                    exifData = readExifData(imageUri.path!!)
                    resultBitmap = cropped.copy(cropped.config, true)
                }

                cropped.recycle()

                // temp/data/ffaipii is emptied if present and recreated before each run, while the
                // enhancement receives the temp/data path.
                val dirFiles = activity.getDir("temp", Context.MODE_PRIVATE)
                val dataDirPath: String? = File(dirFiles?.absolutePath, "data").absolutePath
                val outputParamDirPath: String? = dataDirPath + "/ffaipii"

                val dataDir = File(outputParamDirPath)
                if (dataDir.exists()) {
                    deleteChildren(dataDir)
                }

                dataDir.mkdirs()
                if (dataDirPath != null) {
                    val autoFilter = imageEnhancement.a(activity.applicationContext, dataDirPath, EnhancementMode.MODE_NORMAL_SP2, exifData, resultBitmap)

                    // The width and height arguments come from adjustedHeight and adjustedWidth;
                    // in the 4000×3000 orientation 1 example the saved image is again 4000 wide
                    // and 3000 tall.
                    val result = Bitmap.createScaledBitmap(autoFilter, adjustedHeight, adjustedWidth, true)
                    MediaSaver.INSTANCE.saveBitmapToFile(result, MediaSaver.INSTANCE.getTempDirectory(activity), "autoFilter_img.jpg")

                    autoFilter.recycle()
                }
                // onComplete runs on this worker thread, so callers that touch views must switch
                // threads themselves.
                onComplete(outputUri)
            } catch (e: Exception) {
                // Only the Toast is posted to the UI thread; onComplete(null) runs at once without
                // waiting for it.
                activity.runOnUiThread { showError(activity, e) }
                onComplete(null)
            }
        }

        private fun showError(activity: Activity, e: Exception) {
            Toast.makeText(activity, e.message, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Reads the APP1 segments and keeps those that carry EXIF. The payload is returned only when
     * exactly one such segment exists, so zero or several return null. Read errors are logged and
     * also give null.
     */
    fun readExifData(filePath: String): ByteArray? {
        val byteSource = ByteSourceFile(File(filePath))
        val jpegMetadataReader = JpegImageParser()
        var segments: List<Segment>? = null
        try {
            // 0xFFE1 (APP1) segments
            segments = jpegMetadataReader.readSegments(byteSource, intArrayOf(65505), false)
            if (segments == null || segments.size < 1) {
                return null
            }
            val jpegSegments: MutableList<GenericSegment> = mutableListOf()
            for (segment in segments) {
                val jpegSegment = segment as GenericSegment
                if (JpegImageParser.isExifAPP1Segment(jpegSegment)) {
                    jpegSegments.add(jpegSegment)
                }
            }
            if (jpegSegments.size == 1) {
                val segment = jpegSegments[0]
                val segmentData = segment.segmentData
                return segmentData
            } else {
                return null
            }

        } catch (e: ImageReadException) {
            Log.e(TAG, "getExifData [Exception Happen]", e)
        } catch (e: IOException) {
            Log.e(TAG, "getExifData [Exception Happen]", e)
        }
        return null
    }

    /**
     * Rebuilds the unpacked copy of the data.zip asset in the private temp directory on every
     * call, after removing the Param and data directories. Exceptions are logged and not
     * rethrown.
     */
    fun extractDataAssets(context: Context) {
        try {
            val dirFiles = context.applicationContext?.getDir("temp", Context.MODE_PRIVATE)
            // dataDir refers to Param and paramDir refers to data; both trees are removed before
            // unpacking.
            val dataDir = File(dirFiles, "Param")
            if (dataDir.exists()) {
                deleteRecursively(dataDir)
            }
            val paramDir = File(dirFiles, "data")
            if (paramDir.exists()) {
                deleteRecursively(paramDir)

            }

            // If deleting data failed, the directory still exists and the unzip is skipped,
            // leaving the old tree in place.
            if (!paramDir.exists()) {
                val assetManager = context.resources.assets
                val thisassets = assetManager.open("data.zip", AssetManager.ACCESS_STREAMING)
                // Unzips straight into the temp directory, so the archive's top-level entries
                // become its children.
                unzip(thisassets, dirFiles!!)
            }
        } catch (e: Exception) {
            Log.e(TAG, "extractDataAssets [Exception Happen]", e)
        }
    }

}
