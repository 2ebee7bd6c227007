/*
 * Shared base for ExoPlayer media sources that several callers may prepare. The first
 * prepareSource stores the player and calls prepareSourceInternal; later callers are only recorded
 * and, if a timeline is already known, receive it at once. Subclasses publish new timelines
 * through refreshSourceInfo, which caches them and notifies every recorded caller. releaseSource
 * removes a caller, and when none remain it clears the cached state and calls
 * releaseSourceInternal, after which the source may be prepared again.
 */
package app.media;

import android.os.Handler;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Assertions;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class BaseMediaSource implements MediaSource {
    private final ArrayList mediaSourceListeners = new ArrayList(1);
    private final MediaSourceEventListener.EventDispatcher eventDispatcher = new MediaSourceEventListener.EventDispatcher();
    private ExoPlayer mediaItem;
    private Timeline timeline;
    private Object manifest;

    /**
     * Returns a dispatcher for the given period, bound to window index 0 and a zero media time
     * offset, that shares this source's registered event listeners.
     */
    protected final MediaSourceEventListener.EventDispatcher createEventDispatcher(MediaSource.MediaPeriodId mediaPeriodId) {
        return this.eventDispatcher.withParameters(0, mediaPeriodId, 0L);
    }

    @Override
    public final void addEventListener(Handler handler, MediaSourceEventListener eventListener) {
        this.eventDispatcher.addEventListener(handler, eventListener);
    }

    @Override
    public final void removeEventListener(MediaSourceEventListener eventListener) {
        this.eventDispatcher.removeEventListener(eventListener);
    }

    protected final void refreshSourceInfo(Timeline timeline, Object manifest) {
        this.timeline = timeline;
        this.manifest = manifest;
        Iterator iterator = this.mediaSourceListeners.iterator();

        while (iterator.hasNext()) {
            MediaSource.MediaSourceCaller listener = (MediaSource.MediaSourceCaller) iterator.next();
            listener.onSourceInfoRefreshed(this, timeline);
        }

    }

    public final void prepareSource(ExoPlayer mediaItem, boolean isTopLevelSource, MediaSource.MediaSourceCaller listener, TransferListener mediaTransferListener) {
        ExoPlayer currentMediaItem = this.mediaItem;
        // A source already prepared with one player cannot be joined from another; a different
        // player fails this check with an IllegalArgumentException.
        Assertions.checkArgument(currentMediaItem == null || currentMediaItem == mediaItem);
        this.mediaSourceListeners.add(listener);
        if (this.mediaItem == null) {
            this.mediaItem = mediaItem;
            this.prepareSourceInternal(mediaItem, isTopLevelSource, mediaTransferListener);
        } else {
            Timeline currentTimeline = this.timeline;
            // With no timeline published yet, the caller simply waits for the next
            // refreshSourceInfo.
            if (currentTimeline != null) {
                listener.onSourceInfoRefreshed(this, currentTimeline);
            }
        }

    }

    @Override
    public final void releaseSource(MediaSource.MediaSourceCaller listener) {
        this.mediaSourceListeners.remove(listener);
        if (this.mediaSourceListeners.isEmpty()) {
            this.mediaItem = null;
            this.timeline = null;
            this.manifest = null;
            this.releaseSourceInternal();
        }

    }

    protected abstract void prepareSourceInternal(ExoPlayer mediaItem, boolean isTopLevelSource, TransferListener mediaTransferListener);

    protected abstract void releaseSourceInternal();
}
