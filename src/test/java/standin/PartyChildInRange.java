package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Build;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothGattServer;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.ble.BlePeripheral;
import ble.protocol.GattUuids;

/**
 * Puts the stand-in child phone (PartyChildPhone) in this phone's Bluetooth range under
 * Robolectric: it advertises to every LE scan, and a GATT connection to it links this phone's
 * client (BluetoothCentral's callback) with the child's GATT server. What one side sends reaches
 * the other a moment later on the link's own thread, as over the air: writes and reads become
 * the server's requests (the client hears the server's response status and value), notifications
 * the client's characteristic changes. Runs with {@link Server} among the test's shadows.
 */
public final class PartyChildInRange {
    public static final String CHILD_ADDRESS = "66:55:44:33:22:11";
    /** This phone as the child sees it. */
    private static final String PARENT_ADDRESS = "00:11:22:33:44:55";

    private static PartyChildPhone child;
    private static BluetoothAdapter adapter;
    private static BluetoothDevice parentDevice;
    private static BluetoothGattCallback client;
    private static BluetoothGatt link;
    private static final Map<Integer, Object[]> responses = new HashMap<>();
    private static int requestId;
    private static ScheduledExecutorService air;
    private static Timer advertising;

    private PartyChildInRange() {
    }

    /** The child phone NAME in range, advertising; version: its app's party version, -1 for this app's. */
    public static PartyChildPhone bring(Application app, String name, int version) {
        adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setIsMultipleAdvertisementSupported(true);
        String own = adapter.getName();
        // The child's app runs on its own phone: a fresh BlePeripheral, whatever this process ran before.
        ReflectionHelpers.setField(ReflectionHelpers.getStaticField(BlePeripheral.class, "instance"), "context", null);
        child = new PartyChildPhone(app, name, version);
        adapter.setName(own); // the child renamed its own phone's adapter, not this one
        parentDevice = ShadowBluetoothDevice.newInstance(PARENT_ADDRESS);
        BluetoothDevice childDevice = ShadowBluetoothDevice.newInstance(CHILD_ADDRESS);
        shadowOf(childDevice).setName(child.getAdvertisedName());
        shadowOf(childDevice).setGattConnectionInterceptor(PartyChildInRange::connect);
        air = Executors.newSingleThreadScheduledExecutor();
        if (advertising != null) advertising.cancel();
        advertising = new Timer("party child advertising", true);
        advertising.schedule(new TimerTask() {
            @Override
            public void run() {
                if (adapter.getBluetoothLeScanner() == null) return;
                for (ScanCallback scan : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
                    scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                            new ScanResult(childDevice, null, -50, SystemClock.elapsedRealtimeNanos()));
                }
            }
        }, 0, 500);
        return child;
    }

    public static PartyChildPhone getChild() {
        return child;
    }

    private static BluetoothGattServerCallback server() {
        BluetoothGattServer gattServer = ReflectionHelpers.getField(child.getPeripheral(), "gattServer");
        return shadowOf(gattServer).getGattServerCallback();
    }

    private static BluetoothGattService childService() {
        BluetoothGattServer gattServer = ReflectionHelpers.getField(child.getPeripheral(), "gattServer");
        return gattServer.getService(GattUuids.SERVICE_UUID);
    }

    /** The parent's connectGatt: the client gets the child's service to discover, and the link comes up. */
    private static void connect(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        client = shadow.getGattCallback();
        link = gatt;
        BluetoothGattService copy = new BluetoothGattService(GattUuids.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (BluetoothGattCharacteristic served : childService().getCharacteristics()) {
            BluetoothGattCharacteristic seen = new BluetoothGattCharacteristic(served.getUuid(), served.getProperties(), served.getPermissions());
            for (BluetoothGattDescriptor descriptor : served.getDescriptors()) {
                seen.addDescriptor(new BluetoothGattDescriptor(descriptor.getUuid(), descriptor.getPermissions()));
            }
            seen.setValue(new byte[0]); // the client's shadow answers a read only of a characteristic holding a value
            copy.addCharacteristic(seen);
            if ((served.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) shadow.allowCharacteristicNotification(seen);
        }
        shadow.addDiscoverableService(copy);
        shadow.setGattCallback(new Air());
        shadow.notifyConnection(CHILD_ADDRESS);
    }

    private static void later(Runnable event) {
        air.schedule(() -> {
            try {
                event.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            adapter.setName(adapter.getName().replaceAll(" [0-9]{5}$", "")); // the child renames only its own phone
        }, 20, TimeUnit.MILLISECONDS);
    }

    private static BluetoothGattCharacteristic served(java.util.UUID uuid) {
        return childService().getCharacteristic(uuid);
    }

    /** The air between the phones: what the client's shadow reports at once reaches the other side later. */
    private static final class Air extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            later(() -> {
                server().onConnectionStateChange(parentDevice, status, newState);
                client.onConnectionStateChange(gatt, status, newState);
            });
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            later(() -> {
                server().onMtuChanged(parentDevice, mtu);
                client.onMtuChanged(gatt, mtu, status);
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            later(() -> client.onServicesDiscovered(gatt, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            byte[] value = descriptor.getValue();
            later(() -> {
                Object[] answer = request(id -> server().onDescriptorWriteRequest(parentDevice, id,
                        served(descriptor.getCharacteristic().getUuid()).getDescriptor(descriptor.getUuid()), false, true, 0, value));
                client.onDescriptorWrite(gatt, descriptor, (Integer) answer[0]);
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue();
            later(() -> {
                Object[] answer = request(id -> server().onCharacteristicWriteRequest(parentDevice, id,
                        served(characteristic.getUuid()), false, true, 0, value));
                client.onCharacteristicWrite(gatt, characteristic, (Integer) answer[0]);
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            later(() -> {
                Object[] answer = request(id -> server().onCharacteristicReadRequest(parentDevice, id, 0, served(characteristic.getUuid())));
                byte[] value = (byte[]) answer[1];
                if (GattUuids.CH_FUNCTION_VERSION.equals(characteristic.getUuid())) value = child.versionAnswer(value);
                characteristic.setValue(value);
                client.onCharacteristicRead(gatt, characteristic, (Integer) answer[0]);
            });
        }
    }

    private interface Request {
        void send(int id);
    }

    /** A request to the child's server; its answer (status, value), or a failure when it gave none. */
    private static Object[] request(Request request) {
        int id;
        synchronized (responses) {
            id = ++requestId;
        }
        request.send(id);
        synchronized (responses) {
            Object[] answer = responses.remove(id);
            return answer != null ? answer : new Object[] {BluetoothGatt.GATT_FAILURE, null};
        }
    }

    /** The child's GATT server: its responses and notifications go over the air to this phone's client. */
    @Implements(value = BluetoothGattServer.class, minSdk = Build.VERSION_CODES.O)
    public static class Server extends ShadowBluetoothGattServer {
        @Implementation
        @Override
        protected boolean sendResponse(BluetoothDevice device, int requestId, int status, int offset, byte[] value) {
            synchronized (responses) {
                responses.put(requestId, new Object[] {status, value});
            }
            return super.sendResponse(device, requestId, status, offset, value);
        }

        @Implementation
        protected boolean notifyCharacteristicChanged(BluetoothDevice device, BluetoothGattCharacteristic characteristic, boolean confirm) {
            byte[] value = characteristic.getValue();
            BluetoothGatt gatt = link;
            if (gatt == null || client == null) return false;
            later(() -> {
                BluetoothGattCharacteristic seen = gatt.getService(GattUuids.SERVICE_UUID).getCharacteristic(characteristic.getUuid());
                seen.setValue(value);
                client.onCharacteristicChanged(gatt, seen);
            });
            return true;
        }

        @Implementation(minSdk = Build.VERSION_CODES.TIRAMISU)
        protected int notifyCharacteristicChanged(BluetoothDevice device, BluetoothGattCharacteristic characteristic, boolean confirm, byte[] value) {
            characteristic.setValue(value);
            return notifyCharacteristicChanged(device, characteristic, confirm) ? BluetoothGatt.GATT_SUCCESS : BluetoothGatt.GATT_FAILURE;
        }
    }
}
