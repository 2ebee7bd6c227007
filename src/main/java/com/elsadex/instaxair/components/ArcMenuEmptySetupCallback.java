/*
 * Supplies a shared completion that does nothing, which the ArcMenu constructor passes to the
 * layout chain; invoke runs the empty perform and returns Unit.
 */
package com.elsadex.instaxair.components;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ArcMenuEmptySetupCallback extends Lambda<Unit> implements Function0<Unit> {
    public static final ArcMenuEmptySetupCallback INSTANCE = new ArcMenuEmptySetupCallback();

    ArcMenuEmptySetupCallback() {
        super(0);
    }

    @Override
    public Unit invoke() {
        perform();
        return Unit.INSTANCE;
    }

    public final void perform() {
    }

}
