/*
 * Shared action that does nothing, used for the no button of the discard warning. Invoking it only
 * returns Unit.
 */
package app.combination;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class EmptyActionB extends Lambda implements Function0 {
    public static final EmptyActionB INSTANCE = new EmptyActionB();

    EmptyActionB() {
        super(0);
    }

    @Override
    public Object invoke() {
        noop();
        return Unit.INSTANCE;
    }

    private void noop() {
    }
}
