/*
 * Tests EditSession on a synthetic photo painted in code: a lit paper gradient, one blue line
 * across the middle and four small grey specks. Native graphics mode makes Robolectric do real
 * pixel work, so the tests read pixels at fixed points on a 300 px image: (150,150) on the line,
 * (20,250) and (280,250) on paper, and (30,45) on the first speck. Other tests walk denoise and
 * colour edits through undo and redo, keep erased areas clear across recolouring, and check the
 * transform after a placement.
 */
package app.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The stamp engine on a photographed drawing: lines kept, paper made clear, specks dropped by
 * denoise, and the edits undone and redone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditSessionTest {

    /** A dark blue stroke on cream paper lit unevenly, with a few specks of dust. */
    static Bitmap drawing(int size) {
        Bitmap photo = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Integer arithmetic gives light 200 at x=0 and 239 at x=299 for size 300, with
                // blue always 20 below red and green.
                int light = 200 + 40 * x / size; // darker on the left, as under a lamp
                photo.setPixel(x, y, Color.rgb(light, light, light - 20));
            }
        }
        Canvas canvas = new Canvas(photo);
        Paint pen = new Paint();
        pen.setColor(Color.rgb(20, 30, 120));
        // For size 300 the stroke is 10 px wide, so the line covers roughly y 145 to 155 between x
        // 60 and 240.
        pen.setStrokeWidth(size / 30f);
        canvas.drawLine(size * 0.2f, size * 0.5f, size * 0.8f, size * 0.5f, pen);
        pen.setColor(Color.rgb(60, 60, 60));
        // Specks land at x = 0.1·size + i·0.25·size, y = 0.15·size, i.e. (30,45), (105,45),
        // (180,45) and (255,45) for size 300; each uses a copy of the grey pen with stroke width
        // 2.
        for (int i = 0; i < 4; i++) canvas.drawPoint(size * 0.1f + i * size * 0.25f, size * 0.15f, new Paint(pen) {{ setStrokeWidth(2); }});
        return photo;
    }

    static EditSession session(Bitmap photo) {
        Rect frame = new Rect(0, 0, photo.getWidth(), photo.getHeight());
        // The whole photo is used for both rectangles and as both bitmaps.
        return new EditSession(photo, frame, frame, photo);
    }

    @Test
    public void extractionKeepsTheLinesAndClearsThePaper() {
        EditSession session = session(drawing(300));
        Bitmap stamp = session.getBitmap();

        int onLine = stamp.getPixel(150, 150);
        assertEquals(255, Color.alpha(onLine));
        assertTrue("the line keeps its blue", Color.blue(onLine) > Color.red(onLine) + 40);
        assertEquals("paper on the dark side is clear", 0, Color.alpha(stamp.getPixel(20, 250)));
        assertEquals("paper on the light side is clear", 0, Color.alpha(stamp.getPixel(280, 250)));
        assertEquals("dust is dropped at the default denoise level", 0, Color.alpha(stamp.getPixel(30, 45)));
        assertFalse(session.isEmpty());
    }

    @Test
    public void denoiseAtZeroKeepsSpecksAndUndoRedoWalkTheEdits() {
        EditSession session = session(drawing(300));
        // The test relies on setBrushSize(0) being the call that turns denoise off, so the speck
        // at (30,45) becomes opaque.
        session.setBrushSize(0);
        assertEquals(255, Color.alpha(session.getBitmap().getPixel(30, 45)));

        session.setColor("#FF0000");
        assertEquals(Color.RED, session.getBitmap().getPixel(150, 150));
        assertEquals("#FF0000", session.getColor());

        // The first undo removes the colour and keeps denoise off; the second restores the default
        // denoise, after which nothing is left to undo or revert, and two redos reapply both
        // edits.
        session.undo();
        assertEquals(null, session.getColor());
        assertEquals(255, Color.alpha(session.getBitmap().getPixel(30, 45)));
        session.undo();
        assertEquals(0, Color.alpha(session.getBitmap().getPixel(30, 45)));
        assertFalse(session.canUndo());
        assertFalse(session.canRevert());
        session.redo();
        session.redo();
        assertEquals(Color.RED, session.getBitmap().getPixel(150, 150));
        assertFalse(session.canRedo());
    }

    @Test
    public void erasedLinesStayOutWhenTheColourChanges() {
        EditSession session = session(drawing(300));
        // The erase is drawn straight onto the session's bitmap with a CLEAR paint over x 60–150,
        // y 130–170, covering the left part of the line; endErase turns it into an undoable step.
        session.setEditMode(EditSession.EditMode.ERASE);
        Canvas canvas = new Canvas(session.getBitmap());
        Paint clear = new Paint();
        clear.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.CLEAR));
        canvas.drawRect(60, 130, 150, 170, clear);
        session.endErase();
        assertTrue(session.canUndo());

        // Recolouring must keep the erased part transparent at (100,150) while the untouched part
        // at (200,150) turns green.
        session.setColor("#00FF00");
        assertEquals(0, Color.alpha(session.getBitmap().getPixel(100, 150)));
        assertEquals(Color.GREEN, session.getBitmap().getPixel(200, 150));
    }

    @Test
    public void transformIsTheUsersMoveSinceTheFirstPlacement() {
        EditSession session = session(drawing(120));
        Matrix fit = new Matrix();
        fit.postScale(2, 2);
        // setMatrix gives the first placement (scale 2); commitMatrix then adds a 90° rotation on
        // top of it.
        session.setMatrix(fit);
        Matrix turned = new Matrix(fit);
        turned.postRotate(90);
        session.commitMatrix(turned);

        float[] point = {1, 0};
        // The transform excludes the placement scale, so only the rotation acts: (1,0) maps to
        // (0,1) instead of (0,2).
        session.getTransform().mapPoints(point);
        assertEquals(0, point[0], 0.001);
        assertEquals(1, point[1], 0.001);
        session.undo();
        assertTrue(session.getTransform().isIdentity());
    }
}
