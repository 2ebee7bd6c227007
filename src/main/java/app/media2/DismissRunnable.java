/*
 * Delayed task posted by DialogFactory.showTimedDialog; it dismisses the dialog only while its
 * activity is not finishing, and otherwise does nothing.
 */
package app.media2;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

final class DismissRunnable implements Runnable {

    final Activity activity;
    final AlertDialog dialog;

    DismissRunnable(Activity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        if (!this.activity.isFinishing()) {
            this.dialog.dismiss();
        }
    }
}
