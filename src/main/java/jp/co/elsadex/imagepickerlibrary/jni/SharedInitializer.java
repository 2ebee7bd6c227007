/*
 * Supplies the shared wrapper: a() returns the SingletonHolder instance, and
 * WeldevikImageUtilWrapper passes initializer to g_2.a to build sharedLazy.
 */
package jp.co.elsadex.imagepickerlibrary.jni;

import rh.a_2;

import app.lanvoro.j_2;

final class SharedInitializer extends j_2 implements a_2 {

    public static final SharedInitializer initializer;
    static {
        initializer = new SharedInitializer();
    }
    SharedInitializer() {
        super(0);
    }
    @Override
    public final WeldevikImageUtilWrapper a() {
        return WeldevikImageUtilWrapper.SingletonHolder.holderInstance.getInstance();
    }
}
