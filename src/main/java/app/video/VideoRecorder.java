/*
 * Collects bitmaps as JPEG bytes in memory between start and stop, then writes them as an AVI
 * file. addFrame compresses each frame under the recorder's lock and posts the elapsed time to the
 * listener on the main thread. stop clears the started flag and hands the write to a background
 * thread, whose result returns to the main thread as onVideoProcess or onCaptureError. The frame
 * rate comes from the frame count and the time from start to the last frame.
 */
package app.video;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import app.camera.CameraController;
import camera.CameraListener;

/**
 * Records the drawing camera's frames (picture with the drawing over it) into a Motion-JPEG
 * movie file, without sound. Each frame added after start reports the time recorded so far;
 * stop writes the file and reports it with the stroke counts.
 */
public final class VideoRecorder {
    private final File outputFile;
    private final boolean withAudio;
    /**
     * Every frame stays in memory until the file is written, so memory grows with recording
     * length.
     */
    private final List<byte[]> frames = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private CameraListener listener;
    private boolean started;
    private long startMillis;
    private long lastMillis;
    private int width;
    private int height;

    public VideoRecorder(File outputFile, boolean withAudio) {
        this.outputFile = outputFile;
        this.withAudio = withAudio;
    }

    public void setListener(CameraListener listener) {
        this.listener = listener;
    }

    public synchronized void start() {
        started = true;
        startMillis = System.currentTimeMillis();
    }

    public void addFrame(Bitmap frame) {
        long elapsed;
        synchronized (this) {
            if (!started || frame == null) {
                return;
            }
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            frame.compress(Bitmap.CompressFormat.JPEG, 85, jpeg);
            frames.add(jpeg.toByteArray());
            // The file header uses the last frame's size, so all frames are expected to share it.
            width = frame.getWidth();
            height = frame.getHeight();
            lastMillis = System.currentTimeMillis();
            // Computed inside the lock, so the posted tick matches the frame just stored.
            elapsed = lastMillis - startMillis;
        }
        main.post(() -> {
            if (listener != null) {
                listener.onTimerTick(elapsed);
            }
        });
    }

    public void stop() {
        synchronized (this) {
            if (!started) {
                return;
            }
            // Clearing the flag first makes later addFrame calls drop their frames; a second stop
            // returns here.
            started = false;
        }
        new Thread(() -> {
            boolean written;
            synchronized (this) {
                // The lock is held for the whole write, so an addFrame call made meanwhile waits
                // until the file is done.
                written = write();
            }
            main.post(() -> {
                if (listener == null) {
                    return;
                }
                if (written) {
                    listener.onVideoProcess(outputFile, CameraController.companion.getInstance().getStats());
                } else {
                    listener.onCaptureError(CameraController.CaptureError.VIDEO_RECORDING_ERROR);
                }
            });
        }, "video-writer").start();
    }

    /** RIFF AVI with one MJPG video stream and an idx1 index. */
    private boolean write() {
        // No frames means no file; the caller then reports VIDEO_RECORDING_ERROR.
        if (frames.isEmpty()) {
            return false;
        }
        long duration = Math.max(1, lastMillis - startMillis);
        // E.g. 30 frames over 2000 ms give 15 fps, so the header's microseconds per frame is
        // 1000000 / 15 = 66666; the floors of 1 avoid dividing by zero.
        int rate = (int) Math.max(1, Math.round(frames.size() * 1000.0 / duration));
        int movi = 4;
        for (byte[] f : frames) {
            // Each chunk takes an 8-byte id and size header plus its data, padded to an even
            // length.
            movi += 8 + f.length + (f.length & 1);
        }
        // hdrl size: 4 for its type, the avih chunk (8 + 56) and the strl list (8 + 4 + strh 8 +
        // 56 + strf 8 + 40), 184 bytes in all.
        int hdrl = 4 + (8 + 56) + (8 + 4 + (8 + 56) + (8 + 40));
        // The RIFF size excludes its own 8-byte header, which the allocation below adds back; idx1
        // holds 16 bytes per frame.
        int total = 4 + (8 + hdrl) + (8 + movi) + (8 + 16 * frames.size());
        ByteBuffer b = ByteBuffer.allocate(8 + total).order(ByteOrder.LITTLE_ENDIAN);
        tag(b, "RIFF").putInt(total);
        tag(b, "AVI ");
        tag(b, "LIST").putInt(hdrl);
        tag(b, "hdrl");
        tag(b, "avih").putInt(56);
        // avih fields in order: microseconds per frame, flag 0x10 marking an index, frame count,
        // one stream, then width and height.
        b.putInt(1000000 / rate).putInt(0).putInt(0).putInt(0x10).putInt(frames.size()).putInt(0).putInt(1)
                .putInt(0).putInt(width).putInt(height).putInt(0).putInt(0).putInt(0).putInt(0);
        tag(b, "LIST").putInt(4 + (8 + 56) + (8 + 40));
        tag(b, "strl");
        tag(b, "strh").putInt(56);
        tag(b, "vids");
        tag(b, "MJPG");
        b.putInt(0).putShort((short) 0).putShort((short) 0).putInt(0).putInt(1).putInt(rate).putInt(0)
                .putInt(frames.size()).putInt(0).putInt(-1).putInt(0)
                .putShort((short) 0).putShort((short) 0).putShort((short) width).putShort((short) height);
        tag(b, "strf").putInt(40);
        // strf is a 40-byte bitmap info header: one plane, 24 bits, MJPG compression and an
        // uncompressed size of width × height × 3.
        b.putInt(40).putInt(width).putInt(height).putShort((short) 1).putShort((short) 24);
        tag(b, "MJPG");
        b.putInt(width * height * 3).putInt(0).putInt(0).putInt(0).putInt(0);
        tag(b, "LIST").putInt(movi);
        tag(b, "movi");
        // Index offsets count from the movi type tag, so the first chunk sits at offset 4.
        int offset = 4;
        int[] offsets = new int[frames.size()];
        for (int i = 0; i < frames.size(); i++) {
            byte[] f = frames.get(i);
            offsets[i] = offset;
            tag(b, "00dc").putInt(f.length);
            b.put(f);
            if ((f.length & 1) != 0) {
                b.put((byte) 0);
            }
            offset += 8 + f.length + (f.length & 1);
        }
        tag(b, "idx1").putInt(16 * frames.size());
        for (int i = 0; i < frames.size(); i++) {
            // Flag 0x10 marks every frame a keyframe; the size is the unpadded JPEG length.
            tag(b, "00dc").putInt(0x10).putInt(offsets[i]).putInt(frames.get(i).length);
        }
        try (FileOutputStream out = new FileOutputStream(outputFile)) {
            out.write(b.array());
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Writes the low byte of each of the first four characters; the name must be at least four
     * characters long.
     */
    private static ByteBuffer tag(ByteBuffer b, String fourcc) {
        for (int i = 0; i < 4; i++) {
            b.put((byte) fourcc.charAt(i));
        }
        return b;
    }
}
