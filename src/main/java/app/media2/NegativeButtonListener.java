/*
 * Click listener that reports a press of the yes/no dialog's negative button as
 * DialogCallback.onCancelled; the dialog and button arguments are not read.
 */
package app.media2;

import android.content.DialogInterface;

import callbacks.DialogCallback;

final class NegativeButtonListener implements DialogInterface.OnClickListener {

    final DialogCallback callback;

    NegativeButtonListener(DialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.callback.onCancelled();
    }
}
