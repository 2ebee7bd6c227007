package app.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGattServer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import app.connect.Contact;
import ble.protocol.ProtocolConstants;
import standin.PartyParentPhone;

/**
 * The child side of party print (BlePeripheral, this phone's GATT server) with the second phone
 * played by the stand-in parent: joining, the version verdicts, Bluetooth off, the member list
 * and the size of the picture chunks the parent reads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PartyPrintTest {
    /** What the child's screen hears. */
    static final class Screen extends ConnectionListener {
        final List<String> heard = new ArrayList<>();
        List<Contact> members;
        int askedChunk = -1;

        @Override public void onConnected() { heard.add("connected"); }
        @Override public void onConnectFailed(long errPos, int errNum) { heard.add("failed " + Long.toHexString(errPos)); }
        @Override public void onError(long code, int index) { heard.add("error " + Long.toHexString(code)); }
        @Override public void onConnectedInfos(@NotNull List<Contact> connectedInfos) { members = connectedInfos; }
        @NotNull @Override public byte[] onRequestImageData(int length) {
            askedChunk = length;
            return new byte[] {1, 2, 3};
        }
    }

    private final Screen screen = new Screen();
    private BlePeripheral child;
    private ShadowBluetoothGattServer server;
    private PartyParentPhone parent;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        adapter.setName("Party phone");
        // The peripheral is one per process: a fresh one per test, on this test's application.
        ReflectionHelpers.setField(ReflectionHelpers.getStaticField(BlePeripheral.class, "instance"), "context", null);
        child = BlePeripheral.Companion.attach(app, screen);
        server = shadowOf((BluetoothGattServer) ReflectionHelpers.getField(child, "gattServer"));
        BluetoothDevice parentPhone = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        parent = new PartyParentPhone(server.getGattServerCallback(), parentPhone);
    }

    @Test
    public void childJoinsAParentWhoseVersionIsEqual() {
        parent.link(185, "0042");
        parent.answerVersion("equal");

        assertTrue(child.isConnected());
        assertEquals(List.of("connected"), screen.heard);
    }

    @Test
    public void aParentOnAnotherVersionIsRefusedWithTheVersionCode() {
        parent.link(185, "0042");
        parent.answerVersion("low");
        parent.answerVersion("high");

        assertEquals(List.of("failed " + Long.toHexString(ProtocolConstants.VERSION_LOW),
                "failed " + Long.toHexString(ProtocolConstants.VERSION_HIGH)), screen.heard);
    }

    @Test
    public void bluetoothTurnedOffReachesTheScreenAsBluetoothOff() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        ShadowLooper.idleMainLooper();

        assertEquals(List.of("error " + Long.toHexString(ProtocolConstants.BLUETOOTH_OFF)), screen.heard);
    }

    @Test
    public void membersAreNumberedAndThisPhoneAndTheParentAreMarked() {
        parent.link(185, "0042");
        String own = RuntimeEnvironment.getApplication()
                .getSharedPreferences("SimultaneousEditing", 0).getInt("uuid", 0) + "";
        String ownId = String.format("%04d", Integer.parseInt(own));
        parent.sendMembers("Host0042,Me" + ownId + ",x,");

        assertEquals(2, screen.members.size());
        assertEquals("1：Host(host)", screen.members.get(0).getDisplayName());
        assertEquals("2：Me(you)", screen.members.get(1).getDisplayName());
    }

    @Test
    public void pictureChunksAreTheLinksMtuLessTheThreeByteHeader() {
        parent.link(185, "0042");
        parent.readPictureChunk();

        assertEquals(182, screen.askedChunk);
        assertArrayEquals(new byte[] {1, 2, 3}, server.getResponses().get(server.getResponses().size() - 1));

        parent.link(600, "0042");
        parent.readPictureChunk();
        assertEquals(512, screen.askedChunk);
    }
}
