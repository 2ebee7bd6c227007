/*
 * Stands in for the second phone of a party print in the child role: a phone running this app's
 * child side (BlePeripheral: its GATT server and messages) with its own settings (its own
 * four-digit id), and a user who joins the parent, follows it to the layout choice and the edit
 * screen, claims the last frame there and sends a picture for it. The link between the two phones
 * (the parent's GATT client and this phone's server) is the host's BLE layer, which hands this
 * phone's server the parent's requests and the parent the notifications it sends.
 */
package standin;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.ble.BlePeripheral;
import app.ble.ConnectionListener;
import app.layout.Layout2;
import app.layout.LayoutLoader;

public final class PartyChildPhone extends ConnectionListener {
    /** The colour of the picture this phone's user sends. */
    public static final int PICTURE_COLOR = Color.rgb(0x20, 0xa0, 0x40);

    private final Context phone;
    private final String name;
    private final int version;
    private final BlePeripheral peripheral;
    private final Timer user = new Timer("party child user", true);
    private final List<String> heard = Collections.synchronizedList(new ArrayList<>());
    private int layout = -1;
    private int frame = -1;
    private byte[] picture;
    private int sent;

    /** version: the party version this phone's app answers with, or -1 for this app's own. */
    public PartyChildPhone(Context context, String name, int version) {
        this.name = name;
        this.version = version;
        this.phone = new ContextWrapper(context.getApplicationContext()) {
            @Override
            public SharedPreferences getSharedPreferences(String file, int mode) {
                return super.getSharedPreferences("PartyChildPhone." + file, mode);
            }

            @Override
            public Context getApplicationContext() {
                return this;
            }
        };
        peripheral = BlePeripheral.Companion.attach(phone, this);
    }

    public BlePeripheral getPeripheral() {
        return peripheral;
    }

    /** The name the phone advertises: its name, its four-digit id and 0 (it waits to be picked). */
    public String getAdvertisedName() {
        int id = phone.getSharedPreferences("SimultaneousEditing", Context.MODE_PRIVATE).getInt("uuid", 0);
        return name + " " + String.format("%04d", id) + "0";
    }

    /** What the phone's user saw, in order. */
    public List<String> getHeard() {
        return new ArrayList<>(heard);
    }

    /** The answer to the parent's read of the party version, as this phone's app gives it. */
    public byte[] versionAnswer(byte[] answer) {
        if (version < 0) return answer;
        String[] fields = new String(answer, StandardCharsets.UTF_8).split(",", 2);
        return (version + (fields.length > 1 ? "," + fields[1] : "")).getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public void onConnected() {
        heard.add("joined");
    }

    @Override
    public void onConnectFailed(long errPos, int errNum) {
        heard.add("refused 0x" + Long.toHexString(errPos));
    }

    @Override
    public void onError(long code, int index) {
        heard.add("error 0x" + Long.toHexString(code));
    }

    @Override
    public void onDisconnected() {
        heard.add("disconnected");
    }

    @Override
    public void onLayoutSelect() {
        // The layout choice opens and tells the parent it is ready.
        heard.add("layout choice");
        peripheral.sendTransitionReady();
    }

    @Override
    public void onLayoutSelected(int index) {
        // The edit screen opens; the user claims the last frame a moment later.
        heard.add("edit layout " + index);
        layout = index;
        peripheral.sendTransitionReady();
        Layout2 chosen = (Layout2) LayoutLoader.INSTANCE.loadLayouts(phone).get(index);
        frame = chosen.getFrameItems().size() - 1;
        later(() -> peripheral.sendLockRequest(frame), 1500);
    }

    @Override
    public void onPrevPage(ble.protocol.BackNavigationTarget prevPageType) {
        heard.add("back " + prevPageType);
        peripheral.sendTransitionReady();
    }

    @Override
    public void onSendStatusesUpdated(List<? extends ble.protocol.SessionMode> statuses) {
        heard.add("frames " + statuses);
    }

    @Override
    public void onImagePickRequested(boolean enabled) {
        heard.add(enabled ? "frame " + frame + " locked" : "frame " + frame + " refused");
        if (!enabled) return;
        // The user picks a picture: one colour, the frame's size, as the edit screen sends it.
        Layout2 chosen = (Layout2) LayoutLoader.INSTANCE.loadLayouts(phone).get(layout);
        Rect rect = chosen.getFrameItems().get(frame).getRect();
        Bitmap bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(PICTURE_COLOR);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        picture = jpeg.toByteArray();
        sent = 0;
        later(() -> peripheral.sendImageInfo(frame, picture.length), 500);
    }

    @Override
    public byte[] onRequestImageData(int length) {
        int end = Math.min(picture.length, sent + length);
        byte[] chunk = Arrays.copyOfRange(picture, sent, end);
        sent = end;
        return chunk;
    }

    @Override
    public void onImageComplete(int frameIndex) {
        heard.add("frame " + frameIndex + " complete");
    }

    @Override
    public void onPrintStart() {
        heard.add("print");
    }

    private void later(Runnable step, long millis) {
        user.schedule(new TimerTask() {
            @Override
            public void run() {
                step.run();
            }
        }, millis);
    }
}
