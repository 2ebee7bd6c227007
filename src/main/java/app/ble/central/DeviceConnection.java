/*
 * Holds the per-device state of one link: address, device and GATT handles, signal strength, MTU,
 * names, reconnect settings and connection state. These are plain mutable fields behind getters
 * and setters, with no locking. Identity rests on the address alone, so two instances for the same
 * address compare equal and hash alike whatever their other fields hold.
 */
package app.ble.central;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

import ble.protocol.ConnectionState;

import kotlin.jvm.internal.Intrinsics;

public final class DeviceConnection {
    private String address;
    private BluetoothDevice device;
    /**
     * Starts at -1 before any reading is stored. The same field also backs the frame index, so
     * setRssi and setFrameIndex overwrite each other's value.
     */
    private int rssi = -1;
    /**
     * Starts as DISCONNECT, and because the setter rejects null it never holds null.
     */
    private ConnectionState connectionState = ConnectionState.DISCONNECT;
    private BluetoothGatt gatt;
    private int mtu;
    private String name;
    private String nickname;
    private boolean autoReconnect;
    private int retryCount;

    @Override // java.lang.Object
    public int hashCode() {
        String address = this.address;
        return address != null ? address.hashCode() : 0;
    }

    @Override // java.lang.Object
    public boolean equals(Object other) {
        if (other instanceof DeviceConnection) {
            return Intrinsics.areEqual(address, ((DeviceConnection) other).address);
        }
        return false;
    }

    public final String getAddress() {
        return address;
    }

    public final BluetoothDevice getDevice() {
        return device;
    }

    public final int getRssi() {
        return rssi;
    }

    public final BluetoothGatt getGatt() {
        return gatt;
    }

    public final int getMtu() {
        return mtu;
    }

    public final String getName() {
        return name;
    }

    public final int getRetryCount() {
        return retryCount;
    }

    public final String getNickname() {
        return nickname;
    }

    public final ConnectionState getConnectionState() {
        return connectionState;
    }

    public final void setAddress(String address) {
        this.address = address;
    }

    public final void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public final void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public final void setGatt(BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    public final void setMtu(int mtu) {
        this.mtu = mtu;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setAutoReconnect(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
    }

    public final boolean getAutoReconnect() {
        return autoReconnect;
    }

    /** The frame a picture goes to or comes from, kept in rssi as the edit screen does. */
    public final int getFrameIndex() {
        return rssi;
    }

    public final void setFrameIndex(int frameIndex) {
        rssi = frameIndex;
    }

    public final void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /**
     * Throws on null, which keeps the non-null invariant that getConnectionState callers rely on.
     */
    public final void setConnectionState(ConnectionState connectionState) {
        Intrinsics.checkNotNullParameter(connectionState, "<set-?>");
        this.connectionState = connectionState;
    }

    public final void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
