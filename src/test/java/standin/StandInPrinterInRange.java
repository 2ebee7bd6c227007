package standin;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.PipedOutputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.Collections;

import app.bluetooth.SppUuid;
import app.bluetooth.device.BluetoothConnection;
import app.bluetooth.device.DeviceConnector;
import app.bluetooth.device.ErrorCode;
import app.bluetooth.device.ModelCallback;
import app.bluetooth.device.PrinterModel;
import app.bluetooth.device.ResultCode;
import app.bluetooth.device.ScanListener;
import app.bluetooth.device.WeldevikPrinter;
import android.os.Looper;
import com.elsadex.instaxbod.WeldevikApplication;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import weldevik.enums.ErrorDetail;
import weldevik.model.CounterSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Puts the stand-in printer in range under Robolectric: Bluetooth on, a bonded device with the
 * stand-in's name, and the stand-in serving the RFCOMM socket that device hands the app.
 */
public final class StandInPrinterInRange {
    private StandInPrinterInRange() {
    }

    public static StandInPrinter bond(Application app) throws IOException {
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(StandInPrinter.ADDRESS);
        shadowOf(device).setName(StandInPrinter.NAME);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        return serve(device);
    }

    /**
     * The printer switched off and on again: the app's link drops (its next request fails), and
     * the printer, fresh from power-on, serves the next socket the app opens.
     */
    public static StandInPrinter powerCycle(StandInPrinter printer) throws Exception {
        printer.powerOff();
        // A new RFCOMM socket for the next connect, as a device gives after a link loss; while the
        // printer is off, a connect to it waits, so the app cannot reopen the link that is gone.
        ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", null);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(StandInPrinter.ADDRESS);
        ShadowBluetoothSocket socket = shadowOf(device.createRfcommSocketToServiceRecord(SppUuid.getSppUuid()));
        socket.blockConnect();
        // The app's reader finds the far end gone within two seconds, as a socket read fails.
        Thread.sleep(2500);
        StandInPrinter again = serve(device);
        socket.unblockConnect();
        return again;
    }

    private static StandInPrinter serve(BluetoothDevice device) throws IOException {
        // Robolectric gives every device the same socket, so this is the one the app will open.
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SppUuid.getSppUuid());
        ShadowBluetoothSocket shadow = shadowOf(socket);
        ToPrinter toPrinter = new ToPrinter();
        shadow.setOutputStream(toPrinter);
        StandInPrinter printer = new StandInPrinter(toPrinter.reader(), shadow.getInputStreamFeeder());
        // After a firmware update the printer restarts with the firmware it installed.
        printer.setOnRestart(() -> {
            try {
                powerCycle(printer).setFwRevision(printer.getFwRevision());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        return printer.start();
    }

    /**
     * The app's bytes for the stand-in, whichever thread wrote them: a plain pipe fails once the
     * last thread that wrote to it has ended (the app writes from short-lived connect threads too).
     */
    private static final class ToPrinter extends PipedOutputStream {
        private final LinkedBlockingQueue<Integer> bytes = new LinkedBlockingQueue<>();

        @Override
        public void write(int b) {
            bytes.add(b & 0xFF);
        }

        @Override
        public void write(byte[] b, int off, int len) {
            for (int i = 0; i < len; i++) bytes.add(b[off + i] & 0xFF);
        }

        @Override
        public void flush() {
        }

        InputStream reader() {
            return new InputStream() {
                @Override
                public int read() throws IOException {
                    try {
                        return bytes.take();
                    } catch (InterruptedException e) {
                        throw new InterruptedIOException();
                    }
                }

                @Override
                public void close() {
                    bytes.add(-1);
                }
            };
        }
    }

    /** Connects the app's link to the bonded stand-in, as DeviceConnector does for a known printer. */
    public static DeviceConnector link(Application app) throws Exception {
        CompletableFuture<BluetoothConnection> connected = new CompletableFuture<>();
        DeviceConnector connector = new DeviceConnector(app, PrinterModel.BOD_AND_BO23);
        connector.setListener(new ScanListener() {
            public void onDevicesListUpdated() { }
            public void onConnectionReset() { }
            public void onDeviceConnected(BluetoothDevice device, BluetoothConnection connection) { connected.complete(connection); }
            public void onDisabled() { }
            public void onScanStarted() { }
            public void onDisconnected() { }
            public void onScanError(ErrorCode errorCode) { connected.completeExceptionally(new AssertionError(errorCode)); }
            public void onEnabled() { }
            public void onScanStopped() { }
        });
        connector.autoConnect(StandInPrinter.ADDRESS);
        WeldevikPrinter.getInstance().load(connected.get(10, TimeUnit.SECONDS), new CounterSet());
        return connector;
    }

    /** The stand-in linked and its model read (the print step needs it), as the app's link chain leaves it. */
    public static void connect(Application app) throws Exception {
        link(app);
        CompletableFuture<ResultCode> model = new CompletableFuture<>();
        WeldevikPrinter.getInstance().requestModel(new ModelCallback<Object, Object>() {
            public void onModel(Object info) { }
            public void onStarted(Object task) { }
            public void onCompleted(ResultCode code, ErrorDetail detail) { model.complete(code); }
        });
        for (int i = 0; i < 200 && !model.isDone(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(ResultCode.OK, model.getNow(null));
    }

    /**
     * The user's Disconnect on the Bluetooth screen: the app closes its link and forgets the printer,
     * so each step of its link chain still to come ends the chain. Returns once those steps have run
     * and no request is open, so no reply or step of this link reaches the next test.
     */
    public static void disconnect() throws InterruptedException {
        WeldevikApplication.Companion.getBtcService().disconnect();
        for (int quiet = 0, i = 0; quiet < 4 && i < 500; i++) {
            Thread.sleep(20);
            if (WeldevikPrinter.getInstance().isBusy()) {
                // An open request's reply comes in real time; the main looper's clock stays, so it does not time out.
                quiet = 0;
            } else {
                // With the printer forgotten, each step run now sends (and is waited for) or ends the chain. 2 s covers
                // its waits (1.5 s at most); a step 10 s away (the printer busy printing) would end it too, and is
                // dropped with the looper at the test's end.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                quiet++;
            }
        }
        assertFalse("the link's last request is answered", WeldevikPrinter.getInstance().isBusy());
    }
}
