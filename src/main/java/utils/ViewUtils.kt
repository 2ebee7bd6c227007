package utils

import android.view.View
import android.view.ViewTreeObserver

/** Visibility helpers for the save-to-gallery screen. */
object ViewUtils {

    fun show(view: View) {
        view.visibility = View.VISIBLE
    }

    fun hide(view: View) {
        view.visibility = View.GONE
    }

    fun invisible(view: View) {
        view.visibility = View.INVISIBLE
    }

    /** Runs [block] once the view has been laid out (at once when it already is). */
    fun doOnLayoutReady(view: View, block: () -> Unit) {
        if (view.isLaidOut) {
            block()
            return
        }
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                block()
            }
        })
    }
}
