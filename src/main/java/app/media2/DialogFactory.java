/*
 * Builds the app's AlertDialogs: a confirm dialog with caller-given title, message and button
 * texts, a yes/no dialog whose texts come from string resources, and a timed message shown at the
 * bottom of the screen. Button presses reach the caller's DialogCallback through small listener
 * classes, positive as onConfirmed and negative as onCancelled. The timed dialog closes either
 * through DismissRunnable after a delay or through a touch handled by TouchDismissListener and
 * DismissOnTouchCallback. Each method sets flag 8 on the dialog window, and only the timed dialog
 * is shown here; the others are returned for the caller to show.
 */
package app.media2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import kotlin.jvm.internal.Intrinsics;

import resources.LayoutIds;
import resources.StringIds;
import resources.StyleIds;
import resources.ViewIds;

import gestures.TouchDismissListener;

import callbacks.DialogCallback;

public final class DialogFactory {
    public static final DialogFactory INSTANCE;

    private DialogFactory() {
    }

    public final Dialog createConfirmDialog(Context context, String title, String message, DialogCallback callback, String positiveButtonText, String negativeButtonText) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(message, "message");
        Intrinsics.checkNotNullParameter(callback, "callback");
        Intrinsics.checkNotNullParameter(positiveButtonText, "positiveButtonText");
        Intrinsics.checkNotNullParameter(negativeButtonText, "negativeButtonText");
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(positiveButtonText, new PositiveClickListener(callback)).setNegativeButton(negativeButtonText, new NegativeClickListener(callback)).setCancelable(true).create();
        Intrinsics.checkNotNullExpressionValue(dialog, "builder\n                …                .create()");
        // flag 8: the dialog window does not take focus
        Window window = dialog.getWindow();
        if (window != null) {
            window.setFlags(8, 8);
        }

        // The back key can still cancel it, which calls neither callback method, but a touch
        // outside does not.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Shows a toast-like dialog with the given text and returns it. It must run on a thread with a
     * Looper, since new Handler() binds to the calling thread's looper and later runs
     * DismissRunnable there.
     */
    public final Dialog showTimedDialog(Activity context, String contentText) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(contentText, "contentText");
        int dialogStyle = StyleIds.dialogStyle;
        AlertDialog.Builder builder = new AlertDialog.Builder(context, dialogStyle);
        int toastLayout = LayoutIds.toastLayout;
        View contentView = LayoutInflater.from(context).inflate(toastLayout, null);
        AlertDialog dialog = builder.setView(contentView).setCancelable(false).create();
        Intrinsics.checkNotNullExpressionValue(dialog, "builder\n                …                .create()");
        Window window = dialog.getWindow();
        if (window != null) {
            // Color 0 is fully transparent, so only the inflated layout is visible.
            window.setBackgroundDrawable(new ColorDrawable(0));
        }

        window = dialog.getWindow();
        if (window != null) {
            // 80 is Gravity.BOTTOM, which places the dialog at the bottom of the screen.
            window.setGravity(80);
        }

        TextView textViewContent = (TextView) contentView.findViewById(ViewIds.textContent);
        // If the layout lacks this view, the dialog shows without text instead of failing.
        if (textViewContent != null) {
            textViewContent.setText(contentText);
        }

        // closes the dialog after 2.6 s unless the activity is finishing
        (new Handler()).postDelayed(new DismissRunnable(context, dialog), 2600L);
        window = dialog.getWindow();
        if (window != null) {
            window.setFlags(8, 8);
        }

        window = dialog.getWindow();
        if (window != null) {
            View decorView = window.getDecorView();
            if (decorView != null) {
                View touchView = null;
                window = dialog.getWindow();
                if (window != null) {
                    touchView = window.getDecorView();
                }

                Intrinsics.checkNotNull(touchView);
                Intrinsics.checkNotNullExpressionValue(touchView, "dialog.window?.decorView!!");
                // touchView and decorView are the same decor view; the listener gets token 2 and
                // passes it on to DismissOnTouchCallback, which accepts any token.
                Integer token = 2;
                DismissOnTouchCallback touchCallback = new DismissOnTouchCallback(dialog);
                decorView.setOnTouchListener(new TouchDismissListener(touchView, token, touchCallback));
            }
        }

        dialog.show();
        return dialog;
    }

    /**
     * Returned unshown, with the positive and negative buttons wired to the callback as in the
     * confirm dialog.
     */
    public final Dialog createYesNoDialog(Context context, DialogCallback callback) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(callback, "callback");
        AlertDialog builderDialog = new AlertDialog.Builder(context).setTitle(context.getString(StringIds.title)).setMessage(context.getString(StringIds.message)).setPositiveButton(context.getString(StringIds.positive), new PositiveButtonListener(callback)).setNegativeButton(context.getString(StringIds.negative), new NegativeButtonListener(callback)).create();
        Intrinsics.checkNotNullExpressionValue(builderDialog, "builder.create()");
        // Neither the back key nor an outside touch closes it, so only a button press ends it.
        builderDialog.setCanceledOnTouchOutside(false);
        builderDialog.setCancelable(false);
        Window window = builderDialog.getWindow();
        if (window != null) {
            window.setFlags(8, 8);
        }

        return builderDialog;
    }

    static {
        // Single shared instance; the private constructor keeps other code from making more.
        DialogFactory factory = new DialogFactory();
        INSTANCE = factory;
    }
}
