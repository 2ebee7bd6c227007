package com.elsadex.instaxbod.ui.settings

import android.app.AlertDialog
import com.elsadex.instaxminiLink.R

/**
 * Show error message when no network connection
 */
val NoInternetDialog: (AlertDialog.Builder) -> Unit =
    { builder ->
        builder.setMessage(R.string.no_internet_error)
    }
