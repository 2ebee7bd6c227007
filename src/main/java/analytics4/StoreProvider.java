/*
 * Function0 called by EventJsonStore's lazy wrapper on first access; invoke returns the store that
 * StoreSingletonHolder creates when its class initializes, so every caller shares one instance.
 */
package analytics4;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

// Supplies the store singleton to the lazy holder.
final class StoreProvider extends Lambda implements Function0 {
    public static final StoreProvider INSTANCE = new StoreProvider();

    StoreProvider() {
        super(0);
    }

    @Override
    public final EventJsonStore invoke() {
        EventJsonStore.StoreSingletonHolder storeSingletonHolder = EventJsonStore.StoreSingletonHolder.INSTANCE;
        return storeSingletonHolder.getStore();
    }
}
