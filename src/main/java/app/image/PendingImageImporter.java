/*
 * Moves images left in one app folder into the device gallery on a background thread. Each file is
 * decoded, saved through MediaSaver.saveBitmapToGallery, deleted, and its old media-store row
 * removed by path. After that, the folder itself is deleted.
 */
package app.image;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import java.io.File;

public final class PendingImageImporter extends Thread {
   final File file;
   final Context context;
   final ContentResolver resolver;

   PendingImageImporter(File file, Context context, ContentResolver resolver) {
      this.file = file;
      this.context = context;
      this.resolver = resolver;
   }

   public void run() {
      File imageDirectoryToImport = this.file;
      if (imageDirectoryToImport != null) {
         Context context = this.context;
         ContentResolver resolver = this.resolver;
         if (imageDirectoryToImport.exists()) {
            String[] images = imageDirectoryToImport.list();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(images, "images");

            // Each file is handled in its own try, so a failure skips only that file. A file that
            // does not decode as an image yields a null bitmap, fails the null check and stays on
            // disk.
            for (String image : images) {
               try {
                  File file = new File(imageDirectoryToImport.getAbsolutePath() + "/" + image);
                  if (file.exists()) {
                     Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                     MediaSaver mediaSaver = MediaSaver.INSTANCE;
                     kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(myBitmap, "bitmap");
                     mediaSaver.saveBitmapToGallery(myBitmap, context);
                     file.delete();
                     String absolutePath = file.getAbsolutePath();
                     kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(absolutePath, "file.absolutePath");
                     resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{absolutePath});
                  }
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
         }

         try {
            // File.delete removes the folder only when it is empty, so any skipped files keep it
            // in place.
            imageDirectoryToImport.delete();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }
}
