/*
 * Events of scanning and connecting: adapter enabled or disabled, scan started, stopped or failed,
 * device list changes, and a connected device handed over with its BluetoothConnection.
 */
package app.bluetooth.device;

import android.bluetooth.BluetoothDevice;

public interface ScanListener {
    void onDevicesListUpdated();

    void onConnectionReset();

    void onDeviceConnected(BluetoothDevice bluetoothDevice, BluetoothConnection bluetoothConnection);

    void onDisabled();

    void onScanStarted();

    void onDisconnected();

    void onScanError(ErrorCode errorCode);

    void onEnabled();

    void onScanStopped();
}
