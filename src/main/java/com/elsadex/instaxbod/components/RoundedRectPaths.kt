package com.elsadex.instaxbod.components

import android.graphics.Path
import android.graphics.RectF

/**
 * Paths of rounded rectangles whose four corners each have their own radius (RoundedShadowView's
 * shape and clip).
 */
object RoundedRectPaths {
    fun createPath(
        left: Float, top: Float, right: Float, bottom: Float,
        topLeft: Float, topRight: Float, bottomRight: Float, bottomLeft: Float
    ): Path {
        val path = Path()
        // Clockwise from the top-left corner: each corner's x and y radius.
        val radii = floatArrayOf(topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft)
        path.addRoundRect(RectF(left, top, right, bottom), radii, Path.Direction.CW)
        return path
    }
}
