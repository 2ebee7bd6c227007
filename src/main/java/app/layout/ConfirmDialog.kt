/*
 * Shows a non-cancelable alert. Type 0 gives an OK button; type 1 adds Cancel. The message and
 * type come from the arguments Bundle that the Factory methods fill. Button clicks go to a
 * callback held in a plain field, not in the arguments. Callback interfaces chain default methods:
 * onConfirm calls onOk, which calls onPositive, and onCancel calls onNegative.
 * MessageDialogCallback turns onConfirm into onDismiss. Build the dialog with create or
 * createWithNegative, then call showDefault or showTagged.
 */
package app.layout

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

class ConfirmDialog : DialogFragment() {

    /**
     * Set only when showTagged actually shows the dialog; showDefault leaves it false.
     */
    private var wasShown = false

    val isWasShown: Boolean
        get() = wasShown
    private var muffleCallback: ConfirmCallback? = null
    /**
     * showDefault passes this tag, which stays null until showTagged stores one.
     */
    private var tag: String? = null

    fun showDefault(manager: FragmentManager) {
        show(manager, tag)
    }

    /**
     * The tag is stored even when suppressed, so a later showDefault uses it.
     */
    fun showTagged(manager: FragmentManager, tag: String, suppressConfirmations: Boolean) {
        this.tag = tag
        if (suppressConfirmations) {
            return
        }
        wasShown = true
        show(manager, tag)
    }

    interface ConfirmCallback {
        fun onConfirm() { onOk() }

        /** OK by the names some screens use; onConfirm calls onOk, onOk calls onPositive. */
        fun onOk() { onPositive() }

        fun onPositive() {}
    }

    interface NegativeCallback : ConfirmCallback {
        fun onCancel() { onNegative() }

        /** Cancel by the name some screens use. */
        fun onNegative() {}
    }

    /** OK by the name the role chooser uses. */
    interface Callback : ConfirmCallback

    /** OK and Cancel, by the name some screens use. */
    interface ConfirmDialogCallback : NegativeCallback

    /** A message that only needs to know when it goes away (OK). */
    interface MessageDialogCallback : ConfirmCallback {
        fun onDismiss() {}

        override fun onConfirm() { onDismiss() }
    }

    fun setCallback(instanceActivity: ConfirmCallback?) {
        this.muffleCallback = instanceActivity
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        // Requires arguments from a Factory method; without them this throws.
        val args = arguments!!
        builder.setMessage(args.getString("message"))
        val type = args.getInt("type")
        builder.setPositiveButton("OK") { _, _ ->
            muffleCallback?.onConfirm()
        }
        if (type == 1) {
            // The cast requires a NegativeCallback; a plain ConfirmCallback on a type 1 dialog
            // throws ClassCastException when Cancel is pressed.
            builder.setNegativeButton("Cancel") { _, _ -> muffleCallback?.let { (it as NegativeCallback).onCancel() } }
        }

        // With setCanceledOnTouchOutside(false) as well, neither Back nor outside taps dismiss the
        // dialog, so only a button closes it.
        this.isCancelable = false
        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    companion object Factory {
        private const val TAG = "ConfilmDialog"

        /** The factory by the name the screens use. */
        @JvmField
        val FACTORY: Factory = this

        /**
         * Differs from create only in storing type 1, which adds Cancel, and in requiring a
         * NegativeCallback.
         */
        fun createWithNegative(msg: String,
                                callback: NegativeCallback?): ConfirmDialog {
            val muffle = ConfirmDialog()
            muffle.setCallback(callback)
            val args = Bundle()
            args.putString("message", msg)
            args.putInt("type", 1)
            muffle.arguments = args
            return muffle
        }

        fun create(msg: String, callback: ConfirmCallback?): ConfirmDialog {
            val muffle = ConfirmDialog()
            muffle.setCallback(callback)
            val args = Bundle()
            args.putString("message", msg)
            args.putInt("type", 0)
            muffle.arguments = args
            return muffle
        }
    }

}
