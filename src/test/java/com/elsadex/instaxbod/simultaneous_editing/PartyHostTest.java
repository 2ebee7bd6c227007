/*
 * Drives the host side of a party print through the app's own activities. A second phone is
 * brought into Bluetooth range by PartyChildInRange, and its messages are read back through
 * getHeard(). Before each test, setUp grants the Bluetooth and pictures permissions, turns the
 * adapter on, and sets up the init and description screens; it then clears the context of the
 * shared BluetoothCentral instance, which the After step closes. The helpers build on one another:
 * connect opens the connect screen and taps the child's row, editScreen follows it with the edit
 * screen, and waitFor advances both real time and the main looper while the phones exchange
 * messages.
 */
package com.elsadex.instaxbod.simultaneous_editing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.app.AlertDialog;

import com.elsadex.instaxbod.simultaneous_editing.connect.ParentConnectActivity;
import com.elsadex.instaxbod.simultaneous_editing.description.DescriptionActivity;
import com.elsadex.instaxbod.simultaneous_editing.edit.ParentEditActivity;
import com.elsadex.instaxbod.ui.EditScreenActivity;
import com.elsadex.instaxbod.ui.EditScreenTest;
import com.elsadex.instaxbod.ui.MainActivity;
import com.elsadex.instaxminiLink.R;
import com.elsadex.instaxbod.ui.printhistory.PrintHistoryTest;
import jp.co.elsadex.imagepickerlibrary.v2.PickerTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.ble.central.BluetoothCentral;
import app.combination.CollageTest;
import app.editor.StampView;
import app.layout.SimultaneousEditingApp;
import app.resources.StringRes;
import ble.protocol.ProtocolConstants;
import standin.PartyChildInRange;
import standin.PartyChildPhone;
import standin.StandInPrinter;
import standin.StandInPrinterInRange;

/**
 * The host (parent) of a party print, through its own screens, with the second phone played by
 * the stand-in child in Bluetooth range: finding and connecting it, the child's picture filling
 * its frame, and the refusals (another version, Bluetooth turned off).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = PartyChildInRange.Server.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the party screens fit their texts by measuring them
public class PartyHostTest {
    /**
     * The test's application, taken in setUp; the grants, the adapter state and the feature flag
     * below are set on it for every test.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // READ_MEDIA_IMAGES is granted here for every test; the test of the missing pictures
        // permission revokes it again.
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN",
                "android.permission.READ_MEDIA_IMAGES");
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // The party starts from its init screen (the application for the screens, the layouts) and
        // the description, which measures the phone's screen for the screens that follow.
        Robolectric.buildActivity(InitSimultaneousEditingActivity.class).setup();
        Robolectric.buildActivity(DescriptionActivity.class).setup().windowFocusChanged(true);
        // The host's session is one per process: a fresh one on this test's application.
        ReflectionHelpers.setField(ReflectionHelpers.getStaticField(BluetoothCentral.class, "instance"), "context", null);
    }

    /**
     * Closes the shared BluetoothCentral instance after each test, whatever that test left
     * connected.
     */
    @After
    public void leaveTheParty() {
        ((BluetoothCentral) ReflectionHelpers.getStaticField(BluetoothCentral.class, "instance")).close();
    }

    @Test
    public void hostFindsAChildNearbyAndConnectsIt() throws Exception {
        PartyChildPhone kid = PartyChildInRange.bring(app, "Kid", -1);
        ParentConnectActivity screen = connect();

        // List.equals compares the whole list in order, so the child must have heard exactly one
        // message, "joined".
        assertEquals(List.of("joined"), kid.getHeard());
        assertTrue(EditScreenTest.texts(screen.getWindow().getDecorView()).contains("Connected"));
    }

    @Test
    public void theChildsPictureFillsTheFrameItClaimed() throws Exception {
        PartyChildPhone kid = PartyChildInRange.bring(app, "Kid", -1);
        ParentEditActivity edit = editScreen(kid);

        Bitmap print = edit.editAreaView.getPrintImage();
        // Masking with 0xF0F0F0 drops alpha and the low four bits of each channel, so colours in
        // the same 16-step band compare equal, e.g. 0xE02021 and 0xE0202F; the print image must
        // hold the child's picture colour at (300, 600).
        assertEquals(PartyChildPhone.PICTURE_COLOR & 0xF0F0F0, print.getPixel(300, 600) & 0xF0F0F0);
        // containsAll checks only that these messages arrived, not their order or that no others
        // came.
        assertTrue(kid.getHeard().containsAll(List.of("joined", "edit layout 0", "frame 1 locked", "frame 1 complete")));
    }

    @Test
    public void withSurpriseTurnedOffTheHostSeesTheChildsPicture() throws Exception {
        PartyChildPhone kid = PartyChildInRange.bring(app, "Kid", -1);
        ParentEditActivity edit = editScreen(kid);

        ((ViewGroup) ReflectionHelpers.getField(edit, "funModeSwitch")).getChildAt(1).performClick(); // the switch's "off" button
        PrintHistoryTest.idle(500);
        // The edit area is drawn into a bitmap of its own size and sampled at its horizontal
        // centre, 65 % of the way down; for a height of 1000 that is row 650.
        Bitmap screen = Bitmap.createBitmap(edit.editAreaView.getWidth(), edit.editAreaView.getHeight(), Bitmap.Config.ARGB_8888);
        edit.editAreaView.draw(new android.graphics.Canvas(screen));
        assertEquals(PartyChildPhone.PICTURE_COLOR & 0xF0F0F0, screen.getPixel(screen.getWidth() / 2, screen.getHeight() * 65 / 100) & 0xF0F0F0);
    }

    @Test
    public void aFrameTheHostPicksForIsLockedUntilThePickIsCancelled() throws Exception {
        PartyChildPhone kid = PartyChildInRange.bring(app, "Kid", -1);
        ParentEditActivity edit = editScreen(kid);

        // find returns the first StampView in depth-first order, which the test takes as the first
        // frame.
        touch(find(edit.editAreaView, StampView.class)); // the first frame
        waitFor(() -> kid.getHeard().contains("frames [EDITING, NORMAL]"));
        // The frame tap started the picker for a result; returning that same intent with
        // RESULT_CANCELED and no data plays the user leaving the picker.
        Intent picker = shadowOf(edit).getNextStartedActivityForResult().intent;
        shadowOf(edit).receiveResult(picker, Activity.RESULT_CANCELED, null);
        // indexOf returns -1 for a message not yet heard, so this holds only once the first
        // "frames [NORMAL, NORMAL]" comes after the first "frames [EDITING, NORMAL]".
        waitFor(() -> kid.getHeard().indexOf("frames [NORMAL, NORMAL]") > kid.getHeard().indexOf("frames [EDITING, NORMAL]"));
    }

    @Test
    public void aChildOnAnOlderVersionIsRefused() throws Exception {
        // The child is brought with party version 0, where the tests that expect a connection pass
        // -1.
        PartyChildPhone kid = PartyChildInRange.bring(app, "Kid", 0);
        ParentConnectActivity screen = PrintHistoryTest.open(new Intent(app, ParentConnectActivity.class));
        waitFor(() -> EditScreenTest.texts(screen.getWindow().getDecorView()).contains("2：Kid"));
        touch(PickerTest.find(screen.getWindow().getDecorView(), "2：Kid"));

        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app.getString(StringRes.MSG_CONNECT_TIMEOUT), message());
        // Long.toHexString writes lowercase digits with no leading zeros, so the child must report
        // the version in that form after "0x".
        waitFor(() -> kid.getHeard().contains("refused 0x" + Long.toHexString(ProtocolConstants.VERSION_LOW)));
    }

    @Test
    public void bluetoothTurnedOffEndsTheSessionWithItsMessage() throws Exception {
        ParentConnectActivity screen = PrintHistoryTest.open(new Intent(app, ParentConnectActivity.class));
        // Only the broadcast is sent; the adapter stays enabled from setUp, so the screen reacts
        // to the state change it is told of.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app.getString(StringRes.MSG_SESSION_ERROR), message());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        PrintHistoryTest.idle(500);
        // After the dialog's positive button, the connect screen must have started the description
        // screen.
        assertEquals(DescriptionActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutThePicturesPermissionTheHostIsSentToSettingsNotToTheConnectScreen() throws Exception {
        shadowOf(app).denyPermissions("android.permission.READ_MEDIA_IMAGES");
        // visible() attaches the window so views are laid out and have screen positions, which
        // touch reads through getLocationOnScreen.
        DescriptionActivity description = Robolectric.buildActivity(DescriptionActivity.class).setup().visible().windowFocusChanged(true).get();
        View decor = description.getWindow().getDecorView();
        ((androidx.viewpager.widget.ViewPager) find(decor, androidx.viewpager.widget.ViewPager.class)).setCurrentItem(2, false);
        PrintHistoryTest.idle(500);
        touch(PickerTest.find(decor, app.getString(StringRes.buttonConnectAsParent)));
        PrintHistoryTest.idle(500);

        assertEquals(app.getString(StringRes.msgOffStorage), message());
        // getNextStartedActivity removes each intent it returns, so the loop drains every screen
        // the description started; an intent with no component passes the check.
        for (Intent started; (started = shadowOf(description).getNextStartedActivity()) != null; ) {
            assertTrue("the connect screen stays closed", started.getComponent() == null || !ParentConnectActivity.class.getName().equals(started.getComponent().getClassName()));
        }
    }

    @Test
    public void theJoinedPictureGoesBackHomeWhichOpensItOnTheCardToPrint() throws Exception {
        // Passing null as the sheet runs the case with no print sheet.
        EditScreenActivity editor = joinedPictureAtHome(null);
        assertEquals("Party print", ((TextView) editor.findViewById(R.id.toolbarTitle)).getText().toString());
        // The card prints it as it is, upright: the first frame on top.
        Bitmap printed = printed(editor);
        // The received picture must be 600 px wide; (300, 80) lies near its top, in the red first
        // frame, and (300, 720) near its bottom, in the child's picture.
        assertEquals(600, printed.getWidth());
        assertTrue(EditScreenTest.isRed(printed.getPixel(300, 80)));
        int bottom = printed.getPixel(300, 720);
        // The bottom is checked by channel ranges, green above 130 and red below 80, not by one
        // exact colour.
        assertTrue(android.graphics.Color.green(bottom) > 130 && android.graphics.Color.red(bottom) < 80);
    }

    @Test
    public void withSurpriseOnTheCardShowsThePrintSheetWhileTheJoinedPicturePrints() throws Exception {
        // A blue 300 by 400 sheet becomes the preview bitmap; the test waits for an image under
        // the editor's fragment to show blue at its centre, and the print must still be red on
        // top.
        Bitmap sheet = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        sheet.eraseColor(android.graphics.Color.BLUE);
        EditScreenActivity editor = joinedPictureAtHome(sheet);
        waitFor(() -> shows(editor.fragment.getView(), android.graphics.Color.BLUE));
        assertTrue(EditScreenTest.isRed(printed(editor).getPixel(300, 80)));
    }

    @Test
    public void aPictureThatCannotBeSavedReturnsNoResult() throws Exception {
        java.io.File notAFolder = new java.io.File(app.getCacheDir(), "party");
        notAFolder.createNewFile(); // a file where the output folder should be: nothing can be written under it
        // The output folder key points below that file, so the folder cannot be created.
        Intent party = new Intent(app, InitSimultaneousEditingActivity.class)
                .putExtra(InitSimultaneousEditingActivity.companion.getOutputDirKey(), new java.io.File(notAFolder, "out").getPath());
        ActivityController<InitSimultaneousEditingActivity> init = Robolectric.buildActivity(InitSimultaneousEditingActivity.class, party).setup();
        SimultaneousEditingApp.setCachedBitmap(Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888));
        SimultaneousEditingApp.setInitialized(true);
        // The pause and resume come after the cached bitmap and the initialized flag are set, so
        // the screen resumes with both in place.
        init.pause().resume();

        assertEquals(Activity.RESULT_CANCELED, shadowOf(init.get()).getResultCode());
    }

    /**
     * The host printed: its edit screen left the joined picture, its red first frame above the
     * child's, with Surprise on also the print sheet [sheet], and the party's screens closed. Home
     * opens the editor with them.
     */
    private EditScreenActivity joinedPictureAtHome(Bitmap sheet) throws Exception {
        MainActivity home = PrintHistoryTest.open(new Intent(app, MainActivity.class));
        PrintHistoryTest.idle(1100); // taps sooner than a second after start are ignored
        home.findViewById(R.id.btnPartyPrint).performClick();
        // The intent home started for a result builds the init screen, so that screen carries
        // home's extras.
        Intent party = shadowOf(home).getNextStartedActivityForResult().intent;
        ActivityController<InitSimultaneousEditingActivity> init = Robolectric.buildActivity(InitSimultaneousEditingActivity.class, party).setup();
        // A 600 by 800 picture, red and then the child's colour, as the docstring's joined picture
        // with the red first frame on top.
        SimultaneousEditingApp.setCachedBitmap(PickerTest.banded(600, 800, android.graphics.Color.RED, PartyChildPhone.PICTURE_COLOR, 400));
        SimultaneousEditingApp.setPreviewBitmap(sheet);
        SimultaneousEditingApp.setInitialized(true);
        init.pause().resume();
        // The result goes back to home under the same intent it started, so home can match it to
        // its request; home then starts the editor read below.
        shadowOf(home).receiveResult(party, shadowOf(init.get()).getResultCode(), shadowOf(init.get()).getResultIntent());

        Intent editor = shadowOf(home).getNextStartedActivity();
        assertEquals(EditScreenActivity.class.getName(), editor.getComponent().getClassName());
        return Robolectric.buildActivity(EditScreenActivity.class, editor).setup().get();
    }

    /** What the stand-in printer received from the editor's print button. */
    private Bitmap printed(EditScreenActivity editor) throws Exception {
        // The printer is bonded and then connected before CollageTest.print runs with a count of
        // 1; the last image the printer received is then decoded from its bytes.
        StandInPrinter printer = StandInPrinterInRange.bond(app);
        StandInPrinterInRange.connect(app);
        CollageTest.print(editor, printer, 1);
        return BitmapFactory.decodeByteArray(printer.getLastImage(), 0, printer.getLastImage().length);
    }

    /** Connected to [kid], the host settles on the first layout (two frames, one above the other) and opens the edit screen. */
    private ParentEditActivity editScreen(PartyChildPhone kid) throws Exception {
        connect();
        // layoutIndex 0 selects the first layout.
        ParentEditActivity edit = PrintHistoryTest.open(new Intent(app, ParentEditActivity.class).putExtra("layoutIndex", 0));
        // Returns only once the child reports frame 1 complete.
        waitFor(() -> kid.getHeard().contains("frame 1 complete"));
        return edit;
    }

    /** The host's connect screen, the child's row tapped, until it shows as connected. */
    private ParentConnectActivity connect() throws Exception {
        ParentConnectActivity screen = PrintHistoryTest.open(new Intent(app, ParentConnectActivity.class));
        // The child's row reads "2：Kid" with a full-width colon; waiting for it means the child is
        // listed before the row is tapped.
        waitFor(() -> EditScreenTest.texts(screen.getWindow().getDecorView()).contains("2：Kid"));
        touch(PickerTest.find(screen.getWindow().getDecorView(), "2：Kid"));
        waitFor(() -> EditScreenTest.texts(screen.getWindow().getDecorView()).contains("Connected"));
        return screen;
    }

    private static String message() {
        // Reads the standard message view, android.R.id.message, of the most recent dialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** The BLE link works in real time: the main looper runs while the phones talk. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each round sleeps 50 ms and advances the looper by 50 ms, up to 300 rounds or about 15
        // s; the final assert fails the test if the condition never held.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    /** A finger on the view: the buttons of these screens react to touches. */
    public static void touch(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        long down = SystemClock.uptimeMillis();
        // DOWN and UP share one time and one point, the view's centre in screen coordinates, and
        // go to the root view, which routes them to whatever view lies there.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(down, down, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
        // Runs what the touch posted to the main looper, such as click handling.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether an image view under [view] shows a picture of this colour at its centre. */
    private static boolean shows(View view, int colour) {
        // Only ImageViews showing a BitmapDrawable are sampled, at the bitmap's centre, with the
        // same 0xF0F0F0 mask; other views are only searched through.
        if (view instanceof android.widget.ImageView && ((android.widget.ImageView) view).getDrawable() instanceof android.graphics.drawable.BitmapDrawable) {
            Bitmap shown = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) view).getDrawable()).getBitmap();
            if ((shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) & 0xF0F0F0) == (colour & 0xF0F0F0)) return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), colour)) return true;
        }
        return false;
    }

    private static View find(View view, Class<? extends View> type) {
        // Tests the view itself before its children, depth-first, and returns the first match, or
        // null when there is none.
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View hit = find(((ViewGroup) view).getChildAt(i), type);
                if (hit != null) return hit;
            }
        }
        return null;
    }

}
