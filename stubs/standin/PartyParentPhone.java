/*
 * Stands in for the second phone of a party print in the parent role: a phone that runs
 * BluetoothCentral and links to this phone's child GATT server. It speaks the parent's messages
 * (UTF-8 text on the characteristics GattUuids names) to the child's server callback, which the
 * host's BLE layer hands it.
 */
package standin;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServerCallback;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import ble.protocol.GattUuids;

public final class PartyParentPhone {
    private final BluetoothGattServerCallback child;
    private final BluetoothDevice self;
    private int requestId;

    public PartyParentPhone(BluetoothGattServerCallback child, BluetoothDevice self) {
        this.child = child;
        this.self = self;
    }

    /** Links: the parent's MTU request, then its four-digit id. */
    public void link(int mtu, String parentId) {
        child.onMtuChanged(self, mtu);
        write(GattUuids.CH_CONNECT_PARENT_ID, parentId);
    }

    /** The parent's verdict on the child's function version: "low", "equal" or "high". */
    public void answerVersion(String verdict) {
        write(GattUuids.CH_FUNCTION_VERSION_RESULT, verdict);
    }

    /** The members, each a name and a four-digit id, separated by commas. */
    public void sendMembers(String members) {
        write(GattUuids.CH_CONNECTED_INFO, members);
    }

    /** Asks for the next chunk of the child's picture; the child answers through its server. */
    public void readPictureChunk() {
        child.onCharacteristicReadRequest(self, ++requestId, 0, characteristic(GattUuids.CH_SEND_IMAGE_DATA_TO_PARENT));
    }

    public void write(UUID uuid, String value) {
        child.onCharacteristicWriteRequest(self, ++requestId, characteristic(uuid), false, true, 0,
                value.getBytes(StandardCharsets.UTF_8));
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid) {
        return new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ);
    }
}
