/*
 * Receives a Bluetooth connection's start, its connection with device and socket, its
 * disconnection, and error codes.
 */
package app.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import app.bluetooth.device.ErrorCode;

public interface ConnectionCallback {
    void onMessage(ErrorCode reason);
    void onStart();

    void onDisconnected();

    void onConnected(BluetoothDevice device, BluetoothSocket socket);
}
