/*
 * Decodes one PGS subtitle sample into bitmap cues for ExoPlayer. decode points a reused buffer at
 * the sample, inflates it if it starts with a zlib header, then reads segments made of a one-byte
 * type and a two-byte length. readSegment passes each payload to the CueBuilder, which gathers
 * screen size and position, a palette and run-length object data until an end segment turns them
 * into a Cue. The buffers, builder and inflater carry state between calls, so calls must not
 * overlap.
 */
package media.pgs;

import android.graphics.Bitmap;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.SimpleSubtitleDecoder;
import com.google.android.exoplayer2.text.Subtitle;
import com.google.android.exoplayer2.util.ParsableByteArray;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.Inflater;

public final class PgsSubtitleDecoder extends SimpleSubtitleDecoder {
    private final ParsableByteArray segmentBuffer = new ParsableByteArray();
    private final ParsableByteArray inflatedBuffer = new ParsableByteArray();
    private final CueBuilder cueBuilder = new CueBuilder();
    private Inflater inflater;

    public PgsSubtitleDecoder() {
        super("PgsDecoder");
    }

    private static final class CueBuilder {
        private final int[] palette = new int[256];
        private final ParsableByteArray objectData = new ParsableByteArray();
        private int videoWidth;
        private int videoHeight;
        private int positionX;
        private int positionY;
        private int objectWidth;
        private int objectHeight;
        private boolean hasPalette;

        /**
         * Runs after each end segment and at the start of each decode. The palette array keeps its
         * entries, but hasPalette goes false until a new palette is read.
         */
        void reset() {
            videoWidth = 0;
            videoHeight = 0;
            positionX = 0;
            positionY = 0;
            objectWidth = 0;
            objectHeight = 0;
            objectData.reset(0);
            hasPalette = false;
        }

        /**
         * Needs at least 19 bytes: width, height, 11 skipped bytes, then x and y. These are read
         * from offsets 0, 2, 15 and 17. A shorter payload leaves all four fields unchanged.
         */
        void readPresentation(ParsableByteArray buffer, int payloadLength) {
            if (payloadLength < 19) return;
            videoWidth = buffer.readUnsignedShort();
            videoHeight = buffer.readUnsignedShort();
            buffer.skipBytes(11);
            positionX = buffer.readUnsignedShort();
            positionY = buffer.readUnsignedShort();
        }

        void readPalette(ParsableByteArray buffer, int payloadLength) {
            // A payload is 2 header bytes plus 5 bytes per entry, which is why the length mod 5
            // must be 2; for example, 12 bytes gives 12 / 5 = 2 entries. Each entry is index, Y,
            // Cr, Cb and alpha.
            if (payloadLength % 5 != 2) return;
            buffer.skipBytes(2);
            Arrays.fill(palette, 0);
            int entries = payloadLength / 5;
            for (int i = 0; i < entries; i++) {
                int index = buffer.readUnsignedByte();
                int y = buffer.readUnsignedByte();
                int cr = buffer.readUnsignedByte();
                int cb = buffer.readUnsignedByte();
                int alpha = buffer.readUnsignedByte();
                // YCrCb to ARGB
                double yf = y;
                double crf = cr - 128;
                double cbf = cb - 128;
                int r = (int) (yf + 1.402 * crf);
                int g = (int) (yf - 0.34414 * cbf - 0.71414 * crf);
                int b = (int) (yf + 1.772 * cbf);
                r = Util.constrainValue(r, 0, 255);
                g = Util.constrainValue(g, 0, 255);
                b = Util.constrainValue(b, 0, 255);
                // Alpha goes into the top byte. For example, an entry with alpha 255, Y 255 and Cr
                // and Cb 128 becomes opaque white, 0xFFFFFFFF.
                palette[index] = (alpha << 24) | (r << 16) | (g << 8) | b;
            }
            hasPalette = true;
        }

        void readObject(ParsableByteArray buffer, int payloadLength) {
            if (payloadLength < 4) return;
            buffer.skipBytes(3);
            boolean firstFragment = (buffer.readUnsignedByte() & 128) != 0;
            int remaining = payloadLength - 4;
            if (firstFragment) {
                // A first fragment adds 7 header bytes: a 24-bit size that counts the 4 width and
                // height bytes, then width and height. For example, a size of 1004 reserves 1000
                // bytes of encoded pixels.
                if (remaining < 7) return;
                int objectDataSize = buffer.readUnsignedInt24();
                if (objectDataSize < 4) return;
                objectWidth = buffer.readUnsignedShort();
                objectHeight = buffer.readUnsignedShort();
                objectData.reset(objectDataSize - 4);
                remaining -= 7;
            }
            int pos = objectData.getPosition();
            int limit = objectData.limit();
            if (pos < limit && remaining > 0) {
                int bytesToRead = Math.min(remaining, limit - pos);
                buffer.readBytes(objectData.getData(), pos, bytesToRead);
                objectData.setPosition(pos + bytesToRead);
            }
        }

        Cue buildCue() {
            // Returns null unless the presentation, the palette and a completely filled object
            // have all been read. A filled object is why the position must equal the limit.
            if (videoWidth == 0 || videoHeight == 0 || objectWidth == 0 || objectHeight == 0
                    || objectData.limit() == 0 || objectData.getPosition() != objectData.limit() || !hasPalette) {
                return null;
            }
            objectData.setPosition(0);
            long totalPixels = (long) objectWidth * objectHeight;
            if (totalPixels > Integer.MAX_VALUE - 8) {
                return null;
            }
            int pixelCount = (int) totalPixels;
            int[] colors = new int[pixelCount];
            int colorIndex = 0;
            // Run-length encoded palette indices
            while (colorIndex < pixelCount && objectData.bytesLeft() > 0) {
                int color = objectData.readUnsignedByte();
                if (color != 0) {
                    colors[colorIndex++] = palette[color];
                    continue;
                }
                if (objectData.bytesLeft() <= 0) break;
                int c1 = objectData.readUnsignedByte();
                // A 0, 0 pair yields no pixels. As a worked example, the bytes 0, 0xC1, 0x2C, 5
                // give ((0xC1 & 63) << 8) | 0x2C = 300 pixels of palette[5].
                if (c1 == 0) continue;
                int runLength;
                if ((c1 & 64) == 0) {
                    runLength = c1 & 63;
                } else {
                    if (objectData.bytesLeft() <= 0) break;
                    int c2 = objectData.readUnsignedByte();
                    runLength = ((c1 & 63) << 8) | c2;
                }
                if ((c1 & 128) == 0) {
                    color = 0;
                } else {
                    if (objectData.bytesLeft() <= 0) break;
                    color = palette[objectData.readUnsignedByte()];
                }
                runLength = Math.min(runLength, pixelCount - colorIndex);
                Arrays.fill(colors, colorIndex, colorIndex + runLength, color);
                colorIndex += runLength;
            }

            // Position, line, width and height are all fractions of the video size; for example, x
            // 480 on a video 1920 wide gives a position of 0.25.
            Bitmap bitmap = Bitmap.createBitmap(colors, objectWidth, objectHeight, Bitmap.Config.ARGB_8888);
            return new Cue.Builder()
                    .setBitmap(bitmap)
                    .setPosition((float) positionX / videoWidth)
                    .setPositionAnchor(Cue.ANCHOR_TYPE_START)
                    .setLine((float) positionY / videoHeight, Cue.LINE_TYPE_FRACTION)
                    .setLineAnchor(Cue.ANCHOR_TYPE_START)
                    .setSize((float) objectWidth / videoWidth)
                    .setBitmapHeight((float) objectHeight / videoHeight)
                    .build();
        }
    }

    private static Cue readSegment(ParsableByteArray buffer, CueBuilder cueBuilder) {
        // startPosition holds the buffer's limit, not its position. A segment whose declared
        // length runs past the end moves the position to the limit and returns null, which ends
        // the loop in decode.
        int startPosition = buffer.limit();
        int segmentType = buffer.readUnsignedByte();
        int segmentSize = buffer.readUnsignedShort();
        int nextSegmentPos = buffer.getPosition() + segmentSize;

        Cue cue = null;
        if (nextSegmentPos > startPosition) {
            buffer.setPosition(startPosition);
            return null;
        }

        switch (segmentType) {
            case 22:
                cueBuilder.readPresentation(buffer, segmentSize);
                break;
            case 21:
                cueBuilder.readObject(buffer, segmentSize);
                break;
            case 20:
                cueBuilder.readPalette(buffer, segmentSize);
                break;
            // This is the end segment. A display set with no end segment yields no cue.
            case 0x80:
                cue = cueBuilder.buildCue();
                cueBuilder.reset();
                break;
            default:
                break;
        }

        // Always jumps by the declared size, so an unknown type, or a reader that consumed fewer
        // bytes, does not misalign the next segment header.
        buffer.setPosition(nextSegmentPos);
        return cue;
    }

    // Payloads starting with a zlib header are inflated first
    private void inflatePayload(ParsableByteArray buffer) {
        // The peek does not move the position. When Util.inflate fails, segmentBuffer keeps the
        // original bytes and they are parsed uncompressed.
        if (buffer.bytesLeft() <= 0 || buffer.peekUnsignedByte() != 0x78) return;
        if (inflater == null) {
            inflater = new Inflater();
        }
        if (Util.inflate(buffer, inflatedBuffer, inflater)) {
            buffer.reset(inflatedBuffer.getData(), inflatedBuffer.limit());
        }
    }

    @Override
    protected Subtitle decode(byte[] data, int length, boolean reset) {
        segmentBuffer.reset(data, length);
        inflatePayload(segmentBuffer);
        cueBuilder.reset();

        List<Cue> cues = new ArrayList<>();
        // Three bytes is the smallest segment header: one for the type and two for the length.
        while (segmentBuffer.bytesLeft() >= 3) {
            Cue cue = readSegment(segmentBuffer, cueBuilder);
            if (cue != null) {
                cues.add(cue);
            }
        }

        return new StaticSubtitle(Collections.unmodifiableList(cues));
    }
}
