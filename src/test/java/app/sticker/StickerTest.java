/*
 * Tests StickerController on a 600×800 RelativeLayout laid out by hand, with a callback that
 * records only removed icons. Before each test a 32×32 yellow PNG is written to the app's files
 * dir and used as the sticker. Tests add icons, lay the canvas out again so the new views get
 * sizes, then move an icon's inner frame and call deselect to see which icons are removed. One
 * test attaches the canvas to an activity and sends synthetic touches to check pinch scaling, and
 * one checks the key and id lists.
 */
package app.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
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
    /**
     * Filled by onRemoved only; the other callback events are ignored.
     */
    private final List<StickerIcon> removed = new ArrayList<>();
    private String sticker;

    @Before
    public void canvasWithController() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The theme is set on the application before any view is built with it.
        app.setTheme(R.style.AppTheme);
        canvas = new RelativeLayout(app);
        // The canvas already has its size when the controller is constructed on it.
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
        // Measures and places the canvas at exactly 600×800; tests call it again after each
        // addIcon so the new icon's views are measured too.
        canvas.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        canvas.layout(0, 0, 600, 800);
    }

    @Test
    public void aStickerDraggedOffThePictureIsRemovedWhenDeselected() {
        StickerIcon kept = stickers.addIcon(sticker, 1, null, null);
        layOut();
        // Deselecting a sticker left where it was placed removes nothing.
        stickers.deselect();
        assertTrue(removed.isEmpty());

        StickerIcon dragged = stickers.addIcon(sticker, 1, null, null);
        layOut();
        FrameLayout frame = dragged.getRootView().findViewById(R.id.iconFrameLayout);
        // A translation of -5000 puts the frame far to the left of the 600 px canvas; deselect
        // must remove only that icon, report it through onRemoved and clear the current icon.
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
        // Ten pixels short of the right edge the frame is still fully inside the canvas, so it
        // stays.
        frame.setX(canvas.getWidth() - frame.getWidth() - 10);
        stickers.deselect();
        assertTrue(removed.isEmpty());
        assertTrue(stickers.containsIcon(moved));
    }

    @Test
    public void aPinchedStickerKeepsItsSizeWhileTheFingersRest() {
        // On a screen, where the sticker shows once it is sized.
        org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get().setContentView(canvas);
        StickerIcon icon = stickers.addIcon(sticker, 1, null, null);
        // One second of main-looper time lets the posted layout and sizing run before the frame's
        // position is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        FrameLayout frame = icon.getRootView().findViewById(R.id.iconFrameLayout);
        // The sticker's centre in canvas coordinates: the root view's offset plus the frame's
        // position plus half its size.
        float x = icon.getRootView().getLeft() + frame.getX() + frame.getWidth() / 2f;
        float y = icon.getRootView().getTop() + frame.getY() + frame.getHeight() / 2f;
        // Two fingers 40 apart spread to 60 and rest there: the sticker is half as large again.
        touch(MotionEvent.ACTION_DOWN, x - 20, y);
        // The pointer index 1 is shifted into the action so this event adds the second finger.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 20, y, x + 20, y);
        touch(MotionEvent.ACTION_MOVE, x - 20, y, x + 40, y);
        // The same move again, with the fingers resting: the scale must stay at 1.5 rather than
        // compound to 2.25.
        touch(MotionEvent.ACTION_MOVE, x - 20, y, x + 40, y);
        assertEquals(1.5f, frame.getScaleX(), 0.01f);
    }

    /** A touch on the canvas with one finger per x, y pair. */
    private void touch(int action, float... xy) {
        // Each x, y pair becomes one finger with id equal to its index; a trailing odd value is
        // ignored by the integer division.
        MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < fingers.length; i++) {
            fingers[i] = new MotionEvent.PointerProperties();
            fingers[i].id = i;
            fingers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        // Times, meta and button state, device id, edge flags and flags are 0, precisions are 1,
        // and the source is the touchscreen; the event is dispatched to the canvas so the
        // controller's touch handling receives it.
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, fingers.length, fingers, at, 0, 0, 1, 1, 0, 0,
                android.view.InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    @Test
    public void onlyCollectionStickersAreListedByKey() {
        stickers.addIcon(sticker, 1, "pack1", 7);
        stickers.addIcon(sticker, 0, null, null);
        // Only the icon added with a collection and number is listed, as collection, underscore,
        // number: "pack1" and 7 give "pack1_7".
        assertEquals(Arrays.asList("pack1_7"), stickers.getIconKeys());
        // Ids cover every icon: the collection name where one was given, and the file name without
        // its extension, "star", otherwise.
        assertEquals(Arrays.asList("pack1", "star"), stickers.getIconIds());
    }
}
