/*
 * Lays out the items of a LinearLayoutManager along a circular arc. The base class positions and
 * scrolls items in a straight line. Then every child is shifted across the scroll axis by its
 * distance from a circle center, and is optionally rotated by its angle from that center.
 * onLayoutChildren computes the center once per layout pass and stores it in center, and the
 * scroll overrides reuse it after each base scroll. Gravity START puts the center beyond the top
 * or left edge; any other value puts it beyond the bottom or right edge.
 */
package com.elsadex.instaxbod.components

import android.content.Context
import android.graphics.Point
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.asin

/**
 * A [RecyclerView.LayoutManager] that points items towards a center point in a circular fashion.
 */
class HorizontalCircularScrollManager(
    context: Context,
    private var gravity: Int,
    orientation: Int,
    radius: Int,
    offset: Int,
    private var rotateItems: Boolean
) : LinearLayoutManager(context, orientation, false) {

  companion object {
    private const val MIN_RADIUS = 0
    private const val MIN_OFFSET = 0
  }

  /**
   * Radius is clamped to at least 0. Offset is clamped to the range from 0 to the radius passed to
   * the constructor.
   */
  private var radius: Int = Math.max(radius, HorizontalCircularScrollManager.MIN_RADIUS)
  private var offset: Int = Math.min(Math.max(offset, HorizontalCircularScrollManager.MIN_OFFSET), radius)
  private var center: Point = Point()

  /**
   * Mutates point in place and returns it. Example: horizontal orientation, gravity other than
   * START, height 200, radius 500 and offset 100 give y = 200 + 400 = 600 and x = width/2, which
   * is a center 400 px below the bottom edge.
   */
  private fun computeCenter(
      gravity: Int, orientation: Int, radius: Int, offset: Int, point: Point
  ): Point {
    var x: Int
    var y: Int
    val hSwitch = gravity == Gravity.START
    val vSwitch = gravity == Gravity.START
    // hSwitch, vSwitch and sign all test the same START condition, so only START versus any other
    // gravity changes the result.
    val sign = if (gravity == Gravity.START) -1 else 1
    when (orientation) {
      HORIZONTAL -> {
        y = if (vSwitch) 0 else height
        y += sign * Math.abs(radius - offset)
        x = width / 2
      }
      else -> {
        x = if (hSwitch) 0 else width
        x += sign * Math.abs(radius - offset)
        y = height / 2
      }
    }
    point.set(x, y)
    return point
  }

  /**
   * Cross-axis shift for an item centered at coord: it equals offset on the center line and falls
   * as the item moves away. For radius 500, offset 100 and distance 300, it is 400 - 500 + 100 =
   * 0. Beyond the radius the square root is NaN, which toInt() at the call site turns into 0.
   */
  private fun verticalArcOffset(arcRadius: Double, coord: Double, point: Point, offset: Int)
      : Double {
    val y = Math.abs(point.y - coord)
    return Math.sqrt(arcRadius * arcRadius - y * y) - arcRadius + offset
  }

  /**
   * The same formula as verticalArcOffset, measured along x.
   */
  private fun horizontalArcOffset(arcRadius: Double, coord: Double, point: Point, offset: Int)
      : Double {
    val x = Math.abs(point.x - coord)
    return Math.sqrt(arcRadius * arcRadius - x * x) - arcRadius + offset
  }

  private fun layoutItems(gravity: Int, orientation: Int, radius: Int, point: Point, offset: Int) {
    when (orientation) {
      HORIZONTAL -> layoutRowItems(gravity, radius, point, offset)
      VERTICAL -> layoutColumnItems(gravity, radius, point, offset)
      else -> {}
    }
  }

  private fun layoutRowItems(gravity: Int, radius: Int, point: Point, offset: Int) {
    val childCount = childCount
    for (i in 0 until childCount) {
      val v = getChildAt(i)
      val layoutParams: RecyclerView.LayoutParams =
        v!!.layoutParams as RecyclerView.LayoutParams
      // The item's center along the scroll axis, compared with the x of the circle center.
      var mCoord = v.x + v.width / 2
      var padding = horizontalArcOffset(radius.toDouble(), mCoord.toDouble(), point, offset).toInt()
      if (gravity == Gravity.START) {
        padding += getChildStartMargin(layoutParams)
      } else {
        // For any gravity but START the offset is counted back from height, also subtracting the
        // child's own height.
        padding = (
          height - padding - v.height -
          getChildStartMargin(layoutParams)
          )
      }
      // Only top and bottom change; left and right stay where the base class placed the item.
      v.layout(
          v.left,
          padding,
          v.right,
          padding + v.height
      )
      rotateHorizontally(gravity, v, radius, point)
    }
  }

  private fun layoutColumnItems(gravity: Int, radius: Int, point: Point, offset: Int) {
    val childCount = childCount
    for (i in 0 until childCount) {
      val v = getChildAt(i)
      val layoutParams: RecyclerView.LayoutParams =
        v!!.layoutParams as RecyclerView.LayoutParams
      var centerCoordinate = v.y + v.height / 2
      var padding =
        verticalArcOffset(radius.toDouble(), centerCoordinate.toDouble(), point, offset).toInt()
      padding = if (gravity == Gravity.START) {
        padding + getChildStartMargin(layoutParams)
      } else {
        // For any gravity but START the offset is counted back from width, also subtracting the
        // child's own width.
        width - padding - v.width - getChildStartMargin(layoutParams)
      }
      // Only left and right change; top and bottom keep the position set by the base class.
      v.layout(
          padding,
          v.top,
          padding + v.width,
          v.bottom
      )
      rotateVertically(gravity, v, radius, point)
    }
  }

  private fun rotateHorizontally(gravity: Int, view: View, radius: Int, point: Point) {
    if (!rotateItems) {
      view.rotation = 0F
      return
    }
    // Every gravity but START mirrors the tilt direction compared to START.
    val rtl = gravity != Gravity.START
    // update rotation
    val direction: Float
    // For START, items right of the center get -1 and items left of it get 1. Other gravities
    // reverse this.
    direction = when {
      rtl -> {
        if (view.x + view.width / 2 <= point.x) -1f else 1f
      }
      else -> {
        if (view.x + view.width / 2 > point.x) -1f else 1f
      }
    }
    // The tilt is asin(distance / radius) in degrees; an item 250 px from the center with radius
    // 500 gets 30°. The ratio is capped at 1, so items beyond the radius turn 90°. A zero radius
    // gives Infinity, which is capped, or 0/0 NaN, which is mapped to 0°.
    view.rotation = (direction * Math.toDegrees(
      asin(
        (Math.abs(
            view.x + view.width / 2 - point.x
        ) / radius).toDouble().let { if (it.isNaN()) 0.0 else Math.min(it, 1.0) }
      )
    )).toFloat()
  }

  private fun rotateVertically(gravity: Int, view: View, radius: Int, point: Point) {
    if (!rotateItems) {
      view.rotation = 0F
      return
    }
    val rtl = gravity != Gravity.START
    // update rotation
    val direction: Float
    // For START, items at or above the center get -1 and items below get 1. Other gravities
    // reverse this.
    direction = when {
      rtl -> {
        if (view.y + view.height / 2 > point.y) -1f else 1f
      }
      else -> {
        if (view.y + view.height / 2 <= point.y) -1f else 1f
      }
    }
    view.rotation = (direction * Math.toDegrees(
      asin(
        (Math.abs(
            view.y + view.height / 2 - point.y
        ) / radius).toDouble().let { if (it.isNaN()) 0.0 else Math.min(it, 1.0) }
      )
    )).toFloat()
  }

  override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State) {
    super.onLayoutChildren(recycler, state)

    // The center is recomputed after the base layout because width and height may have changed.
    // The scroll overrides use this stored value, which is (0,0) until the first layout.
    this.center = computeCenter(gravity, orientation, radius, offset, center)
    layoutItems(gravity, orientation, radius, center, offset)
  }

  override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
    val scrolled = super.scrollHorizontallyBy(dx, recycler, state)
    // The base class moves children in a straight line, so the arc positions and rotations are
    // reapplied afterwards. The distance scrolled is returned unchanged.
    layoutRowItems(gravity, radius, center, offset)
    return scrolled
  }

  override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
    val scrolled = super.scrollVerticallyBy(dy, recycler, state)
    layoutColumnItems(gravity, radius, center, offset)
    return scrolled
  }

  private fun getChildStartMargin(layoutParams: ViewGroup.MarginLayoutParams): Int {
      return layoutParams.marginStart
  }
}
