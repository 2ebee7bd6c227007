/*
 * Reads the device's MediaStore image and video tables into Photo lists grouped by folder or by
 * day, writes chosen media into files, and shows media in ImageViews through Glide. The two mixed
 * grouping methods each build one reader over a fresh map. They feed it the image cursor, then the
 * video cursor when asked, so both kinds share the same lists; the dated methods then reorder days
 * with DateTextComparator. savePhoto and saveImage return file Uris or null and share
 * copyUriToFile and an external scaling helper. Display runs loadPhoto into loadUri or loadImage,
 * and loadUri can fall back to a MediaStore video thumbnail through ThumbnailLoadListener.
 */
package imagepicker;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageDecoder;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.GlideException;

import jp.co.elsadex.imagepickerlibrary.model.Photo;
import app.imagepicker.fragments.ColorTheme;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import jp.co.elsadex.imagepickerlibrary.jni.WeldevikImageUtilWrapper;

public final class ImagePickerUtil {
    /**
     * Reached through getInstance or directly from Kotlin; its only work is to read instanceLazy.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * InstanceFactory runs on the first getValue and returns InstanceHolder's object; kotlin's
     * lazy keeps that result, so later reads return the same instance.
     */
    private static final kotlin.Lazy instanceLazy = kotlin.LazyKt.lazy(InstanceFactory.instance);
    private ArrayList items = new ArrayList<>();

    public final ImagePickerCallback getCallback() {
        return null;
    }

    /**
     * Static bridge that lets the nested readers reach the private formatDurationMs of a given
     * instance.
     */
    public static final String formatDuration(ImagePickerUtil imagePickerUtil, long durationMs) {
        return imagePickerUtil.formatDurationMs(durationMs);
    }

    /**
     * Static bridge for BitmapPostRunnable, which passes the listener's util, context and video
     * id.
     */
    public static final Bitmap getVideoThumbnail(ImagePickerUtil imagePickerUtil, Context context, String videoId) {
        return imagePickerUtil.loadVideoThumbnail(context, videoId);
    }

    /**
     * Gives Companion access to the private lazy field.
     */
    public static final kotlin.Lazy getInstanceHolder() {
        return instanceLazy;
    }

    /**
     * The shared instance, for Kotlin callers, which cannot reach the Companion field of a Java
     * class past the nested class of the same name.
     */
    public static ImagePickerUtil getInstance() {
        return Companion.getSharedInstance();
    }

    public static final class Companion {
        static final kotlin.reflect.KProperty[] $$delegatedProperties = {kotlin.jvm.internal.Reflection.property1(new kotlin.jvm.internal.PropertyReference1Impl(kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(Companion.class), "sharedInstance", "getSharedInstance()Ljp/co/elsadex/imagepickerlibrary/ImagePickerUtil;"))};

        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Returns the lazily built shared instance; the first call triggers InstanceFactory and,
         * through it, InstanceHolder's class initialization.
         */
        public final ImagePickerUtil getSharedInstance() {
            kotlin.Lazy lazy = ImagePickerUtil.getInstanceHolder();
            kotlin.reflect.KProperty kProperty = $$delegatedProperties[0];
            return (ImagePickerUtil) lazy.getValue();
        }
    }

    /**
     * Owns the one shared instance; value is created when this class is initialized, which first
     * happens when InstanceFactory reads INSTANCE.
     */
    static final class InstanceHolder {
        public static final InstanceHolder INSTANCE = new InstanceHolder();
        /**
         * Created once, when the holder class loads, through the marker constructor.
         */
        private static final ImagePickerUtil value = new ImagePickerUtil((kotlin.jvm.internal.DefaultConstructorMarker) null);

        private InstanceHolder() {
        }

        public final ImagePickerUtil get() {
            return value;
        }
    }

    /**
     * Formats a millisecond duration as zero-padded hours, minutes and seconds. For 3,725,000 ms:
     * hours 1, minutes 62 - 60 = 2, seconds 3725 - 3720 = 5, giving "01:02:05". Hours are not
     * capped, so 360,000,000 ms (100 hours) gives "100:00:00". Milliseconds under a second are
     * dropped.
     */
    private final String formatDurationMs(long durationMs) {
        kotlin.jvm.internal.StringCompanionObject stringCompanion = kotlin.jvm.internal.StringCompanionObject.INSTANCE;
        // Each part subtracts the larger units already counted, so minutes and seconds stay in
        // 0..59 for a non-negative duration.
        Object[] parts = {Long.valueOf(TimeUnit.MILLISECONDS.toHours(durationMs)), Long.valueOf(TimeUnit.MILLISECONDS.toMinutes(durationMs) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(durationMs))), Long.valueOf(TimeUnit.MILLISECONDS.toSeconds(durationMs) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(durationMs)))};
        String text = String.format("%02d:%02d:%02d", Arrays.copyOf(parts, parts.length));
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(text, "java.lang.String.format(format, *args)");
        return text;
    }

    /**
     * videoId must be a numeric MediaStore row id. Any failure, including a non-numeric id, yields
     * null instead of an exception.
     */
    private final Bitmap loadVideoThumbnail(Context context, String videoId) {
        try {
            // The call blocks until MediaStore returns the thumbnail; BitmapPostRunnable makes it
            // from the main looper.
            return MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), Long.parseLong(videoId), 3, (BitmapFactory.Options) null);
        } catch (Exception unused) {
            return null;
        }
    }

    /**
     * Streams the content behind uri into file in 10,240-byte chunks, replacing any earlier
     * content of file. When the resolver returns no stream, nothing is written, file is left as it
     * was, and no error is raised. IO failures are rethrown after the input is closed.
     */
    private final void copyUriToFile(Context context, Uri uri, File file) throws IOException {
        InputStream inputStream = context.getContentResolver().openInputStream(uri);
        if (inputStream != null) {
            try {
                // try-with-resources closes the buffered output, which flushes the last partial
                // chunk into file before the input is closed.
                try (OutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file, false))) {
                    byte[] buffer = new byte[10240];
                    int read;
                    while ((read = inputStream.read(buffer)) != -1) {
                        bufferedOutputStream.write(buffer, 0, read);
                    }
                }
                kotlin.Unit unit = kotlin.Unit.INSTANCE;
            } catch (Throwable failure) {
                kotlin.io.CloseableKt.closeFinally(inputStream, failure);
                throw failure;
            }
            // Success path: the input is closed here, so a failure to close now propagates to the
            // caller.
            kotlin.io.CloseableKt.closeFinally(inputStream, null);
        }
    }

    /**
     * Uses the pattern from the system date_format setting when one is set, else the locale's
     * medium date format. TextUtils.isEmpty treats an unset and a zero-length setting alike, so
     * both take the medium format.
     */
    private final DateFormat getDateFormat(Context context) {
        String pattern = Settings.System.getString(context.getContentResolver(), "date_format");
        DateFormat dateFormat = TextUtils.isEmpty(pattern) ? android.text.format.DateFormat.getMediumDateFormat(context) : new SimpleDateFormat(pattern);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(dateFormat, "dateFormat");
        return dateFormat;
    }

    /**
     * Loads path with Glide into imageView behind a spinner in colorTheme's colour. Unlike loadUri
     * there is no timeout and no thumbnail fallback: on failure the view is only cleared.
     */
    private final void loadImage(Context context, String path, ImageView imageView, ColorTheme colorTheme) {
        androidx.swiperefreshlayout.widget.CircularProgressDrawable progressDrawable = new androidx.swiperefreshlayout.widget.CircularProgressDrawable(context);
        progressDrawable.setStrokeWidth(5.0f);
        progressDrawable.setCenterRadius(30.0f);
        progressDrawable.setColorSchemeColors(colorTheme.getColor());
        progressDrawable.start();
        // onLoadFailed returns true, which tells Glide the failure is handled, so the target gets
        // no error drawable. onResourceReady returns false, so Glide sets the drawable on the view
        // itself.
        RequestBuilder request = Glide.with(context).load(path).listener(new com.bumptech.glide.request.RequestListener() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target target, boolean isFirstResource) {
                imageView.setImageBitmap(null);
                ImagePickerUtil.this.getCallback();
                return true;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, com.bumptech.glide.request.target.Target target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                return onDrawableReady((Drawable) resource, model, target, dataSource, isFirstResource);
            }

            public boolean onDrawableReady(Drawable drawable, Object model, com.bumptech.glide.request.target.Target target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        });
        // The running spinner is the placeholder, so it shows until the load succeeds or
        // onLoadFailed clears the view.
        com.bumptech.glide.request.BaseRequestOptions options = new com.bumptech.glide.request.RequestOptions();
        options.placeholder(progressDrawable);
        request.apply(options).into(imageView);
    }

    /**
     * Returns a new map with the same entries, ordered by DateTextComparator: later days first and
     * keys that dateFormat cannot parse last. Keys come from this same dateFormat, so they
     * normally parse back. Example: keys for day A and then the later day B, in insertion order,
     * come out as B then A, each with its original list.
     */
    private final LinkedHashMap sortByDate(LinkedHashMap photosByDay, DateFormat dateFormat) {
        Set keySet = photosByDay.keySet();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(keySet, "arr.keys");
        // sortedWith is stable, so keys the comparator ties on, such as two unparsable ones, keep
        // their insertion order.
        List sortedKeys = kotlin.collections.CollectionsKt.sortedWith(keySet, new DateTextComparator(dateFormat));
        LinkedHashMap sorted = new LinkedHashMap();
        for (String key : (List<String>) sortedKeys) {
            Object photos = photosByDay.get(key);
            // A missing value throws NullPointerException; the readers in this class only store
            // lists created with one Photo, so their keys map to non-null values.
            if (photos != null) {
                sorted.put(key, photos);
            } else {
                kotlin.jvm.internal.Intrinsics.throwNpe();
                throw null;
            }
        }
        return sorted;
    }

    /**
     * Writes a copy of photo into the external cache dir and returns its file Uri, or null when it
     * cannot be read or written. JPEG sources and videos are copied byte for byte. Other images are
     * decoded and re-encoded as JPEG. maxWidth is the maximum width in pixels; 0 or less disables
     * scaling.
     */
    public final Uri savePhoto(Context context, Photo photo, String fileName, int maxWidth) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(photo, "photo");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fileName, "fileName");
        // Every dot is removed before the extension is added, so fileName "photo.v2" becomes
        // "photov2" and the decode path writes "photov2.jpg".
        String baseName = kotlin.text.StringsKt.replace(fileName, ".", "", false);
        File file = null;
        try {
            // The MIME test is case-insensitive. image/jpeg, image/jpg and any Photo counted as
            // video skip decoding and are copied; every other type, for example image/png, is
            // decoded and re-encoded.
            if (!kotlin.text.StringsKt.equals(photo.getMimeType(), "image/jpeg", true) && !kotlin.text.StringsKt.equals(photo.getMimeType(), "image/jpg", true) && !photo.isVideo()) {
                file = new File(context.getExternalCacheDir(), baseName + ".jpg");
                Bitmap bitmap;
                // Below API 28 the MediaStore bitmap loader is used; from 28 ImageDecoder is tried
                // first and its result copied into a mutable ARGB_8888 bitmap.
                if (Build.VERSION.SDK_INT < 28) {
                    bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), photo.getContentUri());
                } else {
                    try {
                        bitmap = ImageDecoder.decodeBitmap(ImageDecoder.createSource(context.getContentResolver(), photo.getContentUri())).copy(Bitmap.Config.ARGB_8888, true);
                    } catch (IOException unused) {
                        try {
                            bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), photo.getContentUri());
                            if (bitmap == null) {
                                bitmap = BitmapFactory.decodeFile(photo.getAbsolutePath());
                            }
                        } catch (Exception unused2) {
                            bitmap = BitmapFactory.decodeFile(photo.getAbsolutePath());
                        }
                    }
                }
                // Only PNG is flattened: it is drawn at the same size over a canvas filled with
                // white, so transparent pixels become white once written as JPEG, which has no
                // alpha channel.
                if (kotlin.text.StringsKt.equals(photo.getMimeType(), "image/png", true)) {
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(bitmap, "bmp");
                    Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(newBitmap);
                    canvas.drawColor(-1);
                    canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), null);
                    bitmap = newBitmap;
                }
                Bitmap scaledBitmap;
                // Only width is checked. With maxWidth = 1200, a 4000x3000 image is scaled, while a
                // 1000x3000 one is written unchanged.
                if (maxWidth > 0) {
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(bitmap, "finalBitmap");
                    if (bitmap.getWidth() > maxWidth) {
                        scaledBitmap = WeldevikImageUtilWrapper.companion.getShared().scaleBitmap(bitmap, maxWidth, context);
                    } else {
                        scaledBitmap = bitmap;
                    }
                } else {
                    scaledBitmap = bitmap;
                }
                // Quality 100 is the highest value Bitmap.compress accepts. An exception while
                // writing leaves through the outer catch with null.
                FileOutputStream fileOutputStream = new FileOutputStream(file, false);
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
                // The EXIF write comes after the stream is closed because ExifInterface reopens
                // the finished file by path. Videos never reach this branch, so the tag is set
                // only on re-encoded images whose bitmap has a positive width.
                if (photo.isImage()) {
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(bitmap, "finalBitmap");
                    if (bitmap.getWidth() > 0) {
                        ExifInterface exifInterface = new ExifInterface(file.getPath());
                        exifInterface.setAttribute("Orientation", String.valueOf(1));
                        exifInterface.saveAttributes();
                    }
                }
            } else {
                // The copy keeps the source bytes and puts photo's own extension after baseName.
                file = new File(context.getExternalCacheDir(), baseName + photo.getExtension());
                copyUriToFile(context, photo.getContentUri(), file);
                // Only non-video copies are scaled; a video copy keeps its size whatever maxWidth
                // is.
                if (maxWidth > 0 && !photo.isVideo()) {
                    // file is replaced by the helper's returned file, so the EXIF write and the
                    // returned Uri both use that result.
                    file = WeldevikImageUtilWrapper.scaleImageFile$default(WeldevikImageUtilWrapper.companion.getShared(), file, maxWidth, context, (File) null, 8, (Object) null);
                    try {
                        if (file == null) {
                            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("destinationFilename");
                        }
                        ExifInterface exifInterface = new ExifInterface(file.getPath());
                        exifInterface.setAttribute("Orientation", String.valueOf(1));
                        exifInterface.saveAttributes();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (file == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("destinationFilename");
        }
        // Uri.fromFile gives a file-scheme Uri of the file's absolute path.
        Uri fileUri = Uri.fromFile(file);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(fileUri, "Uri.fromFile(destinationFilename)");
        return fileUri;
    }

    /**
     * Saves uri into the external cache dir under fileName and returns its file Uri, or null on
     * any failure. With flatten, the image is flattened onto white and written as JPEG data
     * whatever fileName's extension is. Without flatten, the bytes are copied. maxWidth limits
     * width as in savePhoto.
     */
    public final Uri saveImage(Context context, Uri uri, String fileName, boolean flatten, int maxWidth) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(uri, "uri");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fileName, "fileName");
        // fileName is used unchanged, so a repeated name overwrites the earlier file.
        File file = new File(context.getExternalCacheDir(), fileName);
        try {
            if (flatten) {
                // Same decoder choice as savePhoto but without its fallbacks: a decode failure
                // goes straight to the catch and the method returns null.
                Bitmap bitmap = Build.VERSION.SDK_INT < 28 ? MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri) : ImageDecoder.decodeBitmap(ImageDecoder.createSource(context.getContentResolver(), uri)).copy(Bitmap.Config.ARGB_8888, true);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(bitmap, "bmp");
                // Every image is flattened here, not only PNG: the bitmap is drawn at its own size
                // over a canvas filled with white.
                Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(newBitmap);
                canvas.drawColor(-1);
                Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), rect, null);
                // Scaling runs on the flattened bitmap, and only when it is wider than maxWidth.
                if (maxWidth > 0) {
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(newBitmap, "newBitmap");
                    if (newBitmap.getWidth() > maxWidth) {
                        newBitmap = WeldevikImageUtilWrapper.companion.getShared().scaleBitmap(newBitmap, maxWidth, context);
                    }
                }
                FileOutputStream fileOutputStream = new FileOutputStream(file, false);
                newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
                // Runs after closing so ExifInterface can reopen the finished JPEG; a failure here
                // is printed and the Uri is still returned.
                try {
                    ExifInterface exifInterface = new ExifInterface(file.getPath());
                    exifInterface.setAttribute("Orientation", String.valueOf(1));
                    exifInterface.saveAttributes();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                copyUriToFile(context, uri, file);
                if (maxWidth > 0) {
                    // The helper's return value is not used; the returned Uri names file.
                    WeldevikImageUtilWrapper.scaleImageFile$default(WeldevikImageUtilWrapper.companion.getShared(), file, maxWidth, context, (File) null, 8, (Object) null);
                }
            }
            return Uri.fromFile(file);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes photo as a JPEG at quality into outputDirectory (the external cache dir when null)
     * and returns its file Uri, or null when it cannot be read or written.
     */
    public final Uri processPhoto(Context context, Photo photo, String outputDirectory, int quality) {
        // A null outputDirectory selects the external cache dir; mkdirs creates any missing
        // parents and does nothing when the directory exists.
        File directory = outputDirectory != null ? new File(outputDirectory) : context.getExternalCacheDir();
        directory.mkdirs();
        // The name depends only on the photo id, so a second call for the same photo overwrites
        // the first file.
        File file = new File(directory, "IMG_" + photo.getId() + ".jpg");
        // Both streams are closed when the block ends, including on the early null returns.
        try (InputStream inputStream = context.getContentResolver().openInputStream(photo.getContentUri());
             OutputStream outputStream = new FileOutputStream(file, false)) {
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            // decodeStream yields null for data it cannot decode. quality must lie in 0..100, the
            // range Bitmap.compress accepts.
            if (bitmap == null || !bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)) {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return Uri.fromFile(file);
    }

    /**
     * Counts rows in the external video table (videos) or image table. Only _id is fetched, which
     * keeps the cursor small. A null cursor counts as 0.
     */
    public final int countMedia(Context context, boolean videos) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        Uri uri = videos ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver contentResolver = context.getContentResolver();
        String[] projection = videos ? new String[]{"_id"} : new String[]{"_id"};
        // No selection, arguments or sort order, so the count covers the whole table as the
        // provider returns it.
        Cursor cursor = contentResolver.query(uri, projection, (String) null, (String[]) null, (String) null);
        if (cursor != null) {
            int count = cursor.getCount();
            // The cursor is closed once the count is read; nothing else is taken from it.
            cursor.close();
            return count;
        }
        return 0;
    }

    // Groups the rows of a media cursor by bucket (folder) name.
    final class FolderMediaReader extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function3 {
        /**
         * The caller's map; this reader only adds to it, so invoking it on the image cursor and
         * then the video cursor merges both into one set of folder lists.
         */
        final HashMap $result;

        FolderMediaReader(HashMap photosByFolder) {
            super(3);
            this.$result = photosByFolder;
        }

        /**
         * Untyped Function3 entry: casts its arguments and forwards to the typed invoke; a
         * non-Boolean third argument makes the cast throw.
         */
        @Override
        public Object invoke(Object uri, Object cursor, Object videos) {
            invoke((Uri) uri, (Cursor) cursor, ((Boolean) videos).booleanValue());
            return kotlin.Unit.INSTANCE;
        }

        /**
         * Appends every image or video row of cursor to $result under its bucket name; a null
         * bucket name goes under "0". videos marks a video cursor. Each list keeps cursor order.
         */
        public final void invoke(Uri uri, Cursor cursor, boolean videos) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(uri, "uri");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(cursor, "cursor");
            // Column lookups run once before the loop and outside the per-row try, so a missing
            // column aborts the whole call rather than one row.
            int idColumn = cursor.getColumnIndexOrThrow("_id");
            int dataColumn = cursor.getColumnIndexOrThrow("_data");
            int mimeColumn = cursor.getColumnIndexOrThrow("mime_type");
            int bucketColumn = cursor.getColumnIndexOrThrow("bucket_display_name");
            // Video and orientation indexes are only looked up for the cursor kind that has them;
            // the other kind gets 0.
            int videoDataColumn = videos ? cursor.getColumnIndexOrThrow("_data") : 0;
            int durationColumn = videos ? cursor.getColumnIndexOrThrow("duration") : 0;
            int orientationColumn = !videos ? cursor.getColumnIndexOrThrow("orientation") : 0;
            // Starts from the cursor's current position; a freshly queried cursor begins before
            // the first row, so every row is visited.
            while (cursor.moveToNext()) {
                // A failure in one row, such as a null path failing the not-null check, is printed
                // and that row is skipped; the loop continues.
                try {
                    String absolutePath = cursor.getString(dataColumn);
                    String mime = cursor.getString(mimeColumn);
                    String bucket = cursor.getString(bucketColumn);
                    // Rows with no bucket name share the key "0".
                    if (bucket == null) {
                        bucket = "0";
                    }
                    Object companion = Photo.Companion;
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(absolutePath, "absolutePath");
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(mime, "mime");
                    Photo photo = new Photo(absolutePath, mime);
                    photo.setId(cursor.getString(idColumn));
                    // Above API 28 each Photo gets a content Uri built from the table Uri and its
                    // id. At 28 and below it gets none, and loadPhoto then loads from paths.
                    if (Build.VERSION.SDK_INT > 28) {
                        photo.setUri(Uri.withAppendedPath(uri, photo.getId()));
                    }
                    boolean isImage = photo.isImage();
                    boolean isVideo = photo.isVideo();
                    // Videos get the _data path again as dataPath, and a duration built by
                    // formatDurationMs from the duration column's milliseconds.
                    if (isVideo) {
                        photo.setDataPath(cursor.getString(videoDataColumn));
                        photo.setDuration(ImagePickerUtil.formatDuration(ImagePickerUtil.this, cursor.getLong(durationColumn)));
                    }
                    // Orientation is read in its own try, so a bad value leaves the Photo's
                    // default orientation but the row is still kept.
                    try {
                        if (isImage) {
                            photo.setOrientation(cursor.getInt(orientationColumn));
                        }
                    } catch (Exception unused) {
                    }
                    // Rows Photo counts as neither image nor video are logged and dropped. Others
                    // are appended to their bucket's list, which is created on first use.
                    if (isVideo || isImage) {
                        if (this.$result.containsKey(bucket)) {
                            ArrayList photos = (ArrayList) this.$result.get(bucket);
                            if (photos != null) {
                                photos.add(photo);
                            }
                        } else {
                            this.$result.put(bucket, kotlin.collections.CollectionsKt.arrayListOf(new Photo[]{photo}));
                        }
                    } else {
                        Log.w("ImagePicker", "File not supported " + photo.getMimeType());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Maps bucket name to items. HashMap gives no folder order. Images are read first, then videos
     * when withVideos is set, so within a shared folder every image precedes every video, each
     * group newest first by datetaken. Both projections must hold every column FolderMediaReader
     * looks up, or the lookup throws.
     */
    public final HashMap<String, ArrayList<Photo>> loadMediaByFolder(Context context, boolean withVideos) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        HashMap photosByFolder = new HashMap();
        FolderMediaReader folderMediaReader = new FolderMediaReader(photosByFolder);
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // datetaken is requested only for the DESC sort; the reader does not read it.
        Cursor imageCursor = context.getContentResolver().query(uri, new String[]{"_data", "mime_type", "bucket_display_name", "datetaken", "_id", "orientation"}, (String) null, (String[]) null, "datetaken DESC");
        if (imageCursor != null) {
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(uri, "uri");
            folderMediaReader.invoke(uri, imageCursor, false);
            imageCursor.close();
        }
        if (withVideos) {
            Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            Cursor videoCursor = context.getContentResolver().query(videoUri, new String[]{"_data", "mime_type", "bucket_display_name", "datetaken", "_id", "_data", "duration"}, (String) null, (String[]) null, "datetaken DESC");
            if (videoCursor != null) {
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(videoUri, "uriVideo");
                folderMediaReader.invoke(videoUri, videoCursor, true);
                videoCursor.close();
            }
        }
        return photosByFolder;
    }

    // Groups the rows of a media cursor by the formatted day they were taken.
    final class DatedMediaReader extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function3 {
        /**
         * Shared with the caller: days are added in first-seen order, which the caller replaces by
         * sorting.
         */
        final LinkedHashMap $result;
        /**
         * Formats each row's day into its key; the caller later parses the same keys back with
         * this format to sort them.
         */
        final DateFormat $simpleDateFormat;

        DatedMediaReader(LinkedHashMap photosByDay, DateFormat dateFormat) {
            super(3);
            this.$result = photosByDay;
            this.$simpleDateFormat = dateFormat;
        }

        /**
         * Untyped entry; casts and forwards to the typed invoke, as in FolderMediaReader.
         */
        @Override
        public Object invoke(Object uri, Object cursor, Object videos) {
            invoke((Uri) uri, (Cursor) cursor, ((Boolean) videos).booleanValue());
            return kotlin.Unit.INSTANCE;
        }

        /**
         * Appends every image or video row of cursor to $result under the key of the day it was
         * taken, in cursor order. Unlike FolderMediaReader it ignores bucket names, so one day's
         * list mixes folders.
         */
        public final void invoke(Uri uri, Cursor cursor, boolean videos) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(uri, "uri");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(cursor, "cursor");
            int idColumn = cursor.getColumnIndexOrThrow("_id");
            int dataColumn = cursor.getColumnIndexOrThrow("_data");
            int mimeColumn = cursor.getColumnIndexOrThrow("mime_type");
            int dateTakenColumn = cursor.getColumnIndexOrThrow("datetaken");
            int dateAddedColumn = cursor.getColumnIndexOrThrow("date_added");
            // date_modified is looked up though not read below, so a cursor without it still fails
            // here.
            int dateModifiedColumn = cursor.getColumnIndexOrThrow("date_modified");
            int videoDataColumn = videos ? cursor.getColumnIndexOrThrow("_data") : 0;
            int durationColumn = videos ? cursor.getColumnIndexOrThrow("duration") : 0;
            int orientationColumn = !videos ? cursor.getColumnIndexOrThrow("orientation") : 0;
            while (cursor.moveToNext()) {
                try {
                    String absolutePath = cursor.getString(dataColumn);
                    String mime = cursor.getString(mimeColumn);
                    Object companion = Photo.Companion;
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(absolutePath, "absolutePath");
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(mime, "mime");
                    Photo photo = new Photo(absolutePath, mime);
                    photo.setId(cursor.getString(idColumn));
                    if (Build.VERSION.SDK_INT > 28) {
                        photo.setUri(Uri.withAppendedPath(uri, photo.getId()));
                    }
                    long time = cursor.getLong(dateTakenColumn);
                    long dateTaken = cursor.getLong(dateTakenColumn);
                    // A datetaken of 0 counts as missing, and date_added replaces it. A 10-digit
                    // date_added is read as seconds: 1234567890 becomes 1234567890000 ms, while a
                    // 13-digit value is kept as milliseconds. When both are 0, time stays 0, so
                    // the row is grouped under the epoch's day in the device's time zone.
                    if (dateTaken == 0) {
                        time = cursor.getLong(dateAddedColumn);
                        // date_added may be stored in seconds
                        if (String.valueOf(cursor.getLong(dateAddedColumn)).length() == 10) {
                            time *= 1000;
                        }
                    } else {
                        time = dateTaken;
                    }
                    // Calendar.getInstance uses the default time zone and locale, so day
                    // boundaries follow the device's settings.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(time);
                    calendar.set(11, 0);
                    calendar.set(12, 0);
                    calendar.set(13, 0);
                    calendar.set(14, 0);
                    DateFormat dateFormat = this.$simpleDateFormat;
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(calendar, "calendar");
                    // Two rows share a list exactly when dateFormat renders their days as the same
                    // string.
                    String dayKey = dateFormat.format(calendar.getTime());
                    boolean isImage = photo.isImage();
                    boolean isVideo = photo.isVideo();
                    if (isVideo) {
                        photo.setDataPath(cursor.getString(videoDataColumn));
                        photo.setDuration(ImagePickerUtil.formatDuration(ImagePickerUtil.this, cursor.getLong(durationColumn)));
                    }
                    try {
                        if (isImage) {
                            photo.setOrientation(cursor.getInt(orientationColumn));
                        }
                    } catch (Exception unused) {
                    }
                    // Same add-or-log step as FolderMediaReader, keyed by day instead of folder.
                    if (isVideo || isImage) {
                        if (this.$result.containsKey(dayKey)) {
                            ArrayList photos = (ArrayList) this.$result.get(dayKey);
                            if (photos != null) {
                                photos.add(photo);
                            }
                        } else {
                            this.$result.put(dayKey, kotlin.collections.CollectionsKt.arrayListOf(new Photo[]{photo}));
                        }
                    } else {
                        Log.w("ImagePicker", "File not supported " + photo.getMimeType());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Groups images, and also videos when withVideos is set, by the day they were taken, newest
     * day first. Within a day every image precedes every video, each group in the cursor's
     * datetaken DESC order.
     */
    public final LinkedHashMap<String, ArrayList<Photo>> loadDatedMediaByFolder(Context context, boolean withVideos) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        LinkedHashMap photosByDay = new LinkedHashMap();
        // The same format builds the keys and, through sortByDate, parses them back to order them.
        DateFormat dateFormat = getDateFormat(context);
        DatedMediaReader datedMediaReader = new DatedMediaReader(photosByDay, dateFormat);
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // The reader looks up date_added and date_modified, so both must be in this projection and
        // in the video one.
        Cursor imageCursor = context.getContentResolver().query(uri, new String[]{"_data", "mime_type", "bucket_display_name", "datetaken", "date_added", "date_modified", "_id", "orientation"}, (String) null, (String[]) null, "datetaken DESC");
        if (imageCursor != null) {
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(uri, "uri");
            datedMediaReader.invoke(uri, imageCursor, false);
            imageCursor.close();
        }
        if (withVideos) {
            Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            Cursor videoCursor = context.getContentResolver().query(videoUri, new String[]{"_data", "mime_type", "bucket_display_name", "datetaken", "date_added", "date_modified", "_id", "_data", "duration"}, (String) null, (String[]) null, "datetaken DESC");
            if (videoCursor != null) {
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(videoUri, "uriVideo");
                datedMediaReader.invoke(videoUri, videoCursor, true);
                videoCursor.close();
            }
        }
        // An empty map is returned as is; otherwise a new sorted LinkedHashMap replaces the
        // first-seen order.
        return photosByDay.isEmpty() ^ true ? sortByDate(photosByDay, dateFormat) : photosByDay;
    }

    /**
     * Groups rows of the video table by bucket name, newest first by datetaken within each folder,
     * reading the cursor directly instead of through a reader object.
     */
    public final HashMap<String, ArrayList<Photo>> loadVideosByFolder(Context context) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        HashMap photosByFolder = new HashMap();
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data", "mime_type", "bucket_display_name", "datetaken", "_id", "_data", "duration"}, (String) null, (String[]) null, "datetaken DESC");
        if (cursor != null) {
            // Lookups run before the loop and outside the row try, so a missing column throws out
            // of this method.
            int videoDataColumn = cursor.getColumnIndexOrThrow("_data");
            int durationColumn = cursor.getColumnIndexOrThrow("duration");
            int idColumn = cursor.getColumnIndexOrThrow("_id");
            int dataColumn = cursor.getColumnIndexOrThrow("_data");
            int mimeColumn = cursor.getColumnIndexOrThrow("mime_type");
            int bucketColumn = cursor.getColumnIndexOrThrow("bucket_display_name");
            while (cursor.moveToNext()) {
                try {
                    String absolutePath = cursor.getString(dataColumn);
                    String mime = cursor.getString(mimeColumn);
                    String bucket = cursor.getString(bucketColumn);
                    if (bucket == null) {
                        bucket = "0";
                    }
                    Object companion = Photo.Companion;
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(absolutePath, "absolutePath");
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(mime, "mime");
                    Photo photo = new Photo(absolutePath, mime);
                    photo.setId(cursor.getString(idColumn));
                    if (Build.VERSION.SDK_INT > 28) {
                        photo.setUri(Uri.withAppendedPath(uri, photo.getId()));
                    }
                    // Unlike FolderMediaReader, a row that Photo does not count as video is logged
                    // but still added to its folder, with no dataPath or duration.
                    if (photo.isVideo()) {
                        photo.setDataPath(cursor.getString(videoDataColumn));
                        photo.setDuration(formatDurationMs(cursor.getLong(durationColumn)));
                    } else {
                        Log.w("ImagePicker", "File not supported " + photo.getMimeType());
                    }
                    // Adds to the folder's list, creating it on first use; folder order in the
                    // HashMap is unspecified.
                    if (photosByFolder.containsKey(bucket)) {
                        ArrayList photos = (ArrayList) photosByFolder.get(bucket);
                        if (photos != null) {
                            photos.add(photo);
                        }
                    } else {
                        photosByFolder.put(bucket, kotlin.collections.CollectionsKt.arrayListOf(new Photo[]{photo}));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            cursor.close();
        }
        return photosByFolder;
    }

    /**
     * Groups rows of the video table by the day taken, newest day first, with the same date
     * fallback and sorting as loadDatedMediaByFolder.
     */
    public final LinkedHashMap<String, ArrayList<Photo>> loadDatedVideosByFolder(Context context) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        LinkedHashMap photosByDay = new LinkedHashMap();
        DateFormat dateFormat = getDateFormat(context);
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // date_modified is absent here and is not looked up below.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data", "mime_type", "bucket_display_name", "datetaken", "date_added", "_id", "_data", "duration"}, (String) null, (String[]) null, "datetaken DESC");
        if (cursor != null) {
            int videoDataColumn = cursor.getColumnIndexOrThrow("_data");
            int durationColumn = cursor.getColumnIndexOrThrow("duration");
            int idColumn = cursor.getColumnIndexOrThrow("_id");
            int dataColumn = cursor.getColumnIndexOrThrow("_data");
            int mimeColumn = cursor.getColumnIndexOrThrow("mime_type");
            int dateTakenColumn = cursor.getColumnIndexOrThrow("datetaken");
            int dateAddedColumn = cursor.getColumnIndexOrThrow("date_added");
            while (cursor.moveToNext()) {
                try {
                    String absolutePath = cursor.getString(dataColumn);
                    String mime = cursor.getString(mimeColumn);
                    Object companion = Photo.Companion;
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(absolutePath, "absolutePath");
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(mime, "mime");
                    Photo photo = new Photo(absolutePath, mime);
                    photo.setId(cursor.getString(idColumn));
                    if (Build.VERSION.SDK_INT > 28) {
                        photo.setUri(Uri.withAppendedPath(uri, photo.getId()));
                    }
                    long time = cursor.getLong(dateTakenColumn);
                    long dateTaken = cursor.getLong(dateTakenColumn);
                    // A datetaken of 0 falls back to date_added, as in DatedMediaReader.
                    if (dateTaken == 0) {
                        time = cursor.getLong(dateAddedColumn);
                        // date_added may be stored in seconds
                        if (String.valueOf(cursor.getLong(dateAddedColumn)).length() == 10) {
                            time *= 1000;
                        }
                    } else {
                        time = dateTaken;
                    }
                    // The day key depends on the device's default time zone, as in
                    // DatedMediaReader.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(time);
                    calendar.set(11, 0);
                    calendar.set(12, 0);
                    calendar.set(13, 0);
                    calendar.set(14, 0);
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(calendar, "calendar");
                    String dayKey = dateFormat.format(calendar.getTime());
                    // A non-video row is logged but, as in loadVideosByFolder, still grouped.
                    if (photo.isVideo()) {
                        photo.setDataPath(cursor.getString(videoDataColumn));
                        photo.setDuration(formatDurationMs(cursor.getLong(durationColumn)));
                    } else {
                        Log.w("ImagePicker", "File not supported " + photo.getMimeType());
                    }
                    if (photosByDay.containsKey(dayKey)) {
                        ArrayList photos = (ArrayList) photosByDay.get(dayKey);
                        if (photos != null) {
                            photos.add(photo);
                        }
                    } else {
                        photosByDay.put(dayKey, kotlin.collections.CollectionsKt.arrayListOf(new Photo[]{photo}));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            cursor.close();
        }
        // The map is returned unsorted only when it is empty.
        return photosByDay.isEmpty() ^ true ? sortByDate(photosByDay, dateFormat) : photosByDay;
    }

    /**
     * Starts progressDrawable in colorTheme's colour and passes it into the request options. When
     * documentFile is null, nothing is requested and the view keeps its content. videoId is the
     * MediaStore id that ThumbnailLoadListener falls back to.
     */
    public final void loadUri(Context context, Uri uri, ImageView imageView, String videoId, ColorTheme colorTheme) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(uri, "path");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(imageView, "view");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(colorTheme, "colorTheme");
        // fromSingleUri wraps uri; its document Uri is what Glide loads.
        androidx.documentfile.provider.DocumentFile documentFile = androidx.documentfile.provider.DocumentFile.fromSingleUri(context, uri);
        if (documentFile != null) {
            androidx.swiperefreshlayout.widget.CircularProgressDrawable progressDrawable = new androidx.swiperefreshlayout.widget.CircularProgressDrawable(context);
            progressDrawable.setStrokeWidth(5.0f);
            progressDrawable.setCenterRadius(30.0f);
            progressDrawable.setColorSchemeColors(colorTheme.getColor());
            progressDrawable.start();
            // timeout(10000) is passed to Glide in milliseconds. A request that fails, by timeout
            // or otherwise, reaches ThumbnailLoadListener, which clears the view and, given a
            // videoId, fetches the MediaStore thumbnail instead.
            RequestBuilder request = ((RequestBuilder) Glide.with(context).load(documentFile.getUri()).timeout(10000)).listener(new ThumbnailLoadListener(this, context, colorTheme, imageView, videoId));
            com.bumptech.glide.request.BaseRequestOptions options = new com.bumptech.glide.request.RequestOptions();
            options.placeholder(progressDrawable);
            request.apply(options).into(imageView);
        }
    }

    /**
     * Chooses the loading path for photo. Videos at API 28 or below load from dataPath, and later
     * videos from their content Uri. Images load from their content Uri when set, else from the
     * absolute path. A video missing the field its API level needs throws NullPointerException.
     * The photo id is passed as videoId even for images.
     */
    public final void loadPhoto(Context context, Photo photo, ImageView imageView, ColorTheme colorTheme) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(photo, "photo");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(imageView, "view");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(colorTheme, "colorTheme");
        if (photo.isVideo()) {
            if (Build.VERSION.SDK_INT <= 28) {
                String dataPath = photo.getDataPath();
                if (dataPath != null) {
                    loadImage(context, dataPath, imageView, colorTheme);
                    return;
                } else {
                    kotlin.jvm.internal.Intrinsics.throwNpe();
                    throw null;
                }
            } else {
                Uri uri = photo.getUri();
                if (uri != null) {
                    loadUri(context, uri, imageView, photo.getId(), colorTheme);
                } else {
                    kotlin.jvm.internal.Intrinsics.throwNpe();
                    throw null;
                }
            }
        } else {
            Uri uri = photo.getUri();
            if (uri != null) {
                loadUri(context, uri, imageView, photo.getId(), colorTheme);
            } else {
                loadImage(context, photo.getAbsolutePath(), imageView, colorTheme);
            }
        }
    }

    /**
     * Bit 1<<n of mask marks parameter n as omitted, counting context as 0. Bit 8 sets maxWidth
     * to 0, which disables scaling. The last parameter is not read.
     */
    public static Uri savePhotoWithDefaults(ImagePickerUtil imagePickerUtil, Context context, Photo photo, String fileName, int maxWidth, int mask, Object unused) {
        if ((mask & 8) != 0) {
            maxWidth = 0;
        }
        return imagePickerUtil.savePhoto(context, photo, fileName, maxWidth);
    }

    /**
     * Bits 4, 8 and 16 default fileName to "imgtoedit.png", flatten to false and maxWidth to 0.
     */
    public static Uri saveImageWithDefaults(ImagePickerUtil imagePickerUtil, Context context, Uri uri, String fileName, boolean flatten, int maxWidth, int mask, Object unused) {
        // Example: mask 20 (4 + 16) defaults fileName and maxWidth but keeps the passed flatten.
        if ((mask & 4) != 0) {
            fileName = "imgtoedit.png";
        }
        if ((mask & 8) != 0) {
            flatten = false;
        }
        if ((mask & 16) != 0) {
            maxWidth = 0;
        }
        return imagePickerUtil.saveImage(context, uri, fileName, flatten, maxWidth);
    }

    /** saveImage with all its defaults: "imgtoedit.png", bytes copied, no scaling. */
    public final Uri saveImage(Context context, Uri uri) {
        // 28 = 4 + 8 + 16 sets all three default bits, so the null fileName is replaced before
        // saveImage sees it.
        return saveImageWithDefaults(this, context, uri, null, false, 0, 28, null);
    }

    /** saveImage under fileName, bytes copied, no scaling. */
    public final Uri saveImage(Context context, Uri uri, String fileName) {
        // 24 = 8 + 16: flatten and maxWidth take defaults, while bit 4 is clear, so the given
        // fileName is kept.
        return saveImageWithDefaults(this, context, uri, fileName, false, 0, 24, null);
    }

    /**
     * loadPhoto with the dark spinner. With crop the picture fills view (Glide crops it to the
     * view's centre-crop scale type), else it fits whole inside.
     */
    public final void showPhoto(Context context, Photo photo, ImageView imageView, boolean crop) {
        imageView.setScaleType(crop ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
        loadPhoto(context, photo, imageView, ColorTheme.DARK);
    }

    /**
     * Instances come from InstanceHolder, which calls the marker constructor below.
     */
    private ImagePickerUtil() {
    }

    /**
     * Delegates to the private constructor; InstanceHolder uses it to build the shared instance.
     */
    public ImagePickerUtil(kotlin.jvm.internal.DefaultConstructorMarker defaultConstructorMarker) {
        this();
    }
}
