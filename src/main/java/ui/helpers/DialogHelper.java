/*
 * Builds the app's two dialog kinds. createGuidanceDialog inflates a guidance layout into a
 * non-cancelable Dialog, picks an image and title from the brush menu's type string, and returns
 * the dialog without showing it, so the caller must call show(). showMessageDialog shows an
 * AlertDialog with one positive button that dismisses it and then runs the completion.
 * showMessageDialogDefault fills in omitted arguments before delegating to showMessageDialog.
 */
package ui.helpers;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.elsadex.instaxminiLink.R;

import app.brush.BrushMenuModel;
import app.brush.BrushType;
import app.ui.binding.GuidanceDialogBinding;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class DialogHelper {
  public static final DialogHelper instance = new DialogHelper();

  private DialogHelper() {}

  public final Dialog createGuidanceDialog(Context context, BrushMenuModel brushMenuModel) {
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(brushMenuModel, "brushMenuModel");
    String infoText;
    Dialog dialog = new Dialog(context, R.style.AppTheme_DialogBase);
    // With cancel off, Back and outside touches leave the dialog open, so the button listener set
    // below is its only way to close.
    dialog.setCancelable(false);
    GuidanceDialogBinding binding = GuidanceDialogBinding.inflate(dialog.getLayoutInflater());
    Intrinsics.checkNotNullExpressionValue(binding, "inflate(layoutInflater)");
    dialog.setContentView(binding.getRoot());
    TextView title = binding.title;
    // The type is compared with each BrushType value using an equality check that tolerates null;
    // a null or unmatched type falls through to the spray image and title.
    String type = brushMenuModel.getType();
    if (Intrinsics.areEqual(type, BrushType.Bubble.getValue())) {
      // Guidance image and text come from the weldevikAir R class, while the dialog style comes from
      // the app R.
      binding.image.setImageResource(com.elsadex.instaxminiLink.weldevikAir.R.drawable.icon_guidance_air_bubble);
      infoText = context.getString(com.elsadex.instaxminiLink.weldevikAir.R.string.air_effects_first_guidance_popup_title_bubble);
    } else if (Intrinsics.areEqual(type, BrushType.Glitter.getValue())) {
      binding.image.setImageResource(com.elsadex.instaxminiLink.weldevikAir.R.drawable.icon_guidance_air_glitter);
      infoText = context.getString(com.elsadex.instaxminiLink.weldevikAir.R.string.air_effects_first_guidance_popup_title_glitter);
    } else if (Intrinsics.areEqual(type, BrushType.Neon.getValue())) {
      binding.image.setImageResource(com.elsadex.instaxminiLink.weldevikAir.R.drawable.icon_guidance_air_neon);
      infoText = context.getString(com.elsadex.instaxminiLink.weldevikAir.R.string.air_effects_first_guidance_popup_title_neon);
    } else if (Intrinsics.areEqual(type, BrushType.Petal.getValue())) {
      binding.image.setImageResource(com.elsadex.instaxminiLink.weldevikAir.R.drawable.icon_guidance_air_petal);
      infoText = context.getString(com.elsadex.instaxminiLink.weldevikAir.R.string.air_effects_first_guidance_popup_title_petal);
    } else {
      binding.image.setImageResource(com.elsadex.instaxminiLink.weldevikAir.R.drawable.icon_guidance_air_spray);
      infoText = context.getString(com.elsadex.instaxminiLink.weldevikAir.R.string.air_effects_first_guidance_popup_title_spray);
    }
    title.setText(infoText);
    // Clicking the button only dismisses the dialog; no callback reaches the caller.
    binding.button.setOnClickListener((View.OnClickListener) (view) -> dismissOnClick(dialog, view));

    return dialog;
  }

  private static final void dismissOnClick(Dialog $this_apply, View view) {
    Intrinsics.checkNotNullParameter($this_apply, "$this_apply");
    $this_apply.dismiss();
  }

  public final void showMessageDialog(Context context, String message, String btnText, Function0 completion) {
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(message, "message");
    Intrinsics.checkNotNullParameter(btnText, "btnText");
    Intrinsics.checkNotNullParameter(completion, "completion");
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    // The completion runs only from the positive button, after dismissal. The dialog keeps the
    // default cancelable setting, so closing it with Back dismisses it without invoking the
    // completion.
    builder.setMessage(message).setPositiveButton(btnText, (DialogInterface.OnClickListener) (di, which) -> dismissAndCallback(completion, di, which));
    // Builder.show() creates and displays the dialog at once, and no handle is returned to the
    // caller.
    builder.show();
  }

  private static final void dismissAndCallback(Function0 completion, DialogInterface di, int which) {
    Intrinsics.checkNotNullParameter(completion, "$completion");
    di.dismiss();
    completion.invoke();
  }

  /**
   * Each set bit in mask marks an argument to replace: 2 for the message and 4 for the button
   * text. For example, mask 6 shows an empty message with the dialog_ok string as the button.
   * Context and completion are always passed through, and the trailing object is not read.
   */
  public static void showMessageDialogDefault(DialogHelper dialogHelper, Context context, String message, String btnText, Function0 completion, int mask, Object object) {
    if ((mask & 2) != 0) {
      message = "";
    }
    if ((mask & 4) != 0) {
      btnText = context.getString(R.string.dialog_ok);
      Intrinsics.checkNotNullExpressionValue(btnText, "context.getString((com.f\u2026xbod.R.string.dialog_ok))");
    }
    dialogHelper.showMessageDialog(context, message, btnText, completion);
  }
}
