/*
 * Drives the stamp maker under Robolectric: from the method select screen, through picking a
 * drawing, editing the stamp and saving it to the icon table, to composing it into the editor and
 * printing it. stampFromPickedDrawing is the common start. It builds each screen from the intent
 * the previous one started and feeds the picker's answer back with receiveResult instead of
 * running the picker. Test pictures are drawn in code, so pixel checks know what lies where. idle
 * and SystemClock.sleep move Robolectric's clock, so timed work and the spacing between clicks
 * happen without real waiting.
 */
package jp.co.elsadex.zenvavel.linkIntegration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Date;

import app.history.dao.PrintDao;
import app.history.entity.IconEntity;
import com.elsadex.instaxbod.WeldevikApplication;
import com.elsadex.instaxbod.ui.EditScreenActivity;
import com.elsadex.instaxbod.zenvavel.ui.MyCollectionActivity;
import com.elsadex.instaxbod.zenvavel.ui.ZenvavelMethodSelectActivity;
import com.elsadex.instaxminiLink.R;
import com.elsadex.instaxbod.ui.EditScreenTest;
import jp.co.elsadex.zenvavel.linkIntegration.imagepicker.ImageSelectActivity;
import jp.co.elsadex.zenvavel.views.CropView;
import standin.StandInPrinter;
import standin.StandInPrinterInRange;
import utils.NavigationAction;

/**
 * The stamp maker from "crop a new drawing": a picture of a drawing becomes a stamp, is edited,
 * kept in the collection (30 at most) and sent to the editor to print.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StampMakerTest {
    /**
     * Set before each test; drawingPhoto reads it, which is why insertDrawing sets it through
     * withApp.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Puts the tutorial-shown preference back to false before each test.
        WeldevikApplication.preferences.setTutorialShown(false);
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by millis and runs every task that falls due, so delays
        // and animations finish without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A photo of a drawing: a thick dark-blue stroke across cream paper, with dust specks. */
    private File drawingPhoto() throws Exception {
        // A 600 x 800 cream page. The 24-pixel dark-blue line across y = 400 covers rows 388 to
        // 412, so the middle of the photo is ink, and the 3-pixel grey point at (200, 300) is the
        // dust speck.
        Bitmap photo = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(235, 230, 210));
        Canvas canvas = new Canvas(photo);
        Paint pen = new Paint();
        pen.setColor(Color.rgb(20, 30, 120));
        pen.setStrokeWidth(24);
        canvas.drawLine(0, 400, 600, 400, pen);
        pen.setStrokeWidth(3);
        pen.setColor(Color.GRAY);
        canvas.drawPoint(200, 300, pen);
        // Every call writes the same file, overwriting the last one.
        File file = new File(app.getCacheDir(), "drawing.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * A photo of a drawing made for the run, put in the phone's media library (album "Drawings"),
     * as the start command's sketch-print walk picks it.
     */
    public static android.net.Uri insertDrawing(Application app) throws Exception {
        // drawingPhoto is an instance method that reads app, so a throwaway instance is given the
        // caller's app first.
        File file = new StampMakerTest().withApp(app).drawingPhoto();
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("mime_type", "image/png");
        values.put("bucket_display_name", "Drawings");
        values.put("datetaken", System.currentTimeMillis());
        return app.getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Stamps already kept in the collection (the start command's -Dstamps=N), put in through the
     * app's own DAO as a save does: each a small disc on a clear ground, in a PNG of its own.
     */
    public static void insertStamps(Application app, int count) throws Exception {
        // Goes through the app's own database object, so the rows are the ones the collection
        // screen reads.
        PrintDao dao = WeldevikApplication.Companion.getDatabaseObject().printHistoryDao();
        File dir = new File(app.getFilesDir(), "stamps");
        dir.mkdirs();
        for (int i = 0; i < count; i++) {
            Bitmap icon = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
            Paint pen = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The hue steps by 12 degrees: stamp 0 is at 0, stamp 10 at 120 and stamp 29 at 348,
            // so up to 30 stamps all get different colours.
            pen.setColor(Color.HSVToColor(new float[] {i * 12f, 0.8f, 0.8f}));
            // A disc of radius 70 in the middle of 200 x 200 leaves the corners transparent.
            new Canvas(icon).drawCircle(100, 100, 70, pen);
            File file = new File(dir, "ICON_" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                icon.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Each row points to its own PNG, which is written before the row is inserted.
            dao.insertIcon(new IconEntity(0, file.getPath(), new Date(), false));
        }
    }

    private StampMakerTest withApp(Application app) {
        this.app = app;
        return this;
    }

    /** Home's sketch print, "crop a new drawing", then the picked photo of the drawing made into a stamp. */
    private LinkIntegrationActivity stampFromPickedDrawing() throws Exception {
        // Clicking the crop option on the method select screen starts the maker; its intent is
        // taken from the shadow and used to build the maker, as the system would.
        ZenvavelMethodSelectActivity select = Robolectric.buildActivity(ZenvavelMethodSelectActivity.class).setup().get();
        select.findViewById(R.id.layout_font_crop).performClick();
        Intent maker = shadowOf(select).getNextStartedActivity();
        // visible() attaches and lays out the window, so views have sizes for the pixel checks.
        LinkIntegrationActivity activity = Robolectric.buildActivity(LinkIntegrationActivity.class, maker).setup().visible().get();
        idle(100);

        click(activity, R.id.btnPickImage);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        // The picker is only checked by class name and never run; its answer is delivered just
        // below.
        assertEquals("jp.co.elsadex.zenvavel.linkIntegration.imagepicker.ImageSelectActivity", picker.getComponent().getClassName());
        // What the picker answers once the picture is picked and its frame confirmed.
        String path = drawingPhoto().getAbsolutePath();
        // imagepath is a file URI string while edited_image_path is a bare path.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("imagepath", "file://" + path).putExtra("edited_image_path", path));
        idle(100);
        // Under Robolectric this sleep moves the clock on 1.1 s, spacing the confirm from the
        // previous click the same way click does.
        SystemClock.sleep(1100);
        activity.findViewById(R.id.btnConfirm).performClick();
        // Half a second of looper time before the caller reads the stamp view.
        idle(500);
        return activity;
    }

    @Test
    public void thePickedDrawingsCopyIsReturnedWhenThePickerIsRecreatedDuringTheCrop() throws Exception {
        ZenvavelMethodSelectActivity select = Robolectric.buildActivity(ZenvavelMethodSelectActivity.class).setup().get();
        select.findViewById(R.id.layout_font_crop).performClick();
        LinkIntegrationActivity maker = Robolectric.buildActivity(LinkIntegrationActivity.class, shadowOf(select).getNextStartedActivity()).setup().get();
        idle(100);
        click(maker, R.id.btnPickImage);
        // This time the real picker is built from the maker's intent, so its own result handling
        // is what gets tested.
        org.robolectric.android.controller.ActivityController<ImageSelectActivity> picker =
                Robolectric.buildActivity(ImageSelectActivity.class, shadowOf(maker).getNextStartedActivity()).setup();
        String path = drawingPhoto().getAbsolutePath();
        jp.co.elsadex.imagepickerlibrary.model.Photo photo = new jp.co.elsadex.imagepickerlibrary.model.Photo(path, "image/png");
        // A Uri it can be read through, as the picker gives each photo it lists.
        photo.setUri(android.net.Uri.fromFile(new File(path)));
        // Selecting the photo starts the crop screen, whose image_uri must hold a value rather
        // than the text null.
        picker.get().onPhotoSelected(photo);
        Intent crop = shadowOf(picker.get()).getNextStartedActivity();
        org.junit.Assert.assertNotEquals("null", crop.getStringExtra("image_uri"));

        // The phone is turned while the crop screen is open, then the frame is confirmed.
        picker.recreate();
        // The crop result goes to the recreated instance, so the URI it handed out before the turn
        // must survive recreation to come back as imagepath.
        shadowOf(picker.get()).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("edited_image_path", path));
        assertEquals(crop.getStringExtra("image_uri"), shadowOf(picker.get()).getResultIntent().getStringExtra("imagepath"));
    }

    /** What the stamp view shows, drawn on a clear bitmap. */
    private static Bitmap shown(View view) {
        // The view must be laid out, since a zero width or height makes createBitmap throw. Areas
        // the view leaves undrawn stay transparent, which is how a clear ground shows up.
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        return drawn;
    }

    private static void click(LinkIntegrationActivity activity, int id) {
        // Moves the clock 1.1 s before every click, so successive clicks are more than a second
        // apart, then gives 300 ms to the work the click starts.
        SystemClock.sleep(1100);
        activity.findViewById(id).performClick();
        idle(300);
    }

    @Test
    public void aPickedDrawingBecomesAStampWithAClearBackground() throws Exception {
        LinkIntegrationActivity activity = stampFromPickedDrawing();
        View stamp = activity.findViewById(R.id.stampEditview);
        assertEquals(View.VISIBLE, stamp.getVisibility());
        // The crop frame gives view coordinates for the drawing: its centre lies on the ink line
        // and its corner on paper.
        Rect frame = ((CropView) activity.findViewById(R.id.cropViewStill)).getCropRect();
        Bitmap shown = shown(stamp);

        int line = shown.getPixel(frame.centerX(), frame.centerY());
        assertEquals("the line is kept", 255, Color.alpha(line));
        // The ink is (20, 30, 120), so blue leads red by 100 where the check asks for more than
        // 40.
        assertTrue("in its blue", Color.blue(line) > Color.red(line) + 40);
        // Four pixels in from the frame's corner is paper, which must have become transparent.
        assertEquals("the paper is clear", 0, Color.alpha(shown.getPixel(frame.left + 4, frame.top + 4)));
    }

    @Test
    public void theToolsColourEraseDenoiseAndMoveTheStamp() throws Exception {
        LinkIntegrationActivity activity = stampFromPickedDrawing();
        View stamp = activity.findViewById(R.id.stampEditview);
        Rect frame = ((CropView) activity.findViewById(R.id.cropViewStill)).getCropRect();
        int x = frame.centerX();
        int y = frame.centerY();

        // The colour the stamp view shows where there is no stamp, checked after the move.
        int paper = app.getColor(R.color.colorDefault);
        click(activity, R.id.menuColor);
        RecyclerView colors = activity.findViewById(R.id.color_list);
        colors.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle(100);
        // Entry 1 of colors_array; the part after the colon is the colour the stamp should take
        // on.
        int chosen = Color.parseColor(app.getResources().getStringArray(R.array.colors_array)[1].split(":")[1]);
        assertEquals("recoloured", chosen, shown(stamp).getPixel(x, y));

        click(activity, R.id.menuDenoise);
        SeekBar level = activity.findViewById(R.id.seekBar);
        level.setProgress(100);
        // setProgress calls only onProgressChanged, so the release is sent by hand for the level
        // to take effect.
        shadowOf(level).getOnSeekBarChangeListener().onStopTrackingTouch(level);
        idle(100);
        // Even at full strength, denoising keeps the thick line and its colour.
        assertEquals(chosen, shown(stamp).getPixel(x, y));

        click(activity, R.id.menuErase);
        int eraseBackground = app.getColor(R.color.colorErase);
        // The eraser sits 70 dp above the finger.
        float below = y + 70 * activity.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        stamp.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, below, 0));
        // One draw on a throwaway bitmap while the finger is down, as a frame would be drawn
        // between touch and lift on a screen.
        stamp.draw(new Canvas(Bitmap.createBitmap(stamp.getWidth(), stamp.getHeight(), Bitmap.Config.ARGB_8888)));
        stamp.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, below, 0));
        idle(100);
        // An erased spot shows colorErase, not transparency.
        assertEquals("erased", eraseBackground, shown(stamp).getPixel(x, y));
        assertTrue(activity.findViewById(R.id.btnUndo).isEnabled());

        click(activity, R.id.btnUndo);
        assertEquals("the erase undone", chosen, shown(stamp).getPixel(x, y));

        click(activity, R.id.menuTransform);
        // In transform mode, a drag 100 pixels straight down from the centre.
        stamp.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        stamp.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y + 100, 0));
        stamp.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y + 100, 0));
        idle(100);
        Bitmap moved = shown(stamp);
        assertEquals("moved down", chosen, moved.getPixel(x, y + 100));
        // The old spot now shows the colour of an empty area.
        assertEquals(paper, moved.getPixel(x, y));
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void theEraserSits70dpAboveTheFingerAtDensityOneAndAHalf() throws Exception {
        LinkIntegrationActivity activity = stampFromPickedDrawing();
        View stamp = activity.findViewById(R.id.stampEditview);
        Rect frame = ((CropView) activity.findViewById(R.id.cropViewStill)).getCropRect();
        int x = frame.centerX();
        int y = frame.centerY();

        click(activity, R.id.menuErase);
        // hdpi means a density of 1.5, so the offset is written out as 105 px instead of being
        // taken from the metrics; this checks that the view converts dp itself.
        float below = y + 70 * 1.5f;
        long t = SystemClock.uptimeMillis();
        stamp.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, below, 0));
        stamp.draw(new Canvas(Bitmap.createBitmap(stamp.getWidth(), stamp.getHeight(), Bitmap.Config.ARGB_8888)));
        stamp.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, below, 0));
        idle(100);
        assertEquals(app.getColor(R.color.colorErase), shown(stamp).getPixel(x, y));
    }

    @Test
    public void aSavedStampIsSeenInTheCollection() throws Exception {
        PrintDao dao = WeldevikApplication.Companion.getDatabaseObject().printHistoryDao();
        LinkIntegrationActivity activity = stampFromPickedDrawing();
        click(activity, R.id.btnSaveIcon);

        assertEquals(1, dao.countIcons());
        Bitmap icon = BitmapFactory.decodeFile(dao.getIcons().get(0).getIconPath());
        // A transparent corner at (2, 2) and an opaque centre show that the saved PNG keeps the
        // clear ground around the ink.
        assertEquals(0, Color.alpha(icon.getPixel(2, 2)));
        assertEquals(255, Color.alpha(icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2)));

        Intent open = new Intent(app, MyCollectionActivity.class).putExtra("deleteNavigation", NavigationAction.DEFAULT);
        MyCollectionActivity collection = Robolectric.buildActivity(MyCollectionActivity.class, open).setup().visible().get();
        idle(300);
        RecyclerView icons = collection.findViewById(R.id.iconsRecycler);
        // The collection lists exactly the one saved stamp.
        assertEquals(1, icons.getAdapter().getItemCount());
    }

    @Test
    public void theCollectionsMenuClosesOnASecondTapOfItsButton() throws Exception {
        Intent open = new Intent(app, MyCollectionActivity.class).putExtra("deleteNavigation", NavigationAction.DEFAULT);
        MyCollectionActivity collection = Robolectric.buildActivity(MyCollectionActivity.class, open).setup().visible().get();
        idle(300);
        collection.findViewById(R.id.menuToggleButton).performClick();
        // A second of looper time lets the menu animation end before visibility is read.
        idle(1000);
        assertEquals(View.VISIBLE, collection.findViewById(R.id.submenuOverlay).getVisibility());

        collection.findViewById(R.id.menuToggleButton).performClick();
        idle(1000);
        // Closing leaves both the overlay and the submenu INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, collection.findViewById(R.id.submenuOverlay).getVisibility());
        assertEquals(View.INVISIBLE, collection.findViewById(R.id.submenuLayout).getVisibility());
    }

    @Test
    public void the31stStampAsksToDeleteOne() throws Exception {
        PrintDao dao = WeldevikApplication.Companion.getDatabaseObject().printHistoryDao();
        // 29 rows whose files are never written, since only the count matters here, so the first
        // save reaches the limit of 30.
        for (int i = 0; i < 29; i++) dao.insertIcon(new IconEntity(0, new File(app.getCacheDir(), i + ".png").getPath(), new Date(), false));
        LinkIntegrationActivity activity = stampFromPickedDrawing();
        click(activity, R.id.btnSaveIcon);
        assertEquals(30, dao.countIcons());

        // A save at the limit opens the limit dialog and adds no row.
        click(activity, R.id.btnSaveIcon);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(com.elsadex.instaxbod.ui.EditScreenTest.texts(dialog.getWindow().getDecorView())
                .contains(app.getString(R.string.fgMaxIconReached)));
        assertEquals(30, dao.countIcons());

        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // The positive button opens the collection by its action, in DELETE mode.
        Intent collection = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.elsadex.instaxbod.action.MY_COLLECTION", collection.getAction());
        assertEquals(NavigationAction.DELETE, collection.getSerializableExtra("deleteNavigation"));
    }

    @Test
    public void thePictureToPutAStampOnKeepsItsPlaceUnderTheFrame() throws Exception {
        // A red picture of the print's shape, framed in the crop screen the picker opens (btnPickImageAuto).
        Bitmap picture = Bitmap.createBitmap(900, 1200, Bitmap.Config.ARGB_8888);
        // 900 x 1200 is 3:4.
        picture.eraseColor(Color.RED);
        File file = new File(app.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent crop = jp.co.elsadex.zenvavel.linkIntegration.imagepicker.EditImageActivityZenvavel.Companion
                .createIntent(app, android.net.Uri.fromFile(file), true, false);
        Activity screen = Robolectric.buildActivity(jp.co.elsadex.zenvavel.linkIntegration.imagepicker.EditImageActivityZenvavel.class, crop)
                .setup().visible().get();
        // Real sleeps between idles give work off the main thread time to post back: about a
        // second of real time and 2.5 s of looper time in all.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            idle(50);
        }
        screen.findViewById(R.id.confirmButton).performClick();
        // Waits until the screen finishes, for at most 500 rounds.
        for (int i = 0; i < 500 && !screen.isFinishing(); i++) {
            Thread.sleep(10);
            idle(20);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Bitmap framed = BitmapFactory.decodeFile(shadowOf(screen).getResultIntent().getStringExtra("edited_image_path"));
        // The 9:16 picture the stamp maker shows, its 3:4 frame a tenth of the height down, as the maker's print takes it.
        assertEquals(16 / 9f, framed.getHeight() / (float) framed.getWidth(), 0.01f);
        // For width W the height is 16W/9. A 3:4 frame across the full width is 4W/3 high, which
        // is 75% of that height, so starting at 10% it ends at 85%. Rows at 8% lie above it and
        // are clear, while rows at 12% and 80% lie inside it and are red.
        int x = framed.getWidth() / 2;
        assertEquals("above the frame", 0, Color.alpha(framed.getPixel(x, framed.getHeight() * 8 / 100)));
        assertEquals("the picture from the frame's top", Color.RED, framed.getPixel(x, framed.getHeight() * 12 / 100));
        assertEquals(Color.RED, framed.getPixel(x, framed.getHeight() * 80 / 100));
    }

    @Test
    public void aStampSentToTheEditorIsPrinted() throws Exception {
        // The printer is bonded and connected before the flow starts, so the editor can print to
        // it.
        StandInPrinter printer = StandInPrinterInRange.bond(app);
        StandInPrinterInRange.connect(app);
        LinkIntegrationActivity activity = stampFromPickedDrawing();
        // The picture to put the stamp on: picked (the picker hands back its 9:16 frame).
        click(activity, R.id.btnPickImageAuto);
        // The picker is not run; its result is fed back as in stampFromPickedDrawing.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        // 450 x 800 is already 9:16, the shape the picker hands back.
        Bitmap scene = Bitmap.createBitmap(450, 800, Bitmap.Config.ARGB_8888);
        scene.eraseColor(Color.rgb(120, 200, 250));
        File file = new File(app.getCacheDir(), "scene.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            scene.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("imagepath", "file://" + file).putExtra("edited_image_path", file.getPath()));
        idle(100);
        click(activity, R.id.btnCompose);

        // Compose starts the editor, which is then built from that intent.
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertNotNull(edit);
        EditScreenActivity editor = Robolectric.buildActivity(EditScreenActivity.class, edit).setup().get();
        // The editor opens titled for a sketch print.
        assertEquals("Sketch print", ((TextView) editor.findViewById(R.id.toolbarTitle)).getText().toString());
        // EditScreenTest.print drives printing in the editor against the bonded printer and must
        // return a result.
        assertNotNull(EditScreenTest.print(editor, printer));
    }
}
