/*
 * Shared dialog action that dismisses whatever dialog it is given.
 */
package com.elsadex.instaxbod.ui.settings

import android.app.Dialog

val DismissDialog: (Dialog) -> Unit =
    {
        it.dismiss()
    }
