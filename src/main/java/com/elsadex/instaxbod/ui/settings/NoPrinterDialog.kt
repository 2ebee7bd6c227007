package com.elsadex.instaxbod.ui.settings

import android.app.AlertDialog
import com.elsadex.instaxminiLink.R

/**
 * Show error message when cannot connect printer
 */
val NoPrinterDialog: (AlertDialog.Builder) -> Unit =
    { builder ->
        builder.setTitle("")
        builder.setMessage(R.string.no_printer_connected)
    }
