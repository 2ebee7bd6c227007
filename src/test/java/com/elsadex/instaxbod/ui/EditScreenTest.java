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
import com.elsadex.instaxbod.WeldevikApplication;
import com.elsadex.instaxminiLink.R;
import standin.StandInPrinter;
import standin.StandInPrinterInRange;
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

    /** The picker's copy of the picked picture (imgtoedit.png), as a file URI. */
    private static String pickedPicture(Application app) throws Exception {
        Bitmap picture = Bitmap.createBitmap(1200, 1600, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        File file = new File(app.getFilesDir(), "imgtoedit.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file).toString();
    }

    @Test
    public void simplePrintSendsThePictureToThePrinter() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInPrinter printer = connectPrinter(app);
        int film = printer.getFilmCount();

        // The picker, an activity, opens the editor.
        Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
        EditScreenActivity.launchSimplePrint(picker, pickedPicture(app), null, ShootMode.STILL);
        Intent started = shadowOf(picker).getNextStartedActivity();
        EditScreenActivity editor = Robolectric.buildActivity(EditScreenActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        editor.findViewById(R.id.btnEditPrint).performClick();
        // The printer answers on its own thread; the app's replies go through the main looper.
        PrintDao history = WeldevikApplication.Companion.getDatabaseObject().printHistoryDao();
        for (int i = 0; i < 1500 && (printer.getPrintCount() == 0 || history.countPrints() == 0); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }

        byte[] image = printer.getLastImage();
        assertNotNull(image);
        Bitmap received = BitmapFactory.decodeByteArray(image, 0, image.length);
        assertEquals(600, received.getWidth());
        assertEquals(800, received.getHeight());
        int centre = received.getPixel(300, 400);
        assertTrue(Color.red(centre) > 200 && Color.green(centre) < 60 && Color.blue(centre) < 60);
        assertEquals(film - 1, printer.getFilmCount());
        assertEquals(1, history.countPrints());
    }

    /** With the stand-in's film at 0 the print is refused and the editor shows the no-film message. */
    @Test
    public void withNoFilmTheEditorShowsTheNoFilmMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInPrinter printer = connectPrinter(app);
        printer.setFilmCount(0);
        Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
        EditScreenActivity.launchSimplePrint(picker, pickedPicture(app), null, ShootMode.STILL);
        EditScreenActivity editor = Robolectric.buildActivity(EditScreenActivity.class,
                shadowOf(picker).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        editor.findViewById(R.id.btnEditPrint).performClick();
        String noFilm = app.getString(R.string.camera_no_paper_error);
        for (int i = 0; i < 1500 && !texts(latestDialogView()).contains(noFilm); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(texts(latestDialogView()).contains(noFilm));
        assertEquals(0, printer.getPrintCount());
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
