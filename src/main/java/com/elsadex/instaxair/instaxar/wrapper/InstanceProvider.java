/*
 * Supplies the value for the wrapper's lazy singleton: when first asked, it returns the one
 * instance held by PictionaryWrapper.InstanceHolder.
 */
package com.elsadex.instaxair.instaxar.wrapper;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class InstanceProvider extends Lambda implements Function0 {
    public static final InstanceProvider INSTANCE = new InstanceProvider();

    InstanceProvider() {
        super(0);
    }

    @Override
    public final PictionaryWrapper invoke() {
        return PictionaryWrapper.InstanceHolder.INSTANCE.getInstance();
    }
}
