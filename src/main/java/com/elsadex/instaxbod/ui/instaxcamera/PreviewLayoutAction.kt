/*
 * Runs once the card view and its inner card view are laid out. It sets the help button's top
 * margin to the bottom edge of the card's content area, shows the card, and makes the button
 * visible 50 ms later. The margin sums the container's top, the card's top, the content top inside
 * the card and the content height. With 0, 100, 20 and 600, the button starts 720 px down.
 */
package com.elsadex.instaxbod.ui.instaxcamera

import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import app.image.ViewExtensions
import app.res2.ResourceIds
import com.elsadex.instaxbod.components.WeldevikCardView

internal class PreviewLayoutAction(private val cameraActivity: CameraActivity) : () -> Unit {

    override fun invoke() {
        val layoutParams = cameraActivity.findViewById<LinearLayout>(ResourceIds.btnAccelerationHelp)
            .layoutParams as ViewGroup.MarginLayoutParams
        // Place the help button just below the card's content area
        layoutParams.setMargins(
            0, cameraActivity.findViewById<ConstraintLayout>(ResourceIds.cameraContainer).top +
                    cameraActivity.findViewById<WeldevikCardView>(ResourceIds.weldevikCardView).top +
                    cameraActivity.findViewById<WeldevikCardView>(ResourceIds.weldevikCardView).getContentTop() +
                    cameraActivity.findViewById<WeldevikCardView>(ResourceIds.weldevikCardView).getContentHeight(), 0, 0
        )
        cameraActivity.findViewById<LinearLayout>(ResourceIds.btnAccelerationHelp).layoutParams = layoutParams
        // The 50 ms delay lets the layout pass for the new margin run before the button becomes
        // visible.
        Handler(cameraActivity.mainLooper).postDelayed({
            cameraActivity.findViewById<LinearLayout>(ResourceIds.btnAccelerationHelp).visibility = View.VISIBLE
        }, 50)
        ViewExtensions.INSTANCE.show(cameraActivity.findViewById<WeldevikCardView>(ResourceIds.weldevikCardView))
    }

}
