package analytics4;

import app.lanvoro.j_2;

// Supplies the store singleton to the lazy holder.
final class StoreProvider extends j_2 implements rh.a_2 {
    public static final StoreProvider INSTANCE = new StoreProvider();

    StoreProvider() {
        super(0);
    }

    /**
     * Returns the store built by StoreSingletonHolder, so every lookup yields that same single
     * instance.
     */
    @Override
    public final EventJsonStore a() {
        EventJsonStore.StoreSingletonHolder storeSingletonHolder = EventJsonStore.StoreSingletonHolder.INSTANCE;
        return storeSingletonHolder.getStore();
    }
}
