package app.bluetooth.device;

import android.bluetooth.BluetoothDevice;

/**
 * Events from Bluetooth scanning and pairing; a connected device comes with its
 * BluetoothConnection.
 */
public interface ScanListener {
    void onBluetoothDisabled();

    void onBluetoothEnabled();

    void onDeviceConnected(BluetoothDevice bluetoothDevice, BluetoothConnection bluetoothConnection);

    void onDiscoveryFinished();

    void onPairingFinished();

    void onPairingStarted();

    void onScanError(ErrorCode errorCode);

    void onScanStarted();

    void onScanStopped();
}
