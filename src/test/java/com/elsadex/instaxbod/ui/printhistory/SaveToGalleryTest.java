/*
 * Saves a history entry to the gallery through the screens a user taps, and checks the entry that
 * lands in MediaStore. setUp registers MediaLibrary as the provider at MediaStore.AUTHORITY, so
 * the save's inserts reach it, and clears its static rows and saved collections first, since
 * statics outlive a single test. Rows, files and the path to the preview come from
 * PrintHistoryTest's static helpers, so each test builds its entry the same way a finished print
 * does.
 */
package com.elsadex.instaxbod.ui.printhistory;

import static com.elsadex.instaxbod.ui.printhistory.PrintHistoryTest.idle;
import static com.elsadex.instaxbod.ui.printhistory.PrintHistoryTest.idleUntil;
import static com.elsadex.instaxbod.ui.printhistory.PrintHistoryTest.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;


import com.elsadex.instaxbod.WeldevikApplication;
import com.elsadex.instaxminiLink.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import jp.co.elsadex.imagepickerlibrary.v2.PickerTest.MediaLibrary;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;

import app.history.entity.PrintHistory;
import app.image.Region2;
import app.image.VideoStatus;

/** Saving a history picture to the gallery, from home as a user does it. */
@RunWith(RobolectricTestRunner.class)
public class SaveToGalleryTest {

    /**
     * Set in setUp; gives the files dir and string lookups.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        // As in PrintHistoryTest: no active network and every manifest permission granted.
        Shadows.shadowOf(app).grantPermissions(asked);
        MediaLibrary.rows.clear();
        MediaLibrary.saved.clear();
        // Registered after the clear, so each test starts with an empty media library.
        Robolectric.setupContentProvider(MediaLibrary.class, MediaStore.AUTHORITY);
    }

    @Test
    public void savedHistoryPictureLandsInMediaStore() throws Exception {
        // The file's base name becomes the DISPLAY_NAME checked below.
        File picture = new File(app.getFilesDir(), "holiday.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        WeldevikApplication.Companion.getDatabaseObject().printHistoryDao()
                .insertPrint(new PrintHistory(0, picture.getPath(), new Date(), VideoStatus.NONE.getCode(), Region2.OTHER.getId()));
        PrintHistoryAirPreviewActivity preview = PrintHistoryTest.openNewest(PrintHistoryTest.openHistory(), 1);

        preview.findViewById(R.id.saveButton).performClick();
        PrintHistorySaveToGalleryActivity gallery = open(Shadows.shadowOf(preview).getNextStartedActivity());
        // 1.5 s of looper time lets the gallery screen finish loading before its save button is
        // tapped.
        idle(1500);
        gallery.findViewById(R.id.saveButton).performClick();
        // The save may finish after the tap's looper work, so the single saved entry is awaited.
        idleUntil(() -> MediaLibrary.saved.size() == 1);

        // Exactly one entry exists by now, so the first value is the saved picture.
        ContentValues saved = MediaLibrary.saved.values().iterator().next();
        assertEquals("holiday", saved.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertEquals("Pictures/mini Link/", saved.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals("image/png", saved.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        // IS_PENDING false means the entry was left published, not pending.
        assertEquals(Boolean.FALSE, saved.getAsBoolean(MediaStore.MediaColumns.IS_PENDING));
        // The second column of the provider's first row is read as the stored file's path; a
        // non-empty file means the bytes were written.
        assertTrue(new File((String) MediaLibrary.rows.get(0)[1]).length() > 0);
    }

    @Test
    public void savedMovieEntryWithItsVideoLandsInMediaStore() throws Exception {
        File frame = PrintHistoryTest.print("movie", VideoStatus.WELDEVIK_AIR_VIDEO.getCode());
        File video = new File(app.getFilesDir(), "movie.mp4");
        // A short fixed byte array serves as the video file; the test later compares the stored
        // copy with it byte for byte.
        byte[] bytes = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};
        java.nio.file.Files.write(video.toPath(), bytes);
        // The entity points at the video file and the frame and uses the latest history row's id;
        // its last argument, print-3, becomes the saved TITLE.
        WeldevikApplication.Companion.getDatabaseObject().iconDao().insertVideo(new app.history.entity.WeldevikAirVideoEntity(0, "uid-up", null, null, true, true, true,
                null, video.getPath(), frame.getPath(), "77001234", "0104", "white", 0, 0f, 0f,
                WeldevikApplication.Companion.getDatabaseObject().printHistoryDao().getLatestPrint().getId(), "print-3"));
        PrintHistoryAirPreviewActivity preview = PrintHistoryTest.openNewest(PrintHistoryTest.openHistory(), 1);

        preview.findViewById(R.id.saveButton).performClick();
        PrintHistorySaveToGalleryActivity gallery = open(Shadows.shadowOf(preview).getNextStartedActivity());
        idle(1500);
        gallery.findViewById(R.id.saveButton).performClick();
        // Saving a movie entry first shows a dialog; its right button is the choice that goes on
        // with the save.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnViewRight).performClick();
        // The progress dialog, then the completed message (a failure ends with its own, and a code).
        String completed = app.getString(R.string.print_history_download_popup_completed_content);
        // The progress dialog comes first, so the wait lasts until the latest dialog's description
        // is the completed text; an error message never matches it.
        idleUntil(() -> {
            TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.txtDialogDesc);
            return message != null && completed.equals(message.getText().toString());
        });

        ContentValues saved = MediaLibrary.saved.values().iterator().next();
        // The title is the entity's last argument with .mp4 appended.
        assertEquals("print-3.mp4", saved.getAsString(MediaStore.MediaColumns.TITLE));
        assertEquals("Movies/mini Link/", saved.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals("video/mp4", saved.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertEquals(Boolean.FALSE, saved.getAsBoolean(MediaStore.MediaColumns.IS_PENDING));
        // Byte equality shows the video was copied unchanged into the file the provider stored.
        assertArrayEquals(bytes, java.nio.file.Files.readAllBytes(new File((String) MediaLibrary.rows.get(0)[1]).toPath()));
    }
}
