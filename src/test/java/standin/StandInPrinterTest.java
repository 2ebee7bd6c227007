package standin;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import app.bluetooth.device.BluetoothConnection;
import app.bluetooth.device.DeviceConnector;
import app.bluetooth.device.ErrorCode;
import app.bluetooth.device.ModelCallback;
import app.bluetooth.device.PrinterModel;
import app.bluetooth.device.ResultCallback;
import app.bluetooth.device.ResultCode;
import app.bluetooth.device.ScanListener;
import app.bluetooth.device.TaskCallback;
import app.bluetooth.device.WeldevikPrinter;
import weldevik.enums.CommandType;
import weldevik.enums.DensityMode;
import weldevik.enums.ErrorDetail;
import weldevik.enums.PatternMode;
import weldevik.enums.PrintMode;
import weldevik.enums.ServiceId;
import weldevik.message.ResponsePacket;
import weldevik.model.CounterSet;
import weldevik.model.DeviceInfo;
import weldevik.model.ErrorStatus;
import weldevik.model.PrinterStatus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The printer link through the real classes against the stand-in printer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StandInPrinterTest {
    private StandInPrinter printer;
    private final WeldevikPrinter app = WeldevikPrinter.getInstance();

    @Before
    public void connect() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        printer = StandInPrinterInRange.bond(context);
        DeviceConnector connector = StandInPrinterInRange.link(context);
        assertEquals(1, connector.getPairedDevices().size());
    }

    /** Runs one request; returns the result code, and the model through holder[0]. */
    private ResultCode await(java.util.function.Consumer<Object> request) throws Exception {
        // The request lambdas take a Consumer<Object>, so the future is passed as Object and each
        // caller casts it back.
        CompletableFuture<ResultCode> done = new CompletableFuture<>();
        request.accept(done);
        ResultCode code = done.get(10, TimeUnit.SECONDS);
        // Runs what the request left posted on the main looper, so it cannot interleave with the
        // next request.
        shadowOf(Looper.getMainLooper()).idle();
        return code;
    }

    private static <M> ModelCallback<Object, M> model(CompletableFuture<ResultCode> done, Object[] holder) {
        return new ModelCallback<Object, M>() {
            public void onModel(M model) { holder[0] = model; }
            public void onStarted(Object task) { }
            // holder[1] is set before the future completes, so the error detail is already in
            // place when await returns.
            public void onCompleted(ResultCode code, ErrorDetail detail) { holder[1] = detail; done.complete(code); }
        };
    }

    @SuppressWarnings("unchecked")
    private ResultCode readModel() throws Exception {
        Object[] holder = new Object[2];
        return await(d -> app.requestModel(model((CompletableFuture<ResultCode>) d, holder)));
    }

    @SuppressWarnings("unchecked")
    private ResultCode print(Object[] holder) throws Exception {
        // A blank 2000-byte image; the film count is asked for only when sending succeeds, so on
        // failure holder[1] keeps the detail of the send.
        ResultCode sent = await(d -> app.sendPrintImage(new byte[2000], PrintMode.NONE, DensityMode.NONE, task((CompletableFuture<ResultCode>) d, holder)));
        if (sent != ResultCode.OK) {
            return sent;
        }
        return await(d -> app.requestFilmCount(task((CompletableFuture<ResultCode>) d, holder)));
    }

    private static TaskCallback<Object> task(CompletableFuture<ResultCode> done, Object[] holder) {
        return new TaskCallback<Object>() {
            public void onCancelled() { }
            public void onProgressValue(int progress) { }
            public void onStarted(Object task) { }
            public void onCompleted(ResultCode code, ErrorDetail detail) { holder[1] = detail; done.complete(code); }
        };
    }

    @Test
    @SuppressWarnings("unchecked")
    public void modelBatteryAndFilm() throws Exception {
        assertEquals(ResultCode.OK, readModel());
        DeviceInfo info = app.getModel();
        assertEquals("FI023", info.getModelNumber());
        assertEquals(StandInPrinter.FW_REVISION, info.getFwRevision());
        Object[] holder = new Object[2];
        assertEquals(ResultCode.OK, await(d -> app.requestInfo(model((CompletableFuture<ResultCode>) d, holder))));
        ErrorStatus status = (ErrorStatus) holder[0];
        assertEquals(80, status.getPercent());
        assertEquals(10, status.getErrorCode());
        assertEquals(ErrorDetail.OK, status.resolveStatus(false));
    }

    @Test
    public void printSendsTheImageAndUsesFilm() throws Exception {
        assertEquals(ResultCode.OK, readModel());
        Object[] holder = new Object[2];
        assertEquals(ResultCode.OK, print(holder));
        assertEquals(9, printer.getFilmCount());
        assertArrayEquals(new byte[2000], printer.getLastImage());
    }

    @Test
    public void noFilmIsReported() throws Exception {
        assertEquals(ResultCode.OK, readModel());
        // With no film left, the send fails: the result is WELDEVIK_ERROR and the task callback
        // leaves CAMERA_NO_PAPER_ERROR in holder[1].
        printer.setFilmCount(0);
        Object[] holder = new Object[2];
        assertEquals(ResultCode.WELDEVIK_ERROR, print(holder));
        assertEquals(ErrorDetail.CAMERA_NO_PAPER_ERROR, holder[1]);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void settingsAreSentAndKept() throws Exception {
        assertEquals(ResultCode.OK, readModel());
        assertEquals(ResultCode.OK, await(d -> app.setFlags(true, false, (code, detail) -> ((CompletableFuture<ResultCode>) d).complete(code))));
        assertEquals(true, printer.getDeviceFlags()[0]);
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(0xFF0000);
        assertEquals(ResultCode.OK, await(d -> app.sendRgbPatterns(PatternMode.NORMAL, 100, 2, colors,
                (code, detail) -> ((CompletableFuture<ResultCode>) d).complete(code))));
        assertNotNull(printer.getLedPattern());
        Object[] holder = new Object[2];
        assertEquals(ResultCode.OK, await(d -> app.getSleepSetting(model((CompletableFuture<ResultCode>) d, holder))));
        assertEquals(5, ((PrinterStatus) holder[0]).getCount());
    }

    @Test
    public void packetRules() {
        // Three bytes are too short to parse: the result is INVALID_RESPONSE and there is no
        // payload.
        assertEquals(ResultCode.INVALID_RESPONSE, new ResponsePacket(new byte[3]).getResult());
        assertNull(new ResponsePacket(new byte[3]).getPayload());
        byte[] ok = ResponsePacket.build(ServiceId.DEVICE_SETTINGS, ErrorDetail.OK, new byte[]{1});
        assertEquals(ResultCode.OK, new ResponsePacket(ok).getResult());
        // Changing one bit of byte 7 in an otherwise valid packet makes its checksum check fail.
        ok[7] ^= 1;
        assertEquals(ResultCode.INVALID_CHECKSUM, new ResponsePacket(ok).getResult());
        byte[] busy = ResponsePacket.build(ServiceId.DEVICE_SETTINGS, ErrorDetail.PRINTER_BUSY, new byte[0]);
        // A well-formed packet with a non-OK status gives WELDEVIK_ERROR and keeps that status.
        assertEquals(ResultCode.WELDEVIK_ERROR, new ResponsePacket(busy).getResult());
        assertEquals(ErrorDetail.PRINTER_BUSY, new ResponsePacket(busy).getStatus());
        assertEquals(CommandType.GET_DEFAULT_SLEEP_SETTING, CommandType.Companion.fromByte((byte) 1));
        // An info reply whose payload is the single byte 2 is rejected as INVALID_RESPONSE.
        assertEquals(ResultCode.INVALID_RESPONSE, new app.response.InfoResponse(ResponsePacket.build(ServiceId.SUPPORT_FUNCTION_INFO, ErrorDetail.OK, new byte[]{2})).getResult());
    }

    /** A task given a reply for another service, or a non-OK status, ends with the code's error. */
    @Test
    public void taskErrorPaths() {
        ResultCode[] result = new ResultCode[1];
        boolean[] cancelled = new boolean[1];
        // Records the code the task completes with; send does nothing, because replies are fed to
        // the task by hand below.
        weldevik.task.CommandListener listener = new weldevik.task.CommandListener() {
            public void send(weldevik.message.CommandPacket request) { }
            public void onComplete(ResultCode code, ErrorDetail detail) { result[0] = code; }
        };
        ModelCallback<Object, Object> callback = new ModelCallback<Object, Object>() {
            public void onModel(Object model) { }
            public void onStarted(Object task) { }
            public void onCancelled() { cancelled[0] = true; }
            public void onCompleted(ResultCode code, ErrorDetail detail) { }
        };
        weldevik.task.PrinterInfoTask task = new weldevik.task.PrinterInfoTask(listener, callback);
        task.start();
        // A reply for another service ends the task through the listener with WELDEVIK_ERROR.
        task.onResponse(ResponsePacket.build(ServiceId.DEVICE_SETTINGS, ErrorDetail.OK, new byte[0]));
        assertEquals(ResultCode.WELDEVIK_ERROR, result[0]);

        result[0] = null;
        task = new weldevik.task.PrinterInfoTask(listener, callback);
        task.start();
        // With a NOW_PRINTING_ERROR status the listener gets no completion (result stays null) and
        // the callback is cancelled instead.
        task.onResponse(ResponsePacket.build(ServiceId.SUPPORT_FUNCTION_INFO, ErrorDetail.NOW_PRINTING_ERROR, new byte[0]));
        assertNull(result[0]);
        assertEquals(true, cancelled[0]);
    }
}
