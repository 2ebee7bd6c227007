package imaging

import android.graphics.ImageFormat
import android.media.Image
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.imgproc.Imgproc

/** Bitmap and frame helpers of the stamp maker. */
object BitmapUtils {

    /**
     * A camera frame (YUV_420_888) as an RGBA Mat: its planes are packed as NV21 (the full Y
     * plane, then V and U interleaved at half resolution) and converted by OpenCV.
     */
    @JvmStatic
    fun toMat(image: Image): Mat {
        require(image.format == ImageFormat.YUV_420_888) { "YUV_420_888 expected" }
        val width = image.width
        val height = image.height
        val nv21 = ByteArray(width * height * 3 / 2)
        val yPlane = image.planes[0]
        var offset = 0
        for (row in 0 until height) {
            for (col in 0 until width) {
                nv21[offset++] = yPlane.buffer.get(row * yPlane.rowStride + col * yPlane.pixelStride)
            }
        }
        val uPlane = image.planes[1]
        val vPlane = image.planes[2]
        for (row in 0 until height / 2) {
            for (col in 0 until width / 2) {
                nv21[offset++] = vPlane.buffer.get(row * vPlane.rowStride + col * vPlane.pixelStride)
                nv21[offset++] = uPlane.buffer.get(row * uPlane.rowStride + col * uPlane.pixelStride)
            }
        }
        val yuv = Mat(height + height / 2, width, CvType.CV_8UC1)
        yuv.put(0, 0, nv21)
        val rgba = Mat()
        Imgproc.cvtColor(yuv, rgba, Imgproc.COLOR_YUV2RGBA_NV21, 4)
        yuv.release()
        return rgba
    }
}
