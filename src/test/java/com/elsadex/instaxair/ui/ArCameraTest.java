/*
 * Tests the AR drawing camera (MainActivity) and the screens around it under Robolectric: the
 * intro's permission step, drawing on the preview, stills going to EditScreenActivity and on to
 * the printer, movies reaching MoviePreviewActivity, kept settings, the help pages and the arc
 * menu of brushes. openCamera grants the camera permission, builds MainActivity and waits until
 * the preview shows a frame. idleUntil polls a condition while giving background threads real time
 * and advancing the main looper, since capture, recording and the printer link finish off the main
 * thread. CameraController is a singleton reached through getInstance, so its state is shared by
 * every test in the class.
 */
package com.elsadex.instaxair.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.elsadex.instaxair.components.ArcMenu;
import com.elsadex.instaxair.ui.guidance.GuidanceActivity;
import com.elsadex.instaxair.ui.guidance.WeldevikAirHelpGuidanceActivity;
import com.elsadex.instaxbod.WeldevikApplication;
import com.elsadex.instaxbod.ui.EditScreenActivity;
import com.elsadex.instaxbod.ui.movieprint.MoviePreviewActivity;
import com.elsadex.instaxminiLink.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.brush.model.BrushStyle;
import app.camera.CameraController;
import app.decor.DecorKind;
import app.decor.DecorOverlay;
import app.image.AppPreferences;
import app.image.WeldevikAccessService;
import printer.PrinterType;
import standin.StandInPrinter;
import standin.StandInPrinterInRange;

/** The AR drawing camera: intro, preview with the stand-in camera, drawing, still, movie, settings, help. */
@RunWith(RobolectricTestRunner.class)
public class ArCameraTest {

    /** Two tests link the stand-in, one with the app's link chain: it ends before the next test links. */
    @After
    public void disconnect() throws InterruptedException {
        // Runs after every test, including failed ones, so a printer link from one test is ended
        // before the next one links.
        StandInPrinterInRange.disconnect();
    }

    /**
     * At most 600 rounds, each sleeping 10 ms of real time and advancing the looper 50 ms: roughly
     * 6 s real and 30 s looper time. The condition is checked before the first sleep, and on
     * timeout the method returns quietly, leaving the caller's assertion to fail.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The camera screen with the camera allowed, its preview bound to the stand-in camera. */
    private static MainActivity openCamera() throws InterruptedException {
        // The permission is granted before the activity is built, so its setup already finds the
        // camera allowed.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MainActivity camera = Robolectric.buildActivity(MainActivity.class).setup().get();
        View preview = camera.findViewById(R.id.previewView);
        // The preview's first child becoming an ImageView with a drawable marks the first camera
        // frame on screen.
        idleUntil(() -> ((ViewGroup) preview).getChildAt(0) instanceof android.widget.ImageView
                && ((android.widget.ImageView) ((ViewGroup) preview).getChildAt(0)).getDrawable() != null);
        // Taps within a second of the last one are ignored (BaseActivity.shouldHandleClick).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return camera;
    }

    /**
     * Down time and event time are both now; the event is recycled after dispatch, returning it to
     * MotionEvent's pool.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * On the fifth page, proceed must ask for permissions that include CAMERA; once they are
     * granted and the result is delivered with all zeros (PERMISSION_GRANTED), MainActivity must
     * start and the guidance be marked complete.
     */
    @Test
    public void theIntroAsksForTheCameraAndOpensTheCamera() throws Exception {
        GuidanceActivity guidance = Robolectric.buildActivity(GuidanceActivity.class).setup().get();
        ViewPager pager = guidance.findViewById(R.id.contentView);
        pager.setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        guidance.findViewById(R.id.proceedButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String[] asked = shadowOf(guidance).getLastRequestedPermission().requestedPermissions;
        assertTrue(java.util.Arrays.asList(asked).contains(Manifest.permission.CAMERA));

        shadowOf(guidance.getApplication()).grantPermissions(asked);
        guidance.onRequestPermissionsResult(1201, asked, new int[asked.length]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(guidance).getNextStartedActivity().getComponent().getClassName());
        assertTrue(WeldevikApplication.Companion.getPreferences().isGuidanceCompleted());
    }

    /**
     * A down, two moves and an up on the canvas must add at least three views, with the default
     * bubble brush and a move flag of 1.
     */
    @Test
    public void aFingerStrokeOnThePreviewDrawsBubbles() throws Exception {
        MainActivity camera = openCamera();
        ViewGroup canvas = camera.findViewById(R.id.canvasContainer);
        touch(canvas, MotionEvent.ACTION_DOWN, 100, 100);
        touch(canvas, MotionEvent.ACTION_MOVE, 160, 140);
        touch(canvas, MotionEvent.ACTION_MOVE, 220, 180);
        touch(canvas, MotionEvent.ACTION_UP, 220, 180);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(canvas.getChildCount() >= 3);
        assertEquals(BrushStyle.BUBBLE, CameraController.getInstance().getDrawer().getBrushMode());
        assertEquals(1, CameraController.getInstance().getDrawer().getMoveFlag());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aStillGoesToTheEditorAndPrintsOnTheStandInPrinter() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInPrinter printer = StandInPrinterInRange.bond(app);
        StandInPrinterInRange.connect(app);
        MainActivity camera = openCamera();
        ViewGroup canvas = camera.findViewById(R.id.canvasContainer);
        touch(canvas, MotionEvent.ACTION_DOWN, canvas.getWidth() * 0.2f, canvas.getHeight() * 0.3f);
        touch(canvas, MotionEvent.ACTION_MOVE, canvas.getWidth() * 0.5f, canvas.getHeight() * 0.45f);
        touch(canvas, MotionEvent.ACTION_UP, canvas.getWidth() * 0.8f, canvas.getHeight() * 0.6f);
        shadowOf(Looper.getMainLooper()).idle();

        camera.findViewById(R.id.btnCamera).performClick();
        // A one-element array lets the lambda keep the intent it found, since a lambda can only
        // capture effectively final locals.
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(camera).getNextStartedActivity()) != null);
        assertEquals(EditScreenActivity.class.getName(), started[0].getComponent().getClassName());

        EditScreenActivity editor = Robolectric.buildActivity(EditScreenActivity.class, started[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        editor.findViewById(R.id.btnEditPrint).performClick();
        idleUntil(() -> printer.getPrintCount() > 0);
        assertEquals(1, printer.getPrintCount());
        // The stroke's bubbles (light) are printed over the dark picture.
        android.graphics.Bitmap printed = android.graphics.BitmapFactory.decodeByteArray(printer.getLastImage(), 0, printer.getLastImage().length);
        // Counts every second pixel in each direction whose green is over 150, as the light
        // bubbles are.
        int light = 0;
        for (int y = 0; y < printed.getHeight(); y += 2) {
            for (int x = 0; x < printed.getWidth(); x += 2) {
                if (android.graphics.Color.green(printed.getPixel(x, y)) > 150) light++;
            }
        }
        assertTrue("no stroke in the print", light > 20);
    }

    /**
     * After unbindAll the capture fails; the screen must clear FLAG_NOT_TOUCHABLE from its window
     * so taps reach it again.
     */
    @Test
    public void aFailedStillGivesTheScreenItsTouchBack() throws Exception {
        MainActivity camera = openCamera();
        // The camera is closed under the screen, so the picture fails.
        androidx.camera.lifecycle.ProcessCameraProvider.getInstance(camera).get().unbindAll();
        camera.findViewById(R.id.btnCamera).performClick();
        int notTouchable = android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        idleUntil(() -> (camera.getWindow().getAttributes().flags & notTouchable) == 0);
        assertEquals(0, camera.getWindow().getAttributes().flags & notTouchable);
    }

    /**
     * The right toggle image selects movie mode and shows the progress bar; the left one hides it
     * again.
     */
    @Test
    public void theRecordProgressShowsInMovieModeOnly() throws Exception {
        MainActivity camera = openCamera();
        View toggle = camera.findViewById(R.id.btnStillMovieToggle);
        View progress = camera.findViewById(R.id.progressBarLayout);
        toggle.findViewById(R.id.toggleImageRight).performClick();
        assertEquals(View.VISIBLE, progress.getVisibility());
        toggle.findViewById(R.id.toggleImageLeft).performClick();
        assertTrue(progress.getVisibility() != View.VISIBLE);
    }

    /**
     * With imageCapture set to null by reflection, a shutter tap must show the IMAGE_CAPTURE_ERROR
     * toast; after the camera switch binds the camera, the next tap must reach the editor.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aStillAskedForBeforeTheCameraIsBoundFailsAndTheNextIsTaken() throws Exception {
        MainActivity camera = openCamera();
        ReflectionHelpers.setField(CameraController.getInstance(), "imageCapture", null); // not bound yet
        camera.findViewById(R.id.btnCamera).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("IMAGE_CAPTURE_ERROR", ShadowToast.getTextOfLatestToast());

        camera.findViewById(R.id.btnCamSwitch).performClick(); // binds the camera
        camera.findViewById(R.id.btnCamera).performClick();
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(camera).getNextStartedActivity()) != null);
        assertEquals(EditScreenActivity.class.getName(), started[0].getComponent().getClassName());
    }

    /**
     * Grants audio, switches to movie mode, records about three seconds, and stops;
     * MoviePreviewActivity must receive a non-empty file in "param1", and its first frame must be
     * 200 wide with blue above red by over 30 at (100,10).
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aShortMovieReachesTheMoviePrint() throws Exception {
        MainActivity camera = openCamera();
        shadowOf(camera.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        View still = camera.findViewById(R.id.btnStillMovieToggle);
        still.findViewById(R.id.toggleImageRight).performClick();

        camera.findViewById(R.id.btnCamera).performClick();
        assertTrue(CameraController.getInstance().isRecording());
        // Recording starts a second after the tap; the shutter is back a second after it.
        long until = System.currentTimeMillis() + 3000;
        idleUntil(() -> System.currentTimeMillis() > until);
        camera.findViewById(R.id.btnCamera).performClick();
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(camera).getNextStartedActivity()) != null);

        assertEquals(MoviePreviewActivity.class.getName(), started[0].getComponent().getClassName());
        File movie = new File(started[0].getStringExtra("param1"));
        assertTrue(movie.length() > 0);

        // The movie preview's strip shows the recorded frames (the stand-in camera's back scene, blue above).
        MoviePreviewActivity preview = Robolectric.buildActivity(MoviePreviewActivity.class, started[0]).setup().get();
        idleUntil(() -> preview.findViewById(R.id.take_frame_print).getVisibility() == View.VISIBLE);
        assertTrue(preview.getFrames().size() >= 1);
        android.graphics.Bitmap first = preview.getFrames().get(0).getImage();
        assertEquals(200, first.getWidth());
        int top = first.getPixel(100, 10);
        assertTrue(android.graphics.Color.blue(top) > android.graphics.Color.red(top) + 30);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thePrinterHeldAsAPenDrawsWhereItsLightIs() throws Exception {
        // The property is cleared in finally so no later test sees it, even if an assertion fails.
        System.setProperty("standin.pen", "2"); // the user holds the printer's switch on
        try {
            // The app connects to its remembered printer, as at its start.
            Application app = RuntimeEnvironment.getApplication();
            StandInPrinterInRange.bond(app);
            // Stores the printer type and the StandInPrinter's name and address as the last
            // device, so startAutoConnect links to it.
            WeldevikApplication.Companion.getPreferences().setPrinterType(PrinterType.WELDEVIK_MINI_LINK2);
            WeldevikApplication.Companion.getPreferences().setLastDevice(new kotlin.Pair<>(StandInPrinter.NAME, StandInPrinter.ADDRESS));
            WeldevikAccessService.Companion.getInstance().startAutoConnect();
            idleUntil(() -> WeldevikApplication.Companion.getBluetoothManager() != null);
            MainActivity camera = openCamera();
            // The left image of the printer/phone toggle makes the printer the pen; the test then
            // waits for a touch to register and a view to appear.
            camera.findViewById(R.id.btnPrinterPhoneToggle).findViewById(R.id.toggleImageLeft).performClick();
            ViewGroup canvas = camera.findViewById(R.id.canvasContainer);
            idleUntil(() -> CameraController.getInstance().isFingerTouching() && canvas.getChildCount() > 0);

            assertTrue(CameraController.getInstance().isFingerTouching());
            assertTrue(canvas.getChildCount() > 0);
        } finally {
            System.clearProperty("standin.pen");
        }
    }

    /**
     * One tap each on timer, flash, mirror and switch must store a 2-second timer, flash mode 1,
     * mirror mode 1 and the front camera, and must mirror the preview with a scaleX of exactly -1.
     */
    @Test
    public void timerFlashMirrorAndSwitchAreKept() throws Exception {
        MainActivity camera = openCamera();
        AppPreferences preferences = WeldevikApplication.Companion.getPreferences();
        camera.findViewById(R.id.btnTimer).performClick();
        camera.findViewById(R.id.btnCamFlash).performClick();
        camera.findViewById(R.id.btnMirror).performClick();
        camera.findViewById(R.id.btnCamSwitch).performClick();

        assertEquals(2, preferences.getTimerSeconds());
        assertEquals(1, preferences.getAirFlashMode());
        assertEquals(1, preferences.getMirrorMode());
        assertTrue(preferences.isFrontCamera());
        assertTrue(CameraController.getInstance().getSettings().isMirrored());
        assertEquals(-1f, camera.findViewById(R.id.previewView).getScaleX(), 0f);
    }

    /**
     * Help opens WeldevikAirHelpGuidanceActivity with five pages; proceed, tapped after two
     * seconds of looper time, must finish it.
     */
    @Test
    public void theHelpPagesOpenFromTheCameraAndClose() throws Exception {
        MainActivity camera = openCamera();
        camera.findViewById(R.id.btnHelpWeldevikAir).performClick();
        Intent help = shadowOf(camera).getNextStartedActivity();
        assertEquals(WeldevikAirHelpGuidanceActivity.class.getName(), help.getComponent().getClassName());

        WeldevikAirHelpGuidanceActivity pages = Robolectric.buildActivity(WeldevikAirHelpGuidanceActivity.class, help).setup().get();
        ViewPager pager = pages.findViewById(R.id.contentView);
        assertEquals(5, pager.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        pages.findViewById(R.id.proceedButton).performClick();
        assertTrue(pages.isFinishing());
    }

    /**
     * Once the menu holds five items, the first must be "bubble", selected and without a submenu,
     * and the second "glitter" with five colour options, the first of them selected.
     */
    @Test
    public void theArcMenuLoadsTheFiveBrushesOfMenuJsonWithTheirColours() throws Exception {
        MainActivity camera = openCamera();
        ArcMenu menu = camera.findViewById(R.id.arcMenu);
        idleUntil(() -> ArcMenu.menuItemsFrom(menu).size() == 5);
        java.util.List<app.brush.BrushMenuModel> items = ArcMenu.menuItemsFrom(menu);
        assertEquals("bubble", items.get(0).getType());
        assertTrue(items.get(0).isSelected());
        assertTrue(!items.get(0).isSubMenuAvailable());
        assertEquals("glitter", items.get(1).getType());
        assertEquals(5, items.get(1).getBrushColorOptions().size());
        assertTrue(((app.brush.BrushColorOptionModel) items.get(1).getBrushColorOptions().get(0)).isSelected());
    }

    /**
     * After the menu reports ready and a further second passes, it must still hold exactly five
     * items.
     */
    @Test
    public void theArcMenuWaitingForItsSlotsKeepsFiveBrushes() throws Exception {
        ArcMenu menu = openCamera().findViewById(R.id.arcMenu);
        idleUntil(() -> ArcMenu.isReady(menu));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(5, ArcMenu.menuItemsFrom(menu).size());
    }

    /**
     * Builds a bubble DecorOverlay directly on an emptied canvas. The down at (50,50) adds one
     * view; (51,51) is about 1.41 pixels away and adds none; (60,60) is about 12.7 pixels away and
     * adds a second.
     */
    @Test
    public void strokePointsWithinTwoPixelsOfTheLastAreDropped() throws Exception {
        MainActivity camera = openCamera();
        ViewGroup canvas = camera.findViewById(R.id.canvasContainer);
        DecorOverlay overlay = new DecorOverlay(camera, canvas, DecorKind.BUBBLE, 0);
        canvas.removeAllViews();
        overlay.handleTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        overlay.handleTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 51, 51, 0));
        assertEquals(1, canvas.getChildCount());
        overlay.handleTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 60, 60, 0));
        assertEquals(2, canvas.getChildCount());
    }
}
