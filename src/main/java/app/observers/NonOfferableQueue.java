/*
 * Base QueueDisposable whose offer always throws; subclasses supply the other queue and disposal
 * methods.
 */
package app.observers;

import io.reactivex.internal.fuseable.QueueDisposable;

public abstract class NonOfferableQueue implements QueueDisposable {

    @Override
    public final boolean offer(Object value) {
        throw new UnsupportedOperationException("Should not be called");
    }

}
