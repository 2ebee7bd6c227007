/*
 * Runs the image picker activity under Robolectric against a media library held in memory, so each
 * test decides exactly which pictures exist. MediaLibrary is registered under the MediaStore
 * authority in setUp. The insert helpers write a real image file and add a row through the content
 * resolver, and the picker reads that row back through query and openFile. openPicker starts the
 * activity and drains the main looper. texts, find, tapRowShowing and findList walk the view tree
 * depth first to read and tap what is on screen, and each test fills the library before calling
 * openPicker.
 */
package jp.co.elsadex.imagepickerlibrary.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.imagepicker.fragments.ImagePickerActivityConfiguration;
import app.imagepicker.fragments.MediaType;

/**
 * The image picker over the phone's media library: albums, then an album's pictures, then the
 * picked picture returned to the caller.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class PickerTest {

    /** The phone's media library for the run: pictures inserted by the test, served as MediaStore serves them. */
    public static final class MediaLibrary extends ContentProvider {
        /**
         * Rows in the order of COLUMNS. A row's id is its list index plus one, and openFile relies
         * on that to find it. The list is static so the provider instance Robolectric creates and
         * the test see the same rows, and setUp clears it before each test.
         */
        public static final List<Object[]> rows = new ArrayList<>();
        /** What the app saved (inserts without a file of their own), by id, with its later updates. */
        public static final java.util.Map<Long, ContentValues> saved = new java.util.LinkedHashMap<>();
        /**
         * Column names a MediaStore query would use; query returns all of them whatever projection
         * is asked for.
         */
        static final String[] COLUMNS = {"_id", "_data", "mime_type", "bucket_display_name", "datetaken",
                "date_added", "date_modified", "orientation", "duration"};

        @Override public boolean onCreate() { return true; }

        /**
         * Ignores projection, selection, args and sort, so rows come back in insertion order. A
         * URI under the video collection yields only rows whose mime type starts with video/, one
         * under the image collection only the other rows, and any other URI an empty cursor. After
         * one image/jpeg insert and one video/mp4 insert, the images query gives the first row and
         * the videos query the second.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(COLUMNS);
            boolean videos = uri.toString().startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString());
            if (videos || uri.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())) {
                for (Object[] row : rows) if (videos == String.valueOf(row[2]).startsWith("video/")) cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new id is the row count after this insert: the first insert gets 1, the second
            // 2. delete removes nothing, so ids and list positions stay in step.
            long id = rows.size() + 1;
            // A picture the app saves (no _data) gets its file here, as MediaStore gives one.
            String data = values.getAsString("_data") != null ? values.getAsString("_data") : new File(getContext().getCacheDir(), "media-" + id).getPath();
            // Only rows without their own _data go into saved, so update can change them later;
            // the map keeps a copy of the inserted values, not the caller's object.
            if (values.getAsString("_data") == null) saved.put(id, new ContentValues(values));
            // A missing datetaken leaves null in the row; the date_added, date_modified,
            // orientation and duration columns are fixed at zero.
            rows.add(new Object[]{id, data, values.getAsString("mime_type"),
                    values.getAsString("bucket_display_name"), values.getAsLong("datetaken"), 0L, 0L, 0, 0L});
            return ContentUris.withAppendedId(uri, id);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Turns the id back into its list position, so id 3 reads index 2.
            Object[] row = rows.get((int) ContentUris.parseId(uri) - 1);
            // Opens the row's _data path in the requested mode, so a read gets the bytes
            // insertPicture or insertVideo wrote.
            return ParcelFileDescriptor.open(new File((String) row[1]), ParcelFileDescriptor.parseMode(mode));
        }

        /**
         * Every URI reports image/jpeg, videos included.
         */
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override
        public int update(Uri uri, ContentValues values, String s, String[] a) {
            // Merges the new values into a saved entry and returns 1, or returns 0 for an id that
            // was never a save. rows itself is not changed, so a later query still shows the
            // values of the insert.
            ContentValues row = saved.get(ContentUris.parseId(uri));
            if (row != null) row.putAll(values);
            return row != null ? 1 : 0;
        }
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Both collections are static and outlive a test, so they are emptied before the provider
        // is registered again.
        MediaLibrary.rows.clear();
        MediaLibrary.saved.clear();
        // Registering under MediaStore's authority makes resolver calls on MediaStore URIs reach
        // MediaLibrary.
        Robolectric.setupContentProvider(MediaLibrary.class, MediaStore.AUTHORITY);
        // Grants the older storage permission and the per-media ones alike, so access is granted
        // whichever the picker checks.
        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_MEDIA_VIDEO);
    }

    /** A picture made for the run, saved as a file and inserted into the media library. */
    public static Uri insertPicture(Application app, String album, String name, int color) throws IOException {
        // Defaults to 64 x 48, the width the pick test later finds in the copy it gets back.
        return insertPicture(app, album, name, color, 64, 48);
    }

    /** A picture of width x height made for the run. */
    public static Uri insertPicture(Application app, String album, String name, int color, int width, int height) throws IOException {
        // Passing the same colour as both bands gives a plain picture.
        return insertPicture(app, album, name, color, color, width, height);
    }

    /** A picture of width x height made for the run: its top third in top, the rest in bottom. */
    public static Uri insertPicture(Application app, String album, String name, int top, int bottom, int width, int height) throws IOException {
        // The file is named after name in the app's files directory, so two pictures given the
        // same name share one file.
        File file = new File(app.getFilesDir(), name + ".jpg");
        // The top band is height / 3 rows, so 16 of the 48 rows at the default size.
        Bitmap bitmap = banded(width, height, top, bottom, height / 3);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG is lossy even at quality 100, so decoded colours can differ slightly from the
            // ones drawn.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ContentValues values = new ContentValues();
        // Because _data is given, the provider treats the row as having its own file and does not
        // record it in saved.
        values.put("_data", file.getAbsolutePath());
        values.put("mime_type", "image/jpeg");
        values.put("bucket_display_name", album);
        values.put("datetaken", System.currentTimeMillis());
        return app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** A picture of width x height: its first topHeight rows in top, the rest in bottom. */
    public static Bitmap banded(int width, int height, int top, int bottom, int topHeight) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Fills the whole bitmap with bottom, then clips the canvas to the first topHeight rows so
        // that drawColor paints only those. With topHeight 0 the bitmap stays all bottom.
        bitmap.eraseColor(bottom);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
        canvas.clipRect(0, 0, width, topHeight);
        canvas.drawColor(top);
        return bitmap;
    }

    /** A video made for the run (its bytes as given), inserted into the media library. */
    public static Uri insertVideo(Application app, String album, String name, byte[] bytes) throws IOException {
        File file = new File(app.getFilesDir(), name + ".mp4");
        // The bytes go to disk unchanged; the provider files the row as a video because of its
        // video/mp4 type.
        java.nio.file.Files.write(file.toPath(), bytes);
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("mime_type", "video/mp4");
        values.put("bucket_display_name", album);
        values.put("datetaken", System.currentTimeMillis());
        return app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    private ImagePickerActivity openPicker() {
        // Pictures only, with fixed title and cancel labels. setup runs the activity to resumed,
        // and idling the main looper then runs the work it posted, so the album list is on screen
        // when this returns.
        ImagePickerActivityConfiguration configuration = new ImagePickerActivityConfiguration();
        configuration.setMediaType(MediaType.IMAGE_ONLY);
        configuration.setTitleLabel("Photos");
        configuration.setCancelLabel("Cancel");
        ActivityController<ImagePickerActivity> controller =
                Robolectric.buildActivity(ImagePickerActivity.class, ImagePickerActivity.Companion.createIntent(app, configuration));
        ImagePickerActivity picker = controller.setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    /**
     * Collects the text of every non-empty TextView, depth first in child order, so the earlier
     * rows of a list come earlier in the result.
     */
    static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) found.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return found;
    }

    /** Taps the row that shows text, as a finger on it would: the row handles the tap. */
    public static void tapRowShowing(View root, String text) {
        View view = find(root, text);
        assertNotNull("a row shows " + text, view);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        // Idles the main looper so the screen the tap leads to is built before the caller looks at
        // it.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view showing this text, searched depth first. */
    public static View find(View view, String text) {
        // contentEquals compares characters, so styled text still matches its plain string.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View hit = find(((ViewGroup) view).getChildAt(i), text);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    private static View firstImageRow(ImagePickerActivity picker) {
        androidx.recyclerview.widget.RecyclerView list = findList(picker.getWindow().getDecorView());
        assertNotNull(list);
        // Child 0 is the first row laid out, or null when the list has no rows.
        return list.getChildAt(0);
    }

    private static androidx.recyclerview.widget.RecyclerView findList(View view) {
        // isShown is false when this view or any ancestor is not visible, so a list hidden under
        // the current screen is skipped.
        if (view instanceof androidx.recyclerview.widget.RecyclerView && view.isShown()) return (androidx.recyclerview.widget.RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                androidx.recyclerview.widget.RecyclerView hit = findList(((ViewGroup) view).getChildAt(i));
                if (hit != null) return hit;
            }
        }
        return null;
    }

    @Test
    public void pickingAPictureFromItsAlbumReturnsIt() throws Exception {
        insertPicture(app, "Holiday", "beach", Color.rgb(30, 120, 200));
        ImagePickerActivity picker = openPicker();
        View root = picker.getWindow().getDecorView();
        assertTrue(texts(root).contains("Holiday"));

        // Opening the album puts its name in the title bar.
        tapRowShowing(root, "Holiday");
        assertEquals("Holiday", ((TextView) picker.findViewById(imagepicker.R.id.txtTitle)).getText().toString());
        View row = firstImageRow(picker);
        assertNotNull("the album shows its picture", row);
        row.performClick();

        ShadowActivity shadow = Shadows.shadowOf(picker);
        // Picking a picture finishes the picker at once with RESULT_OK.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        // A pick without raw output or no-processing hands back a copy of the picture, not its own location.
        Uri copy = Uri.parse(result.getStringExtra(ImagePickerActivity.Companion.getImagePathKey()));
        assertEquals("file", copy.getScheme());
        // The copy decodes at the inserted width of 64 pixels, so it holds the whole picture.
        assertEquals(64, android.graphics.BitmapFactory.decodeFile(copy.getPath()).getWidth());
        assertEquals("image/jpeg", result.getStringExtra(ImagePickerActivity.Companion.getMimeTypeKey()));
    }

    @Test
    public void albumsAreListedLargestFirst() throws Exception {
        // Large gets two pictures and Small one, so Large must come first in the depth-first order
        // of texts.
        insertPicture(app, "Small", "one", Color.RED);
        insertPicture(app, "Large", "two", Color.GREEN);
        insertPicture(app, "Large", "three", Color.BLUE);
        List<String> shown = texts(openPicker().getWindow().getDecorView());
        assertTrue(shown.indexOf("Large") >= 0 && shown.indexOf("Large") < shown.indexOf("Small"));
    }

    @Test
    public void anEmptyLibraryListsNoAlbum() {
        List<String> shown = texts(openPicker().getWindow().getDecorView());
        // No text on screen may equal the albums heading; the list of all texts is the failure
        // message.
        assertTrue(shown.toString(), shown.stream().noneMatch(t -> t.equals(app.getString(com.elsadex.instaxminiLink.R.string.image_picker_albums))));
    }
}
