package com.elsadex.instaxbod.ui.printhistory;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.elsadex.instaxminiLink.R;

import gh.p_2;

import rh.l_2;

import app.lanvoro.j_2;

/**
 * Shown after a MediaStore save: no title, the success message, and an OK button that only
 * dismisses. One shared instance is reused.
 */
final class ImageSavedDialog extends j_2 implements l_2 {
   public static final ImageSavedDialog INSTANCE = new ImageSavedDialog();

   ImageSavedDialog() {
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
