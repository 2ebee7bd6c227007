/*
 * Supplies the shared wrapper: invoke() returns the SingletonHolder instance, and
 * WeldevikImageUtilWrapper passes initializer to LazyKt.lazy to build sharedLazy.
 */
package jp.co.elsadex.imagepickerlibrary.jni;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class SharedInitializer extends Lambda implements Function0 {

    public static final SharedInitializer initializer;
    static {
        initializer = new SharedInitializer();
    }
    SharedInitializer() {
        super(0);
    }
    @Override
    public final WeldevikImageUtilWrapper invoke() {
        return WeldevikImageUtilWrapper.SingletonHolder.holderInstance.getInstance();
    }
}
