package app.cardview;

import standin.StandInPrinterInRange;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.elsadex.instaxbod.ui.EditScreenActivity;
import com.elsadex.instaxbod.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import app.combination.CollageTest;
import app.media2.ImageSource;
import app.media2.StampParams;
import standin.StandInPrinter;

/** Card print: a finished picture shown as it is on the card, printed. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class CardTest {
    private final CollageTest home = new CollageTest();

    @Before
    public void printerInRange() throws Exception {
        home.homeWithPrinterAndAPicture();
    }

    @Test
    public void aCardPrintSendsThePictureAsItIs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInPrinterInRange.connect(app);
        android.app.Activity main = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        File stamp = new File(app.getFilesDir(), "stamp.png");
        Bitmap picture = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(200, 40, 40));
        try (FileOutputStream out = new FileOutputStream(stamp)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        EditScreenActivity.launchZenvavel(main, Uri.fromFile(stamp).toString(), "Card",
                new StampParams(ImageSource.FROM_CAMERA, ImageSource.FROM_CAMERA, "none"));
        EditScreenActivity editor = CollageTest.next(main, EditScreenActivity.class);
        assertTrue(editor.fragment instanceof CardViewFragment);

        StandInPrinter printer = home.printer();
        CollageTest.print(editor, printer, 1);
        assertEquals(1, printer.getPrintCount());
        Bitmap received = BitmapFactory.decodeByteArray(printer.getLastImage(), 0, printer.getLastImage().length);
        assertNotNull("the stand-in received a JPEG", received);
        int centre = received.getPixel(received.getWidth() / 2, received.getHeight() / 2);
        assertTrue("the card shows the picture's red", Color.red(centre) > Color.green(centre) + 100);
    }
}
