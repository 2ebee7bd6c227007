/*
 * Centers a TextView's text when it occupies at most one line.
 */
package com.elsadex.instaxbod.ui

import android.view.Gravity
import android.widget.TextView

internal class CenterSingleLineAction(
    private val textView: TextView,
) : () -> Unit {
    override operator fun invoke() {
        // A count of zero lines, which TextView reports before layout, also takes this branch.
        if (textView.lineCount <= 1) {
            textView.gravity = Gravity.CENTER
            textView.requestLayout()
        }
    }
}
