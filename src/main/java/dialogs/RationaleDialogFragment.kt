/*
 * Factory.create packs the message, permission and request code into the fragment's arguments
 * under the companion's keys, and onCreateDialog reads them back to build the dialog. OK asks
 * through the parent fragment, so with no parent it just closes; cancel only closes.
 */
package dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment

/**
 * Explains why a permission is needed; OK asks for it again on behalf of the parent fragment,
 * whose onRequestPermissionsResult gets the answer under the given request code.
 */
class RationaleDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        // requireArguments throws when no bundle was set and the !! throws when no permission was
        // stored, so build this fragment through Factory.create; a missing request code reads as
        // 0.
        val permission = args.getString(ARG_PERMISSION)!!
        val requestCode = args.getInt(ARG_REQUEST_CODE)
        return AlertDialog.Builder(activity)
            .setMessage(args.getString(ARG_MESSAGE))
            .setPositiveButton(android.R.string.ok) { _, _ ->
                parentFragment?.requestPermissions(arrayOf(permission), requestCode)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }

    class Factory {
        fun create(message: String, permission: String, requestCode: Int): RationaleDialogFragment =
            RationaleDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_MESSAGE, message)
                    putString(ARG_PERMISSION, permission)
                    putInt(ARG_REQUEST_CODE, requestCode)
                }
            }
    }

    companion object {
        private const val ARG_MESSAGE = "message"
        private const val ARG_PERMISSION = "permission"
        private const val ARG_REQUEST_CODE = "requestCode"
        @JvmField
        val factory = Factory()
    }
}
