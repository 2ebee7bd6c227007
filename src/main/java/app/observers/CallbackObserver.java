package app.observers;

import io.reactivex.exceptions.CompositeException;

import java.util.concurrent.atomic.AtomicReference;

import reactive.EventSink;
import disposables.Disposable;
import functions.ThrowingAction;
import functions.ThrowingConsumer;
import disposal.DisposableHelper;
import errors.FatalErrorChecker;
import reporting.ErrorReporter;

/**
 * Routes each event to a user callback. The held reference is the upstream, replaced by DISPOSED
 * once terminated.
 */
public final class CallbackObserver
        extends AtomicReference
        implements
        EventSink,
        Disposable {

    final ThrowingConsumer onNext;
    final ThrowingConsumer onError;
    final ThrowingAction onComplete;
    final ThrowingConsumer onSubscribe;

    public CallbackObserver(ThrowingConsumer onNext, ThrowingConsumer onError,
                            ThrowingAction onComplete, ThrowingConsumer onSubscribe
    ) {
        this.onNext = onNext;
        this.onError = onError;
        this.onComplete = onComplete;
        this.onSubscribe = onSubscribe;
    }

    @Override
    public void onError(Throwable throwable) {
        // DISPOSED is set before the handler runs, so events arriving during or after it are
        // dropped or reported rather than delivered again.
        if (!isDisposed()) {
            lazySet(DisposableHelper.DISPOSED);
            try {
                onError.accept(throwable);
                return;
            } catch (Throwable error) {
                FatalErrorChecker.check(error);
                // A failing error handler is reported together with the original error, so neither
                // one is lost.
                ErrorReporter.report(new CompositeException(throwable, error));
            }
        } else {
            // An error after termination or dispose has no handler left and goes only to the
            // reporter.
            ErrorReporter.report(throwable);
        }
    }

    @Override
    public void onComplete() {
        if (!isDisposed()) {
            lazySet(DisposableHelper.DISPOSED);
            try {
                onComplete.run();
            } catch (Throwable throwable) {
                FatalErrorChecker.check(throwable);
                ErrorReporter.report(throwable);
            }
        }
    }

    @Override
    public void onSubscribe(Disposable disposable) {
        // Only the first upstream is kept, and only then does the onSubscribe callback run.
        if (DisposableHelper.setOnce(this, disposable)) {
            try {
                onSubscribe.accept(this);
            } catch (Throwable throwable) {
                FatalErrorChecker.check(throwable);
                // If the subscribe callback throws, the upstream is cancelled and the failure goes
                // through onError, which then marks this observer disposed.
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
                FatalErrorChecker.check(throwable);
                // The upstream is cancelled before onError is called, so no further values arrive
                // while the error handler runs.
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
