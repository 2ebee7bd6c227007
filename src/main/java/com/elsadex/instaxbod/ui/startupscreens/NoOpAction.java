/*
 * Provides one shared zero-argument Kotlin function whose invoke does nothing and returns Unit,
 * for callers that need a callback slot filled with no behavior.
 */
package com.elsadex.instaxbod.ui.startupscreens;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NoOpAction extends Lambda implements Function0 {
    public static final NoOpAction INSTANCE = new NoOpAction();
    
    NoOpAction() {
        super(0);
    }
    
    public final void doNothing() {
        // No operation needed
    }
    
    @Override
    public Object invoke() {
        doNothing();
        return Unit.INSTANCE;
    }
}
