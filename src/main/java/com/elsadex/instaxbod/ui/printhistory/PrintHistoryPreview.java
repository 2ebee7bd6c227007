/*
 * Shows one saved print from the history and offers delete, reprint and save-to-gallery. onCreate
 * reads the PrintHistory from the "print_history" intent extra and puts a placeholder ImageView in
 * the card. It then loads the real image with Glide after two posted steps, holding the
 * shared-element enter transition until the load succeeds and finishing the screen if it fails.
 * Delete asks for confirmation and hands the work to DeleteRecordThread, while reprint opens
 * EditScreenActivity and finishes. Save inserts through MediaStore on API 29 and up and copies the
 * file into Pictures/mini Link on older versions, asking first when a matching name already
 * exists.
 */
package com.elsadex.instaxbod.ui.printhistory;

import kotlin.text.StringsKt;
import kotlin.io.FilesKt;

import app.analytics.AnalyticsTracker;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.GlideException;
import com.elsadex.instaxbod.components.DialogHelper;
import com.elsadex.instaxbod.components.WeldevikCardView;
import com.elsadex.instaxbod.ui.BaseActivity;
import com.elsadex.instaxbod.ui.EditScreenActivity;
import com.elsadex.instaxminiLink.R;

import app.weldevik.state.PrintHistoryEvent;

import kotlin.Pair;
import kotlin.Unit;

import app.history.entity.PrintHistory;

import analytics3.ConfirmAnswer;
import analytics3.ShootMode;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import app.res2.ResourceIds;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

import app.image.AppUtils;
import app.image.VideoStatus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class PrintHistoryPreview extends BaseActivity {
   public static final Companion companion = new Companion(null);
   /**
    * Maps view id to View and is filled lazily by _$_findCachedViewById; entries stay for the life
    * of the activity.
    */
   public Map _$_findViewCache = new LinkedHashMap();

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_print_history_preview);
      Serializable printHistoryExtra = this.getIntent().getSerializableExtra("print_history");
      // A missing extra, or one of another type, leaves history null.
      PrintHistory history = printHistoryExtra instanceof PrintHistory ? (PrintHistory)printHistoryExtra : null;
      // The enter transition stays paused until loadCardImage resumes it after the image is ready;
      // a failed load finishes the activity instead.
      this.postponeEnterTransition();
      final ImageView imageView = new ImageView(this);
      // The placeholder is stretched to the card until Glide replaces the drawable on this same
      // view.
      imageView.setScaleType(ImageView.ScaleType.FIT_XY);
      imageView.setImageResource(R.drawable.place_holder);
      ((WeldevikCardView)this._$_findCachedViewById(ResourceIds.cardView)).setTransitionName("photoCard");
      ((WeldevikCardView)this._$_findCachedViewById(ResourceIds.cardView)).replaceWithView(imageView);
      // Falls back to an empty string when there is no history or no path, so the card loader and
      // delete handler capture a non-null String.
      String imagePath = "";
      if (history != null) {
         String historyImagePath = history.getImagePath();
         if (historyImagePath != null) {
            imagePath = historyImagePath;
         }
      }
      final PrintHistoryPreview preview = this;
      final String cardImagePath = imagePath;
      ((WeldevikCardView)this._$_findCachedViewById(ResourceIds.cardView)).post(new Runnable() {
         public final void run() {
            PrintHistoryPreview.postLoadCardImage(imageView, preview, cardImagePath);
         }
      });
      Date printedAt = history != null ? history.getPrintedAt() : null;
      // Throws NullPointerException when history or its print date is null, so the rest of
      // onCreate runs only for a history that has a date.
      Objects.requireNonNull(printedAt);
      ((TextView)this._$_findCachedViewById(ResourceIds.printDateText)).setText(this.getString(R.string.title_print_history_print_date, new Object[]{AppUtils.INSTANCE.formatDate(printedAt, this.getString(R.string.date_format_print_history_preview))}));
      ((Button)this._$_findCachedViewById(ResourceIds.deleteButton)).setOnClickListener(new View.OnClickListener() {
         public final void onClick(View it) {
            PrintHistoryPreview.onDeleteClick(preview, cardImagePath, history, it);
         }
      });
      ((Button)this._$_findCachedViewById(ResourceIds.reprintButton)).setOnClickListener(new View.OnClickListener() {
         public final void onClick(View it) {
            PrintHistoryPreview.onReprintClick(history, preview, it);
         }
      });
      ((Button)this._$_findCachedViewById(ResourceIds.saveButton)).setOnClickListener(new View.OnClickListener() {
         public final void onClick(View it) {
            PrintHistoryPreview.onSaveClick(history, preview, it);
         }
      });
   }

   @Override
   public void backClick(View view) {
      this.onBackPressed();
   }

   /**
    * Saves through MediaStore by re-encoding the decoded bitmap as JPEG at quality 100, not by
    * copying bytes. The row is inserted with is_pending true so others do not see a half-written
    * image, then cleared with update once the stream is closed, and ImageSavedDialog is shown.
    */
   private final void saveImageToGallery(String imagePath, String displayName, String relativePath) {
      ContentValues contentValues = new ContentValues();
      contentValues.put("mime_type", "image/jpeg");
      contentValues.put("_display_name", displayName);
      contentValues.put("relative_path", relativePath);
      contentValues.put("is_pending", true);
      Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
      Uri uri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
      // A null insert result ends the method without saving and without showing any dialog.
      if (uri != null) {
         OutputStream stream;
         try {
            stream = this.getContentResolver().openOutputStream(uri);
         } catch (FileNotFoundException e) {
            // rethrow lets the FileNotFoundException escape unchecked, because this method
            // declares no checked exceptions.
            throw rethrow(e);
         }
         if (stream != null) {
            try {
               if (bitmap != null) {
                  bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
               }

               stream.close();
               contentValues.put("is_pending", false);
               this.getContentResolver().update(uri, contentValues, null, null);
               String[] paths = new String[]{relativePath};
               MediaScannerConnection.scanFile(this, paths, null, null);
               AnalyticsTracker.INSTANCE.trackPrintHistoryView(PrintHistoryEvent.SAVE_TO_GALLERY);
               AppUtils.INSTANCE.showAlertDialog(this, ImageSavedDialog.INSTANCE);
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      }

   }

   // Looks for an existing gallery image with the same base name; returns (found, data path).
   private final Pair findExistingImage(String imagePath, String relativePath) {
      ContentResolver contentResolver = this.getContentResolver();
      String[] projection = new String[]{"bucket_id", "bucket_display_name", "relative_path", "_display_name", "datetaken", "_data"};
      // Only rows in the target folder are returned; the projection's _data column supplies the
      // file path used below.
      Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "relative_path='" + relativePath + '\'', null, null);
      Integer count = cursor != null ? cursor.getCount() : null;
      // Strips the extension: "print_01.jpg" splits into ["print_01", "jpg"] and becomes
      // "print_01".
      List imageNameSplit = StringsKt.split(imagePath, new String[]{"."}, false, 0);
      if (imageNameSplit.size() > 0) {
         imagePath = (String)imageNameSplit.get(0);
      }

      // A null count means the cursor is null; moveToFirst also returns false on an empty cursor,
      // which skips the loop.
      if ((count == null || count != 0) && cursor != null && cursor.moveToFirst()) {
         do {
            int dataColumnIndex = cursor.getColumnIndex("_data");
            String imageData = cursor.getString(dataColumnIndex);
            // The match is a case-sensitive prefix test, so with base "print_01" both
            // "print_01.jpg" and "print_0112.jpg" in the folder count as existing.
            if (StringsKt.startsWith(new File(imageData).getName(), imagePath, false)) {
               // The file must still exist on disk, so rows whose file is gone are skipped and the
               // search goes on.
               if ((new File(imageData)).exists()) {
                  cursor.close();
                  return new Pair(true, imageData);
               }
            }
         } while(cursor.moveToNext());
      }

      if (cursor != null) {
         cursor.close();
      }
      return new Pair(false, "");
   }

   /**
    * Direct copy used below API 29. With overwrite false, copyTo throws if the target exists,
    * which is why callers pass only a target that is not yet a file or a new timestamped name. The
    * new file is then scanned by its absolute path and FileSavedDialog is shown.
    */
   private final void copyFileToGallery(String src, File targetFile) {
      FilesKt.copyTo(new File(src), targetFile, false, 8192);
      String[] paths = new String[]{targetFile.getAbsolutePath()};
      MediaScannerConnection.scanFile(this, paths, null, null);
      AnalyticsTracker.INSTANCE.trackPrintHistoryView(PrintHistoryEvent.SAVE_TO_GALLERY);
      AppUtils.INSTANCE.showAlertDialog(this, FileSavedDialog.INSTANCE);
   }

   public View _$_findCachedViewById(int id) {
      Map cache = this._$_findViewCache;
      View view;
      // The first lookup of an id calls findViewById and caches a non-null result. A null result
      // is not cached, so later calls search again.
      if ((view = (View)cache.get(id)) == null) {
         view = this.findViewById(id);
         if (view != null) {
            cache.put(id, view);
         } else {
            view = null;
         }
      }

      return view;
   }

   /**
    * Second post of the load chain, onto the image view's queue, so loadCardImage runs after the
    * card's own posted step.
    */
   private static final void postLoadCardImage(final ImageView $cardImageView, final PrintHistoryPreview this$0, final String $imagePath) {
      $cardImageView.post(new Runnable() {
         public final void run() {
            PrintHistoryPreview.loadCardImage(this$0, $imagePath, $cardImageView);
         }
      });
   }

   private static final void loadCardImage(final PrintHistoryPreview this$0, String $imagePath, final ImageView $cardImageView) {
      Glide.with(this$0).load($imagePath).listener(new RequestListener() {
         // The snapshot is added to the card before the paused transition is resumed, so the
         // transition starts from the loaded image.
         private void showCardAndStartTransition(PrintHistoryPreview this$0) {
            ((WeldevikCardView)this$0._$_findCachedViewById(ResourceIds.cardView)).addSnapshot();
            this$0.startPostponedEnterTransition();
         }

         @Override
         public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
            (new Handler()).postDelayed(new Runnable() {
               public final void run() {
                  showCardAndStartTransition(this$0);
               }
            }, 200L);
            // Returning false lets Glide still set the loaded image on the target.
            return false;
         }

         @Override
         public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
            // Finishing here stops the postponed enter transition from being left waiting;
            // returning true tells Glide the failure is handled.
            this$0.finish();
            return true;
         }
      }).into($cardImageView);
   }

   /**
    * Shows a confirmation dialog with an empty title. Yes runs DeleteConfirmAction, and cancel
    * runs NoOpAction.
    */
   private static final void onDeleteClick(final PrintHistoryPreview this$0, final String $imagePath, final PrintHistory $history, View it) {
      DialogHelper dialogHelper = DialogHelper.INSTANCE;
      String message = this$0.getString(R.string.print_history_delete_warning);
      String positiveText = this$0.getString(R.string.yes);
      String negativeText = this$0.getString(R.string.dialog_cancel);
      final class DeleteConfirmAction extends Lambda implements Function0 {
         DeleteConfirmAction() {
            super(0);
         }

         @Override
         public Object invoke() {
            this.startDeleteThread();
            return Unit.INSTANCE;
         }

         /**
          * Each confirmation starts a new DeleteRecordThread, which deletes the file and row and
          * then closes this screen.
          */
         public final void startDeleteThread() {
            (new DeleteRecordThread($imagePath, this$0, $history)).start();
         }
      }
      NoOpAction cancelAction = NoOpAction.INSTANCE;
      dialogHelper.createAlertDialog(this$0, "", message, positiveText, negativeText, new DeleteConfirmAction(), cancelAction).show();
   }

   private static final void onReprintClick(PrintHistory $history, PrintHistoryPreview this$0, View it) {
      // An imageType equal to VideoStatus.DOWNLOADED's code maps to ConfirmAnswer.YES with
      // ShootMode.VIDEO; any other value maps to NO with STILL.
      ConfirmAnswer downloaded = $history.getImageType() == VideoStatus.DOWNLOADED.getCode() ? ConfirmAnswer.YES : ConfirmAnswer.NO;
      ShootMode shootMode = downloaded == ConfirmAnswer.YES ? ShootMode.VIDEO : ShootMode.STILL;
      String imagePath = $history.getImagePath();
      if (imagePath != null) {
         File file = new File(imagePath);
         Uri uri = Uri.fromFile(file);
         String uriString = uri.toString();
         EditScreenActivity.launchSimplePrint(this$0, uriString, null, shootMode, downloaded);
      }

      // The tap is tracked and the screen finishes even when the path is null and no editor was
      // launched.
      AnalyticsTracker.INSTANCE.trackPrintHistoryView(PrintHistoryEvent.REPRINT_TAP);
      this$0.finish();
   }

   private static final void onSaveClick(PrintHistory $history, final PrintHistoryPreview this$0, View it) {
      final String imagePath = $history.getImagePath();
      if (imagePath != null) {
         final Ref.ObjectRef fileName = new Ref.ObjectRef();
         // Takes the part after the last slash: "/a/b/print_01.jpg" gives "print_01.jpg", and a
         // path without a slash is used whole.
         String name = imagePath.substring(imagePath.lastIndexOf("/") + 1);
         fileName.element = name;
         // Ref holders let the dialog listeners below read the name and folder.
         final Ref.ObjectRef filePath = new Ref.ObjectRef();
         // Relative folder "Pictures/mini Link/", used as MediaStore's relative_path on API 29 and
         // up.
         filePath.element = Environment.DIRECTORY_PICTURES + "/mini Link/";
         // API 29 and up write through MediaStore's relative_path; older versions write a file
         // path under the public Pictures directory.
         if (Build.VERSION.SDK_INT >= 29) {
            Pair pair = this$0.findExistingImage((String)fileName.element, (String)filePath.element);
            if (!(Boolean)pair.getFirst()) {
               this$0.saveImageToGallery(imagePath, (String)fileName.element, (String)filePath.element);
            } else {
               final class OverwriteGalleryDialog extends Lambda implements Function1 {
                  OverwriteGalleryDialog() {
                     super(1);
                  }

                  @Override
                  public Object invoke(Object builder) {
                     this.configureDialog((AlertDialog.Builder)builder);
                     return Unit.INSTANCE;
                  }

                  public final void configureDialog(AlertDialog.Builder $this$showAlertDialog) {
                     $this$showAlertDialog.setTitle("");
                     $this$showAlertDialog.setMessage(R.string.overWrite);
                     $this$showAlertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                           // Confirming inserts another MediaStore entry with the same display
                           // name; the matching entry found earlier is not removed here.
                           PrintHistoryPreview.saveImageWithName(this$0, imagePath, (String)fileName.element, (String)filePath.element);
                        }
                     });
                     $this$showAlertDialog.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                           dialog.dismiss();
                        }
                     });
                  }
               }
               AppUtils.INSTANCE.showAlertDialog(this$0, new OverwriteGalleryDialog());
            }
         } else {
            // The same folder built as an absolute path for the direct copy.
            final File targetFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/mini Link/" + (String)fileName.element);
            if (!targetFile.isFile()) {
               this$0.copyFileToGallery(imagePath, targetFile);
            } else {
               final class OverwriteFileDialog extends Lambda implements Function1 {
                  OverwriteFileDialog() {
                     super(1);
                  }

                  @Override
                  public Object invoke(Object builder) {
                     this.configureDialog((AlertDialog.Builder)builder);
                     return Unit.INSTANCE;
                  }

                  public final void configureDialog(AlertDialog.Builder $this$showAlertDialog) {
                     $this$showAlertDialog.setTitle("");
                     $this$showAlertDialog.setMessage(R.string.overWrite);
                     $this$showAlertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                           // keep the existing file and save a copy with a timestamp suffix
                           String currentTime = String.valueOf(System.currentTimeMillis() / 1000);
                           List nameParts = StringsKt.split((CharSequence)fileName.element, new String[]{"."}, false, 0);
                           // Expects fileName in the form name.ext: "print_01.jpg" with S epoch
                           // seconds becomes "print_01" + S + ".jpg".
                           String newFileName = (String)nameParts.get(0) + currentTime + "." + (String)nameParts.get(1);
                           PrintHistoryPreview.copyImageFile(this$0, imagePath, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/mini Link/" + newFileName));
                        }
                     });
                     $this$showAlertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                           dialog.dismiss();
                        }
                     });
                  }
               }
               AppUtils.INSTANCE.showAlertDialog(this$0, new OverwriteFileDialog());
            }
         }
      }

   }

   /**
    * Static entry point called from the API 29 overwrite dialog's OK listener; it forwards to the
    * private saveImageToGallery.
    */
   public static final void saveImageWithName(PrintHistoryPreview this$0, String $it, String fileName, String filePath) {
      this$0.saveImageToGallery($it, fileName, filePath);
   }

   /**
    * Static entry point called from the pre-29 overwrite dialog's OK listener; it forwards to the
    * private copyFileToGallery.
    */
   public static final void copyImageFile(PrintHistoryPreview this$0, String $it, File newFile) {
      this$0.copyFileToGallery($it, newFile);
   }

   // Throws a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * Holds no members. Its public constructor, given a null DefaultConstructorMarker, is used only
    * to create the companion field.
    */
   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker constructorMarker) {
         this();
      }
   }
}
