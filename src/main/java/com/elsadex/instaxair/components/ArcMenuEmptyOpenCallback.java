/*
 * Supplies a shared completion for the opening animation that does nothing; invoke runs the empty
 * perform and returns Unit so it fits the Function0 parameter.
 */
package com.elsadex.instaxair.components;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ArcMenuEmptyOpenCallback extends Lambda<Unit> implements Function0<Unit> {
    public static final ArcMenuEmptyOpenCallback INSTANCE = new ArcMenuEmptyOpenCallback();


    ArcMenuEmptyOpenCallback() {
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
