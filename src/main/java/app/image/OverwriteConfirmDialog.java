/*
 * Fills an AlertDialog.Builder with the overwrite question and two buttons, then reports the
 * user's choice to completion. OK sends true; Cancel dismisses the dialog and sends false. The
 * class is itself a one-argument function, so a dialog helper can call invoke with the builder.
 */
package app.image;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.elsadex.instaxminiLink.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class OverwriteConfirmDialog extends Lambda implements Function1 {
    final Function1 completion;

    // Parameterized constructor
    OverwriteConfirmDialog(Function1 completion) {
        // Arity 1 for the Lambda base, matching the single builder argument.
        super(1);
        this.completion = completion;
    }

    private static final void onPositiveClick(Function1 completion, DialogInterface dialog, int which) {
        // Throws if completion is null, before any answer is delivered.
        Intrinsics.checkNotNullParameter(completion, "$completion");
        completion.invoke(Boolean.TRUE);
    }

    private static final void onNegativeClick(Function1 completion, DialogInterface dialog, int which) {
        Intrinsics.checkNotNullParameter(completion, "$completion");
        dialog.dismiss();
        completion.invoke(Boolean.FALSE);
    }

    public final void buildOverwriteDialog(AlertDialog.Builder builder) {
        Intrinsics.checkNotNullParameter(builder, "$this$showAlertDialog");

        builder.setTitle("");
        builder.setMessage(R.string.save_to_gallery_image_overwrite_message);

        // Set positive button
        builder.setPositiveButton(R.string.ok, (dialog, which) -> onPositiveClick(completion, dialog, which));

        builder.setNegativeButton(R.string.cancel, (dialog, which) -> onNegativeClick(completion, dialog, which));
    }

    @Override
    public Object invoke(Object o) {
        // The argument must be an AlertDialog.Builder; anything else fails the cast.
        buildOverwriteDialog((AlertDialog.Builder) o);
        return Unit.INSTANCE;
    }
}
