/*
 * Fills a given AlertDialog.Builder with an empty title and the split_print_paper_missing message,
 * and makes it cancelable.
 */
package com.elsadex.instaxbod.ui

import android.app.AlertDialog
import com.elsadex.instaxminiLink.R

internal object AlertBuilderConfigurer : (AlertDialog.Builder) -> Unit {
    override operator fun invoke(builder: AlertDialog.Builder) {
        with(builder) {
            setTitle("")
            setMessage(R.string.split_print_paper_missing)
            setCancelable(true)
        }
    }
}
