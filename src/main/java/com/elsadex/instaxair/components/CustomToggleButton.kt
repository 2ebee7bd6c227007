/*
 * Provides a two-sided toggle view whose cursor image slides between a left and a right image by
 * re-anchoring its constraints inside an animated transition. Styled attributes set the images,
 * background, starting side and inner margin when the view is inflated from XML. Tapping a side
 * moves the cursor, disables the tapped image, enables the other and then notifies the registered
 * listener. Taps are ignored while the whole view is disabled.
 */
package com.elsadex.instaxair.components

import android.content.Context
import android.transition.TransitionManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import app.R
import app.ui.binding.ComponentCustomToggleButtonBinding
import ui.helpers.AppUtils

class CustomToggleButton(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    /**
     * Inflated with attachToParent true, so the layout's views become children of this view.
     */
    private var binding = ComponentCustomToggleButtonBinding.inflate(LayoutInflater.from(context), this, true)
    private var clickListener: ToggleClickListener? = null

    init {
        // With null attrs no starting side is applied, and the cursor stays where the layout
        // places it.
        attrs?.let {
            // The numeric indexes passed to ta read positions in the CustomToggleButton styleable
            // array, so they depend on that array's attribute order.
            context.obtainStyledAttributes(it,
                R.styleable.CustomToggleButton, 0, 0).also { ta ->

                // left image
                ta.getDrawable(2)?.let {leftImage ->
                    binding.toggleImageLeft.setImageDrawable(leftImage)
                }

                // right image
                ta.getDrawable(3)?.let { rightImage ->
                    binding.toggleImageRight.setImageDrawable(rightImage)
                }

                // cursor image
                ta.getDrawable(1)?.let {toggleCursor ->
                    binding.toggleImageCursor.setImageDrawable(toggleCursor)
                }

                // background
                ta.getDrawable(0)?.let { background ->
                    this.background = background
                }

                // left selected
                ta.getBoolean(4, true).also {
                    // The default of true selects the left side when the attribute is absent. The
                    // selected side's image is disabled so it can't be tapped again, while the
                    // other side stays tappable.
                    if (it){
                        moveToggleThumb(true)
                    }else{
                        moveToggleThumb(false)
                    }
                    binding.toggleImageLeft.isEnabled = !it
                    binding.toggleImageRight.isEnabled = it
                }

                // margin
                val space = ta.getDimension(5, 10.0F).toInt()
                // The cast relies on the inner layout's params being ConstraintLayout params.
                // Assigning them back applies the margin; for example, the default 10.0 gives 10
                // pixels on every side.
                val constraintLayoutParam = binding.constraintLayout.layoutParams as LayoutParams
                constraintLayoutParam.setMargins(space, space, space, space)
                binding.constraintLayout.layoutParams = constraintLayoutParam

                // Recycled only after every attribute has been read.
                ta.recycle()
            }
        }

        setupClickListeners()
        AppUtils.instance.setFadeOnTouch(binding.toggleImageLeft, binding.toggleImageRight)
    }

    private fun setupClickListeners() {

        with(binding) {
            toggleImageLeft.setOnClickListener{view ->

                if (!this@CustomToggleButton.isEnabled)
                    return@setOnClickListener

                // The cursor and enabled states are updated before the listener runs, so the
                // listener sees the new state.
                moveToggleThumb(true)
                toggleImageLeft.isEnabled = false
                toggleImageRight.isEnabled = true

                clickListener?.onLeftToggleClick(view)
            }

            toggleImageRight.setOnClickListener{view ->

                if (!this@CustomToggleButton.isEnabled)
                    return@setOnClickListener

                moveToggleThumb(false)
                toggleImageLeft.isEnabled = true
                toggleImageRight.isEnabled = false

                clickListener?.onRightToggleClick(view)
            }
        }
    }

    /**
     * Sets both horizontal anchors of the cursor to UNSET, then ties only its start to the
     * parent's start for left or its end to the parent's end for right, so the cursor is never
     * pulled toward both edges at once.
     */
    private fun moveToggleThumb(left: Boolean){

        with(binding){

            val constraintSet = ConstraintSet()
            constraintSet.clone(constraintLayout)

            constraintSet.connect(toggleImageCursor.id, ConstraintSet.END,
                ConstraintSet.UNSET, ConstraintSet.END)
            constraintSet.connect(toggleImageCursor.id, ConstraintSet.START,
                ConstraintSet.UNSET, ConstraintSet.START)

            if (left) {
                constraintSet.connect(binding.toggleImageCursor.id, ConstraintSet.START,
                    ConstraintSet.PARENT_ID, ConstraintSet.START)
            }else{
                constraintSet.connect(binding.toggleImageCursor.id, ConstraintSet.END,
                    ConstraintSet.PARENT_ID, ConstraintSet.END)
            }

            // This must come before applyTo so the constraint change is animated rather than
            // applied in one jump.
            TransitionManager.beginDelayedTransition(binding.constraintLayout)
            constraintSet.applyTo(binding.constraintLayout)

        }
    }

    /**
     * Holds a single listener, and each call replaces the previous one.
     */
    fun setCustomToggleListener(toggleClickListener: ToggleClickListener){
        this.clickListener = toggleClickListener
    }

    interface ToggleClickListener{
        fun onLeftToggleClick(view: View)
        fun onRightToggleClick(view: View)
    }

}
