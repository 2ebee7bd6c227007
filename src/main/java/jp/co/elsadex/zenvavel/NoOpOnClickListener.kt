package jp.co.elsadex.zenvavel

import android.content.DialogInterface

/**
 * Does nothing. For use in Dialogs.
 */
internal object NoOpOnClickListener : DialogInterface.OnClickListener {
    /**
     * AlertDialog buttons dismiss the dialog by themselves, so this only lets a button appear.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {

    }
}
