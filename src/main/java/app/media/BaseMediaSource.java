package app.media;

import android.os.Handler;

import com.google.android.exoplayer2.p_2;

import java.util.ArrayList;
import java.util.Iterator;

import mediautil.Assertions;

import upstream.TransferListener;

/**
 * One instance can serve several callers: the first prepareSource prepares it, and it is released
 * only when the last listener leaves.
 */
public abstract class BaseMediaSource implements MediaSource {
    private final ArrayList mediaSourceListeners = new ArrayList(1);
    private final MediaSourceEventListener.EventDispatcher eventDispatcher = new MediaSourceEventListener.EventDispatcher();
    private com.google.android.exoplayer2.c_2 mediaItem;
    private p_2 timeline;
    private Object manifest;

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

    protected final void refreshSourceInfo(p_2 timeline, Object manifest) {
        this.timeline = timeline;
        this.manifest = manifest;
        Iterator iterator = this.mediaSourceListeners.iterator();

        while (iterator.hasNext()) {
            MediaSource.SourceInfoRefreshListener listener = (MediaSource.SourceInfoRefreshListener) iterator.next();
            listener.onSourceInfoRefreshed(this, timeline, manifest);
        }

    }

    @Override
    public final void prepareSource(com.google.android.exoplayer2.c_2 mediaItem, boolean isTopLevelSource, MediaSource.SourceInfoRefreshListener listener, TransferListener mediaTransferListener) {
        com.google.android.exoplayer2.c_2 currentMediaItem = this.mediaItem;
        // Reuse is allowed only with the same media item instance it was first prepared with.
        Assertions.a(currentMediaItem == null || currentMediaItem == mediaItem);
        // Added before preparing, so a refresh raised inside prepareSourceInternal reaches this
        // listener too.
        this.mediaSourceListeners.add(listener);
        if (this.mediaItem == null) {
            this.mediaItem = mediaItem;
            this.prepareSourceInternal(mediaItem, isTopLevelSource, mediaTransferListener);
        } else {
            p_2 currentTimeline = this.timeline;
            // Later callers get the cached timeline at once; if none has arrived yet, they wait
            // for refreshSourceInfo.
            if (currentTimeline != null) {
                listener.onSourceInfoRefreshed(this, currentTimeline, this.manifest);
            }
        }

    }

    @Override
    public final void releaseSource(MediaSource.SourceInfoRefreshListener listener) {
        // ArrayList removes only one occurrence, so a listener added twice must be released twice.
        this.mediaSourceListeners.remove(listener);
        // State is cleared first, so the next prepareSource counts as the first and may use a new
        // media item.
        if (this.mediaSourceListeners.isEmpty()) {
            this.mediaItem = null;
            this.timeline = null;
            this.manifest = null;
            this.releaseSourceInternal();
        }

    }

    protected abstract void prepareSourceInternal(com.google.android.exoplayer2.c_2 mediaItem, boolean isTopLevelSource, TransferListener mediaTransferListener);

    protected abstract void releaseSourceInternal();
}
