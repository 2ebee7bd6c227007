/*
 * Base for an Observer that stands between an upstream and a downstream and also offers itself to
 * the downstream as a fuseable queue. onSubscribe keeps the first upstream, remembers it as the
 * queue when it is a QueueDisposable, then subscribes the downstream and calls onStart if canStart
 * agrees. Subclasses supply onNext, poll and requestFusion, using fail for errors in their
 * callbacks and transitiveBoundaryFusion to pass fusion requests upstream.
 */
package app.observers;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.internal.fuseable.QueueDisposable;
import io.reactivex.internal.fuseable.QueueFuseable;

public abstract class BasicFuseableObserver
        implements
        Observer,
        QueueDisposable {

    protected Disposable upstream;
    protected QueueDisposable queue;

    protected boolean done;
    protected int fusionMode;

    protected final Observer downstream;

    @SuppressWarnings("unchecked")
    public BasicFuseableObserver(Observer downstream) {
        this.downstream = downstream;

    }

    /**
     * Terminal events pass downstream once; after done is set, a second error goes to
     * RxJavaPlugins.onError and a second completion is dropped.
     */
    @Override
    public void onError(Throwable throwable) {
        if (done) {
            RxJavaPlugins.onError(throwable);
            return;
        }

        done = true;

        downstream.onError(throwable);

    }

    @Override
    public void onComplete() {
        if (done) {
            return;
        }

        done = true;

        downstream.onComplete();
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onSubscribe(Disposable upstream) {
        if (DisposableHelper.validate(this.upstream, upstream)) {
            this.upstream = upstream;

            if (upstream instanceof QueueDisposable) {
                this.queue = (QueueDisposable) upstream;
            }

            if (canStart()) {
                downstream.onSubscribe(this);

                onStart();
            }
        }
    }

    /**
     * For subclass code that throws: fatal errors are rethrown, otherwise the upstream is disposed
     * before the error goes downstream through onError.
     */
    protected final void fail(Throwable cause) {
        Exceptions.throwIfFatal(cause);

        upstream.dispose();

        onError(cause);

    }

    protected final int transitiveBoundaryFusion(int mode) {
        QueueFuseable qf = queue;
        // bit 4 in the requested mode turns fusion off
        if (qf != null && (mode & 4) == 0) {

            // Example: mode 3 goes to the upstream; if it grants 1, fusionMode becomes 1 and 1 is
            // returned. A refusal returns 0 and leaves fusionMode as it was.
            int m = qf.requestFusion(mode);
            if (m != 0) {
                fusionMode = m;
            }
            return m;
        }
        return 0;
    }

    protected void onStart() {
    }

    /**
     * Valid only when the upstream was a QueueDisposable, because queue stays null otherwise.
     */
    @Override
    public void clear() {
        queue.clear();
    }

    @Override
    public void dispose() {
        upstream.dispose();
    }

    protected boolean canStart() {
        return true;
    }

    @Override
    public boolean isEmpty() {
        return queue.isEmpty();
    }

    @Override
    public boolean isDisposed() {
        return upstream.isDisposed();
    }

    @Override
    public final boolean offer(Object value) {
        throw new UnsupportedOperationException("Should not be called!");
    }

}
