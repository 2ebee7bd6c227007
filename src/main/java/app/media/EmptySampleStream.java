package app.media;

import decoder.DecoderInputBuffer;

import mediaformat.FormatHolder;

/**
 * Always ready; every read returns -4 at once, and skipData never skips anything.
 */
public final class EmptySampleStream implements SampleStream {
    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void maybeThrowError() {
    }

    @Override
    public int readData(FormatHolder formatHolder, DecoderInputBuffer buffer, boolean requireFormat) {
        buffer.v(4);
        return -4;
    }

    @Override
    public int skipData(long positionUs) {
        return 0;
    }
}
