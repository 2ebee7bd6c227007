package com.elsadex.instaxbod.ui.settings;

import android.text.Spanned;

import androidx.appcompat.app.AlertDialog;

import gh.p_2;

import rh.l_2;

import app.lanvoro.i_2;
import app.lanvoro.j_2;

/**
 * Carries the error message for the dialog. j receives the AlertDialog.Builder and hands it to
 * configure.
 */
final class ErrorDialogBuilder extends j_2 implements l_2 {
    final Spanned message;

    public final void configure(AlertDialog.Builder builder) {
        i_2.f(builder, "$this$createAlertDialog");
        builder.m("");
        builder.g(message);
        builder.d(true);
    }

    ErrorDialogBuilder(Spanned spanned) {
        super(1);
        message = spanned;
    }

    @Override
    public Object j(Object obj) {
        configure((AlertDialog.Builder) obj);
        return p_2.a;
    }
}
