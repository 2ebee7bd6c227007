package intro

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.elsadex.instaxbod.ui.guidance.GuidanceBaseActivity

/**
 * Paged intro screens (the match test's intro): the guidance base under the names the intro
 * screens use. Page numbers passed to the arrow updates start at 1.
 */
abstract class IntroActivity : GuidanceBaseActivity() {
    enum class PageType { COMPATIBILITY }

    var pageType: PageType = PageType.COMPATIBILITY

    var layoutIds: IntArray
        get() = layouts
        set(value) { layouts = value }

    val proceedButton: View? get() = btnProceed

    fun initViews() = setUpArrows()

    fun initIndicators() = setUpDots()

    /** Left arrow and the dots follow the page shown. */
    fun updateLeftArrow(page: Int) {
        updateArrows(page)
        updateDots(page)
    }

    fun updateRightArrow(page: Int) = updateArrows(page)

    fun addPageChangeListener(pager: ViewPager, onPageSelected: (Int) -> Unit) = addPageListener(pager, onPageSelected)

    fun disableViews(views: Array<View>) = disable(*views)

    open fun findCachedView(id: Int): View? = findViewById(id)

    /** Pager over layoutIds; bind gets each page view with its zero-based position. */
    inner class IntroPagerAdapter(private val bind: (View, Int) -> Unit) : PagerAdapter() {
        override fun getCount(): Int = layouts.size

        override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = LayoutInflater.from(this@IntroActivity).inflate(layouts[position], container, false)
            bind(view, position)
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }
    }
}
