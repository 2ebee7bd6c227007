/*
 * Connects a calling screen to the simultaneous-editing screens. onCreate copies intent extras
 * into the process-wide SimultaneousEditingApp.Companion state and loads layouts. The first
 * onResume starts DescriptionActivity, and the resume after it returns reads the outcome back from
 * that shared state. When the shared state reports a finished job, the cached bitmaps are written
 * as JPEG files under the caller's directory, and their paths and selection values are returned
 * with RESULT_OK; otherwise RESULT_CANCELED is returned. The Companion exposes the extra keys so
 * that callers can build the launching intent and read the result with the same strings.
 */
package com.elsadex.instaxbod.simultaneous_editing;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.elsadex.instaxbod.simultaneous_editing.description.DescriptionActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import app.layout.LayoutLoader;
import app.layout.SimultaneousEditingApp;

public final class InitSimultaneousEditingActivity extends AppCompatActivity {
   private String tag = InitSimultaneousEditingActivity.class.getSimpleName();
   private String outputDir;
   /**
    * Together with descriptionShown, this makes onResume a two-step sequence: the first resume
    * sets both flags and launches the description screen, so the resume after that screen returns
    * handles the outcome instead of launching it again.
    */
   private boolean printPending;
   private boolean descriptionShown;
   private static final String OUTPUT_DIR_KEY = "outputDir";
   private static final String DYNAMIC_LINK_KEY = "dynamicLink";
   private static final String CHINESE_LINK_KEY = "chineseLink";
   private static final String RECEIVED_DEEP_LINK_KEY = "recievedDeepLink";
   private static final String PRINT_IMAGE_PATH_KEY = "printImagePath";
   private static final String USER_COUNT_KEY = "userCount";
   private static final String LAYOUT_ID_KEY = "layoutId";
   private static final String FRAME_COUNT_KEY = "frameCount";
   private static final String FRAME_BORDER_KEY = "frameBorder";
   private static final String SURPRISE_MODE_KEY = "surpriseMode";
   private static final String SECRET_IMAGE_PATH_KEY = "secretImagePath";
   private static final String TRACKER_ID_KEY = "trackerId";
   private static final String IMAGE_PICKER_CANCEL_TITLE_KEY = "imagePickerCancelTitle";
   /**
    * The single instance of the key holder, used by callers that build the launch intent and parse
    * the result.
    */
   public static final InitSimultaneousEditingActivity.Companion companion = new InitSimultaneousEditingActivity.Companion();

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Intent intent = this.getIntent();
      // Kept for the result step, where it is passed unchecked to new File, so the caller must
      // supply it.
      this.outputDir = intent.getStringExtra(OUTPUT_DIR_KEY);
      SimultaneousEditingApp.Companion app = SimultaneousEditingApp.Companion;
      // Each extra is copied into the shared Companion state that later screens read; a missing
      // extra is stored as null.
      app.setImageDirectory(intent.getStringExtra(DYNAMIC_LINK_KEY));
      app.setReceivedDeepLink(intent.getStringExtra(RECEIVED_DEEP_LINK_KEY));
      app.setUserId(intent.getStringExtra(CHINESE_LINK_KEY));
      app.setEditingId(intent.getStringExtra(TRACKER_ID_KEY));
      app.setShareCode(intent.getStringExtra(IMAGE_PICKER_CANCEL_TITLE_KEY));
      // The application context is stored rather than this activity, and every path in onResume
      // that finishes clears it again.
      app.setAppContext(this.getApplicationContext());
      SharedPreferences prefs = this.getSharedPreferences("SimultaneousEditing", 0);
      // Mode 0 is private; the flag is true only when the stored int is exactly 1, and an absent
      // value defaults to 0, meaning false.
      app.setDebugMode(prefs.getInt("isDebug", 0) == 1);
      LayoutLoader loader = LayoutLoader.INSTANCE;
      Context applicationContext = this.getApplicationContext();
      // Layouts are loaded here, before onResume starts the description screen that needs them.
      loader.loadLayouts(applicationContext);
   }

   @Override
   protected void onResume() {
      super.onResume();
      SimultaneousEditingApp.Companion app = SimultaneousEditingApp.Companion;
      // A launch flagged as coming from a notification ends at once with RESULT_CANCELED, and
      // the flag is reset so it affects only this resume.
      if (app.isFromNotification()) {
         app.setFromNotification(false);
         // Every branch that finishes clears the keep-screen-on flag first.
         this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
         app.setAppContext(null);
         this.setResult(RESULT_CANCELED);
         this.finish();
      } else if (!this.descriptionShown) {
         this.descriptionShown = true;
         this.printPending = true;
         Intent intent = new Intent(this, DescriptionActivity.class);
         this.startActivity(intent);
      } else if (this.printPending) {
         this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
         // Here isInitialized is the signal that a result is ready; it is reset first because the
         // state is shared and would otherwise carry into a later launch.
         if (app.isInitialized()) {
            app.setInitialized(false);
            // Must be non-null here, because compress is called on it without a check.
            Bitmap printBitmap = app.getCachedBitmap();
            File printFile = new File(this.outputDir);
            boolean dirExists = printFile.exists();
            if (!dirExists) {
               // mkdirs also creates missing parent directories; its result is not checked.
               printFile.mkdirs();
            }

            File printImageFile = new File(printFile, "printImage.jpg");
            FileOutputStream printStream = null;

            try {
               // Any earlier file with the same name is removed so each run overwrites it; quality
               // 100 is the JPEG maximum.
               if (printImageFile.exists()) {
                  printImageFile.delete();
               }

               printStream = new FileOutputStream(printImageFile);
               printBitmap.compress(CompressFormat.JPEG, 100, printStream);
            } catch (FileNotFoundException notFound) {
               app.setCachedBitmap(null);
               app.setPreviewBitmap(null);
               app.setAppContext(null);
               this.setResult(RESULT_CANCELED);
               this.finish();
               return;
            } finally {
               // On FileNotFoundException the stream stays null, so close is skipped and no image
               // is written.
               if (printStream != null) {
                  try {
                     printStream.close();
                  } catch (IOException ignored) {
                  }
               }

            }

            // The secret image is only written when one has been set
            Bitmap previewBitmap = app.getPreviewBitmap();
            // Stays null when there is no preview bitmap, and that decides below whether the
            // secret-image path extra is added.
            File thumbFile = null;
            if (previewBitmap != null) {
               thumbFile = new File(printFile, "secretImage.jpg");
               FileOutputStream thumbStream = null;

               try {
                  if (thumbFile.exists()) {
                     thumbFile.delete();
                  }

                  thumbStream = new FileOutputStream(thumbFile);
                  previewBitmap.compress(CompressFormat.JPEG, 100, thumbStream);
               } catch (FileNotFoundException notFound) {
                  thumbFile = null;
               } finally {
                  if (thumbStream != null) {
                     try {
                        thumbStream.close();
                     } catch (IOException ignored) {
                     }
                  }

               }
            }

            // Bitmaps and context are cleared so the static state does not keep them after this
            // activity ends.
            app.setCachedBitmap(null);
            app.setPreviewBitmap(null);
            app.setAppContext(null);
            Intent resultIntent = new Intent();
            resultIntent.putExtra(PRINT_IMAGE_PATH_KEY, printImageFile.getAbsolutePath());
            if (thumbFile != null) {
               resultIntent.putExtra(SECRET_IMAGE_PATH_KEY, thumbFile.getAbsolutePath());
            }

            // These extras map shared getters onto the keys as they stand, for example userCount
            // carries getSelectedFrame; only the layout id is converted, through String.valueOf.
            resultIntent.putExtra(USER_COUNT_KEY, app.getSelectedFrame());
            resultIntent.putExtra(LAYOUT_ID_KEY, String.valueOf(app.getLaunchToken()));
            resultIntent.putExtra(FRAME_COUNT_KEY, app.getFrameIndex());
            resultIntent.putExtra(FRAME_BORDER_KEY, app.isSendingEnabled());
            resultIntent.putExtra(SURPRISE_MODE_KEY, app.getSelectionMode());
            this.setResult(RESULT_OK, resultIntent);
            this.finish();
         } else {
            // No result is ready, so the activity returns RESULT_CANCELED with no data.
            app.setAppContext(null);
            this.setResult(RESULT_CANCELED);
            this.finish();
         }
      }

   }

   @Override
   public void onWindowFocusChanged(boolean hasFocus) {
      super.onWindowFocusChanged(hasFocus);
   }

   /**
    * Stateless holder for the key strings; its constructor is private, so the companion field is
    * the only instance.
    */
   public static final class Companion {
      private Companion() {
      }

      public final String getChineseLinkKey() {
         return InitSimultaneousEditingActivity.CHINESE_LINK_KEY;
      }

      public final String getDynamicLinkKey() {
         return InitSimultaneousEditingActivity.DYNAMIC_LINK_KEY;
      }

      // URL-encoded auto-connect parameters carrying the parent id
      public final String getAutoConnectParameter(Context context) {
         // The fragment is already percent-encoded, and the parent id is appended as returned,
         // without encoding it here.
         return "function%3Dse%26sub%3Dautoconnect%26parentid%3D" + SimultaneousEditingApp.Companion.getParentId(context);
      }

      public final String getFrameBorderKey() {
         return InitSimultaneousEditingActivity.FRAME_BORDER_KEY;
      }

      public final String getFrameCountKey() {
         return InitSimultaneousEditingActivity.FRAME_COUNT_KEY;
      }

      public final String getImagePickerCancelTitleKey() {
         return InitSimultaneousEditingActivity.IMAGE_PICKER_CANCEL_TITLE_KEY;
      }

      public final String getLayoutIdKey() {
         return InitSimultaneousEditingActivity.LAYOUT_ID_KEY;
      }

      public final String getOutputDirKey() {
         return InitSimultaneousEditingActivity.OUTPUT_DIR_KEY;
      }

      public final String getPrintImagePathKey() {
         return InitSimultaneousEditingActivity.PRINT_IMAGE_PATH_KEY;
      }

      public final String getReceivedDeepLinkKey() {
         return InitSimultaneousEditingActivity.RECEIVED_DEEP_LINK_KEY;
      }

      public final String getSecretImagePathKey() {
         return InitSimultaneousEditingActivity.SECRET_IMAGE_PATH_KEY;
      }

      public final String getSurpriseModeKey() {
         return InitSimultaneousEditingActivity.SURPRISE_MODE_KEY;
      }

      public final String getTrackerIdKey() {
         return InitSimultaneousEditingActivity.TRACKER_ID_KEY;
      }

      public final String getUserCountKey() {
         return InitSimultaneousEditingActivity.USER_COUNT_KEY;
      }
   }
}
