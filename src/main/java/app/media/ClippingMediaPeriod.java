/*
 * Wraps a child MediaPeriod so that only the span from startUs to endUs plays; an endUs of
 * Long.MIN_VALUE, ExoPlayer's end-of-source value, means there is no end bound. Child sample
 * streams are wrapped in ClippingSampleStream, which hides data while an initial discontinuity is
 * pending, turns the first buffer at or past endUs into end of stream, and drops encoder delay or
 * padding on clipped edges. Seek, buffered and load positions are checked against or capped to the
 * window. The child's prepare and loading callbacks are re-issued with this period as the source,
 * so prepare must run first to store the caller's callback.
 */
package app.media;

import com.google.android.exoplayer2.decoder.DecoderInputBuffer;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.FormatHolder;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.source.MediaPeriod;
import com.google.android.exoplayer2.source.SampleStream;
import com.google.android.exoplayer2.source.SequenceableLoader;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.io.IOException;

import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;

import com.google.android.exoplayer2.trackselection.ExoTrackSelection;

public final class ClippingMediaPeriod implements MediaPeriod, MediaPeriod.Callback {
    public final MediaPeriod mediaPeriod;
    /**
     * These bounds are package-visible and not final, and every check reads their current values.
     */
    long startUs;
    long endUs;
    private MediaPeriod.Callback callback;
    private ClippingSampleStream[] sampleStreams;
    /**
     * -9223372036854775807L is ExoPlayer's C.TIME_UNSET and means no initial discontinuity is
     * pending; any other value is the position to report from readDiscontinuity.
     */
    private long pendingInitialDiscontinuityUs;

    public ClippingMediaPeriod(MediaPeriod mediaPeriod, boolean enableInitialDiscontinuity, long startUs, long endUs) {
        this.mediaPeriod = mediaPeriod;
        this.sampleStreams = new ClippingSampleStream[0];
        // With the discontinuity enabled, the period starts in the pending state at startUs, so
        // its streams read nothing until the discontinuity is consumed.
        pendingInitialDiscontinuityUs = enableInitialDiscontinuity ? startUs : -9223372036854775807L;
        this.startUs = startUs;
        this.endUs = endUs;
    }

    private SeekParameters clipSeekParameters(long positionUs, SeekParameters seekParameters) {
        // Tolerances are clamped so a snapped seek stays inside the window. For example, start
        // 1,000,000, position 1,500,000 and toleranceBefore 2,000,000 give a toleranceBefore of
        // 500,000.
        long toleranceBeforeUs = Util.constrainValue(seekParameters.toleranceBeforeUs, 0L, positionUs - this.startUs);
        long endUs = this.endUs;
        long toleranceAfterUs = Util.constrainValue(seekParameters.toleranceAfterUs, 0L, endUs == Long.MIN_VALUE ? Long.MAX_VALUE : endUs - positionUs);
        // The caller's object is returned as is when no clamp changed anything.
        return toleranceBeforeUs == seekParameters.toleranceBeforeUs && toleranceAfterUs == seekParameters.toleranceAfterUs ? seekParameters : new SeekParameters(toleranceBeforeUs, toleranceAfterUs);
    }

    /**
     * Keeps the discontinuity only for a clip that does not start at 0 and has at least one
     * selected, non-null track that is not audio; an audio-only selection or a startUs of 0 drops
     * it.
     */
    private static boolean shouldKeepInitialDiscontinuity(long startUs, ExoTrackSelection[] selections) {
        if (startUs != 0L) {
            for (ExoTrackSelection selection : selections) {
                if (selection != null && !MimeTypes.isAudio(selection.getSelectedFormat().sampleMimeType)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Unwraps this period's streams for the child, lets the child select, then rewraps the
     * results. Every non-null entry passed in must be a ClippingSampleStream made by this period,
     * or the cast fails.
     */
    @Override
    public long selectTracks(ExoTrackSelection[] selections, boolean[] mayRetainStreamFlags, SampleStream[] streams, boolean[] streamResetFlags, long positionUs) {
        this.sampleStreams = new ClippingSampleStream[streams.length];
        SampleStream[] childStreams = new SampleStream[streams.length];

        for (int i = 0; i < streams.length; ++i) {
            this.sampleStreams[i] = (ClippingSampleStream) streams[i];
            childStreams[i] = this.sampleStreams[i] != null ? this.sampleStreams[i].sampleStream : null;
        }

        long enablePositionUs = this.mediaPeriod.selectTracks(selections, mayRetainStreamFlags, childStreams, streamResetFlags, positionUs);
        // The pending discontinuity survives reselection only if it was already pending, selection
        // starts exactly at startUs, and the keep rule holds; it then moves to the child's enable
        // position.
        this.pendingInitialDiscontinuityUs = this.isPeriodActive() && positionUs == this.startUs && shouldKeepInitialDiscontinuity(this.startUs, selections) ? enablePositionUs : -9223372036854775807L;
        boolean positionValid;
        // The child may choose a position other than the one requested, but that position must lie
        // within the window, or checkState throws IllegalStateException.
        if (enablePositionUs != positionUs) {
            check:
            {
                if (enablePositionUs >= this.startUs) {
                    long endUs = this.endUs;
                    if (endUs == Long.MIN_VALUE || enablePositionUs <= endUs) {
                        positionValid = true;
                        break check;
                    }
                }

                positionValid = false;
            }
        } else {
            positionValid = true;
        }

        Assertions.checkState(positionValid);

        // A dropped child stream clears its wrapper, and an unchanged one keeps its wrapper. A new
        // or replaced child stream gets a fresh wrapper, which also resets sentEos.
        for (int i = 0; i < streams.length; ++i) {
            if (childStreams[i] == null) {
                this.sampleStreams[i] = null;
            } else if (streams[i] == null || this.sampleStreams[i].sampleStream != childStreams[i]) {
                this.sampleStreams[i] = new ClippingSampleStream(childStreams[i]);
            }

            streams[i] = this.sampleStreams[i];
        }

        return enablePositionUs;
    }

    @Override
    public TrackGroupArray getTrackGroups() {
        return this.mediaPeriod.getTrackGroups();
    }

    @Override
    public void maybeThrowPrepareError() throws IOException {
        this.mediaPeriod.maybeThrowPrepareError();
    }

    @Override
    public void discardBuffer(long positionUs, boolean toKeyframe) {
        this.mediaPeriod.discardBuffer(positionUs, toKeyframe);
    }

    @Override
    public long readDiscontinuity() {
        if (this.isPeriodActive()) {
            long discontinuityUs = this.pendingInitialDiscontinuityUs;
            this.pendingInitialDiscontinuityUs = -9223372036854775807L;
            long childDiscontinuityUs = this.readDiscontinuity();
            return childDiscontinuityUs != -9223372036854775807L ? childDiscontinuityUs : discontinuityUs;
        } else {
            // When no initial discontinuity is pending, the child's discontinuity passes through
            // but must fall inside the window; TIME_UNSET means there is none.
            long discontinuityUs = this.mediaPeriod.readDiscontinuity();
            if (discontinuityUs == -9223372036854775807L) {
                return -9223372036854775807L;
            } else {
                Assertions.checkState(discontinuityUs >= this.startUs);
                Assertions.checkState(endUs == Long.MIN_VALUE || discontinuityUs <= endUs);
                return discontinuityUs;
            }
        }
    }

    @Override
    public void prepare(MediaPeriod.Callback callback, long positionUs) {
        this.callback = callback;
        this.mediaPeriod.prepare(this, positionUs);
    }

    /**
     * A seek to startUs is returned unadjusted; other positions use the child's adjustment, with
     * tolerances clamped to the window.
     */
    @Override
    public long getAdjustedSeekPositionUs(long positionUs, SeekParameters seekParameters) {
        if (positionUs == this.startUs) {
            return this.startUs;
        } else {
            SeekParameters clippedSeekParameters = this.clipSeekParameters(positionUs, seekParameters);
            return this.mediaPeriod.getAdjustedSeekPositionUs(positionUs, clippedSeekParameters);
        }
    }

    @Override
    public long seekToUs(long positionUs) {
        // A seek ends any pending initial discontinuity and reopens streams that already sent end
        // of stream, so reading resumes after seeking back inside the window.
        this.pendingInitialDiscontinuityUs = -9223372036854775807L;
        for (ClippingSampleStream clippingSampleStream : this.sampleStreams) {
            if (clippingSampleStream != null) {
                clippingSampleStream.clearSentEos();
            }
        }

        // Same window check as in selectTracks, applied when the child lands on a different
        // position.
        long seekUs = this.mediaPeriod.seekToUs(positionUs);
        boolean positionValid;
        if (seekUs != positionUs) {
            check:
            {
                if (seekUs >= this.startUs) {
                    long endUs = this.endUs;
                    if (endUs == Long.MIN_VALUE || seekUs <= endUs) {
                        positionValid = true;
                        break check;
                    }
                }

                positionValid = false;
            }
        } else {
            positionValid = true;
        }

        Assertions.checkState(positionValid);

        return seekUs;
    }

    @Override
    public long getBufferedPositionUs() {
        long bufferedPositionUs = this.mediaPeriod.getBufferedPositionUs();
        // Long.MIN_VALUE means fully buffered, so a buffered position at or past endUs is reported
        // as end of source, as is the child's own end.
        if (bufferedPositionUs != Long.MIN_VALUE) {
            long endUs = this.endUs;
            if (endUs == Long.MIN_VALUE || bufferedPositionUs < endUs) {
                return bufferedPositionUs;
            }
        }

        return Long.MIN_VALUE;
    }

    @Override
    public long getNextLoadPositionUs() {
        // Same capping as getBufferedPositionUs, so the loader is told nothing more is needed once
        // loading reaches endUs.
        long nextLoadPositionUs = this.mediaPeriod.getNextLoadPositionUs();
        if (nextLoadPositionUs != Long.MIN_VALUE) {
            long endUs = this.endUs;
            if (endUs == Long.MIN_VALUE || nextLoadPositionUs < endUs) {
                return nextLoadPositionUs;
            }
        }

        return Long.MIN_VALUE;
    }

    @Override
    public boolean continueLoading(long positionUs) {
        return this.mediaPeriod.continueLoading(positionUs);
    }

    @Override
    public void reevaluateBuffer(long positionUs) {
        this.mediaPeriod.reevaluateBuffer(positionUs);
    }

    @Override
    public boolean isLoading() {
        return this.mediaPeriod.isLoading();
    }

    @Override
    public void onContinueLoadingRequested(MediaPeriod source) {
        this.callback.onContinueLoadingRequested(this);
    }

    /**
     * Forwards to the MediaPeriod overload, so the caller's callback sees this wrapper as the
     * prepared period.
     */
    public void onPrepared(SequenceableLoader source) {
        onPrepared((MediaPeriod) source);
    }

    @Override
    public void onPrepared(MediaPeriod source) {
        this.callback.onPrepared(this);
    }

    /**
     * True while an initial discontinuity is still pending; the streams stay silent during that
     * time.
     */
    boolean isPeriodActive() {
        return this.pendingInitialDiscontinuityUs != -9223372036854775807L;
    }

    private final class ClippingSampleStream implements SampleStream {
        public final SampleStream sampleStream;
        /**
         * Set once end of stream has been injected; later reads then return it without touching
         * the child until seekToUs clears the flag.
         */
        private boolean sentEos;

        public ClippingSampleStream(SampleStream stream) {
            this.sampleStream = stream;
        }

        @Override
        public void maybeThrowError() throws IOException {
            this.sampleStream.maybeThrowError();
        }

        /**
         * Not ready while the initial discontinuity is pending, whatever the child reports.
         */
        @Override
        public boolean isReady() {
            return !ClippingMediaPeriod.this.isPeriodActive() && this.sampleStream.isReady();
        }

        @Override
        public int readData(FormatHolder formatHolder, DecoderInputBuffer buffer, int readFlags) {
            // -3 is C.RESULT_NOTHING_READ, so renderers wait until the discontinuity has been
            // read.
            if (ClippingMediaPeriod.this.isPeriodActive()) {
                return -3;
            } else if (sentEos) {
                // Flag 4 is C.BUFFER_FLAG_END_OF_STREAM and -4 is C.RESULT_BUFFER_READ, so every
                // read after the clip's end repeats an end-of-stream buffer.
                buffer.setFlags(4);
                return -4;
            } else {
                int result = this.sampleStream.readData(formatHolder, buffer, readFlags);
                // -5 is C.RESULT_FORMAT_READ.
                if (result == -5) {
                    Format format = formatHolder.format;
                    // Encoder delay is kept only when the clip starts at 0, and padding only when
                    // the clip has no end bound. A clipped edge gets 0, since the clip no longer
                    // contains the source's first or last samples.
                    if (format.encoderDelay != 0 || format.encoderPadding != 0) {
                        formatHolder.format = format.buildUpon().setEncoderDelay(startUs == 0L ? format.encoderDelay : 0).setEncoderPadding(endUs == Long.MIN_VALUE ? format.encoderPadding : 0).build();
                    }

                    return -5;
                } else {
                    // The clip ends when a buffer at or past endUs is read, or when nothing was
                    // read and this period's getBufferedPositionUs, which already applies endUs,
                    // reports Long.MIN_VALUE.
                    if (endUs != Long.MIN_VALUE && (result == -4 && buffer.timeUs >= endUs || result == -3 && getBufferedPositionUs() == Long.MIN_VALUE)) {
                        // The overshooting buffer's data is discarded and replaced by an empty
                        // end-of-stream buffer.
                        buffer.clear();
                        buffer.setFlags(4);
                        sentEos = true;
                        return -4;
                    } else {
                        return result;
                    }
                }
            }
        }

        @Override
        public int skipData(long positionUs) {
            return ClippingMediaPeriod.this.isPeriodActive() ? -3 : this.sampleStream.skipData(positionUs);
        }

        /**
         * Called from seekToUs so that the stream can read again.
         */
        public void clearSentEos() {
            this.sentEos = false;
        }
    }
}
