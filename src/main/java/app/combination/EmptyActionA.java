/*
 * Shared action that does nothing, used for the no button when a layout switch is confirmed.
 * Invoking it only returns Unit.
 */
package app.combination;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class EmptyActionA extends Lambda implements Function0 {
    public static final EmptyActionA INSTANCE = new EmptyActionA();

    EmptyActionA() {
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
