/*
 * Stands in for the second phone of a party print in the parent role: a phone that runs
 * BluetoothCentral and links to this phone's child GATT server. It speaks the parent's messages
 * (UTF-8 text on the characteristics GattUuids names) to the child's server callback, which the
 * host's BLE layer hands it, and answers what the child notifies as the parent's app does: it
 * links, checks the child's version, sends the members, moves on to the layout choice, picks the
 * first layout, grants the child's frame locks and reads the child's picture in MTU-sized chunks.
 */
package standin;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothProfile;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import ble.protocol.GattUuids;

public final class PartyParentPhone {
    /** The child server's answer to the last request, as the link carries it back. */
    public interface Answers {
        byte[] last();
    }

    /** The notifications the parent's app subscribes to, in its order; the last one starts the child's answer. */
    private static final UUID[] SUBSCRIBED = {GattUuids.CH_DISCONNECT_REQUEST, GattUuids.CH_CONNECT_RESPONCE,
            GattUuids.CH_TRANSITION_READY, GattUuids.CH_LOCK_REQUEST, GattUuids.CH_UNLOCK_REQUEST,
            GattUuids.CH_SEND_IMAGE_INFO_TO_PARENT};

    private final BluetoothGattServerCallback child;
    private final BluetoothDevice self;
    private int requestId;
    private String name = "Host";
    private String parentId = "0042";
    /** The party version of the parent's app; -1: the child's own (the same app). */
    private int version = -1;
    private Answers answers;
    private String childName = "";
    private boolean layoutChosen;
    private final ScheduledExecutorService air = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "party parent");
        thread.setDaemon(true);
        return thread;
    });
    private final List<String> heard = new ArrayList<>();
    private final List<byte[]> pictures = new ArrayList<>();

    public PartyParentPhone(BluetoothGattServerCallback child, BluetoothDevice self) {
        this.child = child;
        this.self = self;
    }

    /** The parent phone NAME (-1: its app's party version is the child's), hearing the child's answers through answers. */
    public PartyParentPhone(BluetoothGattServerCallback child, BluetoothDevice self, String name, int version, Answers answers) {
        this(child, self);
        this.name = name;
        this.version = version;
        this.answers = answers;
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

    /**
     * The parent's user taps the child CHILDNAME (its advertised name) in the list: the link comes
     * up, the MTU is raised and the child's notifications are subscribed to, as over the air.
     */
    public void join(String childName) {
        this.childName = childName.substring(0, childName.length() - 1); // the name and id, without the lock flag
        later(0, () -> {
            child.onConnectionStateChange(self, 0, BluetoothProfile.STATE_CONNECTED);
            child.onMtuChanged(self, 185);
            for (UUID uuid : SUBSCRIBED) {
                BluetoothGattDescriptor descriptor = new BluetoothGattDescriptor(GattUuids.CH_DISCRIPTOR,
                        BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
                characteristic(uuid).addDescriptor(descriptor);
                child.onDescriptorWriteRequest(self, ++requestId, descriptor, false, true, 0,
                        BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
        });
    }

    /** What the child notified on UUID, as this phone hears it: the parent's app answers. */
    public void heard(UUID uuid, byte[] value) {
        String text = new String(value, StandardCharsets.UTF_8);
        synchronized (heard) {
            heard.add(text);
        }
        if (GattUuids.CH_CONNECT_RESPONCE.equals(uuid)) {
            later(0, this::checkVersion);
        } else if (GattUuids.CH_TRANSITION_READY.equals(uuid) && !layoutChosen) {
            layoutChosen = true;
            // The parent's user looks at the layouts, then picks the first one and starts.
            later(2000, () -> write(GattUuids.CH_SELECTED_LAYOUT, "0"));
            later(3000, () -> write(GattUuids.CH_SELECTED_LAYOUT_COMPLETE, "0"));
        } else if (GattUuids.CH_LOCK_REQUEST.equals(uuid)) {
            later(0, () -> write(GattUuids.CH_LOCK_RESPONCE, "true"));
        } else if (GattUuids.CH_UNLOCK_REQUEST.equals(uuid)) {
            later(0, () -> write(GattUuids.CH_UNLOCK_RESPONCE, "true"));
        } else if (GattUuids.CH_SEND_IMAGE_INFO_TO_PARENT.equals(uuid)) {
            String[] info = text.split(",");
            later(0, () -> receivePicture(info[0], Integer.parseInt(info[1])));
        } else if (GattUuids.CH_DISCONNECT_REQUEST.equals(uuid)) {
            later(0, () -> child.onConnectionStateChange(self, 0, BluetoothProfile.STATE_DISCONNECTED));
        }
    }

    /** The child's answer to "response": the parent writes its id, reads the child's version and gives its verdict. */
    private void checkVersion() {
        write(GattUuids.CH_CONNECT_PARENT_ID, parentId);
        int childVersion = Integer.parseInt(new String(read(GattUuids.CH_FUNCTION_VERSION), StandardCharsets.UTF_8).split(",")[0]);
        int own = version < 0 ? childVersion : version;
        String verdict = childVersion < own ? "low" : childVersion == own ? "equal" : "high";
        answerVersion(verdict);
        if (!verdict.equals("equal")) return;
        sendMembers(name + parentId + "," + childName + ",");
        // The parent's user starts the session: the layout choice.
        later(3000, () -> write(GattUuids.CH_NEXT_PAGE, "next"));
    }

    /** Reads the picture of frame INDEX, SIZE bytes, chunk by chunk, and tells every child it is complete. */
    private void receivePicture(String index, int size) {
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        while (picture.size() < size) {
            byte[] chunk = read(GattUuids.CH_SEND_IMAGE_DATA_TO_PARENT);
            if (chunk == null || chunk.length == 0) break;
            picture.write(chunk, 0, chunk.length);
        }
        synchronized (pictures) {
            pictures.add(picture.toByteArray());
        }
        write(GattUuids.CH_SEND_IMAGE_COMPLETE, index);
    }

    private byte[] read(UUID uuid) {
        child.onCharacteristicReadRequest(self, ++requestId, 0, characteristic(uuid));
        return answers.last();
    }

    /** The parent phone goes away: nothing more reaches the child. */
    public void leave() {
        air.shutdownNow();
    }

    /** What the child notified, in order. */
    public List<String> getHeard() {
        synchronized (heard) {
            return new ArrayList<>(heard);
        }
    }

    /** The pictures the child sent, each as it arrived. */
    public List<byte[]> getPictures() {
        synchronized (pictures) {
            return new ArrayList<>(pictures);
        }
    }

    public String getName() {
        return name;
    }

    /** Over the air: what the parent does reaches the child a moment later, on the link's thread. */
    private void later(long millis, Runnable action) {
        air.schedule(() -> {
            try {
                action.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }, millis + 20, TimeUnit.MILLISECONDS);
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid) {
        return new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ);
    }
}
