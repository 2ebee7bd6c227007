package app.observers;

import fusion.FuseableQueue;

/**
 * Base for queues that consumers only drain. offer is final and always throws.
 */
public abstract class NonOfferableQueue implements FuseableQueue {

    @Override
    public final boolean offer(Object value) {
        throw new UnsupportedOperationException("Should not be called");
    }

}
