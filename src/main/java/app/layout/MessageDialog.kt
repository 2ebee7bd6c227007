package app.layout

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment

/**
 * A non-cancellable message with one OK button; OK calls the listener. Like ConfirmDialog, the
 * listener lives in a field, so it is absent after the system re-creates the fragment.
 */
class MessageDialog : DialogFragment() {

    interface OkListener {
        fun onOk()
    }

    private var listener: OkListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        isCancelable = false
        val dialog = AlertDialog.Builder(activity)
            .setMessage(requireArguments().getString("message"))
            .setPositiveButton(android.R.string.ok) { _, _ -> listener?.onOk() }
            .create()
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    companion object {
        fun newInstance(message: String, listener: OkListener?): MessageDialog {
            val dialog = MessageDialog()
            dialog.listener = listener
            dialog.arguments = Bundle().apply { putString("message", message) }
            return dialog
        }
    }
}
