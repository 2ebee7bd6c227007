/*
 * Shows a two-page guide in a ViewPager, with next and previous arrows that move between pages and
 * a row of dots marking the current page. The start button begins disabled and dimmed. The
 * page-change listener enables it on the last page, swaps which arrows are visible and redraws the
 * dots. Pressing start builds a config, sets the tutorial-shown flag to false, launches
 * LinkIntegrationActivity and closes this screen. Other screens open the guide through the
 * companion launch helper.
 */
package com.elsadex.instaxbod.zenvavel.ui.guidance

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.base.BaseActivity
import app.res2.ResourceIds
import analytics4.ScreenTracker
import com.elsadex.instaxbod.WeldevikApplication
import com.elsadex.instaxminiLink.R
import jp.co.elsadex.zenvavel.linkIntegration.LinkIntegrationActivity

class ExtractionGuidanceActivity : BaseActivity() {

    /**
     * Array order is page order, and the adapter's count is this array's size. onPageSelected and
     * rebuildDots only handle positions 0 and 1, so adding a layout means updating both.
     */
    private val layoutIds = intArrayOf(R.layout.extraction_guidance1, R.layout.extraction_guidance2)

    /**
     * Replaced with two new TextViews on every rebuildDots call.
     */
    private lateinit var dots: Array<TextView>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_extraction_guidance)
        ScreenTracker().trackExtractionGuidance()

        val extractTitle = getString(R.string.zenvavel_extract_user_guide_title)
        setTitleText(extractTitle)

        // This sets up page 0 by hand, because the listener below only runs when the page changes:
        // start is disabled at 30% opacity and the previous arrow is hidden.
        findViewById<RelativeLayout>(ResourceIds.startButton).isEnabled = false
        findViewById<RelativeLayout>(ResourceIds.startButton).alpha = 0.3f
        findViewById<ImageView>(ResourceIds.previousButton).visibility = View.INVISIBLE

        findViewById<ViewPager>(ResourceIds.guidePager).adapter = GuidePagerAdapter()
        rebuildDots(0)

        findViewById<ImageView>(ResourceIds.nextButton).setOnClickListener { goNext() }
        findViewById<ImageView>(ResourceIds.previousButton).setOnClickListener { goPrevious() }

        findViewById<ViewPager>(ResourceIds.guidePager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                // Any position other than 0 or 1 leaves the buttons as they are.
                when (position) {
                    0 -> {
                        findViewById<ImageView>(ResourceIds.previousButton).visibility = View.INVISIBLE
                        findViewById<ImageView>(ResourceIds.nextButton).visibility = View.VISIBLE
                    }
                    1 -> {
                        // The start button becomes usable once the last page has been reached
                        findViewById<RelativeLayout>(ResourceIds.startButton).isEnabled = true
                        findViewById<RelativeLayout>(ResourceIds.startButton).alpha = 1.0f
                        findViewById<ImageView>(ResourceIds.previousButton).visibility = View.VISIBLE
                        findViewById<ImageView>(ResourceIds.nextButton).visibility = View.INVISIBLE
                    }
                }

                // The click listener is set on every page selection, replacing the earlier one.
                // The button is only enabled after reaching page 1, so it always has a listener by
                // the time it can be pressed.
                findViewById<RelativeLayout>(ResourceIds.startButton).setOnClickListener {
                    // The config is built at click time and passed, with imageCallback, to
                    // LinkIntegrationActivity. finish() then removes this guide from the back
                    // stack, so Back does not return to it.
                    val config = createZenvavelConfigFile(false)
                    WeldevikApplication.preferences.setTutorialShown(false)

                    ScreenTracker().trackLinkIntegration()
                    LinkIntegrationActivity.start(this@ExtractionGuidanceActivity, config, imageCallback)
                    finish()
                }

                rebuildDots(position)
            }
        })
    }

    private fun goNext() {
        findViewById<ViewPager>(ResourceIds.guidePager).run {
            // Animates to the next page. The next arrow is hidden on the last page, so it cannot
            // ask for a page past the end.
            setCurrentItem(currentItem + 1, true)
        }
    }

    private fun goPrevious() {
        findViewById<ViewPager>(ResourceIds.guidePager).run {
            setCurrentItem(currentItem - 1, true)
        }
    }

    /**
     * Clears the dots row and adds two 35sp bullets in the inactive colour, then recolours the
     * selected one. For example, selected = 1 turns the second dot to R.color.zenvavel_print.
     */
    private fun rebuildDots(selected: Int) {
        dots = arrayOf(TextView(this@ExtractionGuidanceActivity), TextView(this@ExtractionGuidanceActivity))
        findViewById<LinearLayout>(ResourceIds.dotsLayout).removeAllViews()
        for (index in dots.indices) {
            dots[index] = TextView(this@ExtractionGuidanceActivity)
            // Parses the HTML entity to get a bullet glyph as the dot's text.
            dots[index].text = HtmlCompat.fromHtml("&#8226;", HtmlCompat.FROM_HTML_MODE_LEGACY)
            dots[index].setTextSize(TypedValue.COMPLEX_UNIT_SP, 35.0F)
            dots[index].setTextColor(ContextCompat.getColor(this@ExtractionGuidanceActivity, R.color.zenvavel_print_inactiveDot))
            findViewById<LinearLayout>(ResourceIds.dotsLayout).addView(dots[index])
        }
        // selected must be 0 or 1 here, or this index throws.
        dots[selected].setTextColor(ContextCompat.getColor(this@ExtractionGuidanceActivity, R.color.zenvavel_print))
    }

    /**
     * Inflates each page view when it is needed. The returned view itself serves as the page key.
     */
    inner class GuidePagerAdapter: PagerAdapter() {
        private var inflater: LayoutInflater? = null
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            // Undoes the addView from instantiateItem when ViewPager drops a page.
            container.removeView(obj as View)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view =
                    inflater!!.inflate(layoutIds[position], container, false)
            container.addView(view)
            return view
        }

        override fun getCount(): Int {
            return layoutIds.size
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // A page matches only its own view object, compared by identity.
            return view === `object`
        }
    }

    companion object {
        fun launch(context: Context) {
            // Uses a plain explicit intent with no extras; the screen needs no input.
            val intent = Intent(context, ExtractionGuidanceActivity::class.java)
            context.startActivity(intent)
        }
    }
}
