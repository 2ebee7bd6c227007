package app.image

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast

/**
 * Utility for copying text to the system clipboard with an optional confirmation message.
 */
object ClipboardHelper {

    /**
     * Copies the given [textToCopy] to the system clipboard.
     * Shows a [Toast] with [toastMessage] (if [toastMessage] is not null or empty).
     *
     * @param context       Android context (Activity is fine)
     * @param textToCopy    The string to place on the clipboard
     * @param toastMessage  Toast confirmation text, or null or empty to suppress the toast
     * @param label         Clip label (optional)
     */
    fun copyToClipboard(
        context: Context,
        textToCopy: String,
        toastMessage: String?,
        label: String = "text"
    ) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE)
                as ClipboardManager
        // Replaces whatever primary clip was there before. The label describes the clip, while
        // textToCopy is what gets pasted.
        clipboard.setPrimaryClip(ClipData.newPlainText(label, textToCopy))
        // isNullOrEmpty also lets toastMessage be treated as non-null inside the block.
        if (!toastMessage.isNullOrEmpty()) {
            Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show()
        }
    }

}
