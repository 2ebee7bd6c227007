package simpleprint;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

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
