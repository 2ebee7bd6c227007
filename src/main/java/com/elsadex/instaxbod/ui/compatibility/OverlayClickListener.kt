/*
 * Click listener that closes the overlay through the given DismissOverlayAction, whichever view
 * was clicked.
 */
package com.elsadex.instaxbod.ui.compatibility

import android.view.View

class OverlayClickListener(
        private val action: DismissOverlayAction
) : View.OnClickListener {
    override fun onClick(v: View?) {
        action.dismiss()
    }

}
