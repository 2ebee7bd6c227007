/*
 * Completable consumer without callbacks: the AtomicReference it extends holds the upstream
 * Disposable, set only once, or the DISPOSED marker. Completion only marks it disposed; an error
 * marks it disposed and goes to RxJavaPlugins wrapped in OnErrorNotImplementedException.
 */
package app.observers;

import io.reactivex.exceptions.OnErrorNotImplementedException;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.plugins.RxJavaPlugins;

public final class CallbackCompletableObserver
        extends AtomicReference
        implements
        CompletableObserver, Disposable {

    @Override
    public void onError(Throwable throwable) {
        // lazySet swaps in the marker without disposing the upstream, which has already ended.
        lazySet(DisposableHelper.DISPOSED);
        RxJavaPlugins.onError(new OnErrorNotImplementedException(throwable));
    }

    @Override
    public void onComplete() {
        lazySet(DisposableHelper.DISPOSED);
    }

    @Override
    public void onSubscribe(Disposable d) {
        DisposableHelper.setOnce(this, d);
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
