/*
 * Singleton builder callback that copyFileToGallery passes to AppUtils.showAlertDialog after a
 * direct file copy. It gives the alert an empty title, the image-success message and an OK button
 * that only dismisses it.
 */
package com.elsadex.instaxbod.ui.printhistory;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.elsadex.instaxminiLink.R;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

final class FileSavedDialog extends Lambda implements Function1 {
   public static final FileSavedDialog INSTANCE = new FileSavedDialog();

   FileSavedDialog() {
      super(1);
   }

   @Override
   public Object invoke(Object builder) {
      // The untyped argument is cast to AlertDialog.Builder, so passing any other type throws
      // ClassCastException.
      this.configureSuccessDialog((AlertDialog.Builder)builder);
      return Unit.INSTANCE;
   }

   public final void configureSuccessDialog(AlertDialog.Builder $this$showAlertDialog) {
      $this$showAlertDialog.setTitle("");
      $this$showAlertDialog.setMessage(R.string.image_success_message);
      $this$showAlertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
         public final void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
         }
      });
   }
}
