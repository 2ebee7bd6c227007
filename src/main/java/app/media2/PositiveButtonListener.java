/*
 * Click listener that reports a press of the yes/no dialog's positive button as
 * DialogCallback.onConfirmed; the dialog and button arguments are not read.
 */
package app.media2;

import android.content.DialogInterface;

import callbacks.DialogCallback;

final class PositiveButtonListener implements DialogInterface.OnClickListener {

    final DialogCallback callback;

    PositiveButtonListener(DialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.callback.onConfirmed();
    }
}
