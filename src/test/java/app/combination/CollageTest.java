/*
 * Runs collage print end to end under Robolectric: from the layout selection screen through the
 * picker to the editor, with a picture in PickerTest's media library and a StandInPrinter bonded
 * and, where a test needs it, connected through StandInPrinterInRange. The public static helpers
 * drive the looper and the screens, and print also takes its StandInPrinter as an argument. next()
 * builds the screen from the intent the previous screen started, so each step relies on the one
 * before having started it. Tests check that the picture is cut into two halves, that one tap
 * prints both, that a deleted file opens no editor, and that a separate layout opens an empty
 * editor with no loading dialog left.
 */
package app.combination;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elsadex.instaxbod.WeldevikApplication;
import com.elsadex.instaxbod.ui.EditScreenActivity;
import com.elsadex.instaxbod.ui.MainActivity;
import com.elsadex.instaxbod.ui.collageprint.LayoutSelectionActivity;
import com.elsadex.instaxbod.ui.imagepicker.ImageAndVideoSelectActivity;
import com.elsadex.instaxbod.ui.settings.BtConnectionActivity;
import com.elsadex.instaxminiLink.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import app.image.MediaSaver;
import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.co.elsadex.imagepickerlibrary.v2.PickerTest;
import standin.StandInPrinter;
import standin.StandInPrinterInRange;
import app.bluetooth.device.BluetoothConnection;
import app.bluetooth.device.DeviceConnector;
import app.bluetooth.device.ErrorCode;
import app.bluetooth.device.ModelCallback;
import app.bluetooth.device.PrinterModel;
import app.bluetooth.device.ResultCode;
import app.bluetooth.device.ScanListener;
import app.bluetooth.device.WeldevikPrinter;
import android.bluetooth.BluetoothDevice;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import weldevik.model.CounterSet;
import weldevik.enums.ErrorDetail;

/** Collage print: layout, picture, the two halves printed one after the other. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class CollageTest {
    private Application app;
    private StandInPrinter printer;

    public StandInPrinter printer() {
        return printer;
    }

    @Before
    public void homeWithPrinterAndAPicture() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Bonded but not connected; tests that print connect it themselves.
        printer = StandInPrinterInRange.bond(app);
        Shadows.shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.BLUETOOTH_ADVERTISE",
                "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_EXTERNAL_STORAGE");
        Shadows.shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // These companion values are static and outlive a test, so they are set here before each
        // test.
        WeldevikApplication.Companion.setPowerOffEnabled(false);
        WeldevikApplication.Companion.setBluetoothManager(null);
        WeldevikApplication.Companion.setAnalytics(null);
        // The library's rows are cleared before the provider is registered for MediaStore's
        // authority, then one picture is added to the Holiday album under the name beach.
        PickerTest.MediaLibrary.rows.clear();
        Robolectric.setupContentProvider(PickerTest.MediaLibrary.class, MediaStore.AUTHORITY);
        PickerTest.insertPicture(app, "Holiday", "beach", Color.rgb(30, 120, 200));
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 1500 rounds of 100 ms looper time and 20 ms sleep: 150 s of looper time and at
        // least 30 s of real time.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue("waited for the condition", condition.getAsBoolean());
    }


    public static Button findButton(View view, String text) {
        // Depth-first over the view tree: returns the first Button whose text equals the given
        // text, or null.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button hit = findButton(((ViewGroup) view).getChildAt(i), text);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        // Takes the started intent off the shadow's list, so a later call sees the next one.
        Intent started = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull(expected.getSimpleName() + " is started", started);
        assertEquals(expected.getName(), started.getComponent().getClassName());
        T screen = Robolectric.buildActivity(expected, started).setup().get();
        // Runs tasks the new screen posted during setup.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** Home, then the picker a home entry opens, the picture of the run picked: the editor it starts. */
    public static EditScreenActivity pickInto(ImageAndVideoSelectActivity picker) throws Exception {
        // Opens the Holiday album, then clicks the first grid cell, the one picture inserted.
        PickerTest.tapRowShowing(picker.getWindow().getDecorView(), "Holiday");
        RecyclerView grid = picker.findViewById(imagepicker.R.id.fragmentContainer).findViewById(imagepicker.R.id.recyclerView);
        grid.getChildAt(0).performClick();
        EditScreenActivity editor = next(picker, EditScreenActivity.class);
        // A second of looper time for the editor to load the picture.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return editor;
    }

    /**
     * Taps Print and waits for the stand-in to print; taps again while fewer than count pictures
     * are out (a collage prints its halves one tap after the other).
     */
    public static void print(EditScreenActivity editor, StandInPrinter printer, int count) throws Exception {
        // Stops once count prints are out, so a tap that printed more than one picture isn't
        // followed by another; at most count taps.
        for (int tap = 0; tap < count && printer.getPrintCount() < count; tap++) {
            int before = printer.getPrintCount();
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            editor.findViewById(R.id.btnEditPrint).performClick();
            // Up to 1500 rounds, at least 15 s of real time, until the count has risen and the
            // editor is no longer processing.
            for (int i = 0; i < 1500 && (printer.getPrintCount() == before || editor.isProcessing()); i++) {
                Thread.sleep(10);
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            TextView status = editor.findViewById(R.id.txtEditPrintStatus);
            // The failure message carries the editor's status, the film count and the size of the
            // last image for diagnosis.
            assertTrue("printed after tap " + (tap + 1) + " (status: " + status.getText() + ", film " + printer.getFilmCount()
                    + ", image " + (printer.getLastImage() == null ? "none" : printer.getLastImage().length + " bytes") + ")", printer.getPrintCount() > before);
        }
    }

    @Test
    public void aCollageSplitsThePictureIntoItsTwoHalves() throws Exception {
        StandInPrinterInRange.connect(app);
        // Home's collage entry opens the layout selection.
        LayoutSelectionActivity layouts = Robolectric.buildActivity(LayoutSelectionActivity.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView combinations = layouts.findViewById(R.id.combination_layout_list);
        // The first combination layout; the picker it starts leads to the editor.
        combinations.getChildAt(0).performClick();
        EditScreenActivity editor = pickInto(next(layouts, ImageAndVideoSelectActivity.class));
        assertTrue(editor.fragment instanceof CombinationPrintFragment);

        // The picture is cut into the layout's two halves, saved one per print.
        File temp = MediaSaver.INSTANCE.getTempDirectory(app);
        // One file per half, comb0.png and comb1.png, in the temp directory.
        waitFor(() -> new File(temp, "comb0.png").exists() && new File(temp, "comb1.png").exists());
    }

    @Test
    public void aTwoImageCollagePrintsBothHalves() throws Exception {
        StandInPrinterInRange.connect(app);
        LayoutSelectionActivity layouts = Robolectric.buildActivity(LayoutSelectionActivity.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((RecyclerView) layouts.findViewById(R.id.combination_layout_list)).getChildAt(0).performClick();
        EditScreenActivity editor = pickInto(next(layouts, ImageAndVideoSelectActivity.class));
        // Both halves must have their crop bitmaps before the print tap.
        waitFor(() -> halfShown(editor, R.id.img_1) && halfShown(editor, R.id.img_2));

        // One tap prints both halves, one after the other.
        editor.findViewById(R.id.btnEditPrint).performClick();
        // Waits for two prints, not one, and for processing to end.
        for (int i = 0; i < 1500 && (printer.getPrintCount() < 2 || editor.isProcessing()); i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        TextView status = editor.findViewById(R.id.txtEditPrintStatus);
        assertEquals("both halves printed (status: " + status.getText() + ")", 2, printer.getPrintCount());
        assertEquals("the run ends on the last half's status", "Printed", status.getText().toString());
        // decodeByteArray returns null for bytes it can't decode, so a non-null bitmap means a
        // valid image arrived.
        Bitmap received = BitmapFactory.decodeByteArray(printer.getLastImage(), 0, printer.getLastImage().length);
        assertNotNull("the stand-in received a JPEG", received);
    }

    @Test
    public void aPictureGoneFromThePhoneOpensNoEditor() throws Exception {
        LayoutSelectionActivity layouts = Robolectric.buildActivity(LayoutSelectionActivity.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((RecyclerView) layouts.findViewById(R.id.combination_layout_list)).getChildAt(0).performClick();
        ImageAndVideoSelectActivity picker = next(layouts, ImageAndVideoSelectActivity.class);
        // The library still lists the picture, but its file was deleted: it can't be copied.
        assertTrue(new File(app.getFilesDir(), "beach.jpg").delete());
        PickerTest.tapRowShowing(picker.getWindow().getDecorView(), "Holiday");
        RecyclerView grid = picker.findViewById(imagepicker.R.id.fragmentContainer).findViewById(imagepicker.R.id.recyclerView);
        grid.getChildAt(0).performClick();
        // No editor is started when the picture can't be copied.
        assertNull(Shadows.shadowOf(picker).getNextStartedActivity());
    }

    /** The collage half shows its picture (its crop view has the picture loaded). */
    public static boolean halfShown(EditScreenActivity editor, int half) {
        View view = editor.findViewById(half);
        // Searches inside the given half for its ucrop view, so each half's crop view is checked
        // separately.
        return view != null && ((com.yalantis.ucrop.view.UCropView) view.findViewById(R.id.ucrop)).getCropImageView().getViewBitmap() != null;
    }

    @Test
    public void aSeparateLayoutOpensTheCollageEditorEmpty() throws Exception {
        LayoutSelectionActivity layouts = Robolectric.buildActivity(LayoutSelectionActivity.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((RecyclerView) layouts.findViewById(R.id.separate_layout_list)).getChildAt(0).performClick();
        EditScreenActivity editor = next(layouts, EditScreenActivity.class);
        assertTrue(editor.fragment instanceof CombinationPrintFragment);
        assertTrue(!editor.fragment.hasImage());
    }

    /** The separate layout's editor, opened with no picture, leaves no loading dialog up. */
    @Test
    public void theEmptyCollageEditorLeavesNoLoadingDialogOpen() throws Exception {
        LayoutSelectionActivity layouts = Robolectric.buildActivity(LayoutSelectionActivity.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((RecyclerView) layouts.findViewById(R.id.separate_layout_list)).getChildAt(0).performClick();
        next(layouts, EditScreenActivity.class);
        // next() has already idled once; a further second gives any loading dialog time to close.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue("no dialog left showing", dialog == null || !dialog.isShowing());
    }
}
