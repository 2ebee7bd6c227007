package simpleprint;

import app.kotlinbase.Unit;

import app.kotlinfunctions.Function0;

import app.lanvoro.Lambda;

/** Callback that does nothing, used for the dialog's negative button. */
final class NoOpCallback extends Lambda implements Function0 {
    /**
     * Shared instance; invoking it does nothing and returns Unit.
     */
    public static final NoOpCallback INSTANCE = new NoOpCallback();

    NoOpCallback() {
        super(0);
    }

    @Override
    public Object invoke() {
        noOp();
        return Unit.INSTANCE;
    }

    public final void noOp() {
    }
}
