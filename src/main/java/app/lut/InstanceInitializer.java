package app.lut;

import app.lanvoro.j_2;

final class InstanceInitializer extends j_2 implements rh.a_2 {
    public final static InstanceInitializer INSTANCE = new InstanceInitializer();

    @Override
    public final WeldevikLutFilter a() {
        return WeldevikLutFilter.SingletonHolder.INSTANCE.getInstance();
    }

    InstanceInitializer() {
        super(0);
    }
}
