/*
 * Fills in the AlertDialog.Builder it is called with: an empty title, the stored message, and
 * cancelable set to true.
 */
package com.elsadex.instaxbod.ui.settings;

import android.text.Spanned;

import androidx.appcompat.app.AlertDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Carries the error message for the dialog. invoke receives the AlertDialog.Builder and hands it to
 * configure.
 */
final class ErrorDialogBuilder extends Lambda implements Function1 {
    final Spanned message;

    public final void configure(AlertDialog.Builder builder) {
        Intrinsics.checkNotNullParameter(builder, "$this$createAlertDialog");
        builder.setTitle("");
        builder.setMessage(message);
        builder.setCancelable(true);
    }

    ErrorDialogBuilder(Spanned spanned) {
        // Arity 1 matches the single builder argument that invoke casts and passes on.
        super(1);
        message = spanned;
    }

    @Override
    public Object invoke(Object obj) {
        configure((AlertDialog.Builder) obj);
        return Unit.INSTANCE;
    }
}
