package com.elsadex.instaxbod.ui.guidance

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.elsadex.instaxbod.ui.BaseActivity
import com.elsadex.instaxbod.ui.settings.BtConnectionActivity
import com.elsadex.instaxminiLink.R

/**
 * Base of the paged guidance screens: one page layout per entry of layouts, a row of dots, left
 * and right arrows, and a proceed button. Pages and dots are numbered from 1 in updateDots and
 * updateArrows.
 */
abstract class GuidanceBaseActivity : BaseActivity() {
    enum class GuidanceType {
        START_UP, WELDEVIK_CAMERA_HELP, PRINT_HISTORY, VIDEO_PRINT, SKETCH_EDIT, WELDEVIK_AIR_START_UP, WELDEVIK_AIR_HELP
    }

    var guidanceType: GuidanceType = GuidanceType.START_UP
    var layouts: IntArray = IntArray(0)
    var dotsLayout: LinearLayout? = null
    var leftArrow: ImageView? = null
    var rightArrow: ImageView? = null
    var btnProceed: View? = null
    var viewPager: ViewPager? = null

    fun setUpDots() {
        val dots = dotsLayout ?: return
        dots.removeAllViews()
        val size = (8 * resources.displayMetrics.density).toInt()
        for (i in layouts.indices) {
            val dot = ImageView(this)
            dot.setImageResource(R.drawable.guidance_dot)
            val params = LinearLayout.LayoutParams(size, size)
            params.setMargins(size / 2, 0, size / 2, 0)
            dots.addView(dot, params)
        }
    }

    fun setUpArrows() {
        leftArrow?.setOnClickListener { viewPager?.let { it.currentItem = it.currentItem - 1 } }
        rightArrow?.setOnClickListener { viewPager?.let { it.currentItem = it.currentItem + 1 } }
    }

    /** page is 1-based: the dot of that page is opaque, the others faded. */
    fun updateDots(page: Int) {
        val dots = dotsLayout ?: return
        for (i in 0 until dots.childCount) {
            dots.getChildAt(i).alpha = if (i == page - 1) 1.0f else 0.3f
        }
    }

    /** page is 1-based: no left arrow on the first page, no right arrow on the last. */
    fun updateArrows(page: Int) {
        leftArrow?.visibility = if (page <= 1) View.INVISIBLE else View.VISIBLE
        rightArrow?.visibility = if (page >= layouts.size) View.INVISIBLE else View.VISIBLE
    }

    /** onPageSelected gets the zero-based index of the page selected. */
    fun addPageListener(pager: ViewPager, onPageSelected: (Int) -> Unit) {
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                onPageSelected(position)
            }
        })
    }

    fun enable(vararg views: View) {
        views.forEach {
            it.isEnabled = true
            it.alpha = 1.0f
        }
    }

    fun disable(vararg views: View) {
        views.forEach {
            it.isEnabled = false
            it.alpha = 0.3f
        }
    }

    /** Resumes a pending printer set-up: the Bluetooth connection screen, after the location check. */
    fun continueSetup() {
        checkLocationPermissions("btnSettingsGuidance") {
            BtConnectionActivity.start(this)
        }
    }

    /** Pager over layouts; bind gets each page view with its zero-based position. */
    inner class ConfirmDialog(private val bind: (View, Int) -> Unit) : PagerAdapter() {
        override fun getCount(): Int = layouts.size

        override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = LayoutInflater.from(this@GuidanceBaseActivity).inflate(layouts[position], container, false)
            bind(view, position)
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }
    }
}
