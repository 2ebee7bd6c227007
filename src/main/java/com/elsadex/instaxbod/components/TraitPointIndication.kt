/*
 * Shows one trait result: a background image, point icons in one of five color sets, and the trait
 * name in a StrokedTextView. setTrait stores the name, a point-count code and a color level
 * derived from a score. updateViews then redraws everything from those fields. Child views are
 * looked up through findCachedViewById, which remembers each view it finds.
 */
package com.elsadex.instaxbod.components

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.elsadex.instaxminiLink.R

class TraitPointIndication(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {
    // 0 - Pink
    // 1 - Orange
    // 2 - Green
    // 3 - Blue
    // 4 - Violet
    private var traitName: String? = null
    /**
     * Set from the pointLevel argument of setTrait; updateViews maps it to the number of filled
     * slots.
     */
    private var points = 0
    /**
     * Index of the color set, from 0 to 4, that selects the background, dot and star drawables.
     */
    private var level = 0
    init {
        inflateLayout()
    }

    /**
     * A level outside 0 to 4 leaves all three drawables null, which clears the background and
     * leaves every slot empty.
     */
    private fun updateViews() {
        var background: Drawable? = null
        var point: Drawable? = null
        var star: Drawable? = null
        when (level) {
            0 -> {
                background = getDrawableCompat(R.drawable.icon_result_pink)
                point = getDrawableCompat(R.drawable.ic_pink_dot)
                star = getDrawableCompat(R.drawable.ic_pink_star)
            }
            1 -> {
                background = getDrawableCompat(R.drawable.icon_result_orange)
                point = getDrawableCompat(R.drawable.ic_orange_dot)
                star = getDrawableCompat(R.drawable.ic_orange_star)
            }
            2 -> {
                background = getDrawableCompat(R.drawable.icon_result_green)
                point = getDrawableCompat(R.drawable.ic_green_dot)
                star = getDrawableCompat(R.drawable.ic_gree_star)
            }
            3 -> {
                background = getDrawableCompat(R.drawable.icon_result_blue)
                point = getDrawableCompat(R.drawable.ic_blue_dot)
                star = getDrawableCompat(R.drawable.ic_blue_star)
            }
            4 -> {
                background = getDrawableCompat(R.drawable.icon_result_violet)
                point = getDrawableCompat(R.drawable.ic_violet_dot)
                star = getDrawableCompat(R.drawable.ic_violet_star)
            }
        }
        (findCachedViewById(R.id.imgTraitResult) as ImageView).setImageDrawable(background)
        (findCachedViewById(R.id.txtTraitName) as StrokedTextView).setText(traitName)
        // Every slot is emptied first, then only the exact values 4, 8, 12, 16 and 20 fill slots.
        // Any other value leaves them all empty.
        for (id in intArrayOf(R.id.imgPoint1, R.id.imgPoint2, R.id.imgPoint3, R.id.imgPoint4, R.id.imgPoint5)) {
            (findCachedViewById(id) as ImageView).setImageDrawable(null)
        }
        when (points) {
            4 -> { // 1 point
                (findCachedViewById(R.id.imgPoint1) as ImageView).setImageDrawable(point)
            }
            8 -> { // 2 points
                (findCachedViewById(R.id.imgPoint1) as ImageView).setImageDrawable(point)
                (findCachedViewById(R.id.imgPoint2) as ImageView).setImageDrawable(point)
            }
            12 -> { // 3 points
                (findCachedViewById(R.id.imgPoint1) as ImageView).setImageDrawable(point)
                (findCachedViewById(R.id.imgPoint2) as ImageView).setImageDrawable(point)
                (findCachedViewById(R.id.imgPoint3) as ImageView).setImageDrawable(point)
            }
            16 -> { // 4 points
                (findCachedViewById(R.id.imgPoint1) as ImageView).setImageDrawable(point)
                (findCachedViewById(R.id.imgPoint2) as ImageView).setImageDrawable(point)
                (findCachedViewById(R.id.imgPoint3) as ImageView).setImageDrawable(point)
                (findCachedViewById(R.id.imgPoint4) as ImageView).setImageDrawable(point)
            }
            // The fifth slot uses the star drawable instead of a dot.
            20 -> { // 5 points
                (findCachedViewById(R.id.imgPoint1) as ImageView).setImageDrawable(point)
                (findCachedViewById(R.id.imgPoint2) as ImageView).setImageDrawable(point)
                (findCachedViewById(R.id.imgPoint3) as ImageView).setImageDrawable(point)
                (findCachedViewById(R.id.imgPoint4) as ImageView).setImageDrawable(point)
                (findCachedViewById(R.id.imgPoint5) as ImageView).setImageDrawable(star)
            }
        }
    }

    /**
     * point picks the color in blocks of four; 10 falls in 9..12 and gives level 2. pointLevel is
     * used as given, so setTrait(10, name, 12) shows three level-2 dots. A point outside 1 to 20
     * keeps the previous level, which starts at 0.
     */
    fun setTrait(point: Int, traitName: String, pointLevel: Int) {
        this.traitName = traitName
        points = pointLevel
        level = when (point) {
            in 1..4 -> {
                0
            }
            in 5..8 -> {
                1
            }
            in 9..12 -> {
                2
            }
            in 13..16 -> {
                3
            }
            in 17..20 -> {
               4
            }
            else -> {
                level
            }
        }
        updateViews()
    }

    private fun inflateLayout() {
        // layout inflater
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.custom_text_trait_result_layout, this)
    }

    // Looks a child view up once and keeps it in the cache
    fun findCachedViewById(id: Int): View? {
        // Only views that are found get cached, so an id that is not found is searched again on
        // every call.
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    fun getDrawableCompat(resId: Int): Drawable? {
        return ContextCompat.getDrawable(context, resId)
    }

    /**
     * Declared after the init block, so this map is still unset while init runs.
     * findCachedViewById can only be used once construction has finished.
     */
    val viewCache = mutableMapOf<Int, View>()
}
