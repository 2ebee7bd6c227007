/*
 * Drives the print-history screens under Robolectric the way a user reaches them from home, and
 * checks the DAO's rules for which rows are listed and how a version-one database migrates. The
 * static helpers are shared with SaveToGalleryTest and are meant to be chained: print writes a
 * real PNG and inserts its row, openHistory taps home's history button and builds the started
 * screen, and openNewest taps the grid's first thumbnail and builds the preview. Since the main
 * looper is paused and some work runs on other threads, every step that waits on the app goes
 * through idle or idleUntil.
 */
package com.elsadex.instaxbod.ui.printhistory;

import app.combination.CollageTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elsadex.instaxbod.WeldevikApplication;
import com.elsadex.instaxbod.db.AppDatabase;
import com.elsadex.instaxbod.ui.MainActivity;
import com.elsadex.instaxminiLink.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.history.entity.PrintHistory;
import app.history.entity.PrintHistoryEntitiesModel;
import app.image.ErrorCode;
import app.image.Region2;
import app.image.VideoStatus;

/** The print-history jobs, from home as a user opens them, and the rules of the history rows. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class PrintHistoryTest {
   /**
    * Set in setUp before each test; used for the files dir, the database path and string lookups.
    */
   private Application app;

   @Before
   public void setUp() throws Exception {
      app = RuntimeEnvironment.getApplication();
      // This machine has no internet: the app sees no active network.
      Shadows.shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
      // GET_PERMISSIONS fills requestedPermissions from the manifest, so every permission the app
      // asks for is granted and no flow stops at a permission prompt.
      String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
      Shadows.shadowOf(app).grantPermissions(asked);
   }

   /**
    * Moves the paused main looper's clock forward by millis and runs every task due by then; later
    * delayed posts stay queued.
    */
   public static void idle(long millis) {
      Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
   }

   /**
    * At most 100 rounds of 20 ms real sleep, which lets other threads progress, plus 50 ms of
    * looper time: about 2 s real and 5 s looper time in all, after which the assertTrue fails the
    * test if the condition never held.
    */
   public static void idleUntil(BooleanSupplier done) throws InterruptedException {
      for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
         Thread.sleep(20);
         idle(50);
      }
      assertTrue(done.getAsBoolean());
   }

   @SuppressWarnings("unchecked")
   public static <T extends Activity> T open(Intent intent) throws Exception {
      // The intent must be explicit, since getComponent is dereferenced; a T that does not match
      // the named class fails with ClassCastException at the caller's assignment.
      Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
      // setup runs create, start and resume, and visible attaches the window, so views can be
      // clicked and laid out.
      return Robolectric.buildActivity(type, intent).setup().visible().get();
   }

   /**
    * Rows inserted here go through the database object the application's companion holds.
    */
   private static AppDatabase db() {
      return WeldevikApplication.Companion.getDatabaseObject();
   }

   /** The row a finished print leaves (EditScreenActivity.savePrintHistory): the sent picture, kept as a file. */
   static File print(String name, int type) throws Exception {
      // A real 60x90 PNG, so the row points at a file that exists and decodes; the delete and
      // gallery tests then watch this file.
      File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name + ".png");
      try (FileOutputStream out = new FileOutputStream(file)) {
         Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      // type is a VideoStatus code: tests pass NONE for photos, WELDEVIK_AIR_VIDEO for video
      // prints, DOWNLOADED, or a bare 1.
      db().printHistoryDao().insertPrint(new PrintHistory(0, file.getPath(), new Date(), type, Region2.OTHER.getId()));
      return file;
   }

   /** Home's history entry, the guidance already confirmed. */
   static PrintHistoryActivity openHistory() throws Exception {
      // Without this flag the button opens the guidance screen instead, as
      // guidanceComesOnFirstOpenThenHistory shows.
      WeldevikApplication.Companion.getPreferences().setPrintHistoryGuidanceCompleted(true);
      MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
      // Home ignores taps in its first second, so looper time must pass before the click.
      idle(1000);
      home.findViewById(R.id.btnPrintHistory).performClick();
      PrintHistoryActivity history = open(Shadows.shadowOf(home).getNextStartedActivity());
      RecyclerView grid = history.findViewById(R.id.recyclerView);
      // setup alone does not set the adapter, so the helper waits for it rather than return a
      // screen whose grid is still empty.
      idleUntil(() -> grid.getAdapter() != null);
      return history;
   }

   /** Taps the newest of the grid's ROWS thumbnails and opens its preview. */
   static PrintHistoryAirPreviewActivity openNewest(PrintHistoryActivity history, int rows) throws Exception {
      RecyclerView grid = history.findViewById(R.id.recyclerView);
      // Clicking before the child has its listener does nothing, so both the row count and the
      // listener are awaited; child 0 holds the newest print.
      idleUntil(() -> grid.getChildCount() == rows && grid.getChildAt(0).hasOnClickListeners());
      grid.getChildAt(0).performClick();
      // peek leaves the intent queued, so getNext below still returns it.
      idleUntil(() -> Shadows.shadowOf(history).peekNextStartedActivity() != null);
      return open(Shadows.shadowOf(history).getNextStartedActivity());
   }

   /**
    * The guidance flag is not set here, so the first tap opens the guidance; on page 1 the test
    * expects OK to be enabled, and OK starts the history and finishes the guidance.
    */
   @Test
   public void guidanceComesOnFirstOpenThenHistory() throws Exception {
      MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
      idle(1000);
      home.findViewById(R.id.btnPrintHistory).performClick();
      PrintHistoryGuidanceActivity guidance = open(Shadows.shadowOf(home).getNextStartedActivity());

      ((ViewPager) guidance.findViewById(R.id.viewPager)).setCurrentItem(1);
      idle(100);
      View proceed = guidance.findViewById(R.id.btnOkPrintHistoryGuidance);
      assertTrue(proceed.isEnabled());
      proceed.performClick();
      assertEquals(PrintHistoryActivity.class.getName(), Shadows.shadowOf(guidance).getNextStartedActivity().getComponent().getClassName());
      assertTrue(guidance.isFinishing());

      // The second open goes straight to the history.
      idle(1000);
      // This second open skips the guidance, so going through it must have stored the flag that
      // openHistory sets directly.
      home.findViewById(R.id.btnPrintHistory).performClick();
      assertEquals(PrintHistoryActivity.class.getName(), Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
   }

   @Test
   public void historyListsBothPrintsAndDropsRowsWhoseFileIsGone() throws Exception {
      print("first", VideoStatus.NONE.getCode());
      print("second", VideoStatus.NONE.getCode());
      // The row stays while its file is deleted at once, so three rows exist before the history
      // opens.
      assertTrue(print("gone", VideoStatus.NONE.getCode()).delete());

      PrintHistoryActivity history = openHistory();

      assertEquals(2, ((RecyclerView) history.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
      // countPrints is also 2, so opening the history deletes the stale row from the database
      // instead of only hiding it.
      assertEquals(2, db().printHistoryDao().countPrints());
   }

   @Test
   public void deleteFromThePreviewRemovesRowAndFile() throws Exception {
      File kept = print("kept", VideoStatus.NONE.getCode());
      File deleted = print("deleted", VideoStatus.NONE.getCode());
      // Newest first: the second print is the first thumbnail.
      PrintHistoryAirPreviewActivity preview = openNewest(openHistory(), 2);

      // Delete asks first; the positive button of the latest AlertDialog confirms.
      preview.findViewById(R.id.deleteButton).performClick();
      ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      // The row count and the file's removal are awaited separately because either may still be
      // pending after the tap.
      idleUntil(() -> db().printHistoryDao().countPrints() == 1);

      idleUntil(() -> !deleted.exists());
      assertTrue(kept.exists());
      // The surviving row is the other print's, so the delete took the tapped newest row and not
      // just any row.
      assertEquals(kept.getPath(), db().printHistoryDao().getLatestPrint().getImagePath());
   }

   @Test
   public void reprintFromThePreviewPrintsTheSameImageOnTheStandInPrinter() throws Exception {
      // bond makes the printer known to the app and connect links it before any screen opens, so
      // the editor's print finds a connected printer.
      standin.StandInPrinter printer = standin.StandInPrinterInRange.bond(app);
      standin.StandInPrinterInRange.connect(app);
      File printed = new File(app.getFilesDir(), "printed.jpg");
      Bitmap picture = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
      picture.eraseColor(android.graphics.Color.rgb(20, 160, 40));
      try (FileOutputStream out = new FileOutputStream(printed)) {
         picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
      }
      db().printHistoryDao().insertPrint(new PrintHistory(0, printed.getPath(), new Date(), VideoStatus.NONE.getCode(), Region2.OTHER.getId()));
      PrintHistoryAirPreviewActivity preview = openNewest(openHistory(), 1);

      preview.findViewById(R.id.reprintButton).performClick();
      com.elsadex.instaxbod.ui.EditScreenActivity editor = open(Shadows.shadowOf(preview).getNextStartedActivity());
      idle(1000);
      // The editor's print works on the crop view's bitmap, so the tap waits until it is loaded.
      CollageTest.waitFor(() -> ((com.yalantis.ucrop.view.UCropView) editor.findViewById(R.id.ucrop)).getCropImageView().getViewBitmap() != null);
      editor.findViewById(R.id.btnEditPrint).performClick();
      // The printer answers in real time, on its own thread.
      for (int i = 0; i < 1500 && (printer.getPrintCount() == 0 || db().printHistoryDao().countPrints() < 2); i++) {
         Thread.sleep(10);
         idle(50);
      }
      assertEquals(1, printer.getPrintCount());
      // The reprint adds its own history row next to the one it came from.
      assertEquals(2, db().printHistoryDao().countPrints());

      Bitmap received = android.graphics.BitmapFactory.decodeByteArray(printer.getLastImage(), 0, printer.getLastImage().length);
      // Receiving the full 600x800 size means the reprint neither cropped nor scaled the picture.
      assertEquals(600, received.getWidth());
      assertEquals(800, received.getHeight());
      int centre = received.getPixel(300, 400);
      // Bounds rather than exact values leave room for JPEG error; the pixel at (300, 400) is the
      // centre of 600x800.
      assertTrue(android.graphics.Color.green(centre) > 120 && android.graphics.Color.red(centre) < 60);
   }

   @Test
   public void downloadedVideoRowsAreListedAndOnlyTheTransientStateIsLeftOut() throws Exception {
      // Three rows with different status codes; only the listing rules differ between them.
      print("downloaded", VideoStatus.DOWNLOADED.getCode());
      print("air", VideoStatus.WELDEVIK_AIR_VIDEO.getCode());
      print("fresh", 1);

      List<PrintHistoryEntitiesModel> listed = db().printHistoryDao().getPrintHistory();

      // DOWNLOADED and WELDEVIK_AIR_VIDEO rows are listed, and the row with code 1 is the one left
      // out.
      assertEquals(2, listed.size());
      for (PrintHistoryEntitiesModel row : listed) {
         assertFalse(row.getPrintHistory().getImagePath().endsWith("fresh.png"));
      }
      // getPrintHistoryImages keeps only one of the two listed rows, so it filters more narrowly
      // than getPrintHistory.
      assertEquals(1, db().printHistoryDao().getPrintHistoryImages().size());
   }

   @Test
   public void versionOneDatabaseUpgradesThroughTheMigrationsKeepingItsRows() throws Exception {
      // A first-version database in the app's place, before the app first opens its database:
      // PrintHistory with id, image path and print time only.
      File path = app.getDatabasePath("weldevik_bod");
      // Nothing may have opened the database yet in this test, or Room would have created a
      // current-version file here.
      assertFalse(path.exists());
      path.getParentFile().mkdirs();
      SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
      old.execSQL("CREATE TABLE `PrintHistory` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `image_path` TEXT, `printed_at` TEXT)");
      old.execSQL("INSERT INTO PrintHistory (image_path, printed_at) VALUES (?, ?)", new Object[]{"/old/one.jpg", "2020-01-02 03:04:05.000"});
      old.execSQL("INSERT INTO PrintHistory (image_path, printed_at) VALUES (?, ?)", new Object[]{"/old/two.jpg", "2020-02-03 04:05:06.000"});
      // With user version 1 Room runs the migrations from 1 up to the current version when it
      // first opens this file, no later than the query below.
      old.setVersion(1);
      old.close();

      AppDatabase upgraded = db();
      List<PrintHistoryEntitiesModel> rows = upgraded.printHistoryDao().getPrintHistory();

      assertEquals(2, rows.size());
      // Newest first: the second inserted row has the later printed_at.
      assertEquals("/old/two.jpg", rows.get(0).getPrintHistory().getImagePath());
      // The migrations give the old rows the NONE image type and the OTHER region, as rows.get(1)
      // shows.
      assertEquals(VideoStatus.NONE.getCode(), rows.get(0).getPrintHistory().getImageType());
      assertEquals(Region2.OTHER.getId(), rows.get(1).getPrintHistory().getAppRegion());
      assertEquals(6, upgraded.getOpenHelper().getReadableDatabase().getVersion());
      // A migration created the video table with print_id and qr_color columns; it starts empty.
      Cursor video = upgraded.getOpenHelper().getReadableDatabase().query("SELECT print_id, qr_color FROM WeldevikAirVideoEntity");
      assertEquals(0, video.getCount());
      video.close();
   }

   @Test
   public void videoEntryPlaysInItsPreviewWithTheExpiryTheServerAnswered() throws Exception {
      // An uploaded video print: the server answered its expiry date, which the row keeps.
      File frame = print("movie", VideoStatus.WELDEVIK_AIR_VIDEO.getCode());
      // The entity's print id is the history row's id, which ties the video to that thumbnail; the
      // third argument is the expiry string the preview later shows.
      db().iconDao().insertVideo(new app.history.entity.WeldevikAirVideoEntity(0, "uid-up", "2027-03-04T05:06:07Z", "https://share.example/uid-up", true, true, true,
            null, frame.getPath(), frame.getPath(), "77001234", "0104", "white", 0, 0f, 0f, db().printHistoryDao().getLatestPrint().getId(), "print-2"));
      PrintHistoryAirPreviewActivity preview = openNewest(openHistory(), 1);

      preview.findViewById(R.id.playIcon).performClick();
      VideoAirPreviewActivity player = open(Shadows.shadowOf(preview).getNextStartedActivity());

      // The player shows the stored timestamp reduced to year/month/day inside the expiry string
      // resource.
      assertEquals(app.getString(R.string.title_print_history_expiry_date, "2027/03/04"), ((android.widget.TextView) player.findViewById(R.id.expiryDateText)).getText().toString());
   }

   @Test
   public void uploadOfAVideoPrintedInAnotherRegionIsRefused() throws Exception {
      // A video print made while the phone was in the worldwide region, its upload not done yet.
      File frame = print("video", VideoStatus.WELDEVIK_AIR_VIDEO.getCode());
      int photoId = db().printHistoryDao().getLatestPrint().getId();
      // Both later flags are false, matching a video not yet uploaded; the entity's upload state
      // is checked again at the end.
      db().iconDao().insertVideo(new app.history.entity.WeldevikAirVideoEntity(0, "uid-ww", null, "https://share.example/uid-ww", true, false, false,
            null, frame.getPath(), frame.getPath(), "77001234", "0104", "white", 0, 0f, 0f, photoId, "print-1"));
      // Stored before the history opens, so the screens read this printer type and region.
      WeldevikApplication.Companion.getPreferences().setPrinterType(printer.PrinterType.WELDEVIK_MINI_LINK2);
      WeldevikApplication.Companion.getPreferences().setRegion(Region2.CN);
      PrintHistoryActivity history = openHistory();
      RecyclerView grid = history.findViewById(R.id.recyclerView);
      idleUntil(() -> grid.getChildCount() == 1 && grid.getChildAt(0).hasOnClickListeners());

      grid.getChildAt(0).performClick();
      // The tap opens a dialog; its right button is the choice that leads to the upload attempt.
      ShadowDialog.getLatestDialog().findViewById(R.id.btnViewRight).performClick();
      idle(100);

      android.widget.TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
      // The refusal shows the region-mismatch text followed by the ErrorCode in parentheses.
      assertEquals(app.getString(R.string.video_region_not_matching) + "(" + ErrorCode.DATA_REGION_NOT_MATCHED_WITH_APP_REGION.getCode() + ")",
            message.getText().toString());
      // The video is looked up by its uid; it must still be marked not uploaded after the refusal.
      assertFalse(db().iconDao().findById(db().iconDao().findIdByVideoUid("uid-ww")).isVideoUploaded());
   }
}
