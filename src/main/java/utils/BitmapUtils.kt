package utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.Rect
import kotlin.math.max
import kotlin.math.roundToInt

/** Bitmap steps of the stamp maker. */
object BitmapUtils {
    /** Side of a stamp saved in the collection. */
    private const val ICON_SIZE = 512

    @JvmStatic
    fun rotate(bitmap: Bitmap, degrees: Float): Bitmap {
        val matrix = Matrix().apply { postRotate(degrees) }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    @JvmStatic
    fun scale(bitmap: Bitmap, factor: Float): Bitmap =
        Bitmap.createScaledBitmap(bitmap, max(1, (bitmap.width * factor).roundToInt()), max(1, (bitmap.height * factor).roundToInt()), true)

    /** The part of [bitmap] under [rect] (view pixels), [scale] being bitmap pixels per view pixel. */
    @JvmStatic
    fun crop(bitmap: Bitmap, rect: Rect, scale: Float): Bitmap {
        val left = (rect.left * scale).roundToInt().coerceIn(0, bitmap.width - 1)
        val top = (rect.top * scale).roundToInt().coerceIn(0, bitmap.height - 1)
        val right = (rect.right * scale).roundToInt().coerceIn(left + 1, bitmap.width)
        val bottom = (rect.bottom * scale).roundToInt().coerceIn(top + 1, bitmap.height)
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top)
    }

    /** The older screens' name of [crop]. */
    @JvmStatic
    fun cropBitmap(bitmap: Bitmap, rect: Rect, scale: Float): Bitmap = crop(bitmap, rect, scale)

    /** The colour at [point], or null outside the bitmap. */
    @JvmStatic
    fun pickColor(bitmap: Bitmap, point: Point): Int? =
        if (point.x in 0 until bitmap.width && point.y in 0 until bitmap.height) bitmap.getPixel(point.x, point.y) else null

    /** [bitmap] cut to the box around its visible pixels; as it is when none is visible. */
    @JvmStatic
    fun fitBitmap(bitmap: Bitmap): Bitmap {
        val w = bitmap.width
        val pixels = IntArray(w * bitmap.height)
        bitmap.getPixels(pixels, 0, w, 0, 0, w, bitmap.height)
        var left = w; var top = bitmap.height; var right = -1; var bottom = -1
        for (i in pixels.indices) {
            if (Color.alpha(pixels[i]) == 0) continue
            val x = i % w; val y = i / w
            if (x < left) left = x
            if (x > right) right = x
            if (y < top) top = y
            if (y > bottom) bottom = y
        }
        return if (right < 0) bitmap else Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1)
    }

    /** The stamp centred on a clear square of the collection's icon size. */
    @JvmStatic
    fun prepareIcon(bitmap: Bitmap): Bitmap {
        val icon = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888)
        val factor = ICON_SIZE.toFloat() / max(bitmap.width, bitmap.height)
        val matrix = Matrix().apply {
            postScale(factor, factor)
            postTranslate((ICON_SIZE - bitmap.width * factor) / 2, (ICON_SIZE - bitmap.height * factor) / 2)
        }
        Canvas(icon).drawBitmap(bitmap, matrix, null)
        return icon
    }
}
