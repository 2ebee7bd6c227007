/*
 * Reads AC-3 and E-AC-3 sync frame headers. findSyncFramePosition locates a frame in a ByteBuffer,
 * and getFrameSize, the sample-count helpers and the bitrate helpers decode single fields from raw
 * bytes. parseSyncFrame walks a whole header through data and returns a SyncFrameInfo. The two
 * create methods turn header values into u6.h_2.i arguments. All methods are static and share the
 * lookup tables, and calculateFrameSize serves both getFrameSize and the AC-3 branch of
 * parseSyncFrame.
 */
package app.audio;

import c8.p_2;
import c8.q_2;

import java.nio.ByteBuffer;

public abstract class Ac3Util {
    /**
     * Indexed by a two-bit block code; each block holds 256 samples.
     */
    private static final int[] BLOCKS_PER_SYNCFRAME = new int[]{1, 2, 3, 6};
    /**
     * Only three entries, so rate code 3 must be mapped to -1 or, for E-AC-3, sent to
     * HALF_SAMPLE_RATES.
     */
    private static final int[] SAMPLE_RATES = new int[]{48000, 44100, 32000};
    private static final int[] HALF_SAMPLE_RATES = new int[]{24000, 22050, 16000};
    /**
     * Eight entries, so every three-bit channel mode is in range; one extra channel is added
     * separately when its flag is set.
     */
    private static final int[] CHANNEL_COUNTS = new int[]{2, 1, 2, 3, 3, 4, 4, 5};
    /**
     * BITRATES and FRAME_SIZE_WORDS share the index frmsizecod / 2 and hold 19 entries each.
     */
    private static final int[] BITRATES = new int[]{32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384, 448, 512, 576, 640};
    private static final int[] FRAME_SIZE_WORDS = new int[]{69, 87, 104, 121, 139, 174, 208, 243, 278, 348, 417, 487, 557, 696, 835, 975, 1114, 1253, 1393};

    /**
     * Scans absolute indexes from position() to limit() - 10, so the four bytes read at i + 4 stay
     * below the limit, and position() is not moved. The int is read in the buffer's current byte
     * order. The result is the offset from position(), or -1 when no masked int matches.
     */
    public static int findSyncFramePosition(ByteBuffer buffer) {
        int startIndex = buffer.position();
        int endIndex = buffer.limit() - 10;

        for (int i = startIndex; i <= endIndex; ++i) {
            if ((buffer.getInt(i + 4) & 0xfeffffff) == -1167101192) {
                return i - startIndex;
            }
        }

        return -1;
    }

    /**
     * Needs six bytes, else -1. When the top five bits of byte 5 equal 16, the size is an 11-bit
     * word count minus one, built from the low three bits of byte 2 and all of byte 3. For
     * example, 0x01 and 0x7F give 383, so (383 + 1) * 2 = 768 bytes. Otherwise byte 4 holds fscod
     * in its top two bits and frmsizecod in its low six.
     */
    public static int getFrameSize(byte[] data) {
        if (data.length < 6) {
            return -1;
        } else {
            boolean isEac3 = (data[5] & 255) >> 3 == 16;
            if (isEac3) {
                int frameSize = (data[2] & 7) << 8 & 65280 | data[3] & 255;
                return (frameSize + 1) * 2;
            } else {
                int sampleRateIndex = (data[4] & 192) >> 6;
                int frameSizeIndex = data[4] & 63;
                return calculateFrameSize(sampleRateIndex, frameSizeIndex);
            }
        }
    }

    /**
     * Returns -1 for fscod outside 0..2 or an index past the tables. At 44100 Hz odd codes add one
     * word: fscod 1, frmsizecod 5 gives (104 + 1) * 2 = 210. At other rates BITRATES[2] = 48 gives
     * 48 * 4 = 192, or 48 * 6 = 288 at 32000 Hz.
     */
    private static int calculateFrameSize(int fscod, int frmsizecod) {
        int halfIndex = frmsizecod / 2;
        if (fscod >= 0 && fscod < SAMPLE_RATES.length && frmsizecod >= 0 && halfIndex < FRAME_SIZE_WORDS.length) {
            int sampleRate = SAMPLE_RATES[fscod];
            if (sampleRate == 44100) {
                return (FRAME_SIZE_WORDS[halfIndex] + frmsizecod % 2) * 2;
            } else {
                int bitrate = BITRATES[halfIndex];
                return sampleRate == 32000 ? bitrate * 6 : bitrate * 4;
            }
        } else {
            return -1;
        }
    }

    /**
     * The top two bits of the first data.z() value pick the sample rate, with index 3 giving -1.
     * Bits 3 to 5 of the second pick CHANNEL_COUNTS, and bit 2 of that same value adds one
     * channel.
     */
    public static u6.h_2 createAc3Format(q_2 data, String trackId, String language, y6.a_2 drmInitData) {
        int sampleRateIndex = (data.z() & 0xc0) >> 6;
        int sampleRate = sampleRateIndex < SAMPLE_RATES.length ? SAMPLE_RATES[sampleRateIndex] : -1;
        int flags = data.z();
        int channelCount = CHANNEL_COUNTS[(flags & 0x38) >> 3];

        return u6.h_2.i(trackId, "audio/ac3", null, -1, -1, (flags & 4) != 0 ? channelCount + 1 : channelCount,
                sampleRate, null, drmInitData, 0, language);
    }

    /**
     * Reads position() + 4 without moving position(). fscod 3 means six blocks; otherwise bits 4
     * and 5 index the table, so 0x10 gives 512 samples and 0x30 gives 1536.
     */
    public static int getEac3SampleCount(ByteBuffer syncframe) {
        int fscod = (syncframe.get(syncframe.position() + 4) & 0xC0) >> 6;
        int blockCode = fscod != 3 ? BLOCKS_PER_SYNCFRAME[(syncframe.get(syncframe.position() + 4) & 0x30) >> 4] : 6;
        return blockCode * 256;
    }

    public static int getSampleCount() {
        return 1536;
    }

    /**
     * If the byte at offset 7 is 0xBB the field comes from byte 9, otherwise byte 8. Bits 4 to 6
     * form n, and the result is 40 << n: n = 2 gives 160, and the range is 40 to 5120. The & 0x7
     * mask discards any sign extension.
     */
    public static int getBitrateFromBuffer(ByteBuffer buffer, int offset) {
        boolean hasTrunSupport = (buffer.get(buffer.position() + offset + 7) & 0xFF) == 0xBB;
        int halfRateFlag = buffer.get(buffer.position() + offset + (hasTrunSupport ? 9 : 8));
        int bitrateIndex = (halfRateFlag >> 4) & 0x7;
        return 40 << bitrateIndex;
    }

    /**
     * Returns 0 unless bytes 4 to 6 match and byte 7 is 0xBA or 0xBB, which the & 0xFE mask both
     * accepts. It then decodes like getBitrateFromBuffer, so the array needs nine bytes, or ten
     * when byte 7 is 0xBB.
     */
    public static int getBitrateFromBytes(byte[] frameBytes) {
        if ((frameBytes[4] != (byte)0xF8)
                || (frameBytes[5] != (byte)0x72)
                || (frameBytes[6] != (byte)0x6F)
                || (((frameBytes[7] & 0xFE) != 0xBA))
        ) {
            return 0;
        }

        boolean hasTrunSupport = (frameBytes[7] & 0xFF) == 0xBB;
        int byteOffset = hasTrunSupport ? 9 : 8;
        int halfRateFlag = frameBytes[byteOffset] & 0xF0;
        int bitrateIndex = (halfRateFlag >> 4) & 0x07;
        return 40 << bitrateIndex;
    }

    /**
     * Each data.z() call gives its own value, so the two tests that add two channels use two
     * separate values. Because && short-circuits, the JOC test calls data.z() only when data.a()
     * is positive.
     */
    public static u6.h_2 createEac3Format(q_2 data, String trackId, String language, y6.a_2 drmInitData) {
        data.N(2);
        int sampleRateIndex = (data.z() & 0xc0) >> 6;
        int sampleRate = sampleRateIndex < SAMPLE_RATES.length ? SAMPLE_RATES[sampleRateIndex] : -1;
        int flags = data.z();
        int channelCount = CHANNEL_COUNTS[(flags & 0xe) >> 1];
        if ((flags & 1) != 0) {
            ++channelCount;
        }

        channelCount = ((data.z() & 0x1e) >> 1) > 0 && (2 & data.z()) != 0 ? channelCount + 2 : channelCount;
        String mimeType = data.a() > 0 && (data.z() & 1) != 0 ? "audio/eac3-joc" : "audio/eac3";
        return u6.h_2.i(trackId, mimeType, null, -1, -1, channelCount, sampleRate, null, drmInitData, 0, language);
    }

    /**
     * The result of data.h(5) after data.p(40) decides E-AC-3, and initialPosition from data.e()
     * is passed to data.n before either branch. Undecodable fields come back as -1: streamType for
     * AC-3 or an unknown code, sampleRate for an out-of-table code, and frameSize when
     * calculateFrameSize rejects the codes.
     */
    public static SyncFrameInfo parseSyncFrame(p_2 data) {
        int initialPosition = data.e();
        data.p(40);
        boolean isEac3 = data.h(5) == 16;
        data.n(initialPosition);
        int streamType = -1;
        int frameSize;
        int sampleRate;
        int sampleCount;
        int channelCount;
        String mimeType;
        if (isEac3) {
            data.p(16);
            int streamTypeCode = data.h(2);
            // Any code other than 0 to 2 leaves -1, which turns off every streamType-guarded
            // branch below.
            if (streamTypeCode == 0) {
                streamType = 0;
            } else if (streamTypeCode == 1) {
                streamType = 1;
            } else if (streamTypeCode == 2) {
                streamType = 2;
            }

            data.p(3);
            frameSize = (data.h(11) + 1) * 2;
            int sampleRateCode = data.h(2);
            int audioBlocks;
            int blocksCode;
            // Rate code 3 uses HALF_SAMPLE_RATES and fixes six blocks with blocksCode 3, so
            // data.h(2) is not called for a block code.
            if (sampleRateCode == 3) {
                int halfSampleRateCode = data.h(2);
                sampleRate = halfSampleRateCode < HALF_SAMPLE_RATES.length ? HALF_SAMPLE_RATES[halfSampleRateCode] : -1;
                audioBlocks = 6;
                blocksCode = 3;
            } else {
                blocksCode = data.h(2);
                audioBlocks = BLOCKS_PER_SYNCFRAME[blocksCode];
                sampleRate = SAMPLE_RATES[sampleRateCode];
            }

            sampleCount = audioBlocks * 256;
            int channelMode = data.h(3);
            boolean hasLfe = data.g();
            channelCount = CHANNEL_COUNTS[channelMode] + (hasLfe ? 1 : 0);
            data.p(10);
            if (data.g()) {
                data.p(8);
            }

            if (channelMode == 0) {
                data.p(5);
                if (data.g()) {
                    data.p(8);
                }
            }

            if (streamType == 1 && data.g()) {
                data.p(16);
            }

            // mimeType is decided only after this whole guarded sequence of data.g() tests and
            // data.p calls, so the guards on channelMode, hasLfe, streamType and blocksCode must
            // stay in step with the header layout.
            if (data.g()) {
                if (channelMode > 2) {
                    data.p(2);
                }

                if ((channelMode & 1) != 0 && channelMode > 2) {
                    data.p(6);
                }

                if ((channelMode & 4) != 0) {
                    data.p(6);
                }

                if (hasLfe && data.g()) {
                    data.p(5);
                }

                if (streamType == 0) {
                    if (data.g()) {
                        data.p(6);
                    }

                    if (channelMode == 0 && data.g()) {
                        data.p(6);
                    }

                    if (data.g()) {
                        data.p(6);
                    }

                    int mixType = data.h(2);
                    if (mixType == 1) {
                        data.p(5);
                    } else if (mixType == 2) {
                        data.p(12);
                    } else if (mixType == 3) {
                        int mixDataSize = data.h(5);
                        if (data.g()) {
                            data.p(5);
                            if (data.g()) {
                                data.p(4);
                            }

                            if (data.g()) {
                                data.p(4);
                            }

                            if (data.g()) {
                                data.p(4);
                            }

                            if (data.g()) {
                                data.p(4);
                            }

                            if (data.g()) {
                                data.p(4);
                            }

                            if (data.g()) {
                                data.p(4);
                            }

                            if (data.g()) {
                                data.p(4);
                            }

                            if (data.g()) {
                                if (data.g()) {
                                    data.p(4);
                                }

                                if (data.g()) {
                                    data.p(4);
                                }
                            }
                        }

                        if (data.g()) {
                            data.p(5);
                            if (data.g()) {
                                data.p(7);
                                if (data.g()) {
                                    data.p(8);
                                }
                            }
                        }

                        data.p((mixDataSize + 2) * 8);
                        data.c();
                    }

                    if (channelMode < 2) {
                        if (data.g()) {
                            data.p(14);
                        }

                        if (channelMode == 0 && data.g()) {
                            data.p(14);
                        }
                    }

                    if (data.g()) {
                        if (blocksCode == 0) {
                            data.p(5);
                        } else {
                            // blocksCode 0 takes a single test; otherwise there is one test per
                            // audio block, at most six.
                            for (int blockIndex = 0; blockIndex < audioBlocks; ++blockIndex) {
                                if (data.g()) {
                                    data.p(5);
                                }
                            }
                        }
                    }
                }
            }

            if (data.g()) {
                data.p(5);
                if (channelMode == 2) {
                    data.p(4);
                }

                if (channelMode >= 6) {
                    data.p(2);
                }

                if (data.g()) {
                    data.p(8);
                }

                if (channelMode == 0 && data.g()) {
                    data.p(8);
                }

                if (sampleRateCode < 3) {
                    data.o();
                }
            }

            if (streamType == 0 && blocksCode != 3) {
                data.o();
            }

            if (streamType == 2 && (blocksCode == 3 || data.g())) {
                data.p(6);
            }

            // Because && short-circuits, data.h(6) and data.h(8) run only while the earlier tests
            // hold; any failure gives audio/eac3.
            mimeType = data.g() && data.h(6) == 1 && data.h(8) == 1 ? "audio/eac3-joc" : "audio/eac3";
        } else {
            data.p(32);
            int sampleRateCode = data.h(2);
            frameSize = calculateFrameSize(sampleRateCode, data.h(6));
            data.p(8);
            int channelMode = data.h(3);
            // Odd modes other than 1 (3, 5, 7), then modes 4 to 7, then exactly mode 2.
            if ((channelMode & 1) != 0 && channelMode != 1) {
                data.p(2);
            }

            if ((channelMode & 4) != 0) {
                data.p(2);
            }

            if (channelMode == 2) {
                data.p(2);
            }

            sampleRate = sampleRateCode < SAMPLE_RATES.length ? SAMPLE_RATES[sampleRateCode] : -1;
            int lfe = data.g() ? 1 : 0;
            channelCount = CHANNEL_COUNTS[channelMode] + lfe;
            mimeType = "audio/ac3";
            sampleCount = 1536;
        }

        return new SyncFrameInfo(mimeType, streamType, channelCount, sampleRate, frameSize, sampleCount);
    }


    /**
     * Immutable result of parseSyncFrame; the private constructor lets only Ac3Util create it.
     */
    public static final class SyncFrameInfo {
        public final String mimeType;
        public final int streamType;
        public final int channelCount;
        public final int sampleRate;
        public final int frameSize;
        public final int sampleCount;

        private SyncFrameInfo(String mimeType, int streamType, int channelCount, int sampleRate, int frameSize, int sampleCount) {
            this.mimeType = mimeType;
            this.streamType = streamType;
            this.channelCount = channelCount;
            this.sampleRate = sampleRate;
            this.frameSize = frameSize;
            this.sampleCount = sampleCount;
        }
    }
}
