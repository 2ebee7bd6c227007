/*
 * Touch callback for DialogFactory's timed dialog: TouchDismissListener asks canDismiss, which
 * agrees for any non-null token, and then onDismiss closes the held dialog.
 */
package app.media2;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import kotlin.jvm.internal.Intrinsics;

import gestures.TouchDismissListener;

public final class DismissOnTouchCallback implements TouchDismissListener.TouchCallback {

    final AlertDialog dialog;

    DismissOnTouchCallback(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean canDismiss(Object token) {
        Intrinsics.checkNotNullParameter(token, "token");
        return true;
    }

    @Override
    public void onDismiss(View view, Object token) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(token, "token");

        // The view and token are only null-checked; the stored dialog is what gets closed.
        this.dialog.dismiss();
    }
}
