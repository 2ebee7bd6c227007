/*
 * Runs a four-page onboarding walkthrough in a ViewPager, with a dot indicator, previous and next
 * arrow images, and a start button that opens the terms-of-use screen. onCreate wires up the
 * pager, the page-change listener and the click handlers. The inner GuidancePagerAdapter inflates
 * each page from layoutIds, loads its images with Glide and records the page view in pageViews, so
 * the listener can start page-specific animations when that page is selected. Pre-draw listeners
 * report the measured heights of a page image and of the page title back to the activity. Once
 * both heights are known, the two arrows are pushed down to line up with them.
 */
package com.elsadex.instaxbod.zenvavel.ui.guidance

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.base.BaseActivity
import app.res2.ResourceIds
import com.bumptech.glide.Glide
import com.elsadex.instaxbod.zenvavel.ui.ZenvavelTermsOfUseActivity
import com.elsadex.instaxbod.ui.MainActivity
import com.elsadex.instaxminiLink.R
import java.util.HashMap

class ZenvavelGuidanceActivity : BaseActivity() {

    companion object

    /**
     * Measured height of a page's containerview image, set by FirstImageHeightListener; zero means
     * not yet measured and keeps applyImageTopMargins from doing anything.
     */
    private var firstHeight: Int = 0
    /**
     * Measured height of the page_title view, set by SecondImageHeightListener, with the same rule
     * that zero means not yet measured.
     */
    private var secondHeight: Int = 0

    private var topMargin: Int = 0

    /**
     * Sets the page order and count: getCount returns its size (4), and the position branches in
     * instantiateItem and onPageSelected assume this order.
     */
    private var layoutIds = intArrayOf(R.layout.layout_guidance_find, R.layout.layout_guidance_crop, R.layout.layout_guidance_shoot, R.layout.layout_guidance_start)

    /**
     * Reassigned by every rebuildDots call; onCreate calls rebuildDots before the pager can report
     * a page change, so the lateinit is set before any read.
     */
    private lateinit var dots: Array<TextView>

    /**
     * Maps a pager position to its inflated page view; entries exist only while the ViewPager
     * keeps that page instantiated, because destroyItem removes them, so lookups can return null.
     */
    private val pageViews = HashMap<Int, View>()

    /**
     * Runs after each height report but acts only once both heights are non-zero; an image of 600
     * px and a title of 80 px give a top margin of 640 px, which is written into the
     * ConstraintLayout params of both arrows. Reassigning layoutParams is what requests a new
     * layout with the new margin.
     */
    private fun applyImageTopMargins() {
        if (firstHeight > 0 && secondHeight > 0) {
            // Arrow top margin: image height plus half the title height
            topMargin = firstHeight + secondHeight / 2

            val arrowLeftView = findViewById<ImageView>(ResourceIds.arrowLeft)
            val arrowLeftLayoutParam = arrowLeftView.layoutParams as ConstraintLayout.LayoutParams
            arrowLeftLayoutParam.topMargin = topMargin
            arrowLeftView.layoutParams = arrowLeftLayoutParam

            val arrowRightView = findViewById<ImageView>(ResourceIds.arrowRight)
            val arrowRightLayoutParam = arrowRightView.layoutParams as ConstraintLayout.LayoutParams
            arrowRightLayoutParam.topMargin = topMargin
            arrowRightView.layoutParams = arrowRightLayoutParam
        }
    }

    /**
     * Clears the dot container, adds four fresh bullet TextViews at 35 sp in the inactive colour,
     * then colours the selected one; selectedDot must be 0 to 3 or the array access throws.
     */
    private fun rebuildDots(selectedDot: Int) {
        // The dot count comes from this four-element array, matching the four entries in
        // layoutIds.
        dots = arrayOf(TextView(this), TextView(this), TextView(this), TextView(this))
        val dotsLayout = findViewById<LinearLayout>(ResourceIds.layoutDots)
        dotsLayout.removeAllViews()
        val dotSize = dots.size
        for (i in 0 until dotSize) {
            dots[i] = TextView(this)
            // The HTML entity renders as a bullet character.
            dots[i].text = HtmlCompat.fromHtml("&#8226;", HtmlCompat.FROM_HTML_MODE_LEGACY)
            dots[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 35f)
            dots[i].setTextColor(ContextCompat.getColor(this, R.color.zenvavel_print_inactiveDot))
            dotsLayout.addView(dots[i])
        }

        dots[selectedDot].setTextColor(ContextCompat.getColor(this, R.color.zenvavel_print))
    }

    private fun onTermsClick(v: View) {
        ZenvavelTermsOfUseActivity.launcher.start(this)
    }

    /**
     * Moves one page forward with smooth scrolling; the right arrow is hidden on the last page,
     * and ViewPager clamps the index to the page range.
     */
    private fun onNextClick(v: View) {
        findViewById<ViewPager>(ResourceIds.viewPager).let { it.setCurrentItem(it.currentItem + 1, true) }
    }

    /**
     * Moves one page back with smooth scrolling; the left arrow is hidden on the first page.
     */
    private fun onPreviousClick(v: View) {
        findViewById<ViewPager>(ResourceIds.viewPager).let { it.setCurrentItem(it.currentItem - 1, true) }
    }

    /**
     * Both the back hook and the top hook open MainActivity.
     */
    override fun backClick(view: View) {
        MainActivity.start(this)
    }

    override fun topClick(view: View) {
        MainActivity.start(this)
    }

    /**
     * Exposed to the JVM as updateFirstHeight; it only stores the value, so callers must follow it
     * with applyImageTopMargins, as the pre-draw listeners do.
     */
    @JvmName("updateFirstHeight")
    fun setFirstHeight(h: Int) {
        firstHeight = h
    }

    /**
     * Same as setFirstHeight but for the title height, named updateSecondHeight on the JVM.
     */
    @JvmName("updateSecondHeight")
    fun setSecondHeight(h: Int) {
        secondHeight = h
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_zenvavel_guidance)
        setTitleText(resources.getString(R.string.zenvavel_title))
        // The initial state matches page 0: the first dot is selected, the left arrow is hidden,
        // and the start button is disabled and dimmed to 30% until the last page is selected.
        findViewById<ViewPager>(ResourceIds.viewPager).let {
            it.adapter = GuidancePagerAdapter()
            rebuildDots(0)

            findViewById<ImageView>(ResourceIds.arrowLeft).visibility = View.INVISIBLE

            findViewById<RelativeLayout>(ResourceIds.startButton).let {
                it.isEnabled = false
                it.alpha = 0.3f
            }

            // Page-specific animations run from here, using the views the adapter stored in
            // pageViews; a page that is missing from the map is skipped silently.
            it.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageSelected(position: Int) {
                    rebuildDots(position)
                    if (position == 0) {
                        findViewById<ImageView>(ResourceIds.arrowLeft).visibility = View.INVISIBLE
                        findViewById<ImageView>(ResourceIds.arrowRight).visibility = View.VISIBLE
                    } else {
                        when (position) {
                            1 -> {
                                findViewById<ImageView>(ResourceIds.arrowLeft).visibility = View.VISIBLE
                                findViewById<ImageView>(ResourceIds.arrowRight).visibility = View.VISIBLE
                                val view = pageViews[position]
                                if (view != null) {
                                    val arrowView = view.findViewById<ImageView>(R.id.imageViewAnimText)
                                    // After a 1 s delay the animated text grows to 115% over 250
                                    // ms, then resetScale shrinks it back to 100%, so the pulse
                                    // replays each time page 1 is selected.
                                    arrowView.animate().setStartDelay(1000).scaleX(1.15f).scaleY(1.15f).setDuration(250).withEndAction { resetScale(arrowView) }
                                }
                            }
                            2 -> {
                                findViewById<ImageView>(ResourceIds.arrowLeft).visibility = View.VISIBLE
                                findViewById<ImageView>(ResourceIds.arrowRight).visibility = View.VISIBLE
                                val view: View? = pageViews.get(position)
                                if (view != null) {
                                    val view1 = view.findViewById<ImageView>(R.id.imageViewAnimTxt)
                                    val view2 = view.findViewById<ImageView>(R.id.imageViewBlackFade)
                                    // Both views are reset before the sequence replays: the fade
                                    // overlay becomes transparent, and setting y to 0 places the
                                    // text view's top at the parent's top by way of its
                                    // translation.
                                    view2.alpha = 0.0f
                                    view1.y = 0.0f
                                    // After 500 ms the text slides up by a quarter of its measured
                                    // height over 500 ms, so a view 200 px tall ends at
                                    // translationY -50; then fadeInView shows the overlay.
                                    view1.animate().setStartDelay(500).translationY(-view1.measuredHeight / 4.0f).setDuration(500).withEndAction { fadeInView(view2) }
                                }
                            }
                            3 -> {
                                // Reaching the last page enables the start button at full opacity;
                                // no other branch disables it again, so it stays enabled after the
                                // user goes back.
                                findViewById<RelativeLayout>(ResourceIds.startButton).let {
                                    it.isEnabled = true
                                    it.alpha = 1.0f
                                }
                                findViewById<ImageView>(ResourceIds.arrowLeft).visibility = View.VISIBLE
                                findViewById<ImageView>(ResourceIds.arrowRight).visibility = View.INVISIBLE
                                val view: View? = pageViews.get(position)
                                if (view != null) {
                                    val viewHorizontalScrollTop = view.findViewById<HorizontalScrollView>(R.id.scrollViewTop)
                                    val size = Point()
                                    // start is the display width in pixels, used to stop each
                                    // strip one screen short of its content width.
                                    windowManager.defaultDisplay.getSize(size)
                                    val start: Int = size.x
                                    // The top strip jumps to its right end, so 3000 px of content
                                    // on a 1080 px display gives scrollX 1920, then scrolls back
                                    // to 0 over 7 s; with no child it uses its own width plus 100
                                    // instead.
                                    if (viewHorizontalScrollTop.childCount > 0) {
                                        viewHorizontalScrollTop.scrollTo(viewHorizontalScrollTop.getChildAt(0).measuredWidth - start, 0)
                                    } else {
                                        viewHorizontalScrollTop.scrollTo(viewHorizontalScrollTop.measuredWidth + 100, 0)
                                    }
                                    // With a single value, ObjectAnimator reads the current
                                    // scrollX as the start value and animates to 0.
                                    ObjectAnimator.ofInt(viewHorizontalScrollTop, "scrollX", 0).apply {
                                        duration = 7000
                                        interpolator = AccelerateDecelerateInterpolator()
                                    }.start()
                                    val viewHorizontalScrollBottom = view.findViewById<HorizontalScrollView>(R.id.scrollViewBottom)
                                    // The bottom strip runs the opposite way: from 0 to the same
                                    // content-minus-screen offset, or to its own width plus 200
                                    // when it has no child.
                                    val desiredWidth: Int = if (viewHorizontalScrollBottom.childCount > 0) {
                                        viewHorizontalScrollBottom.getChildAt(0).measuredWidth - start
                                    } else {
                                        viewHorizontalScrollBottom.measuredWidth + 200
                                    }
                                    viewHorizontalScrollBottom.scrollTo(0, 0)
                                    ObjectAnimator.ofInt(viewHorizontalScrollBottom, "scrollX", desiredWidth).apply {
                                        duration = 7000
                                        interpolator = AccelerateDecelerateInterpolator()
                                    }.start()
                                }
                            }
                        }
                    }
                }

                override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
                }

                // State 1 is ViewPager's dragging state; when the user starts dragging on page 2,
                // clearAnimation is called on the text and overlay views and the overlay is made
                // invisible.
                override fun onPageScrollStateChanged(state: Int) {
                    if (it.currentItem == 2 && state == 1) {
                        val view: View? = pageViews.get(it.currentItem)
                        val textBackView = view?.findViewById<ImageView>(R.id.imageViewAnimTxt)
                        val fadeView = view?.findViewById<ImageView>(R.id.imageViewBlackFade)
                        textBackView?.clearAnimation()
                        fadeView?.clearAnimation()
                        fadeView?.visibility = View.INVISIBLE
                    }
                }

                // This is the second step of the page 2 sequence: the overlay becomes visible at
                // alpha 0 and, after 1 s, fades in over 250 ms; then fadeOutView fades it out and
                // hideView sets it to GONE.
                private fun fadeInView(arrowView: ImageView) {
                    arrowView.visibility = View.VISIBLE
                    arrowView.alpha = 0.0f
                    arrowView.animate().setStartDelay(1000).alpha(1.0f).setDuration(250).withEndAction { fadeOutView(arrowView) }
                }

                // The start delay is reset to 0 because the view's ViewPropertyAnimator keeps the
                // 1 s delay that fadeInView set.
                private fun fadeOutView(arrowView: ImageView) {
                    arrowView.animate().setStartDelay(0).alpha(0.0f).setDuration(250).withEndAction { hideView(arrowView) }
                }

                private fun hideView(arrowView: ImageView) {
                    arrowView.visibility = View.GONE
                }

                // The delay is reset to 0 for the same reason, since the grow step set a 1 s
                // delay.
                private fun resetScale(arrowView: ImageView) {
                    arrowView.animate().setStartDelay(0).scaleX(1.0f).scaleY(1.0f).setDuration(250)
                }
            })
        }

        findViewById<RelativeLayout>(ResourceIds.startButton).setOnClickListener { onTermsClick(it) }

        findViewById<ImageView>(ResourceIds.arrowRight).setOnClickListener { onNextClick(it) }

        findViewById<ImageView>(ResourceIds.arrowLeft).setOnClickListener { onPreviousClick(it) }
    }

    /**
     * Each page object is the page view itself: instantiateItem returns the inflated view,
     * destroyItem removes it and its pageViews entry, and isViewFromObject compares by identity.
     */
    private inner class GuidancePagerAdapter : PagerAdapter() {

        private var inflater: LayoutInflater? = null

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
            pageViews.remove(position)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // The inflater is fetched again on every call, so the field is non-null by the time it
            // is dereferenced below.
            inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

            val layoutId = layoutIds[position]
            // attachToRoot is false because the view is added to the container explicitly below.
            val view = inflater!!.inflate(layoutId, container, false)

            val pageView = view.findViewById<ImageView>(R.id.containerview)
            // page_title is looked up in the activity's hierarchy, not in the new page, so every
            // page reports the height of the same title view.
            val pageTitle = findViewById<ImageView>(R.id.page_title)
            // Position 3 loads no images here.
            when(position) {
                0 -> {
                    Glide.with(this@ZenvavelGuidanceActivity).load(R.drawable.walkthrough_1).into(pageView)
                }
                1 -> {
                    Glide.with(this@ZenvavelGuidanceActivity).load(R.drawable.walkthrough_2_1).into(pageView)
                    val animTxtView = view.findViewById<ImageView>(R.id.imageViewAnimText)
                    Glide.with(this@ZenvavelGuidanceActivity).load(R.drawable.walkthrough_2_2).into(animTxtView)
                }
                2 -> {
                    Glide.with(this@ZenvavelGuidanceActivity).load(R.drawable.walkthrough_3).into(pageView)
                    val fadeView = view.findViewById<ImageView>(R.id.imageViewBlackFade)
                    // The fade overlay starts transparent and GONE; only the page 2 selection
                    // sequence shows it.
                    fadeView.alpha = 0.0f
                    fadeView.visibility = View.GONE
                    val textBackView = view.findViewById<ImageView>(R.id.imageViewAnimTxt)
                    // This page reuses the same text drawable that page 1 loads into its animated
                    // text view.
                    Glide.with(this@ZenvavelGuidanceActivity).load(R.drawable.walkthrough_2_2).into(textBackView)
                }
            }

            container.addView(view)

            pageViews[position] = view

            // Height listeners are registered only when both views exist, and each one reports
            // once and then removes itself. Every instantiated page registers them again, so the
            // page measured last sets firstHeight.
            if (pageView != null && pageTitle != null) {
                pageView.viewTreeObserver.addOnPreDrawListener(
                        FirstImageHeightListener(pageView, this@ZenvavelGuidanceActivity))
                pageTitle.viewTreeObserver.addOnPreDrawListener(
                        SecondImageHeightListener(pageTitle, this@ZenvavelGuidanceActivity))
            }
            return view
        }

        override fun getCount(): Int {
            return layoutIds.size
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

        /**
         * Fires on the next pre-draw pass, when the image has its measured height, then
         * unregisters itself so it runs only once; returning true lets the draw go ahead.
         */
        private inner class FirstImageHeightListener(val view: ImageView, val activity: ZenvavelGuidanceActivity) : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                view.viewTreeObserver.removeOnPreDrawListener(this)
                activity.setFirstHeight(view.measuredHeight)
                activity.applyImageTopMargins()
                return true
            }
        }

        /**
         * Uses the same one-shot pattern for the title height; whichever of the two listeners
         * fires second applies the margins, because applyImageTopMargins waits for both values.
         */
        private inner class SecondImageHeightListener(val view: ImageView, val activity: ZenvavelGuidanceActivity) : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                view.viewTreeObserver.removeOnPreDrawListener(this)
                activity.setSecondHeight(view.measuredHeight)
                activity.applyImageTopMargins()
                return true
            }
        }
    }
}
