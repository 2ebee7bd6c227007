package com.elsadex.instaxbod.ui;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.robolectric.shadows.ShadowDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import analytics3.ShootMode;
import app.bluetooth.device.BluetoothConnection;
import app.bluetooth.device.DeviceConnector;
import app.bluetooth.device.ErrorCode;
import app.bluetooth.device.ModelCallback;
import app.bluetooth.device.PrinterModel;
import app.bluetooth.device.ResultCode;
import app.bluetooth.device.ScanListener;
import app.bluetooth.device.WeldevikPrinter;
import app.history.dao.PrintDao;
import app.image.ImageRotator;
import com.elsadex.instaxbod.WeldevikApplication;
import com.elsadex.instaxminiLink.R;
import standin.StandInPrinter;
import standin.StandInPrinterInRange;
import app.combination.CollageTest;
import jp.co.elsadex.imagepickerlibrary.v2.PickerTest;
import weldevik.enums.ErrorDetail;
import weldevik.model.CounterSet;

/** The print editor: a picture as the picker hands it, printed on the stand-in printer. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class EditScreenTest {

    /** The stand-in printer in range, connected and its model read, as the app does at start-up. */
    private StandInPrinter connectPrinter(Application app) throws Exception {
        StandInPrinter printer = StandInPrinterInRange.bond(app);
        StandInPrinterInRange.connect(app);
        return printer;
    }

    /**
     * The picker's copy of the picked picture (imgtoedit.png, the photo's JPEG bytes), as a file URI: its top third
     * white, the rest red.
     */
    private static String pickedPicture(Application app, int width, int height) throws Exception {
        Bitmap picture = PickerTest.banded(width, height, Color.WHITE, Color.RED, height / 3);
        File file = new File(app.getFilesDir(), "imgtoedit.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return Uri.fromFile(file).toString();
    }

    /** The editor as the picker opens it on a picked picture of width x height. */
    public static EditScreenActivity openEditor(Application app, int width, int height) throws Exception {
        // The picker, an activity, opens the editor.
        Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
        EditScreenActivity.launchSimplePrint(picker, pickedPicture(app, width, height), null, ShootMode.STILL);
        return Robolectric.buildActivity(EditScreenActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
    }

    /** Prints a picture of width x height through the editor, as the picker hands it on; what the printer received. */
    private static Bitmap printThroughTheEditor(Application app, StandInPrinter printer, int width, int height) throws Exception {
        return print(openEditor(app, width, height), printer);
    }

    /** Opens the editor as started and taps its print button; what the printer received. */
    public static Bitmap print(EditScreenActivity editor, StandInPrinter printer) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        CollageTest.waitFor(() -> ((com.yalantis.ucrop.view.UCropView) editor.findViewById(R.id.ucrop)).getCropImageView().getViewBitmap() != null);

        editor.findViewById(R.id.btnEditPrint).performClick();
        // The printer answers on its own thread; the app's replies go through the main looper.
        PrintDao history = WeldevikApplication.Companion.getDatabaseObject().printHistoryDao();
        for (int i = 0; i < 1500 && (printer.getPrintCount() == 0 || history.countPrints() == 0); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }

        byte[] image = printer.getLastImage();
        assertNotNull(image);
        return BitmapFactory.decodeByteArray(image, 0, image.length);
    }

    private static boolean isWhite(int colour) {
        return Color.red(colour) > 200 && Color.green(colour) > 200 && Color.blue(colour) > 200;
    }

    public static boolean isRed(int colour) {
        return Color.red(colour) > 200 && Color.green(colour) < 60 && Color.blue(colour) < 60;
    }

    @Test
    public void simplePrintSendsThePictureToThePrinter() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInPrinter printer = connectPrinter(app);
        int film = printer.getFilmCount();

        Bitmap received = printThroughTheEditor(app, printer, 1200, 1600);
        assertEquals(600, received.getWidth());
        assertEquals(800, received.getHeight());
        // A portrait picture prints upright: white at the top, red below.
        assertTrue(isWhite(received.getPixel(300, 80)));
        assertTrue(isRed(received.getPixel(300, 720)));
        assertEquals(film - 1, printer.getFilmCount());
        assertEquals(1, WeldevikApplication.Companion.getDatabaseObject().printHistoryDao().countPrints());
    }

    /** A landscape picture is turned a quarter onto the portrait card: its top comes to the right. */
    @Test
    public void aLandscapePicturePrintsTurnedAQuarter() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bitmap received = printThroughTheEditor(app, connectPrinter(app), 1600, 1200);
        assertEquals(600, received.getWidth());
        assertTrue(isWhite(received.getPixel(560, 400)));
        assertTrue(isRed(received.getPixel(40, 400)));
    }

    /** With the stand-in's film at 0 the print is refused and the editor shows the no-film message. */
    @Test
    public void withNoFilmTheEditorShowsTheNoFilmMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInPrinter printer = connectPrinter(app);
        printer.setFilmCount(0);
        EditScreenActivity editor = openEditor(app, 1200, 1600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        CollageTest.waitFor(() -> ((com.yalantis.ucrop.view.UCropView) editor.findViewById(R.id.ucrop)).getCropImageView().getViewBitmap() != null);

        editor.findViewById(R.id.btnEditPrint).performClick();
        String noFilm = app.getString(R.string.camera_no_paper_error);
        for (int i = 0; i < 1500 && !texts(latestDialogView()).contains(noFilm); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(texts(latestDialogView()).contains(noFilm));
        assertEquals(0, printer.getPrintCount());
    }

    /** The auto filter hands the enhancement the EXIF block of an upright JPEG. */
    @Test
    public void theAutoFilterReadsTheExifOfAnUprightPicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String path = Uri.parse(pickedPicture(app, 120, 160)).getPath();
        androidx.exifinterface.media.ExifInterface exif = new androidx.exifinterface.media.ExifInterface(path);
        exif.setAttribute(androidx.exifinterface.media.ExifInterface.TAG_MAKE, "Camera");
        exif.saveAttributes();
        assertNotNull(ImageRotator.INSTANCE.readExifData(path));
    }

    private static View latestDialogView() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
    }

    /** The texts a view and its children show, one a line. */
    public static String texts(View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView) all.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }
}
