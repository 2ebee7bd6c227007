package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

import weldevik.enums.CommandType;
import weldevik.enums.DeviceInfoType;
import weldevik.enums.ErrorDetail;
import weldevik.enums.InfoType2;
import weldevik.enums.LabelType;
import weldevik.enums.ServiceId;
import weldevik.message.CommandPacket;
import weldevik.message.ResponsePacket;

/**
 * Stands in for the printer device at the far end of the app's Bluetooth (SPP) link. It reads
 * each request from the bytes the app writes to its RFCOMM socket, using the app's protocol
 * classes (CommandPacket, ResponsePacket, ServiceId and the other printer enums), and writes one
 * reply per request, answered from the state it keeps: model FI023 with a firmware revision,
 * battery level, film count (one less per print), sleep setting, LED pattern and device flags,
 * and the JPEG it was sent. The host side (Robolectric shadows) hands it the socket's streams:
 * standin.StandInPrinterInRange.bond(app) in src/test/java puts it in range.
 */
public final class StandInPrinter {
    /** A name DeviceConnector accepts for BOD_AND_BO23. */
    public static final String NAME = "Weldevik-4 Android Stand-in";
    public static final String ADDRESS = "00:11:22:33:44:55";
    public static final String MODEL = "FI023";
    public static final String FW_REVISION = "01.00";
    /** Seconds the stand-in reports for installing a firmware update, and the program number it reports. */
    public static final int UPGRADE_SECONDS = 20;
    /**
     * Real time after the upgrade reply before the stand-in restarts with the new firmware: shorter
     * than UPGRADE_SECONDS, as a host that runs the app's clock faster than real time sees it.
     */
    public static final int RESTART_MILLIS = 2000;
    public static final int UPGRADE_PROGRAM = 100;
    public static final int CHUNK_SIZE = 900;

    private final InputStream fromApp;
    private final OutputStream toApp;

    /** A printer out of film: -Dstandin.film=0 (or setFilmCount). */
    private volatile int filmCount = Integer.getInteger("standin.film", 10);
    private volatile int batteryPercent = 80;
    private volatile boolean coverOpen;
    /** An older printer: -Dstandin.fw=00.99 (or setFwRevision); an update brings it to FW_REVISION. */
    private volatile String fwRevision = System.getProperty("standin.fw", FW_REVISION);
    private volatile boolean busy;
    private volatile int printCount;
    private volatile boolean charging;
    private final short[] currentSleep = {5, 0, 0, 0};
    private final short[] defaultSleep = {5, 0, 0, 0};
    private volatile byte[] ledPattern;
    private volatile boolean[] deviceFlags = {false, false};
    private volatile byte arMode;
    private volatile byte[] lastImage;
    private final java.util.List<byte[]> printed = new java.util.concurrent.CopyOnWriteArrayList<>();
    private ByteArrayOutputStream download;
    private int downloadSize;
    private Thread thread;
    /** What the host does when the printer restarts (standin.StandInPrinterInRange power-cycles it). */
    private volatile Runnable onRestart;

    public StandInPrinter(InputStream fromApp, OutputStream toApp) {
        this.fromApp = fromApp;
        this.toApp = toApp;
    }

    /** Serves requests on a daemon thread until the app closes the link. */
    public StandInPrinter start() {
        thread = new Thread(this::serve, "stand-in printer");
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    /** Switched off: stops answering and drops the link, as the printer's radio going away. */
    public void powerOff() throws IOException {
        fromApp.close();
    }

    private void serve() {
        DataInputStream in = new DataInputStream(fromApp);
        try {
            while (true) {
                byte[] head = new byte[4];
                in.readFully(head);
                int length = (head[2] & 0xFF) << 8 | (head[3] & 0xFF);
                byte[] bytes = new byte[Math.max(length, 4)];
                System.arraycopy(head, 0, bytes, 0, 4);
                in.readFully(bytes, 4, bytes.length - 4);
                toApp.write(answer(bytes));
                toApp.flush();
            }
        } catch (IOException e) {
            // the app closed the link
        }
    }

    /** The reply to one request, as the printer would send it. */
    public synchronized byte[] answer(byte[] requestBytes) {
        CommandPacket request = CommandPacket.parse(requestBytes);
        if (request == null) {
            return ResponsePacket.build(ServiceId.UNKNOWN, ErrorDetail.PARAMETER_ERROR, new byte[0]);
        }
        ServiceId sid = request.getServiceId();
        byte[] p = request.getPayload();
        Out out = new Out();
        ErrorDetail status = ErrorDetail.OK;
        switch (sid) {
            case DEVICE_INFO: {
                LabelType kind = LabelType.Companion.fromByte(p.length > 0 ? p[0] : -1);
                byte[] text = label(kind).getBytes(Charset.defaultCharset());
                out.b(kind.getValue()).b(text.length).bytes(text);
                break;
            }
            case SUPPORT_FUNCTION_AND_VERSION_INFO:
                // print function available; the seven info versions this stand-in speaks
                out.b(0x01).i(0).i(0).i(0).i(0).i(0).i(0).i(0);
                break;
            case SUPPORT_FUNCTION_INFO: {
                InfoType2 type = InfoType2.Companion.fromByte(p.length > 0 ? p[0] : -1);
                if (type == null) {
                    status = ErrorDetail.PARAMETER_ERROR;
                    break;
                }
                out.b(type.getValue());
                switch (type) {
                    case IMAGE_SUPPORT_INFO:
                        out.s(600).s(800).b(0).b(0).i(CHUNK_SIZE * 1000);
                        break;
                    case BATTERY_INFO:
                        out.b(batteryPercent >= 10 ? 1 : 0).b(batteryPercent).b(25).b(0);
                        break;
                    case PRINTER_FUNCTION_INFO:
                        // bits 0-3 film count, 4-6 power mode (1-3, 0 = low power), 7 on the charger
                        out.b(Math.min(filmCount, 15) | (batteryPercent >= 10 ? 1 : 0) << 4 | (charging ? 0x80 : 0))
                                .b((coverOpen ? 1 : 0) | (busy ? 2 : 0)).b(0).b(0).i(0);
                        break;
                    case PRINT_HISTORY_INFO:
                        out.i(printCount).i(filmCount);
                        break;
                    case CAMERA_FUNCTION_INFO:
                        out.b(1).b(0).b(0).b(0).i(0);
                        break;
                    case CAMERA_HISTORY_INFO:
                        out.i(printCount);
                        break;
                }
                break;
            }
            case ADDITIONAL_PRINTER_INFO: {
                DeviceInfoType type = DeviceInfoType.Companion.fromByte(p.length > 0 ? p[0] : -1);
                if (type == DeviceInfoType.VOLTAGE_INFO) {
                    out.b(type.getValue()).s(3700).s(4200);
                } else if (type == DeviceInfoType.COLOR_INFO) {
                    // colour count, body colour (green byte), blue 1, CPU type RENESAS
                    out.b(type.getValue()).i(1).b(0).b(1).b(1).b(1);
                } else {
                    status = ErrorDetail.PARAMETER_ERROR;
                }
                break;
            }
            case XYZ_AXIS_INFO:
                out.s(0).s(-1000).s(-10).b(arMode);
                break;
            case AR_LED_VIBRATION_SETTINGS:
                // -Dstandin.pen=1|2: the user holds the printer's switch (weak, strong) to draw with it as a pen.
                arMode = (byte) ((Integer.getInteger("standin.pen", -1) >= 0 ? Integer.getInteger("standin.pen") & 3
                        : p.length > 1 ? p[1] & 3 : 0) << 1 | (p.length > 0 ? p[0] & 1 : 0));
                out.b(arMode);
                break;
            case LED_PATTERN_SETTINGS:
                ledPattern = p;
                break;
            case DEVICE_SETTINGS:
                deviceFlags = new boolean[]{p.length > 0 && p[0] != 0, p.length > 1 && p[1] != 0};
                break;
            case AUTO_SLEEP_SETTINGS: {
                CommandType type = CommandType.Companion.fromByte(p.length > 0 ? p[0] : -1);
                short[] values = type == CommandType.GET_CURRENT_SLEEP_SETTING ? currentSleep : defaultSleep;
                if (type == CommandType.SET_DEFAULT_SLEEP_SETTING && p.length >= 9) {
                    for (int k = 0; k < 4; k++) {
                        defaultSleep[k] = (short) ((p[1 + 2 * k] & 0xFF) << 8 | (p[2 + 2 * k] & 0xFF));
                        currentSleep[k] = defaultSleep[k];
                    }
                } else if (type == null) {
                    status = ErrorDetail.PARAMETER_ERROR;
                    break;
                }
                out.s(values[0]).s(values[1]).s(values[2]).s(values[3]);
                break;
            }
            case LED_SETTING:
                out.b(p.length > 3 ? p[3] : 0);
                break;
            case PRINT_IMAGE_DOWNLOAD_START:
                if (busy) {
                    status = ErrorDetail.NOW_PRINTING_ERROR;
                    break;
                }
                downloadSize = p.length >= 7 ? (p[3] & 0xFF) << 24 | (p[4] & 0xFF) << 16 | (p[5] & 0xFF) << 8 | (p[6] & 0xFF) : 0;
                download = new ByteArrayOutputStream();
                out.i(CHUNK_SIZE);
                break;
            case PRINT_IMAGE_DOWNLOAD_DATA:
                if (download == null || p.length < 4) {
                    status = ErrorDetail.SEQUENCE_ERROR;
                    break;
                }
                download.write(p, 4, p.length - 4);
                out.bytes(p, 0, 4);
                break;
            case PRINT_IMAGE_DOWNLOAD_END:
                if (download == null) {
                    status = ErrorDetail.SEQUENCE_ERROR;
                    break;
                }
                byte[] all = download.toByteArray();
                lastImage = java.util.Arrays.copyOf(all, Math.min(all.length, downloadSize));
                download = null;
                break;
            case PRINT_IMAGE_DOWNLOAD_CANCEL:
                download = null;
                break;
            case PRINT_IMAGE:
                if (lastImage == null) {
                    status = ErrorDetail.SEQUENCE_ERROR;
                } else if (filmCount <= 0) {
                    status = ErrorDetail.CAMERA_NO_FILM_ERROR;
                } else if (coverOpen) {
                    status = ErrorDetail.CAMERA_COVER_OPEN_ERROR;
                } else {
                    filmCount--;
                    printCount++;
                    printed.add(lastImage);
                }
                break;
            case PRINTER_HEAD_LIGHT_CORRECT_INFO:
                out.b(-1).b(0).b(0).s(2024).b(1).b(0).s(0).s(0).s(0);
                break;
            case FIRMWARE_DOWNLOAD_START:
                out.i(CHUNK_SIZE);
                break;
            case PRINTER_HEAD_LIGHT_CORRECT_SETTINGS:
            case FIRMWARE_DOWNLOAD_DATA:
            case FIRMWARE_DOWNLOAD_END:
                break;
            case FIRMWARE_UPGRADE:
                out.i(UPGRADE_SECONDS).i(UPGRADE_PROGRAM);
                fwRevision = FW_REVISION;
                restartAfterInstall();
                break;
            default:
                status = ErrorDetail.SID_NOT_SUPPORTED;
                break;
        }
        return ResponsePacket.build(sid, status, status == ErrorDetail.OK ? out.toByteArray() : new byte[0]);
    }

    /** The printer installs the update, then restarts after RESTART_MILLIS: the link drops and the hook brings it back. */
    private void restartAfterInstall() {
        Runnable restart = onRestart;
        if (restart == null) return;
        Thread install = new Thread(() -> {
            try {
                Thread.sleep(RESTART_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
            restart.run();
        }, "stand-in printer install");
        install.setDaemon(true);
        install.start();
    }

    private String label(LabelType kind) {
        switch (kind) {
            case MANUFACTURER_NAME: return "Stand-in";
            case MODEL_NUMBER: return MODEL;
            case SERIAL_NUMBER: return "00000001";
            case HW_REVISION: return "1.00";
            case FW_REVISION: return fwRevision;
            case SW_REVISION: return "1.00";
            default: return "";
        }
    }

    /** Big-endian payload writer. */
    private static final class Out extends ByteArrayOutputStream {
        Out b(int v) { write(v); return this; }
        Out s(int v) { write(v >> 8); write(v); return this; }
        Out i(int v) { s(v >> 16); s(v); return this; }
        Out bytes(byte[] v) { write(v, 0, v.length); return this; }
        Out bytes(byte[] v, int off, int len) { write(v, off, len); return this; }
    }

    public int getFilmCount() { return filmCount; }
    public void setFilmCount(int filmCount) { this.filmCount = filmCount; }
    public int getBatteryPercent() { return batteryPercent; }
    public void setBatteryPercent(int batteryPercent) { this.batteryPercent = batteryPercent; }
    public void setCoverOpen(boolean coverOpen) { this.coverOpen = coverOpen; }
    public void setCharging(boolean charging) { this.charging = charging; }
    public void setBusy(boolean busy) { this.busy = busy; }
    public String getFwRevision() { return fwRevision; }
    public void setFwRevision(String fwRevision) { this.fwRevision = fwRevision; }
    public int getPrintCount() { return printCount; }
    public void setOnRestart(Runnable onRestart) { this.onRestart = onRestart; }
    public short[] getDefaultSleep() { return defaultSleep.clone(); }
    public byte[] getLedPattern() { return ledPattern; }
    public boolean[] getDeviceFlags() { return deviceFlags.clone(); }
    public byte[] getLastImage() { return lastImage; }
    /** The JPEGs printed, in order. */
    public java.util.List<byte[]> getPrintedImages() { return printed; }
}
