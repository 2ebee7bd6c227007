package com.elsadex.instaxbod.ui.printhistory;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.elsadex.instaxminiLink.R;

import gh.p_2;

import rh.l_2;

import app.lanvoro.j_2;

/**
 * Same content as ImageSavedDialog, but shown after the direct file write used below API 29. One
 * shared instance is reused.
 */
final class FileSavedDialog extends j_2 implements l_2 {
   public static final FileSavedDialog INSTANCE = new FileSavedDialog();

   FileSavedDialog() {
      super(1);
   }

   @Override
   public Object j(Object builder) {
      this.configureSuccessDialog((AlertDialog.Builder)builder);
      return p_2.a;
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
