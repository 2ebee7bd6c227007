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
}
