package standin;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.util.Collections;

import app.bluetooth.SppUuid;

import static org.robolectric.Shadows.shadowOf;

/**
 * Puts the stand-in printer in range under Robolectric: Bluetooth on, a bonded device with the
 * stand-in's name, and the stand-in serving the RFCOMM socket that device hands the app.
 */
public final class StandInPrinterInRange {
    private StandInPrinterInRange() {
    }

    public static StandInPrinter bond(Application app) throws IOException {
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(StandInPrinter.ADDRESS);
        shadowOf(device).setName(StandInPrinter.NAME);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        // Robolectric gives every device the same socket, so this is the one the app will open.
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SppUuid.getSppUuid());
        ShadowBluetoothSocket shadow = shadowOf(socket);
        return new StandInPrinter(shadow.getOutputStreamSink(), shadow.getInputStreamFeeder()).start();
    }
}
