/*
 * A sample stream with no samples: it is always ready, never raises an error, skips nothing, and
 * answers every read with an end-of-stream buffer (C.BUFFER_FLAG_END_OF_STREAM,
 * C.RESULT_BUFFER_READ) while leaving the format holder untouched.
 */
package app.media;

import com.google.android.exoplayer2.FormatHolder;
import com.google.android.exoplayer2.decoder.DecoderInputBuffer;
import com.google.android.exoplayer2.source.SampleStream;

public final class EmptySampleStream implements SampleStream {
    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void maybeThrowError() {
    }

    @Override
    public int readData(FormatHolder formatHolder, DecoderInputBuffer buffer, int readFlags) {
        buffer.setFlags(4);
        return -4;
    }

    @Override
    public int skipData(long positionUs) {
        return 0;
    }
}
