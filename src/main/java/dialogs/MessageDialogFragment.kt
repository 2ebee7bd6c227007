/*
 * Shows one message with an OK button; the message travels in the fragment's arguments, so a
 * recreated fragment shows it again.
 */
package dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment

/** A message with an OK button. */
class MessageDialogFragment : DialogFragment() {

    /**
     * requireArguments throws IllegalStateException when the fragment has no arguments, so build
     * it through Factory.create.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(activity)
            .setMessage(requireArguments().getString(ARG_MESSAGE))
            .setPositiveButton(android.R.string.ok, null)
            .create()

    class Factory {
        fun create(message: String): MessageDialogFragment =
            MessageDialogFragment().apply { arguments = Bundle().apply { putString(ARG_MESSAGE, message) } }
    }

    companion object {
        private const val ARG_MESSAGE = "message"
        @JvmField
        val factory = Factory()
    }
}
