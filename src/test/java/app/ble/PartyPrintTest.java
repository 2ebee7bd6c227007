/*
 * Drives the child side of party print, BlePeripheral's GATT server, against a second phone played
 * by PartyParentPhone, which calls the server's callback directly. Each test gets a fresh
 * peripheral attached to this test's application with Screen as its listener, so the first tests
 * assert on what Screen recorded: failures, the member list and the requested chunk length. The
 * later tests start the child's real screens with PartyParentInRange and run the main looper and
 * real time until the screens show the expected text or start the next screen. tearDown sends the
 * parent away, cancels any connect-screen timer and closes the GATT server if it is still set.
 */
package app.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.jetbrains.annotations.NotNull;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGattServer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import app.connect.Contact;
import ble.protocol.ProtocolConstants;
import standin.PartyParentPhone;
import android.graphics.Point;
import android.view.View;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import app.connect.ActionButton;
import app.resources.ViewIds;
import app.layout.SimultaneousEditingApp;
import com.elsadex.instaxbod.simultaneous_editing.SelectRoleActivity;
import com.elsadex.instaxbod.simultaneous_editing.connect.ChildConnectActivity;
import com.elsadex.instaxbod.simultaneous_editing.description.DescriptionActivity;
import com.elsadex.instaxbod.simultaneous_editing.select_layout.ChildSelectLayoutActivity;
import com.elsadex.instaxbod.ui.EditScreenTest;
import com.elsadex.instaxbod.ui.printhistory.PrintHistoryTest;
import standin.PartyParentInRange;
import com.elsadex.instaxbod.simultaneous_editing.PartyHostTest;
import jp.co.elsadex.imagepickerlibrary.v2.PickerTest;

/**
 * The child side of party print (BlePeripheral, this phone's GATT server) with the second phone
 * played by the stand-in parent: through the child's screens, the role chooser, joining, a parent
 * on another version and Bluetooth off; then the version codes, the member list and the
 * size of the picture chunks the parent reads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the screens measure their texts, and the picture is drawn
public class PartyPrintTest {
    /** What the child's screen hears. */
    static final class Screen extends ConnectionListener {
        /**
         * Callbacks in arrival order; failures and errors are stored with their code in lowercase
         * hex as Long.toHexString writes it.
         */
        final List<String> heard = new ArrayList<>();
        /**
         * Null until the parent sends a member list.
         */
        List<Contact> members;
        /**
         * Stays -1 until the parent reads a chunk, so a read that never reached the listener is
         * visible.
         */
        int askedChunk = -1;

        @Override public void onConnected() { heard.add("connected"); }
        @Override public void onConnectFailed(long errPos, int errNum) { heard.add("failed " + Long.toHexString(errPos)); }
        @Override public void onError(long code, int index) { heard.add("error " + Long.toHexString(code)); }
        @Override public void onConnectedInfos(@NotNull List<Contact> connectedInfos) { members = connectedInfos; }
        /**
         * Returns three fixed bytes, which the chunk test expects as the server's last response.
         */
        @NotNull @Override public byte[] onRequestImageData(int length) {
            askedChunk = length;
            return new byte[] {1, 2, 3};
        }
    }

    private final Screen screen = new Screen();
    private BlePeripheral child;
    private ShadowBluetoothGattServer server;
    private PartyParentPhone parent;
    /**
     * Every activity childScreen started, so tearDown can cancel their timers.
     */
    private final List<android.app.Activity> screens = new ArrayList<>();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // The adapter's name is what the child lists for itself, as "Party phone (you)".
        adapter.setName("Party phone");
        // The peripheral is one per process: a fresh one per test, on this test's application.
        ReflectionHelpers.setField(ReflectionHelpers.getStaticField(BlePeripheral.class, "instance"), "context", null);
        child = BlePeripheral.Companion.attach(app, screen);
        // The shadow gives the server's callback for PartyParentPhone to call and the responses
        // the server sent back.
        server = shadowOf((BluetoothGattServer) ReflectionHelpers.getField(child, "gattServer"));
        BluetoothDevice parentPhone = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        // PartyParentPhone acts as this device when it calls the callback.
        parent = new PartyParentPhone(server.getGattServerCallback(), parentPhone);
        // The party's screens lay themselves out on the display the description screen measured.
        android.util.DisplayMetrics display = app.getResources().getDisplayMetrics();
        SimultaneousEditingApp.saveDisplaySize(app, new Point(display.widthPixels, display.heightPixels));
        // Photo access is granted for every test; the no-access test denies it again.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES);
    }

    @After
    public void tearDown() {
        // Takes the in-range parent away so it can't reach the next test.
        PartyParentInRange.away();
        for (android.app.Activity screen : screens) { // the connect screen's wait for a parent (a minute) ends with the test
            // The connect screen's timer is private and read by reflection; any other screen gives
            // null.
            java.util.Timer wait = screen instanceof ChildConnectActivity ? ReflectionHelpers.getField(screen, "timer") : null;
            if (wait != null) wait.cancel();
        }
        // close() runs only while the field still holds a server.
        if (ReflectionHelpers.getField(child, "gattServer") != null) child.close();
    }

    @Test
    public void aParentOnAnotherVersionIsRefusedWithTheVersionCode() {
        // The first link argument acts as the MTU, as the chunk test shows. Each version answer
        // gives one failed callback, VERSION_LOW then VERSION_HIGH, in that order.
        parent.link(185, "0042");
        parent.answerVersion("low");
        parent.answerVersion("high");

        assertEquals(List.of("failed " + Long.toHexString(ProtocolConstants.VERSION_LOW),
                "failed " + Long.toHexString(ProtocolConstants.VERSION_HIGH)), screen.heard);
    }

    @Test
    public void membersAreNumberedAndThisPhoneAndTheParentAreMarked() {
        parent.link(185, "0042");
        // The child's own id is its stored uuid, zero-padded by %04d to four digits, for example 7
        // gives "0007".
        String own = RuntimeEnvironment.getApplication()
                .getSharedPreferences("SimultaneousEditing", 0).getInt("uuid", 0) + "";
        String ownId = String.format("%04d", Integer.parseInt(own));
        // "Host0042" carries the parent's id from link and "Me"+ownId this phone's; the "x" entry
        // and the empty one after the last comma give no member, so two remain.
        parent.sendMembers("Host0042,Me" + ownId + ",x,");

        assertEquals(2, screen.members.size());
        // Members are numbered from 1 in list order with a full-width colon and marked (host) or
        // (you).
        assertEquals("1：Host(host)", screen.members.get(0).getDisplayName());
        assertEquals("2：Me(you)", screen.members.get(1).getDisplayName());
    }

    @Test
    public void pictureChunksAreTheLinksMtuLessTheThreeByteHeader() {
        parent.link(185, "0042");
        parent.readPictureChunk();

        // 185 less the 3-byte header gives 182; with 600 the chunk is 512, not 597, so the size is
        // capped at 512.
        assertEquals(182, screen.askedChunk);
        // The bytes Screen returned are the server's latest response.
        assertArrayEquals(new byte[] {1, 2, 3}, server.getResponses().get(server.getResponses().size() - 1));

        parent.link(600, "0042");
        parent.readPictureChunk();
        assertEquals(512, screen.askedChunk);
    }

    // The child's screens with the stand-in parent phone in range (PartyParentInRange).

    private <T extends android.app.Activity> T childScreen(Class<T> type, Intent intent) {
        SimultaneousEditingApp.setAppContext(RuntimeEnvironment.getApplication()); // as the party's first screen sets it
        // setup() takes the screen through create, start and resume; it is kept so tearDown can
        // stop its timer.
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        screens.add(screen);
        return screen;
    }

    private static String dialogTexts() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // Empty when no dialog is showing, so a contains check simply fails.
        return dialog != null && dialog.isShowing() ? EditScreenTest.texts(dialog.getWindow().getDecorView()) : "";
    }

    @Test
    public void aScreenWithoutThePartyAndWithoutPhotoAccessShowsOnlyThePhotoMessage() {
        Application app = RuntimeEnvironment.getApplication();
        // Photo access denied and no party context: checkPermissions returns false and adds one
        // fragment, a dialog showing only the photo message.
        shadowOf(app).denyPermissions(android.Manifest.permission.READ_MEDIA_IMAGES);
        SimultaneousEditingApp.setAppContext(null);
        androidx.fragment.app.FragmentActivity screen = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();

        assertFalse(SimultaneousEditingApp.checkPermissions(screen, screen.getSupportFragmentManager()));
        // The fragment is added by a posted transaction, so the looper runs it before the
        // fragments are counted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, screen.getSupportFragmentManager().getFragments().size());
        assertTrue(dialogTexts().contains("Please allow access to photos and storage to use party print."));
        SimultaneousEditingApp.setFromNotification(false); // set by the check without a party; later tests start one
    }

    @Test
    public void childJoinsTheParentInRangeSeesTheMembersAndFollowsToTheLayoutChoice() throws Exception {
        // With -1 as the last argument the join goes through, unlike the 99 of the newer-version
        // test.
        PartyParentInRange.bring(RuntimeEnvironment.getApplication(), "Host", -1);
        ChildConnectActivity screen = childScreen(ChildConnectActivity.class, new Intent());

        // The member list appears on the connect screen first; then the screen starts the layout
        // choice.
        waitFor(() -> EditScreenTest.texts(screen.getWindow().getDecorView()).contains("1：Host(host)"));
        assertTrue(EditScreenTest.texts(screen.getWindow().getDecorView()).contains("2：Party phone (you)"));
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(ChildSelectLayoutActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aParentOnANewerVersionIsRefusedAndTheChildIsTold() throws Exception {
        PartyParentInRange.bring(RuntimeEnvironment.getApplication(), "Host", 99);
        childScreen(ChildConnectActivity.class, new Intent());

        // The child shows the update message and disconnects, which the parent records among what
        // it heard.
        waitFor(() -> dialogTexts().contains("This app is older than the host's. Update this app."));
        assertTrue(PartyParentInRange.getParent().getHeard().contains("disconnect"));
    }

    @Test
    public void bluetoothTurnedOffTellsTheChildAndLeavesForTheDescription() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ChildConnectActivity screen = childScreen(ChildConnectActivity.class, new Intent());
        // Sent as the system's broadcast for Bluetooth switched off; the connect screen reacts
        // with a dialog.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        waitFor(() -> dialogTexts().contains("Bluetooth was turned off."));

        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // After the positive button, the click's posted work runs and the description screen is
        // started.
        PrintHistoryTest.idle(100);
        assertEquals(DescriptionActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theRoleChooserOpensTheChildsConnectScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // LE support, multiple advertising and an enabled adapter are set up before the role
        // chooser is opened.
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setIsMultipleAdvertisementSupported(true);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        SimultaneousEditingApp.imageDirectory = "https://example.com/install"; // the install link its QR code shows
        // This first instance only measures the area below its header; that size is saved as the
        // display size and a second instance lays itself out with it.
        SelectRoleActivity measured = childScreen(SelectRoleActivity.class, new Intent());
        PrintHistoryTest.idle(100);
        View area = measured.findViewById(ViewIds.bottomMenuViewId); // the area below the header, as the description screen measures it
        SimultaneousEditingApp.saveDisplaySize(app, new Point(area.getWidth(), area.getHeight()));
        SelectRoleActivity screen = childScreen(SelectRoleActivity.class, new Intent());
        PrintHistoryTest.idle(100);

        // Touching the "Join a party" view starts the child's connect screen.
        PartyHostTest.touch(PickerTest.find(screen.getWindow().getDecorView(), "Join a party"));
        assertEquals(ChildConnectActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** Lets the phone run until done, for at most half a minute (the link works in real time). */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 600 rounds of 50 ms sleep and 50 ms looper time, about 30 s of real time.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            PrintHistoryTest.idle(50);
        }
        // The failure message lists what the parent heard, when a parent is in range.
        assertTrue(PartyParentInRange.getParent() == null ? "" : "the parent heard " + PartyParentInRange.getParent().getHeard(), done.getAsBoolean());
    }

}
