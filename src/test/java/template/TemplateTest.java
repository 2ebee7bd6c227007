package template;

import standin.StandInPrinterInRange;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import com.elsadex.instaxbod.ui.EditScreenActivity;
import com.elsadex.instaxbod.ui.MainActivity;
import com.elsadex.instaxbod.ui.imagepicker.ImageAndVideoSelectActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;

import app.combination.CollageTest;
import app.image.PrintCategory;
import app.imagepicker.fragments.MediaType;
import print.PrintTypeInfo;
import standin.StandInPrinter;

/** Template print: a picture picked for a template, printed. */
@RunWith(RobolectricTestRunner.class)
public class TemplateTest {
    private final CollageTest fixture = new CollageTest();

    @Before
    public void homeWithPrinterAndAPicture() throws Exception {
        fixture.homeWithPrinterAndAPicture();
    }

    @Test
    public void aTemplatePrintIsPrinted() throws Exception {
        StandInPrinterInRange.connect(RuntimeEnvironment.getApplication());
        // Home's template entry opens the picker for the first template.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        home.findViewById(com.elsadex.instaxminiLink.R.id.btnTemplatePrint).performClick();
        EditScreenActivity editor = CollageTest.pickInto(CollageTest.next(home, ImageAndVideoSelectActivity.class));
        assertTrue(editor.fragment instanceof TemplateFragment);

        StandInPrinter printer = fixture.printer();
        CollageTest.print(editor, printer, 1);
        assertEquals(1, printer.getPrintCount());
        Bitmap received = BitmapFactory.decodeByteArray(printer.getLastImage(), 0, printer.getLastImage().length);
        assertNotNull("the stand-in received a JPEG", received);
        assertEquals(9, printer.getFilmCount());
    }
}
