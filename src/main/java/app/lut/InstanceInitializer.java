/*
 * Zero-argument Kotlin function evaluated by the lazy value in WeldevikLutFilter; it returns the
 * SingletonHolder instance, so all callers share one object.
 */
package app.lut;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class InstanceInitializer extends Lambda implements Function0 {
    public final static InstanceInitializer INSTANCE = new InstanceInitializer();

    @Override
    public final WeldevikLutFilter invoke() {
        return WeldevikLutFilter.SingletonHolder.INSTANCE.getInstance();
    }

    InstanceInitializer() {
        super(0);
    }
}
