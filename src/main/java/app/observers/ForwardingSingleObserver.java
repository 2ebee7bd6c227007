/*
 * Passes success and error straight to a downstream SingleObserver while storing the upstream
 * Disposable in an AtomicReference owned by the caller.
 */
package app.observers;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;

public final class ForwardingSingleObserver
        implements
        SingleObserver {

    final
    AtomicReference upstream;
    final
    SingleObserver downstream;

    public ForwardingSingleObserver(AtomicReference upstream, SingleObserver downstream) {
        this.upstream = upstream;
        this.downstream = downstream;
    }

    @Override
    public void onError(Throwable throwable) {
        downstream.onError(throwable);
    }

    @Override
    public void onSuccess(Object value) {
        downstream.onSuccess(value);
    }

    @Override
    public void onSubscribe(Disposable disposable) {
        // replace swaps in the new Disposable without disposing the old one; if the reference
        // already holds the DISPOSED marker, the new one is disposed instead.
        DisposableHelper.replace(upstream, disposable);
    }

}
