/*
 * Observer that forwards events to four caller-supplied callbacks. The AtomicReference it extends
 * holds the upstream Disposable, set once in onSubscribe, or the DISPOSED marker, which each
 * terminal event sets before calling its callback so that later events are dropped. Non-fatal
 * errors thrown by callbacks are caught and sent on to onError or RxJavaPlugins.
 */
package app.observers;

import io.reactivex.exceptions.CompositeException;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.plugins.RxJavaPlugins;

public final class CallbackObserver
        extends AtomicReference
        implements
        Observer,
        Disposable {

    final Consumer onNext;
    final Consumer onError;
    final Action onComplete;
    final Consumer onSubscribe;

    public CallbackObserver(Consumer onNext, Consumer onError,
                            Action onComplete, Consumer onSubscribe
    ) {
        this.onNext = onNext;
        this.onError = onError;
        this.onComplete = onComplete;
        this.onSubscribe = onSubscribe;
    }

    /**
     * An error after termination or disposal goes straight to RxJavaPlugins; if the onError
     * callback itself throws, both errors are reported together as a CompositeException.
     */
    @Override
    public void onError(Throwable throwable) {
        if (!isDisposed()) {
            lazySet(DisposableHelper.DISPOSED);
            try {
                onError.accept(throwable);
                return;
            } catch (Throwable error) {
                Exceptions.throwIfFatal(error);
                RxJavaPlugins.onError(new CompositeException(throwable, error));
            }
        } else {
            RxJavaPlugins.onError(throwable);
        }
    }

    @Override
    public void onComplete() {
        if (!isDisposed()) {
            lazySet(DisposableHelper.DISPOSED);
            try {
                onComplete.run();
            } catch (Throwable throwable) {
                Exceptions.throwIfFatal(throwable);
                RxJavaPlugins.onError(throwable);
            }
        }
    }

    @Override
    public void onSubscribe(Disposable disposable) {
        if (DisposableHelper.setOnce(this, disposable)) {
            try {
                // The callback receives this observer, so it can dispose the subscription; if it
                // throws, the upstream is disposed and the error goes to onError.
                onSubscribe.accept(this);
            } catch (Throwable throwable) {
                Exceptions.throwIfFatal(throwable);
                disposable.dispose();
                onError(throwable);
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onNext(Object value) {
        if (!isDisposed()) {
            try {
                onNext.accept(value);
            } catch (Throwable throwable) {
                Exceptions.throwIfFatal(throwable);
                // Disposes the upstream before onError so no more items arrive after a callback
                // failure; onError then swaps in the DISPOSED marker.
                Disposable disposable = (Disposable) get();
                disposable.dispose();
                onError(throwable);
            }
        }
    }

    @Override
    public void dispose() {
        DisposableHelper.dispose(this);
    }

    @Override
    public boolean isDisposed() {
        return get() == DisposableHelper.DISPOSED;
    }

}
