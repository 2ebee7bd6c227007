/*
 * Provides a base class for callbacks about connected devices. Every hook except onTick has an
 * empty body, so a subclass overrides only the events it needs but must always implement onTick.
 * Hooks that take a DeviceConnection only check it against null, so a subclass that calls super
 * still throws on a null connection.
 */
package app.ble.central;

import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public abstract class ChildEventListener {
    /**
     * Beyond the null check the default body does nothing; timestamp and type are ignored.
     */
    public void onChildEvent(DeviceConnection childInfo, long timestamp, int type) {
        Intrinsics.checkNotNullParameter(childInfo, "childInfo");
    }

    public void onProgress(long size, int now) {
    }

    public void onChildAdded(DeviceConnection childInfo) {
        Intrinsics.checkNotNullParameter(childInfo, "childInfo");
    }

    /**
     * This is the only abstract hook, so every concrete listener must supply it, although
     * onProgress takes the same parameters and has a default.
     */
    public abstract void onTick(long size, int now);

    public void onChildUpdated(DeviceConnection childInfo, int rssi) {
        Intrinsics.checkNotNullParameter(childInfo, "childInfo");
    }

    public void onChildChanged(DeviceConnection childInfo, int status, int newState) {
        Intrinsics.checkNotNullParameter(childInfo, "childInfo");
    }

    public void onReset() {
    }

    public void onChildRemoved(DeviceConnection childInfo, int status) {
        Intrinsics.checkNotNullParameter(childInfo, "childInfo");
    }

    public void onChildReady(DeviceConnection childInfo) {
        Intrinsics.checkNotNullParameter(childInfo, "childInfo");
    }

    public void onChildDataReceived(DeviceConnection childInfo, byte[] data) {
        Intrinsics.checkNotNullParameter(childInfo, "childInfo");
        Intrinsics.checkNotNullParameter(data, "data");
    }

    public void onChildDisconnected(DeviceConnection childInfo) {
        Intrinsics.checkNotNullParameter(childInfo, "childInfo");
    }

    /**
     * A child asked to release its frame; mode is the decimal value it wrote.
     */
    public void onUnlockRequest(DeviceConnection childInfo, int mode) {
        Intrinsics.checkNotNullParameter(childInfo, "childInfo");
    }

    /**
     * parentInfo is not checked and may be null here, while the list and the map must not be.
     */
    public void onChildrenLoaded(DeviceConnection parentInfo, List<? extends DeviceConnection> childInfos, Map<String, ? extends DeviceConnection> childInfoMap) {
        Intrinsics.checkNotNullParameter(childInfos, "childInfos");
        Intrinsics.checkNotNullParameter(childInfoMap, "childInfoMap");
    }
}
