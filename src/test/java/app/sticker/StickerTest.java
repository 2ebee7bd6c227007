package app.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.elsadex.instaxminiLink.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The sticker rules the editors rest on: a sticker dragged off the picture goes, collection stickers are listed. */
@RunWith(RobolectricTestRunner.class)
public class StickerTest {
    private RelativeLayout canvas;
    private StickerController stickers;
    private final List<StickerIcon> removed = new ArrayList<>();
    private String sticker;

    @Before
    public void canvasWithController() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.setTheme(R.style.AppTheme);
        canvas = new RelativeLayout(app);
        layOut();
        stickers = new StickerController(app, canvas, new StickerController.StickerCallback() {
            @Override public void onScaled(View view) { }
            @Override public void onRotated(View view) { }
            @Override public void onCleared() { }
            @Override public void onDeleted(View view) { }
            @Override public void onRemoved(StickerIcon icon) { removed.add(icon); }
        });
        File file = new File(app.getFilesDir(), "star.png");
        Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.YELLOW);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        sticker = file.getAbsolutePath();
    }

    private void layOut() {
        canvas.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        canvas.layout(0, 0, 600, 800);
    }

    @Test
    public void aStickerDraggedOffThePictureIsRemovedWhenDeselected() {
        StickerIcon kept = stickers.addIcon(sticker, 1, null, null);
        layOut();
        stickers.deselect();
        assertTrue(removed.isEmpty());

        StickerIcon dragged = stickers.addIcon(sticker, 1, null, null);
        layOut();
        FrameLayout frame = dragged.getRootView().findViewById(R.id.iconFrameLayout);
        frame.setTranslationX(-5000);
        stickers.deselect();
        assertEquals(Arrays.asList(dragged), removed);
        assertNull(stickers.getCurrentIcon());
        assertTrue(stickers.containsIcon(kept));
    }

    @Test
    public void aStickerMovedToTheRightOfThePictureStaysWhenDeselected() {
        StickerIcon moved = stickers.addIcon(sticker, 1, null, null);
        layOut();
        FrameLayout frame = moved.getRootView().findViewById(R.id.iconFrameLayout);
        frame.setX(canvas.getWidth() - frame.getWidth() - 10);
        stickers.deselect();
        assertTrue(removed.isEmpty());
        assertTrue(stickers.containsIcon(moved));
    }

    @Test
    public void onlyCollectionStickersAreListedByKey() {
        stickers.addIcon(sticker, 1, "pack1", 7);
        stickers.addIcon(sticker, 0, null, null);
        assertEquals(Arrays.asList("pack1_7"), stickers.getIconKeys());
        assertEquals(Arrays.asList("pack1", "star"), stickers.getIconIds());
    }
}
