/*
 * Dialog callback that accepts any dialog and performs no action at all.
 */
package com.elsadex.instaxbod.ui

import android.app.Dialog

internal object DialogNoOp3 : (Dialog) -> Unit {
    override operator fun invoke(dialog: Dialog) {
    }
}
