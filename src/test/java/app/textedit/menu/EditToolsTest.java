/*
 * Tests each editor tool in EditScreenActivity under Robolectric with native graphics, so bitmaps
 * hold real pixels. Each test writes a picture file, launches the editor from a bare activity,
 * taps one tool, then prints through the StandInPrinter from CollageTest and decodes the JPEG that
 * printer received. Checks count pixels by colour range rather than comparing exact images.
 * printerInRange runs before every test and sets `app`, which editor() needs for its files
 * directory; printed() needs the printer connected there.
 */
package app.textedit.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;

import com.elsadex.instaxbod.ui.EditScreenActivity;
import com.elsadex.instaxminiLink.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import app.combination.CollageTest;
import app.lut.WeldevikLutFilter;
import app.share.ShareLinks;
import standin.StandInPrinter;
import standin.StandInPrinterInRange;

/** The editor's tools, each applied to a simple print and seen in the JPEG the stand-in printer receives. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditToolsTest {
    /**
     * Supplies the home-screen setup and the printer object; printed() reads the printer from it,
     * so printerInRange must have run first.
     */
    private final CollageTest home = new CollageTest();
    private Application app;

    /**
     * Runs before each test: home screen with a printer and a picture, then the in-range printer
     * is connected so each test's print reaches it.
     */
    @Before
    public void printerInRange() throws Exception {
        home.homeWithPrinterAndAPicture();
        app = RuntimeEnvironment.getApplication();
        StandInPrinterInRange.connect(app);
    }

    /** The editor on a white picture with a blue frame, as the picker opens it. */
    private EditScreenActivity editor() throws Exception {
        // Blue 1200x1600 picture with a white rectangle from (150,150) to (1050,1450), leaving a
        // 150-pixel blue frame on every side; the crop test looks for that frame at a corner.
        Bitmap picture = Bitmap.createBitmap(1200, 1600, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        Paint white = new Paint();
        white.setColor(Color.WHITE);
        new Canvas(picture).drawRect(150, 150, 1050, 1450, white);
        // The same file name is used on every call, so each test overwrites the previous picture.
        File file = new File(app.getFilesDir(), "imgtoedit.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A bare activity plays the picker; launchSimplePrint starts the editor from it and
        // CollageTest.next builds the activity it started.
        Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
        EditScreenActivity.launchSimplePrint(picker, Uri.fromFile(file).toString());
        EditScreenActivity editor = CollageTest.next(picker, EditScreenActivity.class);
        // The user works on the picture once the card shows it.
        CollageTest.waitFor(() -> ((com.yalantis.ucrop.view.UCropView) editor.findViewById(R.id.ucrop)).getCropImageView().getViewBitmap() != null);
        // A further second of main-looper time lets work posted after the bitmap appears finish
        // before a tool is tapped.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return editor;
    }

    /**
     * Prints one copy, requires exactly one print on the printer, and decodes the last received
     * bytes into a Bitmap.
     */
    private Bitmap printed(EditScreenActivity editor) throws Exception {
        StandInPrinter printer = home.printer();
        CollageTest.print(editor, printer, 1);
        assertEquals(1, printer.getPrintCount());
        return BitmapFactory.decodeByteArray(printer.getLastImage(), 0, printer.getLastImage().length);
    }

    /**
     * Tests every second column of every second row, a quarter of the pixels, so the thresholds in
     * the tests are in sampled pixels: a 600x800 image gives 300x400 = 120000 samples, and an
     * empty image gives 0.
     */
    private static int count(Bitmap image, java.util.function.IntPredicate colour) {
        int n = 0;
        for (int y = 0; y < image.getHeight(); y += 2) {
            for (int x = 0; x < image.getWidth(); x += 2) {
                if (colour.test(image.getPixel(x, y))) n++;
            }
        }
        return n;
    }

    /**
     * All three channels must be under 90: black text passes, while the blue frame (blue 255) and
     * the white centre fail.
     */
    private static boolean dark(int c) {
        return Color.red(c) < 90 && Color.green(c) < 90 && Color.blue(c) < 90;
    }

    /**
     * Red over 200, green over 170 and blue under 90: white fails on blue, and the blue frame
     * fails on red.
     */
    private static boolean yellow(int c) {
        return Color.red(c) > 200 && Color.green(c) > 170 && Color.blue(c) < 90;
    }

    /**
     * Tapping the text tool places text; more than 20 sampled dark pixels stand for its letters,
     * and no sampled pixel may fall in the low-red, mid-green, high-blue range checked second.
     */
    @Test
    public void addedTextIsPrinted() throws Exception {
        EditScreenActivity editor = editor();
        editor.findViewById(R.id.btnEditText).performClick();
        Bitmap received = printed(editor);
        assertTrue("the text's letters are in the print", count(received, EditToolsTest::dark) > 20);
        assertEquals("no selection handles in the print", 0, count(received, c -> Color.red(c) < 60 && Color.green(c) > 100 && Color.green(c) < 170 && Color.blue(c) > 200));
    }

    /** The dark pixels' bounding box: {width, height}. */
    private static int[] darkBox(Bitmap image) {
        // The box starts inverted (left at the width, right at 0) so the first dark pixel sets
        // both edges; with no dark pixel the result is negative, {-width, -height}. Unlike
        // count(), every pixel is scanned.
        int left = image.getWidth(), top = image.getHeight(), right = 0, bottom = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if (dark(image.getPixel(x, y))) {
                    left = Math.min(left, x); right = Math.max(right, x); top = Math.min(top, y); bottom = Math.max(bottom, y);
                }
            }
        }
        return new int[] {right - left, bottom - top};
    }

    /**
     * After the size/rotation panel, a quarter turn and confirm, the menu must be hidden and the
     * text's dark box at least twice as tall as wide: a 300x40 line turned becomes 40x300, and 300
     * > 80.
     */
    @Test
    public void theTextMenuTurnsTheTextUpright() throws Exception {
        EditScreenActivity editor = editor();
        editor.findViewById(R.id.btnEditText).performClick();
        // The text menu opens with the text: its size/rotation panel, then a quarter turn.
        for (int id : new int[] {R.id.btnTextEditScaleRotate, R.id.btnRotateText90, R.id.btnTextEditConfirm}) {
            // Idling 500 ms after each tap keeps the next tap outside the menu's 200 ms window, so
            // none is dropped.
            editor.findViewById(id).performClick();
            // The menu takes one tap in 200 ms.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertEquals(android.view.View.GONE, editor.findViewById(R.id.textToolMenu).getVisibility());
        int[] box = darkBox(printed(editor));
        assertTrue("the line of text runs down the print: " + box[0] + "x" + box[1], box[1] > 2 * box[0]);
    }

    /**
     * Placing a sticker and tapping the quarter-turn button must leave the current icon's rotation
     * at 75 on the 0..100 bar.
     */
    @Test
    public void theStickerPanelTurnsThePlacedSticker() throws Exception {
        EditScreenActivity editor = editor();
        editor.findViewById(R.id.btnEditSticker).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        editor.findViewById(R.id.btnRotateSticker90).performClick();
        // The rotation bar runs 0..100 with 50 upright: 75 is a quarter turn.
        assertEquals(75, editor.getStickerEditor().getCurrentIcon().getRotation());
    }

    /**
     * Launches the editor through launchWeldevikAir on a blank 600x800 still with a share URL and
     * the app's QR colour in the settings. Tapping the QR frame opens the QR menu, and picking the
     * third colour must change both the settings passed to the launch and the QR bitmap shown.
     */
    @Test
    public void theQrColourStripRecoloursTheQrCode() throws Exception {
        printing.PrintSettings settings = new printing.PrintSettings();
        settings.setShareUrl("https://share.global.example/abc");
        settings.setQrColor(ShareLinks.instance.getQrColor(app));
        File still = new File(app.getFilesDir(), "frame.png");
        try (FileOutputStream out = new FileOutputStream(still)) {
            Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity preview = Robolectric.buildActivity(Activity.class).setup().get();
        EditScreenActivity.launchWeldevikAir(preview, Uri.fromFile(still).toString(), "Movie print", settings, false, null, 0, 0,
                new java.util.ArrayList<>(), new java.util.ArrayList<>());
        EditScreenActivity editor = CollageTest.next(preview, EditScreenActivity.class);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        android.view.View qr = editor.findViewById(R.id.qrCodeFrameLayout);
        // DOWN then UP at (5,5), both at time 0, make a tap inside the QR frame.
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            qr.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, 5, 5, 0));
        }
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(android.view.View.VISIBLE, editor.findViewById(R.id.qrToolMenu).getVisibility());
        androidx.recyclerview.widget.RecyclerView strip = editor.findViewById(R.id.qrEditRecycleView);
        // Adapter position 2 is the third colour, matched below with qr_color_3.
        strip.findViewHolderForAdapterPosition(2).itemView.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int third = androidx.core.content.ContextCompat.getColor(app, R.color.qr_color_3);
        assertEquals(third, settings.getQrColor());
        // The cast expects the QR image view to hold a BitmapDrawable. A pixel counts when its
        // three channel differences sum under 24: off by 7 in each channel gives 21 and is
        // counted.
        Bitmap shown = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) editor.findViewById(R.id.imgQrCode)).getDrawable()).getBitmap();
        // The QR code's bitmap holds 16-bit colours: near the third colour.
        assertTrue("the QR code shows the third colour", count(shown, c -> Math.abs(Color.red(c) - Color.red(third)) + Math.abs(Color.green(c) - Color.green(third)) + Math.abs(Color.blue(c) - Color.blue(third)) < 24) > 50);
    }

    /**
     * The sticker tool places a sticker on tapping; more than 50 sampled yellow pixels must print
     * and none dark, since the picture itself is only blue and white.
     */
    @Test
    public void aPlacedStickerIsPrinted() throws Exception {
        EditScreenActivity editor = editor();
        editor.findViewById(R.id.btnEditSticker).performClick();
        Bitmap received = printed(editor);
        assertTrue("the yellow sticker is in the print", count(received, EditToolsTest::yellow) > 50);
        assertEquals(0, count(received, EditToolsTest::dark));
    }

    @Test
    public void theCropLeavesTheFrameOut() throws Exception {
        EditScreenActivity editor = editor();
        // Tapping crop, then two seconds of looper time, lets the crop apply before printing.
        editor.findViewById(R.id.btnEditCrop).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Bitmap received = printed(editor);
        // At (10,10) the uncropped print would show the frame, with red near 0; requiring red and
        // blue over 200 means white is there instead.
        int corner = received.getPixel(10, 10);
        assertTrue("the blue frame is cropped away", Color.blue(corner) > 200 && Color.red(corner) > 200);
    }

    /**
     * Feeds the editor the two files the AR camera leaves: a white 600x800 still and a PNG with a
     * 60-pixel black diagonal (the default Paint colour) from top-left to bottom-right. The
     * strokes file's URI goes in launchWeldevikAir's sixth argument.
     */
    @Test
    public void theArCamerasDrawingIsPrintedOverItsStill() throws Exception {
        // The AR camera saves its still and, beside it, a picture of the strokes drawn on the preview.
        Bitmap still = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        still.eraseColor(Color.WHITE);
        Bitmap strokes = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        Paint pen = new Paint();
        pen.setStrokeWidth(60);
        new Canvas(strokes).drawLine(0, 0, 600, 800, pen);
        // Both files go to the external cache directory under fixed names, overwritten on each
        // run.
        File stillFile = new File(app.getExternalCacheDir(), "weldevikAirCameraImage.jpg");
        File strokesFile = new File(app.getExternalCacheDir(), "weldevikAirEffectsAppliedImage.png");
        try (FileOutputStream out = new FileOutputStream(stillFile); FileOutputStream drawn = new FileOutputStream(strokesFile)) {
            still.compress(Bitmap.CompressFormat.JPEG, 95, out);
            strokes.compress(Bitmap.CompressFormat.PNG, 100, drawn);
        }
        Activity camera = Robolectric.buildActivity(Activity.class).setup().get();
        EditScreenActivity.launchWeldevikAir(camera, Uri.fromFile(stillFile).toString(), "AR camera", null, false,
                Uri.fromFile(strokesFile).toString(), 0, 0, new java.util.ArrayList<>(), new java.util.ArrayList<>());
        EditScreenActivity editor = CollageTest.next(camera, EditScreenActivity.class);
        CollageTest.waitFor(() -> ((com.yalantis.ucrop.view.UCropView) editor.findViewById(R.id.ucrop)).getCropImageView().getViewBitmap() != null);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Bitmap received = printed(editor);
        assertTrue("the stroke is in the print", count(received, EditToolsTest::dark) > 50);
        // The top-right corner is far from the diagonal, so only the still should show there: red
        // and green over 200.
        int corner = received.getPixel(received.getWidth() - 10, 10);
        assertTrue("off the stroke the still shows", Color.red(corner) > 200 && Color.green(corner) > 200);
    }

    /**
     * With the 3D LUT turned on and a key set, the licence check refuses, so no LUT loads and the
     * print must keep the picture's white centre: every channel over 230 at the midpoint, which
     * lies inside the white rectangle.
     */
    @Test
    public void aRichPrintThatTheLutLicenceRefusesGoesOutNatural() throws Exception {
        // "Rich" chosen in the settings' print mode; the LUT SDK's key is checked by its (refusing) licence service.
        com.elsadex.instaxbod.WeldevikApplication.Companion.getPreferences().setThreeDLutEnabled(true);
        WeldevikLutFilter.Companion.getInstance().setApiKey("key");
        Bitmap received = printed(editor());
        assertTrue("the LUT is not loaded", !WeldevikLutFilter.Companion.getInstance().isLoaded());
        int centre = received.getPixel(received.getWidth() / 2, received.getHeight() / 2);
        assertTrue("the picture's white, untouched", Color.red(centre) > 230 && Color.green(centre) > 230 && Color.blue(centre) > 230);
    }
}
