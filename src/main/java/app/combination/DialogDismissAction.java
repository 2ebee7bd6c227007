/*
 * Dismiss callback handed to the printing-status dialog built in CombinationPrintFragment. It
 * checks that the dialog argument is non-null and takes no other action.
 */
package app.combination;

import android.app.Dialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class DialogDismissAction extends Lambda implements Function1 {
    public static final DialogDismissAction INSTANCE = new DialogDismissAction();

    DialogDismissAction() {
        super(1);
    }

    public final void dismiss(Dialog dialog) {
        Intrinsics.checkNotNullParameter(dialog, "it");
    }

    @Override
    public Object invoke(Object obj) {
        dismiss((Dialog) obj);
        return Unit.INSTANCE;
    }
}
