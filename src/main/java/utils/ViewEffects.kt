package utils

import android.view.View

/** Short effects of the stamp maker's views. */
object ViewEffects {
    /** The new stamp flashes in: from clear to shown. */
    @JvmStatic
    fun flash(view: View) {
        view.alpha = 0f
        view.animate().alpha(1f).setDuration(300).start()
    }

    /** A tapped button swells and settles. */
    @JvmStatic
    fun pulse(view: View) {
        view.animate().scaleX(1.2f).scaleY(1.2f).setDuration(100).withEndAction {
            view.animate().scaleX(1f).scaleY(1f).setDuration(100).start()
        }.start()
    }

    /** The new stamp of the older screen comes in as [flash] shows it. */
    @JvmStatic
    fun animateStamp(view: View) = flash(view)
}
