/*
 * Saves pictures and videos into app-specific folders, the shared media collection and the public
 * Pictures and Movies folders, and runs a timed queue that later resets the image type of print
 * history rows. enqueueImage, scheduleHistoryUpdate and the worker thread it starts share the
 * static imageQueue and running flag. The first enqueue starts a chain that handles the queue head
 * after a delay, removes it and schedules the next head, clearing running once the queue is empty.
 * On API 29 and above, media-store writes insert a row marked pending, write the bytes, then clear
 * the flag; older versions write files directly.
 */
package app.image;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.FileUtils;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import app.analytics.AnalyticsTracker;
import app.event.EventBus;
import app.event.FlagEvent;
import app.history.entity.PrintHistory;
import com.elsadex.instaxbod.db.AppDatabase;
import com.elsadex.instaxminiLink.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public final class MediaSaver {
   public static final MediaSaver INSTANCE = new MediaSaver();
   /**
    * Set by enqueueImage when it starts a chain and cleared by the worker thread once the queue is
    * empty; while it is set, new records are only appended and wait for the running chain to reach
    * them.
    */
   private static boolean running;
   /**
    * Records waiting for the delayed update, taken from index 0; the head stays in the list until
    * its worker thread removes it.
    */
   private static ArrayList<PrintHistory> imageQueue = new ArrayList();

   private MediaSaver() {
   }

   private final void writeExifData(Context context, String imageLocation) throws IOException {
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.getDefault());
      String currentDateTimeString = sdf.format(new Date());
      kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(currentDateTimeString, "SimpleDateFormat(dateFor\u2026Default()).format(Date())");
      androidx.exifinterface.media.ExifInterface exifInterface = new androidx.exifinterface.media.ExifInterface(imageLocation);
      exifInterface.setAttribute("Artist", "Example Imaging");
      exifInterface.setAttribute("ImageDescription", context.getString(R.string.app_name));
      exifInterface.setAttribute("Copyright", "Copyright " + Calendar.getInstance().get(1) + " (C) Example Imaging");
      exifInterface.setAttribute("DateTimeOriginal", currentDateTimeString);
      exifInterface.setAttribute("DateTime", currentDateTimeString);
      exifInterface.setAttribute("DateTimeDigitized", currentDateTimeString);
      exifInterface.saveAttributes();
   }

   // Timeout minus the minutes already elapsed within the current hour
   private static final long getRemainingDelayMillis(Date createdAt) {
      long now = (new Date()).getTime();
      long diff = now - createdAt.getTime();
      long dayInMillisecond = (long)24 * 60 * 60 * 1000;
      long daysCompleted = diff / dayInMillisecond;
      long hourCompleted = diff % dayInMillisecond / ((long)60 * 60 * 1000);
      long minuteCompleted = diff % ((long)60 * 60 * 1000) / (60 * 1000);
      // Only the minute count enters the result: seconds are dropped and whole hours and days are
      // ignored. If the timeout were 5 minutes, a record 2 min 50 s old would wait 3 minutes, and
      // one 61 minutes old would be treated like one 1 minute old. A result below zero makes the
      // handler run the task without waiting.
      return AppConfig.INSTANCE.getTimeoutMillis() - TimeUnit.MINUTES.toMillis(minuteCompleted);
   }

   /**
    * Waits on the main looper for the computed delay, then does the database work on a new thread
    * so the main thread is not blocked. The worker resets the record's image type to
    * VideoStatus.NONE, stores it and drops it from the queue. It then pauses one second before
    * posting the refresh flag, and either clears running or recurses on the new queue head, so
    * records are handled one after another, each delay counted from its own printedAt.
    */
   private static final void scheduleHistoryUpdate(final AppDatabase db, final PrintHistory printHistory) {
      final Date createdAt = printHistory.getPrintedAt();
      kotlin.jvm.internal.Intrinsics.checkNotNull(createdAt);
      final long remainValidityTime = getRemainingDelayMillis(createdAt);
      Log.i("remain time", String.valueOf(remainValidityTime));
      final Thread updateHistoryLogThread = new Thread() {
         public void run() {
            printHistory.setImageType(VideoStatus.NONE.getCode());
            db.printHistoryDao().updatePrint(printHistory);
            MediaSaver.INSTANCE.getImageQueue().remove(printHistory);
            try {
               Thread.sleep(1000L);
            } catch (InterruptedException e) {
               throw sneakyThrow(e);
            }
            EventBus.INSTANCE.postEvent(new FlagEvent(true));
            // The size is read after the removal above, so zero means this record was the last.
            if (MediaSaver.INSTANCE.getImageQueue().size() == 0) {
               MediaSaver.INSTANCE.setRunning(false);
            } else {
               scheduleHistoryUpdate(db, (PrintHistory) MediaSaver.INSTANCE.getImageQueue().get(0));
            }
         }
      };
      (new Handler(Looper.getMainLooper())).postDelayed((Runnable)(new Runnable() {
         public final void run() {
            updateHistoryLogThread.start();
         }
      }), remainValidityTime);
   }

   /**
    * Base row for both branches of saveBitmapToGallery: JPEG mime type, the current time in
    * date_added and the given name as title.
    */
   private static final ContentValues createImageContentValues(String contentFolderName) {
      ContentValues contentValues = new ContentValues();
      contentValues.put("mime_type", "image/jpeg");
      contentValues.put("date_added", System.currentTimeMillis());
      contentValues.put("title", contentFolderName);
      return contentValues;
   }

   /**
    * Compresses at full JPEG quality and closes the stream. A null stream is skipped and any
    * failure is only printed, so callers continue as though the write had succeeded.
    */
   private static final void writeBitmap(Bitmap photoBitmap, OutputStream stream) {
      try {
         if (stream != null) {
            photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            stream.close();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Reads the URI's path as a local file, so it needs a file-path URI, and copies it into the
    * app's video folder as fileName plus .mp4, replacing any existing file. The returned URI is
    * parsed from the bare absolute path and carries no scheme.
    */
   public final Uri copyVideoToVideoDir(String fileName, Context context, Uri uri) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(uri, "uri");
      File targetPath = getVideosDirectory(context);
      File targetFile = new File(targetPath, fileName + ".mp4");
      kotlin.io.FilesKt.copyTo(new File(uri.getPath()), targetFile, true, 8192);
      Uri outputUri = Uri.parse(targetFile.getAbsolutePath());
      kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(outputUri, "parse(outputFile.absolutePath)");
      return outputUri;
   }

   /**
    * On API 29 and above, inserts a pending video row under Movies/directoryName, copies the temp
    * file into it, clears the pending flag, scans and calls completion. Below 29, it copies the
    * file into the public Movies folder and scans it. Copy failures are logged to analytics and
    * reported through onError with an error code, while opening the temp file or the output stream
    * can instead throw FileNotFoundException to the caller.
    */
   public final void saveVideoToPublicDir(Context context, File tempSavedVideoFile, String directoryName, String videoFileName, kotlin.jvm.functions.Function0 completion, kotlin.jvm.functions.Function1 onError) throws FileNotFoundException {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(tempSavedVideoFile, "tempSavedVideoFile");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(directoryName, "directoryName");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(videoFileName, "videoFileName");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(completion, "completion");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(onError, "onError");
      Uri uri = null;
      if (Build.VERSION.SDK_INT >= 29) {
         String path = Environment.DIRECTORY_MOVIES + "/" + directoryName + "/";
         ContentValues values = new ContentValues();
         values.put("datetaken", System.currentTimeMillis());
         values.put("mime_type", "video/mp4");
         values.put("relative_path", path);
         values.put("title", videoFileName);
         // The bucket id is the file name's hash, so two saves under the same name share one
         // bucket id.
         values.put("bucket_id", Integer.valueOf(videoFileName.hashCode()));
         values.put("bucket_display_name", videoFileName);
         // The pending flag keeps the row hidden from other apps until the copy is done and the
         // flag is cleared below.
         values.put("is_pending", true);
         Uri collection = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
         if (collection != null) {
            uri = collection;
            FileInputStream input = new FileInputStream(tempSavedVideoFile);
            OutputStream out = context.getContentResolver().openOutputStream(collection);
            if (out != null) {
               try {
                  FileUtils.copy(input, out);
                  values.put("is_pending", false);
                  context.getContentResolver().update(collection, values, (String)null, (String[])null);
                  MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
                  completion.invoke();
                  out.close();
               } catch (Exception e) {
                  AnalyticsTracker.INSTANCE.logNativeError(AnalyticsEvent.VIDEO_SAVING_FAILED.getCode(), String.valueOf(e.getMessage()));
                  e.printStackTrace();
                  onError.invoke(ErrorCode.VIDEO_SAVING_FAILED.getCode());
               } finally {
                  closeQuietly(out);
               }
            }
            closeQuietly(input);

            // out is null only when the resolver gives no stream; nothing was copied then, and the
            // inserted row stays pending.
            if (out == null) {
               AnalyticsTracker.INSTANCE.logNativeError(AnalyticsEvent.VIDEO_SAVING_FAILED.getCode(), "Video saving output stream null");
               onError.invoke(ErrorCode.VIDEO_SAVING_FAILED.getCode());
            }
         }

         // uri is set only when insert returned a row, so this branch reports a failed insert with
         // its own error code.
         if (uri == null) {
            AnalyticsTracker.INSTANCE.logNativeError(AnalyticsEvent.VIDEO_SAVING_FAILED.getCode(), "Video saving for sdk above 28 failed, media store uri null");
            onError.invoke(ErrorCode.MEDIA_STORE_URI_NULL.getCode());
         }
      } else {
         try {
            File destinationFile = new File(getMoviesFolder(directoryName), videoFileName);
            // Overwrite is false, so an existing file with the same name makes copyTo throw and
            // the failure goes to onError.
            kotlin.io.FilesKt.copyTo(tempSavedVideoFile, destinationFile, false, 8192);
            String absolutePath = destinationFile.getAbsolutePath();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(absolutePath, "destinationFile.absolutePath");
            MediaScannerConnection.scanFile(context, new String[]{absolutePath}, null, null);
            completion.invoke();
         } catch (Exception e) {
            e.printStackTrace();
            AnalyticsTracker.INSTANCE.logNativeError(AnalyticsEvent.VIDEO_SAVING_FAILED.getCode(), "Video copying to public dir failed (SDK<29)");
            onError.invoke(ErrorCode.VIDEO_SAVING_FAILED.getCode());
         }
      }

   }

   /**
    * App-specific external folder used as scratch space for temp captures, the fixed-name gallery
    * copy and the match-test output. checkNotNull throws NullPointerException when shared storage
    * is unavailable and the folder comes back null.
    */
   public final File getTempDirectory(Context context) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
      File externalFilesDir = context.getExternalFilesDir(".Temp");
      kotlin.jvm.internal.Intrinsics.checkNotNull(externalFilesDir);
      return externalFilesDir;
   }

   public final File getVideosDirectory(Context context) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
      File externalFilesDir = context.getExternalFilesDir(".Videos");
      kotlin.jvm.internal.Intrinsics.checkNotNull(externalFilesDir);
      return externalFilesDir;
   }

   public final void startHistoryCleanup(AppDatabase db) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(db, "db");
      (new HistoryCleaner(db)).start();
   }

   /**
    * Deletes only the direct children; a subfolder that still holds files cannot be removed by
    * File.delete and stays. If listing fails, children is null and the resulting exception is
    * caught and printed.
    */
   public final void clearTempDirectory(Context context) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
      File tempDirectory = getTempDirectory(context);
      if (tempDirectory.isDirectory()) {
         String[] children = tempDirectory.list();

         try {
            int count = children.length;

            for(int i = 0; i < count; ++i) {
               (new File(tempDirectory, children[i])).delete();
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }

   /**
    * Returns the destination's absolute path after the copy and scan, or null on any failure.
    * Because overwrite is false, an existing destination file also yields null.
    */
   public final String copyFileAndScan(Context context, String sourceFile, File destinationFile) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(sourceFile, "sourceFile");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(destinationFile, "destinationFile");
      String newFilePath = null;

      try {
         kotlin.io.FilesKt.copyTo(new File(sourceFile), destinationFile, false, 8192);
         String absolutePath = destinationFile.getAbsolutePath();
         kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(absolutePath, "destinationFile.absolutePath");
         MediaScannerConnection.scanFile(context, new String[]{absolutePath}, null, null);
         newFilePath = destinationFile.getAbsolutePath();
      } catch (Exception e) {
         e.printStackTrace();
      }

      return newFilePath;
   }

   /**
    * Starts a PendingImageImporter on the app-specific folder of that name and returns at once;
    * the import runs on its own thread, and a null folder makes it do nothing.
    */
   public final void importPendingImages(Context context) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
      File storageDirectory = context.getExternalFilesDir("WeldevikCamera");
      ContentResolver resolver = context.getContentResolver();
      (new PendingImageImporter(storageDirectory, context, resolver)).start();
   }

   /**
    * Depth-first, because File.delete fails on a non-empty directory, so children must go before
    * their folder. Returns false for a path that does not exist and stops at the first child that
    * cannot be deleted, leaving its siblings and parents in place.
    */
   public final boolean deleteRecursively(File dirOrFile) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(dirOrFile, "dirOrFile");
      if (dirOrFile.exists()) {
         if (dirOrFile.isDirectory()) {
            String[] children = dirOrFile.list();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(children, "children");

            for (String child : children) {
               if (!deleteRecursively(new File(dirOrFile, child))) {
                  return false;
               }
            }
         }

         return dirOrFile.delete();
      } else {
         return false;
      }
   }

   public final File getIconsDirectory(Context context) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
      File externalFilesDir = context.getExternalFilesDir(".Icons");
      kotlin.jvm.internal.Intrinsics.checkNotNull(externalFilesDir);
      return externalFilesDir;
   }

   /**
    * Copies the named asset into the cache once; if the cache file already exists, it is returned
    * untouched even if the asset has changed. Parent folders are created, so names containing
    * slashes work. If the copy fails, the partial file is deleted and the error rethrown, with an
    * IOException passed on unchecked.
    */
   public final File copyAssetToCache(Context context, String fileName) {
      try {
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fileName, "fileName");
         File outputFile = new File(context.getCacheDir(), fileName);
         if (!outputFile.exists()) {
            File parentFile = outputFile.getParentFile();
            if (parentFile != null) {
               parentFile.mkdirs();
            }

            outputFile.createNewFile();
            FileOutputStream out = new FileOutputStream(outputFile);
            Throwable outError = null;

            try {
               InputStream input = context.getAssets().open(fileName);
               Throwable inputError = null;

               try {
                  kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(input, "inputStream");
                  kotlin.io.ByteStreamsKt.copyTo(input, out, 8192);
               } catch (Throwable e) {
                  inputError = e;
                  throw e;
               } finally {
                  // Closes the input and, if the copy threw, attaches any close error to that
                  // exception as suppressed.
                  kotlin.io.CloseableKt.closeFinally(input, inputError);
               }
            } catch (Throwable e) {
               outError = e;
               outputFile.delete();
               throw e;
            } finally {
               kotlin.io.CloseableKt.closeFinally(out, outError);
            }
         }

         return outputFile;
      } catch (IOException e) {
         throw sneakyThrow(e);
      }
   }

   /**
    * Copies the file at the URI's path into the cache under child, overwriting, and returns a file
    * URI for the copy. Only file-path URIs work, because the path is read as a local file.
    */
   public final Uri copyUriToCache(Context context, Uri selectedImageUri, String child) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(selectedImageUri, "selectedImageUri");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(child, "child");
      File targetFile = new File(context.getCacheDir(), child);
      File sourceFile = new File(selectedImageUri.getPath());
      Uri uri = Uri.fromFile(kotlin.io.FilesKt.copyTo(sourceFile, targetFile, true, 8192));
      kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(uri, "fromFile(sourceFile.copyTo(targetFile, true))");
      return uri;
   }

   /**
    * Creates Movies/folderName in public storage when it is missing and returns it; an existing
    * folder is returned as is.
    */
   public final File getMoviesFolder(String folderName) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(folderName, "folderName");
      File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath() + "/" + folderName);
      folder.mkdirs();
      return folder;
   }

   public final File getImagesDirectory(Context context) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
      File externalFilesDir = context.getExternalFilesDir(".Images");
      kotlin.jvm.internal.Intrinsics.checkNotNull(externalFilesDir);
      return externalFilesDir;
   }

   /**
    * Both patterns are wrapped in % for LIKE, so this is a substring match on path and display
    * name. For example, fileName "a.jpg" also matches "photo_a.jpg". A null cursor, no rows and
    * any exception all give false.
    */
   public final boolean mediaExists(Context context, String fileName, String filePath) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fileName, "fileName");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(filePath, "filePath");

      try {
         String[] projection = new String[]{"_display_name", "relative_path"};
         String[] selectionArgs = new String[]{"%" + filePath + "%", "%" + fileName + "%"};
         String selection = "relative_path like ? and _display_name like ?";
         Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, (String)null);
         if (cursor != null) {
            try {
               if (cursor.getCount() > 0 && cursor.moveToNext()) {
                  return true;
               }
            } finally {
               cursor.close();
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return false;
   }

   public final File getLogDirectory(Context context) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
      File externalFilesDir = context.getExternalFilesDir("Log");
      kotlin.jvm.internal.Intrinsics.checkNotNull(externalFilesDir);
      return externalFilesDir;
   }

   /**
    * Appends the record and, when no chain is running, marks one running and schedules the queue
    * head. While a chain is running, the new record simply waits in the queue for it.
    */
   public final void enqueueImage(PrintHistory printHistory, AppDatabase db) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(printHistory, "printHistory");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(db, "db");
      imageQueue.add(printHistory);
      if (!running) {
         running = true;
         if (imageQueue.size() != 0) {
            scheduleHistoryUpdate(db, imageQueue.get(0));
         }
      }

   }

   /**
    * When bit value 4 is set in mask, fileName is replaced by a random UUID string before
    * delegating, so callers can leave the name out.
    */
   public static Uri saveImageToImagesDirWithDefaults(MediaSaver mediaSaver, Context context, Uri uri, String fileName, int mask, Object obj) {
      if ((mask & 4) != 0) {
         fileName = String.valueOf(UUID.randomUUID());
      }
      return mediaSaver.saveImageToImagesDir(context, uri, fileName);
   }

   /**
    * Copies the file at the URI's path into the app's images folder as fileName.jpg, overwriting,
    * with a 1 KB buffer. The .jpg suffix is added whatever the content is, and the URI returned is
    * the bare path with no scheme.
    */
   public final Uri saveImageToImagesDir(Context context, Uri uri, String fileName) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(uri, "uri");
      File targetPath = getImagesDirectory(context);
      File targetFile = new File(targetPath, fileName + ".jpg");
      kotlin.io.FilesKt.copyTo(new File(uri.getPath()), targetFile, true, 1024);
      Uri outputUri = Uri.parse(targetFile.getAbsolutePath());
      kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(outputUri, "parse(outputFile.absolutePath)");
      return outputUri;
   }

   /**
    * Inserts a pending image row with the given mime type, name and relative path, writes the
    * source file's bytes through a write descriptor, clears the flag and scans. JPEG sources first
    * get EXIF tags written into the source file itself, so the original changes too. The result is
    * the source's absolute path, not the new media entry; null means the insert, the descriptor or
    * a later step failed.
    */
   public final String writeFileToMediaStore(File sourceFile, String fileName, String destinationDirectoryPath, Context context, String memeType) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(sourceFile, "sourceFile");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fileName, "fileName");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(destinationDirectoryPath, "destinationDirectoryPath");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(memeType, "memeType");
      String absolutePath = null;

      try {
         if (kotlin.jvm.internal.Intrinsics.areEqual(memeType, MemeType.JPEG.getCode())) {
            String sourcePath = sourceFile.getAbsolutePath();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(sourcePath, "sourceFile.absolutePath");
            writeExifData(context, sourcePath);
         }

         ContentValues values = new ContentValues();
         values.put("mime_type", memeType);
         values.put("_display_name", fileName);
         values.put("relative_path", destinationDirectoryPath);
         values.put("title", context.getString(R.string.app_name));
         values.put("date_added", System.currentTimeMillis());
         values.put("datetaken", System.currentTimeMillis());
         values.put("is_pending", true);
         Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
         if (uri != null) {
            ParcelFileDescriptor descriptor = context.getContentResolver().openFileDescriptor(uri, "w", null);
            if (descriptor != null) {
               Throwable error = null;

               try {
                  FileOutputStream stream = new FileOutputStream(descriptor.getFileDescriptor());
                  // The whole file is read into memory before it is written.
                  stream.write(kotlin.io.FilesKt.readBytes(sourceFile));
                  stream.close();
                  values.put("is_pending", false);
                  context.getContentResolver().update(uri, values, (String)null, (String[])null);
                  MediaScannerConnection.scanFile(context, new String[]{destinationDirectoryPath}, null, null);
                  absolutePath = sourceFile.getAbsolutePath();
               } catch (Throwable e) {
                  error = e;
                  throw e;
               } finally {
                  kotlin.io.CloseableKt.closeFinally(descriptor, error);
               }
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }

      return absolutePath;
   }

   /**
    * Adds .jpg unless the name ends in .png or .jpg, matched case-sensitively, so "a.PNG" becomes
    * "a.PNG.jpg" and is written as JPEG; only a .png name gives PNG output. Write errors are
    * printed, and the file URI is still returned.
    */
   public final Uri saveBitmapToFile(Bitmap bitmap, File folder, String fileName) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(bitmap, "bitmap");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(folder, "folder");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fileName, "fileName");
      boolean isPNG = kotlin.text.StringsKt.endsWith(fileName, ".png", false);
      if (!isPNG && !kotlin.text.StringsKt.endsWith(fileName, ".jpg", false)) {
         fileName = fileName + ".jpg";
      }

      File file = new File(folder, fileName);

      try {
         try (OutputStream outputStream = new FileOutputStream(file)) {
            bitmap.compress(isPNG ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      Uri uri = Uri.fromFile(file);
      kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(uri, "fromFile(file)");
      return uri;
   }

   /**
    * On API 29 and above, inserts a pending JPEG row in a Pictures subfolder, writes the bitmap,
    * then clears the flag and refreshes datetaken. It then also writes the bitmap to a fixed-name
    * file in the temp folder, replacing the previous one, and returns that file's URI rather than
    * the gallery entry. A failed insert skips the gallery write but still writes the temp copy.
    * Below 29, it writes a timestamp-named JPEG into public Pictures, registers its path through
    * _data and returns its file URI.
    */
   public final Uri saveBitmapToGallery(Bitmap bitmap, Context context) throws FileNotFoundException {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(bitmap, "bitmap");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
      String appName = context.getString(R.string.app_name);
      kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(appName, "context.getString(R.string.app_name)");
      if (Build.VERSION.SDK_INT >= 29) {
         ContentValues values = createImageContentValues(appName);
         values.put("datetaken", System.currentTimeMillis());
         values.put("bucket_id", Integer.valueOf(appName.hashCode()));
         values.put("bucket_display_name", appName);
         values.put("relative_path", Environment.DIRECTORY_PICTURES + "/mini Link");
         values.put("is_pending", true);
         Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
         if (uri != null) {
            writeBitmap(bitmap, context.getContentResolver().openOutputStream(uri));
            values.put("is_pending", false);
            values.put("datetaken", System.currentTimeMillis());
            context.getContentResolver().update(uri, values, (String)null, (String[])null);
         }

         File tempFile = getTempDirectory(context);
         return this.saveBitmapToFile(bitmap, tempFile, "instaxcamera.jpg");
      } else {
         File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "mini Link");
         if (!directory.exists()) {
            directory.mkdirs();
         }

         String fileName = System.currentTimeMillis() + ".jpg";
         File file = new File(directory, fileName);
         // Creating the stream throws FileNotFoundException to the caller if the file cannot be
         // opened; later write errors are only printed by writeBitmap.
         writeBitmap(bitmap, (OutputStream)(new FileOutputStream(file)));
         if (file.getAbsolutePath() != null) {
            ContentValues values = createImageContentValues(appName);
            values.put("_data", file.getAbsolutePath());
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
         }

         Uri fileUri = Uri.fromFile(file);
         kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(fileUri, "fromFile(file)");
         return fileUri;
      }
   }

   /**
    * Called by the worker thread in scheduleHistoryUpdate to end a chain once the queue is empty.
    */
   public final void setRunning(boolean isRunning) {
      running = isRunning;
   }

   /**
    * Returns the live queue rather than a copy, so changes made through it change what the chain
    * processes.
    */
   public final ArrayList getImageQueue() {
      return imageQueue;
   }

   // The match test's file steps (static, as its screens call them).

   /** The directory the match test writes its captures and print files to (the temp dir). */
   public static String getOutputDir(Context context) {
      return INSTANCE.getTempDirectory(context).getPath();
   }

   /**
    * Alias of getOutputDir for screens that use this name.
    */
   public static String getOutputDirectory(Context context) {
      return getOutputDir(context);
   }

   public static String tempDirectory(Context context) {
      return getOutputDir(context);
   }

   /** Writes the bitmap as fileName (".jpg" added unless it ends in .png or .jpg) into directory. */
   public static Uri saveBitmap(Bitmap bitmap, String directory, String fileName) {
      return INSTANCE.saveBitmapToFile(bitmap, new File(directory), fileName);
   }

   /** Copies a picked or taken picture (file or content URI) into the temp dir as fileName. */
   public static Uri copyImage(Context context, Uri uri, String fileName) {
      File target = new File(INSTANCE.getTempDirectory(context), fileName);
      // File URIs and scheme-less paths are read directly from disk, and other schemes through the
      // content resolver. The data is copied in 8 KB chunks to the temp folder, replacing a file
      // of the same name. An IOException returns null and may leave a partial file.
      try (InputStream in = "file".equals(uri.getScheme()) || uri.getScheme() == null
              ? new FileInputStream(uri.getPath()) : context.getContentResolver().openInputStream(uri);
           OutputStream out = new FileOutputStream(target)) {
         byte[] buffer = new byte[8192];
         for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
         }
      } catch (IOException e) {
         e.printStackTrace();
         return null;
      }
      return Uri.fromFile(target);
   }

   /** Keeps a printed picture in the app's images dir (a fresh name); returns its path. */
   public static Uri saveToGallery(Context context, Uri uri) {
      // Each call gets a new random name and so a new file.
      return INSTANCE.saveImageToImagesDir(context, uri, String.valueOf(UUID.randomUUID()));
   }

   public static Uri addToGallery(Context context, Uri uri) {
      return saveToGallery(context, uri);
   }

   /** Queues a new history row, which becomes visible in the history once stored. */
   public static void saveHistory(PrintHistory printHistory, AppDatabase db) {
      // enqueueImage does not insert the row; it only queues the record for the delayed image-type
      // reset and updatePrint done by scheduleHistoryUpdate.
      INSTANCE.enqueueImage(printHistory, db);
   }

   /**
    * Only IOException is caught and printed, so the caller's remaining cleanup still runs.
    */
   private static void closeQuietly(Closeable closeable) {
      try {
         closeable.close();
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   // Rethrows a checked exception without declaring it
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
