package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGattServer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.ble.BlePeripheral;
import ble.protocol.GattUuids;

/**
 * Puts the stand-in parent phone (PartyParentPhone) in this phone's Bluetooth range under
 * Robolectric: once this phone's app opens its GATT server and advertises (the child of a party
 * print), the parent finds it by its advertised name and joins it. The parent hears each
 * notification as the value the child's server sets on the characteristic it notifies, and the
 * child's answer to each of its reads as the server's response.
 */
public final class PartyParentInRange {
    /** The parent phone as this phone sees it. */
    private static final String PARENT_ADDRESS = "00:11:22:33:44:55";

    private static PartyParentPhone parent;
    private static ScheduledExecutorService radio;
    private static BluetoothGattServer server;
    private static final Map<UUID, byte[]> seen = new HashMap<>();

    private PartyParentInRange() {
    }

    /** The parent phone NAME in range; version: its app's party version, -1 for this app's. */
    public static void bring(Application app, String name, int version) {
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        adapter.enable();
        if (adapter.getName() == null) adapter.setName("My phone");
        shadowOf(adapter).setIsMultipleAdvertisementSupported(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        away();
        radio = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "party parent in range");
            thread.setDaemon(true);
            return thread;
        });
        radio.scheduleWithFixedDelay(() -> listen(adapter, name, version), 100, 50, TimeUnit.MILLISECONDS);
    }

    /** The parent phone leaves (the end of a test). */
    public static void away() {
        if (radio != null) radio.shutdownNow();
        radio = null;
        if (parent != null) parent.leave();
        parent = null;
        server = null;
        seen.clear();
    }

    public static PartyParentPhone getParent() {
        return parent;
    }

    private static void listen(BluetoothAdapter adapter, String name, int version) {
        try {
            BlePeripheral peripheral = ReflectionHelpers.getStaticField(BlePeripheral.class, "instance");
            BluetoothGattServer open = ReflectionHelpers.getField(peripheral, "gattServer");
            BluetoothGattService service = open != null ? open.getService(GattUuids.SERVICE_UUID) : null;
            if (service == null) return;
            if (open != server) {
                // A child's server is up: the parent joins it once it advertises.
                if (!peripheral.isAdvertising()) return;
                server = open;
                seen.clear();
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) seen.put(characteristic.getUuid(), characteristic.getValue());
                ShadowBluetoothGattServer shadow = shadowOf(open);
                parent = new PartyParentPhone(shadow.getGattServerCallback(), ShadowBluetoothDevice.newInstance(PARENT_ADDRESS), name, version, () -> {
                    List<byte[]> responses = shadow.getResponses();
                    return responses.isEmpty() ? null : responses.get(responses.size() - 1);
                });
                parent.join(adapter.getName());
                return;
            }
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                byte[] value = characteristic.getValue();
                if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0 || value == null || value == seen.get(characteristic.getUuid())) continue;
                seen.put(characteristic.getUuid(), value);
                parent.heard(characteristic.getUuid(), value);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /** What the parent heard and received, for the start command's report; the pictures are written to dir. */
    public static List<String> report(File dir) throws IOException {
        List<String> lines = new ArrayList<>();
        if (parent == null) return lines;
        lines.add("party parent " + parent.getName() + " heard " + parent.getHeard());
        int n = 0;
        for (byte[] picture : parent.getPictures()) {
            File file = new File(dir, "party-received-" + ++n + ".jpg");
            Files.write(file.toPath(), picture);
            Bitmap image = BitmapFactory.decodeByteArray(picture, 0, picture.length);
            lines.add(String.format("party parent received %s: %d bytes, %s", file.getName(), picture.length,
                    image == null ? "no picture" : String.format("%dx%d, centre #%06x", image.getWidth(), image.getHeight(),
                            image.getPixel(image.getWidth() / 2, image.getHeight() / 2) & 0xFFFFFF)));
        }
        return lines;
    }
}
