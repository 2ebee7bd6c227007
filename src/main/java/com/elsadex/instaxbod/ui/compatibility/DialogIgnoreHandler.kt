/*
 * Takes a dialog and does nothing with it when invoked.
 */
package com.elsadex.instaxbod.ui.compatibility

import android.app.Dialog

internal object DialogIgnoreHandler : (Dialog) -> Unit {
    override fun invoke(dialog: Dialog) {}
}
