/*
 * Failure kinds passed to ConnectionListener.onError; BluetoothConnection raises STREAM_CLOSED and
 * SOCKET_NOT_CONNECTED.
 */
package app.bluetooth.device;

public enum ErrorCode {
    NO_PAIRED_DEVICES,
    REQUESTED_DEVICE_NOT_PAIRED,
    SOCKET_CONNECT_FAILED,
    STREAM_CLOSED,
    SOCKET_NOT_CONNECTED
}
