/*
 * Runs a one-request task that packs a pattern mode, its timing, a repeat count and a list of
 * 24-bit colours into one LED_PATTERN_SETTINGS payload, then treats the reply as a bare
 * acknowledgement.
 */
package weldevik.task;

import app.bluetooth.device.ResultCallback;
import weldevik.enums.PatternMode;
import weldevik.enums.ServiceId;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Sends an LED colour pattern. Payload: pattern mode, time per colour in ms (i32), repeat count,
 * colour count, then 3 bytes (R, G, B) per colour. The reply is a plain acknowledgement.
 */
public final class SetLedColorCommand extends WeldevikTask {
    private final PatternMode patternMode;
    private final int timeMillis;
    private final int repeat;
    private final ArrayList rgb24Patterns;

    public SetLedColorCommand(PatternMode patternMode, int timeMillis, int repeat, ArrayList rgb24Patterns,
                              CommandListener listener, ResultCallback callback) {
        super(TaskType.LED_PATTERN, listener);
        this.patternMode = patternMode;
        this.timeMillis = timeMillis;
        this.repeat = repeat;
        this.rgb24Patterns = rgb24Patterns;
    }

    @Override
    public void start() {
        super.start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(patternMode.getValue());
        // ByteArrayOutputStream.write keeps only the low 8 bits of its int, so these shifts emit
        // timeMillis high byte first.
        out.write(timeMillis >> 24);
        out.write(timeMillis >> 16);
        out.write(timeMillis >> 8);
        out.write(timeMillis);
        // repeat and the list size get one byte each, so only their low 8 bits are sent.
        out.write(repeat);
        out.write(rgb24Patterns.size());
        for (Object color : rgb24Patterns) {
            // Each element must be a Number or the cast throws. A colour of 0x12AB34 becomes 0x12,
            // 0xAB, 0x34, and any bits above 24 are dropped.
            int rgb = ((Number) color).intValue();
            out.write(rgb >> 16);
            out.write(rgb >> 8);
            out.write(rgb);
        }
        send(ServiceId.LED_PATTERN_SETTINGS, out.toByteArray());
    }

    @Override
    public void onResponse(byte[] byteArray) {
        accept(byteArray, ServiceId.LED_PATTERN_SETTINGS);
        complete();
    }
}
